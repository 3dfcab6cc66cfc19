/*
 * Acquirer login that ScriptExecutorProvider copies into the script configuration; Gson fills both
 * fields.
 */
package com.torbero.sdk.internal.model;

/**
 * The acquirer account a merchant's card-present payments go through.
 */
public class Acquirer {
    private String username;
    private String password;

    public String getUsername() { return username; }

    public String getPassword() { return password; }
}
