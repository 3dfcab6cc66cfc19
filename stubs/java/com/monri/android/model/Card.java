// Stand-in for the Monri Android SDK, which no registry here serves: card details typed by the
// user, with the checks a card must pass before it is sent.
package com.monri.android.model;

import java.util.Calendar;

public final class Card {
    private final String number;
    private final int expMonth;
    private final int expYear;
    private final String cvv;
    private boolean tokenizePan;

    public Card(String number, int expMonth, int expYear, String cvv) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvv = cvv;
    }

    /**
     * True for a 12 to 19 digit number passing the Luhn check, an expiry month not yet past and
     * a CVV of 3 or 4 digits.
     */
    public boolean validateCard() {
        return validNumber() && validExpiry() && cvv.matches("\\d{3,4}");
    }

    private boolean validNumber() {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private boolean validExpiry() {
        if (expMonth < 1 || expMonth > 12) return false;
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        return expYear > year || (expYear == year && expMonth >= now.get(Calendar.MONTH) + 1);
    }

    /**
     * true asks the payment service for a token standing for the card number.
     */
    public Card setTokenizePan(boolean tokenizePan) {
        this.tokenizePan = tokenizePan;
        return this;
    }

    public PaymentMethodParams toPaymentMethodParams() {
        return new PaymentMethodParams(number, tokenizePan);
    }
}
