// Stand-in for the Monri Android SDK, which no registry here serves: what confirms one prepared
// payment: its client secret, the card and the transaction details.
package com.monri.android.model;

public final class ConfirmPaymentParams {
    private final String clientSecret;
    private final PaymentMethodParams paymentMethod;
    private final TransactionParams transaction;

    private ConfirmPaymentParams(String clientSecret, PaymentMethodParams paymentMethod, TransactionParams transaction) {
        this.clientSecret = clientSecret;
        this.paymentMethod = paymentMethod;
        this.transaction = transaction;
    }

    public static ConfirmPaymentParams create(String clientSecret, PaymentMethodParams paymentMethod, TransactionParams transaction) {
        return new ConfirmPaymentParams(clientSecret, paymentMethod, transaction);
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public PaymentMethodParams getPaymentMethod() {
        return paymentMethod;
    }
}
