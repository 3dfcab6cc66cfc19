/*
 * Holds a banner's id, image URL, two titles, click target URL and display duration, parsed from
 * JSON. bmp starts as null, and ParseJSON does not set it.
 */
package com.welnovo.cammeo.wizi.api.objects;

import android.graphics.Bitmap;

import com.welnovo.cammeo.wizi.Debugging;

import org.json.JSONObject;

public class Banner {
    public int id;
    public String banner_url;
    public String title1;
    public String title2;
    public String click_action_url;
    /**
     * Milliseconds. The default is 3000, and a server "duration_sec" of 5 becomes 5000.
     */
    public int duration_ms = 3000;
    public Bitmap bmp = null;

    public Banner ParseJSON(JSONObject data)
    {
        try {
            this.id = data.getInt("id");
            this.banner_url = data.getString("banner_url");
            this.title1 = data.getString("title1");
            this.title2 = data.getString("title2");
            this.click_action_url = data.getString("click_action_url");
            // duration_sec is read last. A missing duration_sec keeps the default, and a failure
            // on any earlier key also skips this line.
            this.duration_ms = data.getInt("duration_sec") * 1000;
        } catch(Exception e) {
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }
        return this;
    }
}
