/*
 * Immutable failure report made of an error kind, an optional reason and an optional message.
 * AcquiringManager hands it to TransactionListener.onTransactionFailed and logs it through
 * toString, which joins the three parts.
 */
package com.torbero.sdk;

/**
 * Why a card-present transaction failed, with an optional reason and message.
 */
public final class TransactionError {

    public enum Error {
        GENERAL_ERROR,
        NETWORK_ERROR,
        PAYMENT_GATEWAY_ERROR,
        CARD_READER_FAILED_TO_CONNECT,
        CARD_READER_DISCONNECTED,
        CARD_READER_UPDATE_REQUIRED,
        TRANSACTION_DECLINED,
        TRANSACTION_DECLINED_KEEP_CARD,
        TRANSACTION_CANCELLED,
        TRANSACTION_VOID,
        SIGNATURE_ERROR,
        ERROR_TRANSACTION_STATE_UNKNOWN
    }

    public enum Reason {
        INVALID_OR_EXPIRED_CARD
    }

    private final Error error;
    private final Reason reason;
    private final String message;

    public TransactionError(Error error, String message) {
        // The reason defaults to null and is then left out of toString.
        this(error, null, message);
    }

    public TransactionError(Error error, Reason reason, String message) {
        this.error = error;
        this.reason = reason;
        this.message = message;
    }

    public Error getError() {
        return error;
    }

    @Override
    public String toString() {
        // Null parts are dropped. For example, TRANSACTION_DECLINED with reason
        // INVALID_OR_EXPIRED_CARD and message "Declined" gives "TRANSACTION_DECLINED
        // (INVALID_OR_EXPIRED_CARD): Declined"; with neither, the result is just
        // "TRANSACTION_DECLINED".
        return error + (reason == null ? "" : " (" + reason + ")") + (message == null ? "" : ": " + message);
    }
}
