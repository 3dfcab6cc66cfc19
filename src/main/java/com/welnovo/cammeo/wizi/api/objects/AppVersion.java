/*
 * Parses a version number and a URL from JSON. Any parse error is ignored, and fields not yet set
 * stay zero or null.
 */
package com.welnovo.cammeo.wizi.api.objects;

import org.json.JSONObject;

public class AppVersion {
    public double version;
    public String url;

    public AppVersion ParseJSON(JSONObject data)
    {
        try {
            version = data.getDouble("version");
            url = data.getString("url");
        } catch (Exception e)
        {

        }
        return this;
    }
}
