// Stand-in for the Monri Android SDK, which no registry here serves: the card a payment is made
// with, as handed to the payment service.
package com.monri.android.model;

public final class PaymentMethodParams {
    private final String number;
    private final boolean tokenizePan;

    PaymentMethodParams(String number, boolean tokenizePan) {
        this.number = number;
        this.tokenizePan = tokenizePan;
    }

    public boolean isTokenizePan() {
        return tokenizePan;
    }

    /**
     * The first six and last four digits, the rest as '*'.
     */
    public String getMasked() {
        StringBuilder masked = new StringBuilder(number);
        for (int i = 6; i < number.length() - 4; i++) {
            masked.setCharAt(i, '*');
        }
        return masked.toString();
    }

    /**
     * The card scheme named by the number's first digits: visa, master, amex, maestro or
     * unknown.
     */
    public String getBrand() {
        int two = number.length() >= 2 ? Integer.parseInt(number.substring(0, 2)) : -1;
        int four = number.length() >= 4 ? Integer.parseInt(number.substring(0, 4)) : -1;
        if (number.startsWith("4")) return "visa";
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return "master";
        if (two == 34 || two == 37) return "amex";
        if (two == 50 || (two >= 56 && two <= 69)) return "maestro";
        return "unknown";
    }
}
