/*
 * Pairs an ISO 4217 code with its numeric code, which the constructor looks up through
 * java.util.Currency. An unknown code throws IllegalArgumentException and a null code throws
 * NullPointerException.
 */
package com.torbero.sdk.internal.model;

/**
 * A currency by its ISO 4217 code and number, e.g. "EUR" and 978.
 */
public class Currency {
    private final String code;
    private final long number;

    public Currency(String code) {
        this.code = code;
        this.number = java.util.Currency.getInstance(code).getNumericCode();
    }

    public String getCode() { return code; }

    public long getNumber() { return number; }

    /** The digits of its minor unit: 2 for EUR, 0 for JPY, 3 for KWD. */
    public int getFractionDigits() { return java.util.Currency.getInstance(code).getDefaultFractionDigits(); }
}
