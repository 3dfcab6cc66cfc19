// Stand-in for the Monri Android SDK, which no registry here serves: the card holder's details
// sent with a payment.
package com.monri.android.model;

public final class CustomerParams {
    private String fullName;
    private String email;
    private String phone;
    private String address;
    private String city;
    private String zip;
    private String country;

    public CustomerParams setFullName(String fullName) {
        this.fullName = fullName;
        return this;
    }

    public CustomerParams setEmail(String email) {
        this.email = email;
        return this;
    }

    public CustomerParams setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public CustomerParams setAddress(String address) {
        this.address = address;
        return this;
    }

    public CustomerParams setCity(String city) {
        this.city = city;
        return this;
    }

    public CustomerParams setZip(String zip) {
        this.zip = zip;
        return this;
    }

    public CustomerParams setCountry(String country) {
        this.country = country;
        return this;
    }
}
