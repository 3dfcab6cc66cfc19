/*
 * Holds the signed-in customer's profile and account values, filled from a server JSON object by
 * ParseJSON and formatted for display by the two getters. ParseJSON reads the required keys in a
 * fixed order, so the first missing one stops the rest, logs the error, and leaves those fields at
 * their defaults.
 */
package com.welnovo.cammeo.wizi.api.objects;

import com.welnovo.cammeo.wizi.Debugging;

import org.json.JSONObject;

/**
 * User class implementation
 */

public class User {
    public String id;
    public String referral_code;
    public String sms_auth_code;
    public String first_name;
    public String last_name;
    public String gender;
    public String date_of_birth;
    public String phone_number;
    public String email;
    public String created;
    public boolean active;
    public boolean gdpr_complied;
    public double prepaid_account_saldo;
    public boolean corporate_account_active;
    public int corporate_account_id = 0;
    public double rating = 5.0;
    public double referral_amount = 0.0;
    public String currency = "";


    public String getFullName(){
        return this.first_name + " " + this.last_name;
    }


    public String getSaldoAmount(){
        // Concatenates the raw double and the currency, e.g. 12.5 and "EUR" give "12.5 EUR".
        return this.prepaid_account_saldo + " " + this.currency;
    }


    public User ParseJSON(JSONObject json){
        try {
            id = json.getString("id");
            // Integer flags count as true only when equal to 1; any other value means false.
            active = (json.getInt("active") == 1);
            referral_code = json.getString("referal_code");
            sms_auth_code = json.getString("sms_auth_code");
            first_name = json.getString("first_name");
            last_name = json.getString("last_name");
            gender = json.getString("gender");

            // org.json's isNull is also true for an absent key, so a missing or null date of birth
            // leaves the field null without aborting the parse.
            if(!json.isNull("date_of_birth")){
                date_of_birth = json.getString("date_of_birth");
            }
            
            phone_number = json.getString("phone_number");
            email = json.getString("email");
            created = json.getString("created");
            corporate_account_active = (json.getInt("corporate_account_active") == 1);
            gdpr_complied = (json.getInt("gpdr_complied") == 1);
            prepaid_account_saldo = json.getDouble("prepaid_account_saldo");
            
            // An absent corporate account id is stored as 0.
            if(!json.has("corporate_account_id")){
                corporate_account_id = 0;
            }
            else{
                corporate_account_id = json.getInt("corporate_account_id");
            }

            // Optional keys: rating keeps 5.0, referral_amount keeps 0.0 and currency keeps an
            // empty string when absent.
            if(json.has("rating")){
                rating = json.getDouble("rating");
            }

            if(json.has("referral_amount")){
                referral_amount = json.getDouble("referral_amount");
            }

            if(json.has("currency")){
                currency = json.getString("currency");
            }
        }

        catch(Exception e){
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
