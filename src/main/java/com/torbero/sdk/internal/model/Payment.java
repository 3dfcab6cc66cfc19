/*
 * Carries a payment both ways: setters fill the fields a new payment is sent with, and getters
 * read id, total and originalPaymentId from what comes back.
 */
package com.torbero.sdk.internal.model;

import java.math.BigDecimal;

/**
 * A payment as the API creates and returns it. The amount is sent as a decimal string; the total
 * is what the API computed for it.
 */
public class Payment {
    private String id;
    /**
     * Text, not a number, so the decimal is sent exactly as the caller wrote it, e.g. "10.50".
     */
    private String amount;
    /**
     * Has no setter here; through this class it is read, never set.
     */
    private BigDecimal total;
    private String paymentTypeId;
    private String registerId;
    private String partnerId;
    private String paymentCallbackUrl;
    private String externalId;
    private String originalPaymentId;
    /**
     * One of the five Sale.TransactionType constants, or null while unset.
     */
    private Sale.TransactionType transactionType;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public void setAmount(String amount) { this.amount = amount; }

    public BigDecimal getTotal() { return total; }

    public void setPaymentTypeId(String paymentTypeId) { this.paymentTypeId = paymentTypeId; }

    public void setRegisterId(String registerId) { this.registerId = registerId; }

    public void setPartnerId(String partnerId) { this.partnerId = partnerId; }

    public void setPaymentCallbackUrl(String paymentCallbackUrl) { this.paymentCallbackUrl = paymentCallbackUrl; }

    public void setExternalId(String externalId) { this.externalId = externalId; }

    public String getOriginalPaymentId() { return originalPaymentId; }

    public void setTransactionType(Sale.TransactionType transactionType) { this.transactionType = transactionType; }
}
