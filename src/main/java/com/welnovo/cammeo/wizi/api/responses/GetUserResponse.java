/*
 * Parses the user reply and builds autocomplete lists from it. When the status is OK, ParseJSON
 * fills the user, the saved favorites, the cards, the optional recent destinations and the
 * optional active service. getFavoritesAsAutocomplete then merges the favorites with those recent
 * destinations that do not repeat an address. setLastService rewrites the nested LastService in
 * place, creating it only if none was parsed.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.api.objects.AutoCompleteItem;
import com.welnovo.cammeo.wizi.api.objects.CreditCard;
import com.welnovo.cammeo.wizi.api.objects.FavoriteItem;
import com.welnovo.cammeo.wizi.api.objects.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetUserResponse extends SimpleResponse {
    public List<FavoriteItem> favorites = new ArrayList<>();
    public List<CreditCard> cards = new ArrayList<>();
    public User user;
    public List<FavoriteItem> last_destinations = new ArrayList<>();
    public LastService lastService;

    @Override
    public GetUserResponse ParseJSON(JSONObject json_object) {
        try {
            response = json_object.getString("response");

            if(response.equals(ResponseValidation.OK)) {
                // The user, favorites and cards are required and are read in this order, so a
                // missing one throws and leaves every later field at its default.
                user = new User().ParseJSON(json_object.getJSONObject("user"));

                for(int i=0;i<=json_object.getJSONArray("favorites").length()-1;i++) {
                    favorites.add(new FavoriteItem().ParseJSON(json_object.getJSONArray("favorites").getJSONObject(i)));
                }

                for(int i=0;i<=json_object.getJSONArray("cards").length()-1;i++) {
                    cards.add(new CreditCard().ParseJSON(json_object.getJSONArray("cards").getJSONObject(i)));
                }

                // last_destinations is optional: an absent or null value leaves the list empty
                // instead of failing.
                if(json_object.has("last_destinations") && !json_object.isNull("last_destinations")) {
                    for (int i = 0; i <= json_object.getJSONArray("last_destinations").length() - 1; i++) {
                        last_destinations.add(new FavoriteItem().ParseJSON(json_object.getJSONArray("last_destinations").getJSONObject(i)));
                    }
                }

                // isNull is also true for an absent key, so lastService stays null unless an
                // active service is sent.
                if(!json_object.isNull("active_service")) {
                    lastService = new LastService().ParseJSON(json_object.getJSONObject("active_service"));
                }
            }
        } catch (Exception e) {
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }

    /**
     * Favorites come first, flagged false, then recent destinations, flagged true. A destination
     * is skipped when an item already in the list has the same street, city and house number.
     * Because the list grows as destinations are added, repeated destinations collapse too:
     * favorites [A] with destinations [A, B, B] give [A, B(true)].
     */
    public List<AutoCompleteItem> getFavoritesAsAutocomplete(boolean include_last_destinations) {
        List<AutoCompleteItem> all_favorites = new ArrayList<>();

        for(FavoriteItem favorite : favorites) {
            all_favorites.add(favorite.toAutoCompleteItem(false));
        }

        if(include_last_destinations) {
            FOR_LOOP:
            for(FavoriteItem destination : last_destinations) {
                for(int i=0;i<=all_favorites.size()-1;i++) {
                    if(all_favorites.get(i).street.equals(destination.street) && all_favorites.get(i).city.equals(destination.city) && all_favorites.get(i).house_no.equals(destination.house_no)) {
                        // The labelled continue moves straight to the next destination without
                        // adding this one.
                        continue FOR_LOOP;
                    }
                }

                all_favorites.add(destination.toAutoCompleteItem(true));
            }
        }

        return all_favorites;
    }

    public static class LastService {
        public int services_id;
        public int countries_groups_id;
        public boolean rated;
        public boolean finished;
        public double price = 0;

        /**
         * rated and finished are true only when the int is exactly 1. A missing field stops
         * parsing and leaves the later fields at their defaults, such as price 0.
         */
        public LastService ParseJSON(JSONObject json_object) {
            try {
                services_id = json_object.getInt("services_id");
                countries_groups_id = json_object.getInt("countries_groups_id");
                rated = json_object.getInt("rated") == 1;
                finished = json_object.getInt("finished") == 1;
                price = json_object.getDouble("price");
            } catch (Exception e) {
                Debugging.LogError(this.getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
            }

            return this;
        }
    }

    /**
     * Reuses an existing instance, so holders of lastService see the new values. The state resets
     * to unfinished, unrated and price 0.
     */
    public void setLastService(int countries_groups_id, int services_id){
        if(this.lastService == null){
            this.lastService = new LastService();
        }
        this.lastService.countries_groups_id = countries_groups_id;
        this.lastService.services_id = services_id;
        this.lastService.finished = false;
        this.lastService.rated = false;
        this.lastService.price = 0;
    }
}
