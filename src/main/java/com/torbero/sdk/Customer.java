/*
 * Card holder details that the app fills through setters and passes between Android components as
 * a Parcelable. PaymentsApi puts one into the vault intent as an extra. The seven fields go into
 * the parcel and come back out in one fixed order.
 */
package com.torbero.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The card holder's contact and address details handed to the vault.
 */
public class Customer implements Parcelable {
    private String fullName;
    private String phone;
    private String email;
    private String address;
    private String city;
    private String postalCode;
    private String country;

    public Customer() {
    }

    /**
     * Reads the seven strings in the same order writeToParcel writes them. Adding, removing or
     * reordering a field in only one of the two methods shifts every later value into the wrong
     * field. Null strings come back as null, because Parcel writes and reads nulls.
     */
    protected Customer(Parcel in) {
        fullName = in.readString();
        phone = in.readString();
        email = in.readString();
        address = in.readString();
        city = in.readString();
        postalCode = in.readString();
        country = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fullName);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(postalCode);
        dest.writeString(country);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name when unparceling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    public String getFullName() { return fullName; }

    public void setFullName(String fullName) { this.fullName = fullName; }

    public String getPhone() { return phone; }

    public void setPhone(String phone) { this.phone = phone; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public String getPostalCode() { return postalCode; }

    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }

    public String getCountry() { return country; }

    public void setCountry(String country) { this.country = country; }
}
