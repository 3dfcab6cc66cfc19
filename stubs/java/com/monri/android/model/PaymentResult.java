// Stand-in for the Monri Android SDK, which no registry here serves: the outcome of a payment
// ("approved" or "declined") and what the app keeps of it.
package com.monri.android.model;

import java.io.Serializable;

public final class PaymentResult implements Serializable {
    private final String status;
    private final String orderNumber;
    private final int amount;
    private final String currency;
    private final SavedCardPaymentMethod paymentMethod;
    private final String panToken;

    public PaymentResult(String status, String orderNumber, int amount, String currency,
                         SavedCardPaymentMethod paymentMethod, String panToken) {
        this.status = status;
        this.orderNumber = orderNumber;
        this.amount = amount;
        this.currency = currency;
        this.paymentMethod = paymentMethod;
        this.panToken = panToken;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public int getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public SavedCardPaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public String getPanToken() {
        return panToken;
    }
}
