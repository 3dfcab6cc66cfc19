/*
 * Customer body that createPayment nests under "customer". It is built through create and the
 * setters, and its address becomes a nested physical_address object.
 */
package com.torbero.sdk.internal.model;

/**
 * The customer as the API receives it along with a new payment.
 */
public class Customer {
    private String fullName;
    private String phone;
    private String email;
    private Address physicalAddress;

    /**
     * Private, so instances come only from create.
     */
    private Customer() {
    }

    public static Customer create() {
        return new Customer();
    }

    public void setFullName(String fullName) { this.fullName = fullName; }

    public void setPhone(String phone) { this.phone = phone; }

    public void setEmail(String email) { this.email = email; }

    public void setPhysicalAddress(Address physicalAddress) { this.physicalAddress = physicalAddress; }
}
