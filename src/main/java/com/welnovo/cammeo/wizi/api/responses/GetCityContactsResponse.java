/*
 * Parses the contact details and information links for a country group from an OK response.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;

import org.json.JSONObject;

public class GetCityContactsResponse extends SimpleResponse{
    public String email;
    public String phone_number;
    public int countries_groups_id;
    public String legalInformationURL;
    public String change_phone_number_email;
    public String company_account_info_page;
    public String faqURL;

    public GetCityContactsResponse(){

    }

    @Override
    public GetCityContactsResponse ParseJSON(JSONObject json){
        try {
            response = json.getString("response");
            if(response.equals(ResponseValidation.OK)){
                // All seven keys are required and read in this order, so the first missing one
                // leaves it and every later field at null or 0, and the error is logged.
                this.email = json.getString("email");
                this.phone_number = json.getString("phone_number");
                this.countries_groups_id = json.getInt("countries_groups_id");
                // Server keys differ from field names here: legal_information_url fills
                // legalInformationURL and faq_url fills faqURL.
                this.legalInformationURL = json.getString("legal_information_url");
                this.change_phone_number_email = json.getString("change_phone_number_email");
                this.company_account_info_page = json.getString("company_account_info_page");
                this.faqURL = json.getString("faq_url");
            }
        }
        catch(Exception e){
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
