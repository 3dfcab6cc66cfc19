// Stand-in for the Monri Android SDK, which no registry here serves: the merchant's token and
// which environment the SDK is meant for.
package com.monri.android.model;

public final class MonriApiOptions {
    private final String authenticityToken;
    /**
     * Nothing in this stub reads developmentMode, so it changes nothing here; in the Monri SDK it
     * chooses between the test and the production service.
     */
    private final boolean developmentMode;

    private MonriApiOptions(String authenticityToken, boolean developmentMode) {
        this.authenticityToken = authenticityToken;
        this.developmentMode = developmentMode;
    }

    public static MonriApiOptions create(String authenticityToken, boolean developmentMode) {
        return new MonriApiOptions(authenticityToken, developmentMode);
    }
}
