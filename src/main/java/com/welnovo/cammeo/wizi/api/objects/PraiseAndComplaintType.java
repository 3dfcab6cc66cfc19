/*
 * Parses one feedback category, with an id, a name and a service_related flag, from JSON.
 */
package com.welnovo.cammeo.wizi.api.objects;

import com.welnovo.cammeo.wizi.Debugging;

import org.json.JSONObject;

public class PraiseAndComplaintType {
    public int id;
    public String name;
    public boolean service_related = false;

    public PraiseAndComplaintType ParseJSON(JSONObject data){
        try {
            this.id = data.getInt("id");
            this.name = data.getString("name");
            // Only the integer 1 counts as true, and any other number gives false. A failure
            // before this key leaves the default false.
            this.service_related = (data.getInt("service_related") == 1);
        } catch (Exception e) {
            Debugging.LogError(this.getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
