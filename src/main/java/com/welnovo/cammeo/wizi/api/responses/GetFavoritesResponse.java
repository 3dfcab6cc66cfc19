/*
 * Parses a favorites reply: the status string is read first, and only when it equals the OK
 * constant is each object in the "favorites" array parsed into a FavoriteItem and appended in
 * array order.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.api.objects.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetFavoritesResponse extends SimpleResponse {
    public List<FavoriteItem> favorites = new ArrayList<>();

    @Override
    public GetFavoritesResponse ParseJSON(JSONObject json_object) {
        try {
            response = json_object.getString("response");

            if(response.equals(ResponseValidation.OK)) {
                for(int i=0;i<=json_object.getJSONArray("favorites").length()-1;i++) {
                    favorites.add(new FavoriteItem().ParseJSON(json_object.getJSONArray("favorites").getJSONObject(i)));
                }
            }

        } catch (Exception e) {
            // Errors are logged, not thrown, and the object is still returned, so items parsed
            // before the failure stay in the list.
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
