/*
 * Read-only record of the signed-in user: credentials plus the Merchant and Acquirer they belong
 * to; fields have getters only, so nothing in this class sets them.
 */
package com.torbero.sdk.internal.model;

/**
 * The signed-in user. The access token and API key authorize the user's later API calls.
 */
public class User {
    private String accessToken;
    private String apiKey;
    private Merchant merchant;
    private Acquirer acquirer;

    public String getAccessToken() { return accessToken; }

    public String getApiKey() { return apiKey; }

    public Merchant getMerchant() { return merchant; }

    public Acquirer getAcquirer() { return acquirer; }
}
