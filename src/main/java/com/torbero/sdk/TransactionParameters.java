/*
 * Holds the public transaction types; the private constructor keeps it from being instantiated.
 */
package com.torbero.sdk;

/**
 * Settings of a card-present transaction.
 */
public final class TransactionParameters {
    private TransactionParameters() {
    }

    public enum TransactionType {
        AUTHORIZATION,
        CHARGE,
        REFUND,
        CAPTURE,
        ACCOUNT_VERIFICATION,
        TOP_UP,
        RELEASE
    }
}
