/*
 * Parses a promotion from JSON and loads its thumbnail bitmap from thumbnail_url during parsing.
 * create instead fills the fields with fixed literal values and loads no bitmap. Both methods
 * change and return the same instance.
 */
package com.welnovo.cammeo.wizi.api.objects;

import android.graphics.Bitmap;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.api.API;

import org.json.JSONObject;

public class Promotion {
    public int id;
    public String thumbnail_url;
    public Bitmap thumbnail;
    public  String media_type;
    public String media_url;
    public boolean is_partner_promotion;
    public String click_url;
    public String promo_title;
    public String description;
    public String expiration_date;

    public Promotion ParseJSON(JSONObject data){
        try {
            this.id = data.getInt("id");
            this.thumbnail_url = data.getString("thumbnail_url");
            this.media_type = data.getString("media_type");
            this.media_url = data.getString("media_url");
            // The flag arrives as an integer; only 1 sets it true.
            this.is_partner_promotion = (data.getInt("is_partner_promotion")==1);
            this.click_url = data.getString("click_url");
            this.promo_title = data.getString("promo_title");
            // description and expiration_date are optional: a missing key or a JSON null becomes
            // an empty string, so these two fields are not null once parsing gets this far.
            this.description = (data.has("description") && !data.isNull("description") ) ? data.getString("description") : "";
            this.expiration_date = (data.has("expiration_date") && !data.isNull("expiration_date")) ? data.getString("expiration_date") : "";
            // The bitmap is loaded last, after all keys are read. A parse error anywhere earlier
            // skips the load and leaves thumbnail null.
            this.thumbnail = API.LoadImageFromWebOperations(this.thumbnail_url);
        } catch (Exception e) {
            Debugging.LogError(this.getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }

    /**
     * Fills every field except thumbnail with constant values and reads no JSON, so thumbnail
     * stays null.
     */
    public Promotion create(){
        this.id = 1;
        this.thumbnail_url = "thumbnail_url";
        this.media_type = "media_type";
        this.media_url = "media_url";
        this.is_partner_promotion = false;
        this.click_url = "https://google.com";
        this.promo_title = "title promo";
        this.description = "test opis";
        this.expiration_date = "2022.12.31";

        return this;
    }
}
