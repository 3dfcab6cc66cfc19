/*
 * The three ways card details can be entered for a transaction.
 */
package com.torbero.sdk;

/**
 * How the card details reach the reader: presented by the customer, typed in by the merchant, or
 * taken over mail or telephone order.
 */
public enum CardEntryMode {
    Standard,
    ManualEntry,
    MOTO
}
