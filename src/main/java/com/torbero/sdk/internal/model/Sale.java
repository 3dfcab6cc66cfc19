/*
 * Wraps the transaction kinds a payment is made as, with a case-blind lookup from text.
 */
package com.torbero.sdk.internal.model;

public class Sale {
    public enum TransactionType {
        AUTHORIZATION,
        PURCHASE,
        REFUND,
        CAPTURE,
        ACCOUNT_VERIFICATION;

        /**
         * Matches the name ignoring case. A null or unknown name gives null.
         */
        public static TransactionType fromString(String name) {
            for (TransactionType type : values()) {
                // E.g. "refund" gives REFUND; equalsIgnoreCase is false for null, so a null name
                // runs the loop out.
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }
}
