/*
 * Postal address nested in the customer sent to the API. ACPrivateAPI's Gson writes keys such as
 * postal_code in snake_case.
 */
package com.torbero.sdk.internal.model;

public class Address {
    private String address1;
    private String city;
    private String postalCode;
    private String country;

    public void setAddress1(String address1) { this.address1 = address1; }

    public void setCity(String city) { this.city = city; }

    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }

    public void setCountry(String country) { this.country = country; }
}
