/*
 * Parses a loyalty entry from JSON, plus a nested LoyaltyInput when the entry carries an "input"
 * object. LoyaltyInput turns the server's input_type word into Android InputType flags.
 * LoyaltyItem.parseJSON delegates to LoyaltyInput.parseJSON, and each returns its own instance
 * after logging any parse error.
 */
package com.welnovo.cammeo.wizi.api.objects;

import android.text.InputType;

import com.welnovo.cammeo.wizi.Debugging;

import org.json.JSONObject;

public class LoyaltyItem {
    public  String title;
    public String description;
    public  double points;
    /**
     * Starts at 0, so an entry whose parsing fails before the id key keeps id 0.
     */
    public int id = 0;
    public LoyaltyInput input;

    public LoyaltyItem parseJSON(JSONObject data) {
        try {
            this.title = data.getString("title");
            this.description = data.getString("description");
            this.points = data.getDouble("points");
            this.id  = data.getInt("id");
            // input is optional: an absent key or a JSON null leaves this field null, so callers
            // must check it before use.
            if (data.has("input") && !data.isNull("input"))
                this.input = new LoyaltyInput().parseJSON(data.getJSONObject("input"));
        } catch (Exception e) {
            Debugging.LogError(this.getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }

    public static class LoyaltyInput {
        public String title;
        public String message;
        public String input_hint;
        public int input_type;

        public LoyaltyInput parseJSON(JSONObject data) {
            try {
                this.title = data.getString("title");
                this.message = data.getString("message");
                this.input_hint = data.getString("input_hint");

                // -1 marks an unrecognised word. It matches none of the branches below, so
                // input_type keeps its earlier value, which is 0 on a new object.
                int type = -1;
                // Matching is exact and case sensitive, so "Email" stays at -1.
                switch (data.getString("input_type")){
                    case "email":
                        type = 0;
                        break;
                    case "phone_number":
                        type = 1;
                        break;
                    case "text":
                        type = 2;
                        break;
                    case "number":
                        type = 3;
                        break;
                }

                // input_type holds Android InputType values
                if (type == 0) {
                    // Example: "email" gives type 0, which becomes the text class combined with
                    // the email-address variation.
                    this.input_type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                } else if (type == 1) {
                    this.input_type = InputType.TYPE_CLASS_PHONE;
                } else if (type == 2) {
                    this.input_type = InputType.TYPE_CLASS_TEXT;
                } else if (type == 3) {
                    this.input_type = InputType.TYPE_CLASS_NUMBER;
                }
            } catch (Exception e) {
                Debugging.LogError(this.getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
            }

            return this;
        }

    }
}
