/*
 * Holds an id and a display name, filled either from JSON by ParseJSON or directly by Create for
 * responses whose keys differ; both return the same instance for chaining.
 */
package com.welnovo.cammeo.wizi.api.objects;

import com.welnovo.cammeo.wizi.Debugging;

import org.json.JSONObject;

/**
 * Simple item
 */

public class SimpleItem {
    public int id = 0;
    public String name;

    public SimpleItem ParseJSON(JSONObject json){
        try {
            // id is required; if it is missing, the exception skips the name, so id stays 0 and
            // name stays null.
            id = json.getInt("id");
            name = (json.has("name") && !json.isNull("name")) ? json.getString("name") : "";
            // a "reason" entry takes precedence over "name"
            if(json.has("reason") && !json.isNull("reason")){
                name = json.getString("reason");
            }
        }
        catch(Exception e){
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }

    public SimpleItem Create(int id, String name){
        this.id = id;
        this.name = name;

        return this;
    }
}
