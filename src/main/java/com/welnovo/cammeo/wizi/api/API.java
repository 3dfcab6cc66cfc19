/*
 * Wraps the app's backend HTTP API. Each endpoint method puts its arguments into a JSONObject,
 * passes it to POSTRequest with a path appended to the configured base URL, and parses the
 * returned text into a typed response object through that object's ParseJSON. POSTRequest sends
 * the JSON over one shared OkHttpClient with fixed headers (token, key, platform, language,
 * version). It returns the body text on a successful status and the text of
 * SimpleResponse.ErrorResponse() otherwise. Each endpoint method catches every exception and
 * returns a newly constructed response of its type instead, or nothing for the void logging calls.
 * Requests block the calling thread; only getImageWithCallback starts a thread of its own.
 */
package com.welnovo.cammeo.wizi.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.telephony.TelephonyManager;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.GlobalApplicationClass;
import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.interfaces.OnImageLoaded;
import com.welnovo.cammeo.wizi.api.objects.Address;
import com.welnovo.cammeo.wizi.api.objects.ServiceHolder;
import com.welnovo.cammeo.wizi.api.responses.ActiveOrdersResponse;
import com.welnovo.cammeo.wizi.api.responses.AutoCompleteResponse;
import com.welnovo.cammeo.wizi.api.responses.CalculatePriceResponse;
import com.welnovo.cammeo.wizi.api.responses.CardProcessingCredentialsResponse;
import com.welnovo.cammeo.wizi.api.responses.GDPRResponse;
import com.welnovo.cammeo.wizi.api.responses.GeoCodeResponse;
import com.welnovo.cammeo.wizi.api.responses.GetAccountTransactionsResponse;
import com.welnovo.cammeo.wizi.api.responses.GetAvailableCarsResponse;
import com.welnovo.cammeo.wizi.api.responses.GetBannersResponse;
import com.welnovo.cammeo.wizi.api.responses.GetCancelReasonsResponse;
import com.welnovo.cammeo.wizi.api.responses.GetCardsResponse;
import com.welnovo.cammeo.wizi.api.responses.GetCityContactsResponse;
import com.welnovo.cammeo.wizi.api.responses.GetCountriesGroupsResponse;
import com.welnovo.cammeo.wizi.api.responses.GetFavoritesResponse;
import com.welnovo.cammeo.wizi.api.responses.GetLoyaltyResponse;
import com.welnovo.cammeo.wizi.api.responses.GetMyServicesResponse;
import com.welnovo.cammeo.wizi.api.responses.GetPraiseAndComplaintsTypesResponse;
import com.welnovo.cammeo.wizi.api.responses.GetPromotionsResponse;
import com.welnovo.cammeo.wizi.api.responses.GetServiceDetailsResponse;
import com.welnovo.cammeo.wizi.api.responses.GetShareLocationUrlResponse;
import com.welnovo.cammeo.wizi.api.responses.GetUserResponse;
import com.welnovo.cammeo.wizi.api.responses.GetVersionsResponse;
import com.welnovo.cammeo.wizi.api.responses.LoyaltyPointsResponse;
import com.welnovo.cammeo.wizi.api.responses.MonriPaymentNewResponse;
import com.welnovo.cammeo.wizi.api.responses.PhoneNumberValidationResponse;
import com.welnovo.cammeo.wizi.api.responses.ServiceStatusResponse;
import com.welnovo.cammeo.wizi.api.responses.SimpleContentResponse;
import com.welnovo.cammeo.wizi.api.responses.SimpleResponse;

import java.io.InputStream;
import java.net.URL;
import java.security.Security;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONObject;

public class API {

    /**
     * Base URL read from resources in the constructor. Every endpoint path already carries its
     * leading slash (for example "/getBanners"), so this value is expected without a trailing one.
     */
    private final String SERVER_URL;
    /**
     * Sent unchanged as the "key" header on every POST; fixed for the lifetime of the instance.
     */
    private final String SERVER_KEY;
    /**
     * Sent unchanged as the "token" header on every POST; fixed for the lifetime of the instance.
     */
    private final String SERVER_TOKEN;
    /**
     * Captured once from the default locale at construction. If the device locale changes later,
     * this instance keeps sending the old value in the "language" header.
     */
    private final String language;
    /**
     * App version name from getVersionName, sent as the "version" header. It is "Unknown" when the
     * package lookup fails.
     */
    private String versionName;
    /**
     * Sent as the "platform" header. It defaults to "android" and can only be switched once, in
     * the constructor.
     */
    private String platform = "android";

    /**
     * A single client shared by every POST and by getImageWithCallback, so the timeouts set in the
     * constructor apply to all traffic from this instance.
     */
    private final OkHttpClient client;

    /**
     * Content type attached to every POST body; RequestBody.create encodes the JSON text as UTF-8
     * to match it.
     */
    private static final MediaType JSON
            = MediaType.get("application/json; charset=utf-8");

    /**
     * Created lazily on the first getSIMCountryCode call and reused afterwards; it stays null
     * until then.
     */
    private TelephonyManager telephonyManager;

    /**
     * Sets every final field from the Context's resources, so the Context must carry the app's
     * string and integer resources. Building several instances builds several independent clients.
     */
    public API(Context context){
        versionName = getVersionName(context);
        SERVER_URL = context.getString(R.string.API_URL);
        SERVER_KEY = context.getString(R.string.API_KEY);
        SERVER_TOKEN = context.getString(R.string.API_TOKEN);

        // When the GlobalApplicationClass device check passes, the "platform" header carries this
        // alternative tag instead of "android".
        if(GlobalApplicationClass.isHuawei(context))
            platform = "huawei";

        language = Locale.getDefault().getLanguage();

        // The three timeouts come from integer resources read as milliseconds and apply to
        // separate phases. For example, a READ_TIMEOUT of 15000 lets each read wait up to 15
        // seconds before the call fails and POSTRequest returns its error text.
        client = new OkHttpClient.Builder()
                .connectTimeout(context.getResources().getInteger(R.integer.CONNECTION_TIMEOUT), TimeUnit.MILLISECONDS)
                .writeTimeout(context.getResources().getInteger(R.integer.WRITE_TIMEOUT), TimeUnit.MILLISECONDS)
                .readTimeout(context.getResources().getInteger(R.integer.READ_TIMEOUT), TimeUnit.MILLISECONDS)
                .build();

        // Places Conscrypt first in the JCA provider order, so security lookups, TLS included,
        // prefer it. Per the Security API, inserting a provider that is already installed returns
        // -1 and changes nothing, so repeated construction does not stack copies.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);
    }

    /**
     * Static so it can be used without an API instance. It reads the installed package's
     * versionName using flags 0 and returns "Unknown" if the package cannot be found.
     */
    public static String getVersionName(Context context){
        String versionName = "Unknown";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure only the stack trace is printed, and the "Unknown" default set
            // above is returned.
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Blocking download on the caller's thread through URL.getContent, with the result cast to a
     * stream. Any failure returns null: a malformed URL, an I/O error, or content that is not an
     * InputStream (a ClassCastException). BitmapFactory also returns null for data it cannot
     * decode.
     */
    public static Bitmap LoadImageFromWebOperations(String url) {
        try {
            InputStream imgContent = (InputStream) new URL(url).getContent();
            return BitmapFactory.decodeStream(imgContent);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps the SIM's country ISO code to the first field of a matching country_codes entry. Each
     * entry is split on commas, and its trimmed second field is compared with the upper-cased ISO
     * code. For a SIM reporting "de", the entry whose second field is "DE" gives back its first
     * field. When nothing matches, including the empty code reported without a SIM, the result is
     * "+".
     */
    public String getSIMCountryCode(Context context){
        if(telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        // The comparison is case-sensitive, so the upper-casing here only matches resource entries
        // whose second field is upper case.
        String simCC = telephonyManager.getSimCountryIso().toUpperCase();
        String[] countryCodes = context.getResources().getStringArray(R.array.country_codes);
        for (String entry : countryCodes) {
            String[] parts = entry.split(",");
            if (parts[1].trim().equals(simCC.trim()))
                return parts[0];
        }
        return "+";
    }

    /**
     * Makes ccp appear once at the front. If phone already starts with ccp, ccp is removed and
     * then prefixed again; otherwise it is just prefixed. Example: ccp "+44" with "+447700"
     * becomes "7700" and then "+447700"; with "7700" it gives "+447700" directly.
     */
    public String formatPhoneNumber(String ccp, String phone){
        if(phone.startsWith(ccp))
            phone = phone.replace(ccp, "");
        return ccp + phone;
    }

    /**
     * Typical endpoint shape. The POSTRequest text is wrapped in a JSONObject, and if that text is
     * not a JSON object the constructor throws. The catch then returns an unfilled
     * GetBannersResponse, as it does for a null argument or any parsing failure.
     */
    public GetBannersResponse getBanners(String user_id, int countries_groups_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("countries_groups_id", countries_groups_id);
            return new GetBannersResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/getBanners", obj)));
        }catch(Exception ex){
            return new GetBannersResponse();
        }
    }

    /**
     * Fire-and-forget. The reply is parsed and then discarded, and every error is swallowed, but
     * the caller is still blocked for the full round trip.
     */
    public void logBannerClick(String user_id, int countries_groups_id, int banner_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("banner_id", banner_id);
            obj.put("countries_groups_id", countries_groups_id);
            new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/logBannerClick", obj)));
        }catch(Exception ex){
        }
    }

    /**
     * Unlike logBannerClick, this call sends the banner under "id" rather than "banner_id" and
     * includes no country group.
     */
    public void logBannerView(String user_id, int banner_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("id", banner_id);
            new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/logBannerView", obj)));
        }catch(Exception ignored){
        }
    }

    /**
     * The fields string is forwarded untouched under the "input" key; no structure is checked on
     * this side.
     */
    public LoyaltyPointsResponse applyLoyaltyProgram(String user_id, int countries_groups_id, int loyalty_id, String fields){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("countries_groups_id", countries_groups_id);
            obj.put("loyalty_id", loyalty_id);
            obj.put("input", fields);
            return new LoyaltyPointsResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/applyLoyaltyProgram", obj)));
        }catch(Exception ex){
            return new LoyaltyPointsResponse();
        }
    }

    public GetLoyaltyResponse getLoyaltyProgram(String user_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            return new GetLoyaltyResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/getLoyaltyPrograms", obj)));
        }catch(Exception ex){
            return new GetLoyaltyResponse();
        }
    }

    /**
     * A null target_location throws on getLatitude, the catch turns that into an empty response,
     * and no request is sent. The coordinates go as doubles under "lat" and "lng".
     */
    public GetAvailableCarsResponse getAvailableCars(String user_id, Location target_location){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("lat", target_location.getLatitude());
            obj.put("lng", target_location.getLongitude());
            return new GetAvailableCarsResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/getAvailableCars", obj)));
        }catch(Exception ex){
            return new GetAvailableCarsResponse();
        }
    }

    /**
     * Lists the user's cards. The same GetCardsResponse type is also returned by the accept,
     * decline and remove card calls below.
     */
    public GetCardsResponse getCards(String user_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            return new GetCardsResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/getCards", obj)));
        }catch(Exception ex){
            return new GetCardsResponse();
        }
    }

    /**
     * The only request key is user_id; the caller receives whatever ActiveOrdersResponse parses
     * from the reply.
     */
    public ActiveOrdersResponse getActiveOrders(String user_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            return new ActiveOrdersResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/getActiveOrders", obj)));
        }catch(Exception ex){
            return new ActiveOrdersResponse();
        }
    }

    /**
     * Sends the same three keys as cancelService but to a different path, "/cancelOrder".
     */
    public SimpleResponse cancelOrder(String user_id, int services_id, int countries_groups_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("services_id", services_id);
            obj.put("countries_groups_id", countries_groups_id);
            return new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/cancelOrder", obj)));
        }catch(Exception ex){
            return new SimpleResponse();
        }
    }

    /**
     * Forwards the merchant key, authenticity token and currency to the server's
     * prepare-transaction path. Unlike most calls, no user_id is included.
     */
    public MonriPaymentNewResponse monRiPrepareTransaction(String merchant_key, String authenticity_token, String currency){
        try {
            JSONObject obj = new JSONObject();
            obj.put("merchant_key", merchant_key);
            obj.put("authenticity_token", authenticity_token);
            obj.put("currency", currency);
            return new MonriPaymentNewResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/monri/prepareTransaction", obj)));
        }catch(Exception ex){
            return new MonriPaymentNewResponse();
        }
    }

    /**
     * Requests a share link for one service, identified by services_id within a country group.
     */
    public GetShareLocationUrlResponse getShareLocationUrl(String user_id, int countries_groups_id, int services_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("countries_groups_id", countries_groups_id);
            obj.put("services_id", services_id);
            return new GetShareLocationUrlResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/getShareLocationUrl", obj)));
        }catch(Exception ex){
            return new GetShareLocationUrlResponse();
        }
    }

    /**
     * Both user ids and the card id are sent, and the reply is parsed as a card list response.
     */
    public GetCardsResponse acceptCardShare(String user_id, String user_id2, int cards_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("user_id2", user_id2);
            obj.put("cards_id", cards_id);
            return new GetCardsResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/cardShareAccept", obj)));
        }catch(Exception ex){
            return new GetCardsResponse();
        }
    }

    /**
     * Unlike acceptCardShare, no card id is sent; only the two user ids identify the share.
     */
    public GetCardsResponse declineCardShare(String user_id, String user_id2){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("user_id2", user_id2);
            return new GetCardsResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/cardShareDecline", obj)));
        }catch(Exception ex){
            return new GetCardsResponse();
        }
    }

    /**
     * Removes a card by cards_id for user_id and parses the reply as a card list response.
     */
    public GetCardsResponse deleteCard(String user_id, int cards_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("cards_id", cards_id);
            return new GetCardsResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/cardRemove", obj)));
        }catch(Exception ex){
            return new GetCardsResponse();
        }
    }

    /**
     * Every argument is forwarded verbatim under a key of the same name. The amount stays a
     * string, so no number formatting happens here.
     */
    public SimpleResponse vaultCard(String user_id, String order_number, String amount, String currency, String card_brand, String masked_pan, String cardholder_name, String pan_token){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("order_number", order_number);
            obj.put("amount", amount);
            obj.put("currency", currency);
            obj.put("card_brand", card_brand);
            obj.put("masked_pan", masked_pan);
            obj.put("cardholder_name", cardholder_name);
            obj.put("pan_token", pan_token);
            return new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/vault/monri", obj)));
        }catch(Exception ex){
            return new SimpleResponse();
        }
    }

    /**
     * Same three keys as acceptCardShare, sent to "/cardRemoveUser".
     */
    public GetCardsResponse deleteCardUser(String user_id, String user_id2, int cards_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("user_id2", user_id2);
            obj.put("cards_id", cards_id);
            return new GetCardsResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/cardRemoveUser", obj)));
        }catch(Exception ex){
            return new GetCardsResponse();
        }
    }

    /**
     * Ensures the recipient number starts with '+'. For example, "38591..." becomes "+38591...".
     * An empty string makes charAt throw, the catch returns a default SimpleResponse, and nothing
     * is sent.
     */
    public SimpleResponse cardShare(String user_id, String to_phone, int cards_id){
        try {
            if(to_phone.charAt(0) != '+')
                to_phone = "+" + to_phone;
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("phone_number", to_phone);
            obj.put("cards_id", cards_id);
            return new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/cardShare", obj)));
        }catch(Exception ex){
            return new SimpleResponse();
        }
    }

    /**
     * Sends only user_id to "/deleteUser"; the outcome is known only through the parsed
     * SimpleResponse.
     */
    public SimpleResponse deleteAccount(String user_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            return new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/deleteUser", obj)));
        }catch(Exception ex){
            return new SimpleResponse();
        }
    }

    /**
     * The address parts are renamed on the way out: from_address goes as "street" and
     * from_house_no as "house_no". These are the same key names favoriteAdd uses.
     */
    public SimpleResponse updatePickupLocation(String user_id, int countries_groups_id, int services_id, String from_address, String from_house_no, String from_city, double from_lat, double from_lng){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("countries_groups_id", countries_groups_id);
            obj.put("services_id", services_id);
            obj.put("street", from_address);
            obj.put("house_no", from_house_no);
            obj.put("city", from_city);
            obj.put("lat", from_lat);
            obj.put("lng", from_lng);
            return new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/updatePickupLocation", obj)));
        }catch(Exception ex){
            return new SimpleResponse();
        }
    }

    /**
     * Each Address supplies its own JSON via getJSONObject. The array is then stored as a string,
     * so the server receives a JSON-encoded string rather than a nested array. An empty list sends
     * "[]"; a null list throws in the loop and returns a default response without a request.
     */
    public SimpleResponse updateDestinations(String user_id, int countries_groups_id, int services_id, List<Address> destinations){
        try {
            JSONArray jsonArray = new JSONArray();
            for (Address a : destinations)
                jsonArray.put(a.getJSONObject());

            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("countries_groups_id", countries_groups_id);
            obj.put("services_id", services_id);
            obj.put("destinations", jsonArray.toString());
            return new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/updateDestinations", obj)));
        }catch(Exception ex){
            return new SimpleResponse();
        }
    }

    /**
     * Only user_id is sent; the credentials come back inside CardProcessingCredentialsResponse.
     */
    public CardProcessingCredentialsResponse getCardProcessorCredentials(String user_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            return new CardProcessingCredentialsResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/getCardProcessorCredentials", obj)));
        }catch(Exception ex){
            return new CardProcessingCredentialsResponse();
        }
    }

    /**
     * cards_id and partners_id are always included, whatever payment_method is.
     */
    public SimpleResponse updatePayment(String user_id, int countries_groups_id, int services_id, String payment_method, int cards_id, int partners_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("countries_groups_id", countries_groups_id);
            obj.put("services_id", services_id);
            obj.put("payment_method", payment_method);
            obj.put("cards_id", cards_id);
            obj.put("partners_id", partners_id);
            return new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/updatePaymentMethod", obj)));
        }catch(Exception ex){
            return new SimpleResponse();
        }
    }

    /**
     * Registers the push id for the user; it is sent as given.
     */
    public SimpleResponse updatePushID(String user_id, String push_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("push_id", push_id);
            return new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/updatePushID", obj)));
        }catch(Exception ex){
            return new SimpleResponse();
        }
    }

    /**
     * Keyed only by country group; no user id is sent.
     */
    public GetCancelReasonsResponse getCancelReasons(int countries_groups_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("countries_groups_id", countries_groups_id);
            return new GetCancelReasonsResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/getCancelReasons", obj)));
        }catch(Exception ex){
            return new GetCancelReasonsResponse();
        }
    }

    /**
     * Only the service id and the reason text are sent; no user or country group accompanies them.
     */
    public SimpleResponse setCancelReason(int services_id, String reason){
        try {
            JSONObject obj = new JSONObject();
            obj.put("services_id", services_id);
            obj.put("reason", reason);
            return new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/setCancelReason", obj)));
        }catch(Exception ex){
            return new SimpleResponse();
        }
    }

    /**
     * Uses the same from_* keys and string-encoded destinations as registerService. By org.json's
     * put rules, a null voucher or address field removes that key from the body instead of sending
     * null.
     */
    public CalculatePriceResponse calculatePrice(String userID, ServiceHolder serviceHolder){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", userID);
            obj.put("countries_groups_id", serviceHolder.countries_groups_id);
            obj.put("from_address", serviceHolder.from_address);
            obj.put("from_house_no", serviceHolder.from_house_no);
            obj.put("from_city", serviceHolder.from_city);
            obj.put("from_lat", serviceHolder.from_lat);
            obj.put("from_lng", serviceHolder.from_lng);
            obj.put("destinations", serviceHolder.getDestinationsJSON().toString());
            obj.put("voucher", serviceHolder.voucher);
            return new CalculatePriceResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/calculatePrice", obj)));
        }catch(Exception ex){
            return new CalculatePriceResponse();
        }
    }

    /**
     * The device coordinates are optional: with a null location the two keys are simply left out,
     * and the rest of the request goes through.
     */
    public ServiceStatusResponse getServiceStatus(String userID, int services_id, Location device_location){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", userID);
            obj.put("services_id", services_id);
            if(device_location != null) {
                obj.put("device_lat", device_location.getLatitude());
                obj.put("device_lng", device_location.getLongitude());
            }
            return new ServiceStatusResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/getServiceStatus", obj)));
        }catch(Exception ex){
            return new ServiceStatusResponse();
        }
    }

    /**
     * The code is sent under the "voucher" key, the same key calculatePrice and registerService
     * use.
     */
    public SimpleResponse validateVoucher(String user_id, int countries_groups_id, String code){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("countries_groups_id", countries_groups_id);
            obj.put("voucher", code);
            return new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/validateVoucher", obj)));
        }catch(Exception ex){
            return new SimpleResponse();
        }
    }

    /**
     * The rating is sent as the raw int without a range check, and the message goes under
     * "comment".
     */
    public SimpleResponse rateDriver(String user_id, int countries_groups_id, int services_id, int rating, String message){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("countries_groups_id", countries_groups_id);
            obj.put("services_id", services_id);
            obj.put("rating", rating);
            obj.put("comment", message);
            return new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/rateDriver", obj)));
        }catch(Exception ex){
            return new SimpleResponse();
        }
    }

    /**
     * Same payload as cancelOrder, sent to "/cancelService".
     */
    public SimpleResponse cancelService(String user_id, int countries_groups_id, int services_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("countries_groups_id", countries_groups_id);
            obj.put("services_id", services_id);
            return new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/cancelService", obj)));
        }catch(Exception ex){
            return new SimpleResponse();
        }
    }

    /**
     * Fetches the country groups visible to the user. Their ids are the countries_groups_id values
     * passed to many other calls.
     */
    public GetCountriesGroupsResponse getGroups(String user_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            return new GetCountriesGroupsResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/getGroups", obj)));
        }catch(Exception ex){
            return new GetCountriesGroupsResponse();
        }
    }

    /**
     * Only user_id is sent, to "/getContactsForCity".
     */
    public GetCityContactsResponse getCityContacts(String user_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            return new GetCityContactsResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/getContactsForCity", obj)));
        }catch(Exception ex){
            return new GetCityContactsResponse();
        }
    }

    /**
     * Promotions for a user within one country group.
     */
    public GetPromotionsResponse getPromotions(String user_id, int countries_groups_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("countries_groups_id", countries_groups_id);
            return new GetPromotionsResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/getPromotions", obj)));
        }catch(Exception ex){
            return new GetPromotionsResponse();
        }
    }

    /**
     * Keyed only by country group. The type ids it returns are what logPraiseAndComplaint expects
     * as type_id.
     */
    public GetPraiseAndComplaintsTypesResponse getPraiseAndComplaintTypes(int countries_groups_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("countries_groups_id", countries_groups_id);
            return new GetPraiseAndComplaintsTypesResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/getPraiseAndComplaintTypes", obj)));
        }catch(Exception ex){
            return new GetPraiseAndComplaintsTypesResponse();
        }
    }

    /**
     * Shares SimpleContentResponse with getFaq; the two differ only in their path.
     */
    public SimpleContentResponse getTermsAndConditions(int countries_groups_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("countries_groups_id", countries_groups_id);
            return new SimpleContentResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/getTermsAndConditions", obj)));
        }catch(Exception ex){
            return new SimpleContentResponse();
        }
    }

    /**
     * Keyed only by country group, like getTermsAndConditions.
     */
    public SimpleContentResponse getFaq(int countries_groups_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("countries_groups_id", countries_groups_id);
            return new SimpleContentResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/getFaq", obj)));
        }catch(Exception ex){
            return new SimpleContentResponse();
        }
    }

    /**
     * Unlike the void log calls, this one returns the parsed SimpleResponse, so the caller can
     * tell whether the entry was accepted.
     */
    public SimpleResponse logPraiseAndComplaint(String user_id, int countries_groups_id, int services_id, int type_id, String text){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("countries_groups_id", countries_groups_id);
            obj.put("services_id", services_id);
            obj.put("type_id", type_id);
            obj.put("text", text);
            return new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/logPraiseAndComplaint", obj)));
        }catch(Exception ex){
            return new SimpleResponse();
        }
    }

    /**
     * Lists the user's services; only user_id is sent.
     */
    public GetMyServicesResponse getMyServices(String user_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            return new GetMyServicesResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/getMyServices", obj)));
        }catch(Exception ex){
            return new GetMyServicesResponse();
        }
    }

    /**
     * Needs the country group as well as the service id, like getShareLocationUrl.
     */
    public GetServiceDetailsResponse getServiceDetails(String user_id, int countries_groups_id, int services_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("countries_groups_id", countries_groups_id);
            obj.put("services_id", services_id);
            return new GetServiceDetailsResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/getServiceDetails", obj)));
        }catch(Exception ex){
            return new GetServiceDetailsResponse();
        }
    }

    /**
     * Both favorite calls parse the reply as GetFavoritesResponse.
     */
    public GetFavoritesResponse favoriteDelete(String user_id, int favorite_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("favorite_id", favorite_id);
            return new GetFavoritesResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/favoriteDelete", obj)));
        }catch(Exception ex){
            return new GetFavoritesResponse();
        }
    }

    /**
     * The tag is sent as "favorite_type". Only the street, house number and city are sent, with no
     * coordinates.
     */
    public GetFavoritesResponse favoriteAdd(String user_id, String fav_tag, String fav_street, String fav_house_no, String fav_city){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("favorite_type", fav_tag);
            obj.put("street", fav_street);
            obj.put("house_no", fav_house_no);
            obj.put("city", fav_city);
            return new GetFavoritesResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/favoriteAdd", obj)));
        }catch(Exception ex){
            return new GetFavoritesResponse();
        }
    }

    /**
     * Reads the user's consent settings; applyGDPR writes them.
     */
    public GDPRResponse GetGDPR(String user_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            return new GDPRResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/getGDPR", obj)));
        }catch(Exception ex){
            return new GDPRResponse();
        }
    }

    /**
     * No user or group is sent; only the three address parts go to the server's geocoding path.
     */
    public GeoCodeResponse geoCode(String street, String house_no, String city){
        try {
            JSONObject obj = new JSONObject();
            obj.put("street", street);
            obj.put("house_no", house_no);
            obj.put("city", city);
            return new GeoCodeResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/geoCode", obj)));
        }catch(Exception ex){
            return new GeoCodeResponse();
        }
    }

    /**
     * Builds the order from the holder. A null holder, a null arrival time or a null serviceType
     * throws, and the catch returns a default SimpleResponse with no request sent.
     */
    public SimpleResponse registerService(String user_id, ServiceHolder serviceHolder){ try {
        // An empty arrival time is replaced with "1970-01-01 00:00:00" in the caller's own holder,
        // so the change remains after the call returns.
        if(serviceHolder.order_time_arrival.equals(""))
            serviceHolder.order_time_arrival = "1970-01-01 00:00:00";
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("from_address", serviceHolder.from_address);
            obj.put("from_house_no", serviceHolder.from_house_no);
            obj.put("from_city", serviceHolder.from_city);
            obj.put("from_lat", serviceHolder.from_lat);
            obj.put("from_lng", serviceHolder.from_lng);
            obj.put("destinations", serviceHolder.getDestinationsJSON().toString());
            obj.put("countries_groups_id", serviceHolder.countries_groups_id);
            obj.put("passenger_count", serviceHolder.passenger_count);
            obj.put("details", serviceHolder.details);
            // JSON booleans are not used here; is_order goes as 1 or 0, the same encoding as
            // applyGDPR and getUser.
            obj.put("is_order", serviceHolder.is_order ? 1 : 0);
            obj.put("order_time_arrival", serviceHolder.order_time_arrival);
            obj.put("partners_id", serviceHolder.partners_id);
            obj.put("price", serviceHolder.price);
            obj.put("voucher", serviceHolder.voucher);
            obj.put("cards_id", serviceHolder.cards_id);
            obj.put("payment_method", serviceHolder.payment_method);
            // Only the service type's id is sent, not the whole object.
            obj.put("services_types_id", serviceHolder.serviceType.id);
            return new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/registerService", obj)));
        }catch(Exception ex){
            return new SimpleResponse();
        }
    }

    /**
     * Autocompletes a street or POI query within one country group; no user id is sent.
     */
    public AutoCompleteResponse autoCompleteStreetPOI(int countries_groups_id, String query){
        try {
            JSONObject obj = new JSONObject();
            obj.put("countries_groups_id", countries_groups_id);
            obj.put("query", query);
            return new AutoCompleteResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/autoCompleteStreetPOI", obj)));
        }catch(Exception ex){
            return new AutoCompleteResponse();
        }
    }

    /**
     * Sends user_id to "/getAccountTransactionLog".
     */
    public GetAccountTransactionsResponse getAccountTransactions(String user_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            return new GetAccountTransactionsResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/getAccountTransactionLog", obj)));
        }catch(Exception ex){
            return new GetAccountTransactionsResponse();
        }
    }

    /**
     * The number is sent exactly as given. Unlike cardShare, no '+' is added.
     */
    public PhoneNumberValidationResponse checkUserPhoneNumber(String phone_number){
        try {
            JSONObject obj = new JSONObject();
            obj.put("phone_number", phone_number);
            return new PhoneNumberValidationResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/checkUserPhoneNumber", obj)));
        }catch(Exception ex){
            return new PhoneNumberValidationResponse();
        }
    }

    /**
     * Each consent flag is sent as 1 for true or 0 for false.
     */
    public SimpleResponse applyGDPR(String user_id, boolean can_send_newsletter, boolean can_send_service_end, boolean can_send_push, boolean can_be_contacted_by_driver) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("can_send_newsletter", can_send_newsletter ? 1 : 0);
            obj.put("can_send_service_end", can_send_service_end ? 1 : 0);
            obj.put("can_send_push", can_send_push ? 1 : 0);
            obj.put("can_be_contacted_by_driver", can_be_contacted_by_driver ? 1 : 0);
            return new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/applyGDPR", obj)));
        }catch(Exception ex){
            return new SimpleResponse();
        }
    }

    /**
     * Posts to "/versions/get"; the result depends only on what GetVersionsResponse parses.
     */
    public GetVersionsResponse getLatestVersion(String user_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            return new GetVersionsResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/versions/get", obj)));
        }catch(Exception ex){
            return new GetVersionsResponse();
        }
    }

    /**
     * Asks the server to send a login SMS for user_id.
     */
    public SimpleResponse sendLoginSMS(String user_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            return new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/sendLoginSMS", obj)));
        }catch(Exception ex){
            return new SimpleResponse();
        }
    }

    /**
     * Fire-and-forget like logBannerView: the reply is discarded and all errors are swallowed, but
     * the call still blocks until the request finishes.
     */
    public void logPromotionClick(String user_id, int promotion_id) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("id", promotion_id);
            new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/promotionClick", obj)));
        }catch(Exception ignored){
        }
    }

    /**
     * Sends only user_id; the response shows whether the resend was accepted.
     */
    public SimpleResponse resendAuthEmail(String user_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            return new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/resendEmail", obj)));
        }catch(Exception ex){
            return new SimpleResponse();
        }
    }

    /**
     * Same shape as resendAuthEmail, sent to "/resendAuthSMS".
     */
    public SimpleResponse resendAuthSMS(String user_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            return new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/resendAuthSMS", obj)));
        }catch(Exception ex){
            return new SimpleResponse();
        }
    }

    /**
     * Sends only user_id to "/requestCorporateAccount".
     */
    public SimpleResponse requestCorporateAccount(String user_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            return new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/requestCorporateAccount", obj)));
        }catch(Exception ex){
            return new SimpleResponse();
        }
    }

    /**
     * PIN login sent as "auth_pin"; authenticateSMS sends the same keys to "/authSMS".
     */
    public GetUserResponse logInWithPin(String user_id, String auth_pin){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("auth_pin", auth_pin);
            return new GetUserResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/logInWithPin", obj)));
        }catch(Exception ex){
            return new GetUserResponse();
        }
    }

    /**
     * Here the PIN goes under "pin", not "auth_pin".
     */
    public GetUserResponse authWithMissedCall(String user_id, String pin){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("pin", pin);
            return new GetUserResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/missedCallAuth", obj)));
        }catch(Exception ex){
            return new GetUserResponse();
        }
    }

    /**
     * Sends only user_id and parses the reply as a user response.
     */
    public GetUserResponse requestMissedCallAuth(String user_id){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            return new GetUserResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/missedCallRequest", obj)));
        }catch(Exception ex){
            return new GetUserResponse();
        }
    }

    /**
     * The gender is always "N" and date_of_birth always empty, whatever the user entered
     * elsewhere.
     */
    public GetUserResponse updateUser(String user_id, String first_name, String last_name, String email, String phone_number){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("first_name", first_name);
            obj.put("last_name", last_name);
            obj.put("email", email);
            obj.put("phone_number", phone_number);
            obj.put("gender", "N");
            obj.put("date_of_birth", "");
            return new GetUserResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/updateUser", obj)));
        }catch(Exception ex){
            return new GetUserResponse();
        }
    }

    /**
     * Same payload keys as logInWithPin, sent to "/authSMS".
     */
    public GetUserResponse authenticateSMS(String user_id, String auth_pin){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("auth_pin", auth_pin);
            return new GetUserResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/authSMS", obj)));
        }catch(Exception ex){
            return new GetUserResponse();
        }
    }

    /**
     * Sends no user_id, since none exists yet. A null referral, or any other null field, drops
     * that key from the body under org.json's put rules.
     */
    public GetUserResponse registerUser(String phone, String first_name, String last_name, String email, String referral){
        try {
            JSONObject obj = new JSONObject();
            obj.put("phone_number", phone);
            obj.put("first_name", first_name);
            obj.put("last_name", last_name);
            obj.put("email", email);
            obj.put("referral", referral);
            return new GetUserResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/registerUser", obj)));
        }catch(Exception ex){
            return new GetUserResponse();
        }
    }

    /**
     * The boolean is sent as 1 or 0 under "boot_request".
     */
    public GetUserResponse getUser(String user_id, boolean bootRequest){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("boot_request", bootRequest ? 1 : 0);
            return new GetUserResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/getUser", obj)));
        }catch(Exception ex){
            return new GetUserResponse();
        }
    }

    /**
     * A null or empty url calls back at once on the caller's thread with null. Otherwise the
     * download runs on a new thread, and the callback fires on that thread, not on the main
     * thread.
     */
    public void getImageWithCallback(String url, OnImageLoaded callback){
        if(url == null || url.equals("")){
            callback.onImageLoaded(null);
            return;
        }
        new Thread(() -> {

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // Try-with-resources closes the response. The body is decoded even for an error
            // status, and decodeStream gives null when the bytes are not an image.
            try (Response response = client.newCall(request).execute()) {
                InputStream is = response.body().byteStream();
                if(callback != null)
                    callback.onImageLoaded(BitmapFactory.decodeStream(is));
            } catch (Exception ex) {
                // On failure the error is only logged and the callback is never invoked, so a
                // caller waiting on it gets no notification.
                Debugging.LogError(getClass().getName() + " - getImageWithCallback: " + ex.getMessage(), Debugging.TAG_API);
            }

        }).start();
    }

    /**
     * Posts the applicant's name, phone and email with the user and country group to
     * "/requestDriverEmployment".
     */
    public SimpleResponse requestDriverPosition(String user_id, int countries_groups_id, String first_name, String last_name, String phone_number, String email){
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", user_id);
            obj.put("countries_groups_id", countries_groups_id);
            obj.put("user_id", user_id);
            obj.put("first_name", first_name);
            obj.put("last_name", last_name);
            obj.put("phone_number", phone_number);
            obj.put("email", email);
            return new SimpleResponse().ParseJSON(new JSONObject(POSTRequest(SERVER_URL + "/requestDriverEmployment", obj)));
        }catch(Exception ex){
            return new SimpleResponse();
        }
    }

    /**
     * Always returns a string, either the server body or the text of
     * SimpleResponse.ErrorResponse(). Every endpoint above therefore parses both cases the same
     * way and cannot tell a server-sent error body from a local failure.
     */
    public String POSTRequest(String url, JSONObject params) {

        try {
            // Uses the content-first argument order of RequestBody.create, with the JSON media
            // type declared above.
            RequestBody body = RequestBody.create(params.toString(), JSON);
            Debugging.LogDebug(url, Debugging.TAG_API);
            Debugging.LogDebug(params, Debugging.TAG_API);
            // An explicit user-agent header stops OkHttp from adding its default. The other five
            // headers carry the values fixed at construction.
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("user-agent", "navigator")
                    .addHeader("token", SERVER_TOKEN)
                    .addHeader("key", SERVER_KEY)
                    .addHeader("platform", platform)
                    .addHeader("language", language)
                    .addHeader("version", versionName)
                    .build();

            // Synchronous call. On Android, calling it from the main thread throws
            // NetworkOnMainThreadException, which lands in the catch below and becomes the error
            // text.
            Response response = client.newCall(request).execute();
            if(response.isSuccessful()) {
                // string() reads the whole body into memory and closes it.
                String responseBody = response.body().string();
                Debugging.LogDebug(responseBody, Debugging.TAG_API);
                return responseBody;
            }else {
                // Logs the status message for any status outside 200–299, and the caller receives
                // the error text instead of the body.
                Debugging.LogDebug("API1: Response code " + response.message(), Debugging.TAG_API);
                return SimpleResponse.ErrorResponse();
            }
        } catch (Exception ex) {
            // Any exception in building or executing the call ends here, including timeouts and
            // unreachable hosts; only its message is logged.
            Debugging.LogDebug("API2: " + ex.getMessage(), Debugging.TAG_API);

            return SimpleResponse.ErrorResponse();
        }
    }
}
