/*
 * The gratuity choices a transaction can run with; AcquiringTransactionParams requires one.
 */
package com.torbero.sdk;

/**
 * Whether and how the reader asks the customer for a tip.
 */
public enum GratuityMode {
    OFF,
    MERCHANT_DEFAULT,
    GRATUITY_AMOUNT,
    GRATUITY_PERCENTAGE,
    TOTAL_AMOUNT,
    PERCENTAGE_MENU,
    PERCENTAGE_OR_AMOUNT_MENU
}
