/*
 * Holds the status fields of a plain API reply. ParseJSON fills them from a JSONObject, and
 * ErrorResponse builds the JSON text of a connection-error reply.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;

import org.json.JSONObject;

public class SimpleResponse
{
    /**
     * Starts as CONNECTION_ERROR, so a reply with no readable "response" key still reads as a
     * connection error.
     */
    public String response = ResponseValidation.CONNECTION_ERROR;
    public int id;
    public int countries_groups_id;

    public boolean show_rating_screen = false;

    /**
     * "response" is required; if it is missing, the exception is logged, none of the optional keys
     * are read, and the fields keep their earlier values. The flag is true only for the integer 1,
     * so 0 or 2 give false.
     */
    public SimpleResponse ParseJSON(JSONObject json)
    {
        try
        {
            response = json.getString("response");

            if(json.has("id"))
                id =  json.getInt("id");

            if(json.has("countries_groups_id"))
                countries_groups_id =  json.getInt("countries_groups_id");

            if(json.has("show_rating_screen"))
                show_rating_screen = json.getInt("show_rating_screen") == 1;
        }
        catch (Exception ex)
        {
            Debugging.LogError(this.getClass().getName() + " - parser error: " + ex.getMessage(), Debugging.TAG_API);
        }

        return  this;
    }

    /**
     * Returns the same code as the field default, so callers can parse it like a real reply.
     */
    public static String ErrorResponse()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("response", ResponseValidation.CONNECTION_ERROR);
        }
        catch(Exception ex)
        {}

        return json.toString();
    }
}
