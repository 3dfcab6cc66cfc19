/*
 * Read-only merchant record: every field has only a getter, so nothing in this class sets it, and
 * the locale tag is turned into a Locale on each call.
 */
package com.torbero.sdk.internal.model;

import java.util.Locale;

/**
 * The merchant a signed-in user works for, with the register and payment type its payments are
 * booked on.
 */
public class Merchant {
    private String id;
    private String locale;
    private String registerId;
    private String paymentTypeId;
    private String partnerId;

    public String getId() { return id; }

    /**
     * The locale is sent as a language tag such as "en-GB". A missing one gives the device's
     * locale.
     */
    public Locale getCurrentLocale() {
        // Only null falls back; any other text goes to forLanguageTag, which does not throw on an
        // ill-formed tag.
        return locale == null ? Locale.getDefault() : Locale.forLanguageTag(locale);
    }

    public String getRegisterId() { return registerId; }

    public String getPaymentTypeId() { return paymentTypeId; }

    public String getPartnerId() { return partnerId; }
}
