/*
 * Carries a service's price, currency and payment details, copied from a ServiceStatus, and
 * formats the price for display.
 */
package com.welnovo.cammeo.wizi.api.objects;

import java.io.Serializable;

public class RateServiceData implements Serializable {
    public int services_id;
    public int countries_groups_id;
    public String currency;
    public double price;
    public AlternativeCurrencySimple alternativeCurrency = null;
    public String payment_method;
    public String driver_image_url;

    public String getPriceWithCurrency() {
        if (this.alternativeCurrency == null) {
            // Example: price 12.5 and currency "EUR" give "12.5 EUR". String.valueOf keeps at
            // least one decimal, so 10 prints as "10.0".
            return String.valueOf(this.price) + " " + this.currency;
        } else {
            // With an alternative currency, the second amount is appended in parentheses, e.g.
            // "12.5 EUR ( 13.6 USD )".
            return String.valueOf(this.price) + " " + this.currency + " ( " + String.valueOf(this.alternativeCurrency.price) + " " + this.alternativeCurrency.currency + " )";
        }
    }

    public RateServiceData fromServiceStatus(ServiceStatus serviceStatus){
        this.countries_groups_id = serviceStatus.countries_groups_id;
        this.services_id = serviceStatus.services_id;
        this.price = serviceStatus.price;
        this.currency = serviceStatus.currency;
        this.payment_method = serviceStatus.payment_method;
        this.driver_image_url = serviceStatus.driver_image_url;
        // The alternative currency object is assigned by reference, so both objects point to the
        // same instance.
        this.alternativeCurrency = serviceStatus.alternativeCurrency;

        return this;
    }
}
