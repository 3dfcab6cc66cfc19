/*
 * Gateway client built on Volley and Gson. create makes an instance that knows the gateway address
 * and uses snake_case Gson. Each call builds a JSON body, posts it with the current headers to the
 * shared queue, and maps the reply to a model class or to an APIError. The access token and API
 * key are held per instance and reach only the requests queued after they are set.
 */
package com.torbero.sdk.internal.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.torbero.sdk.R;
import com.torbero.sdk.internal.api.volley.GsonRequest;
import com.torbero.sdk.internal.model.Customer;
import com.torbero.sdk.internal.model.Payment;
import com.torbero.sdk.internal.model.User;
import com.torbero.sdk.internal.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls the payment gateway's API at the address in R.string.torbero_gateway_url. JSON fields are
 * snake_case. Listeners are called on the main thread.
 */
public class ACPrivateAPI {
    /**
     * Static and started once, so every instance sends through the same worker threads; nothing
     * here ever stops it.
     */
    private static RequestQueue requestQueue;

    private final String baseUrl;
    private final Gson gson;
    private String accessToken;
    private String apiKey;

    private ACPrivateAPI(String baseUrl) {
        this.baseUrl = baseUrl;
        // The naming policy maps fullName to full_name in both directions. The adapters cover
        // dates, BigDecimal sent as strings, and null strings.
        GsonBuilder gsonBuilder = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        Utils.registerGsonDateTypeAdapters(gsonBuilder);
        Utils.registerGsonBigDecimalAsStringAdapters(gsonBuilder);
        Utils.registerGsonNullStringTypeAdapters(gsonBuilder);
        this.gson = gsonBuilder.create();
    }

    /**
     * All instances share one request queue, started on the first call. Nothing is cached.
     */
    public static synchronized ACPrivateAPI create(Context context) {
        // Synchronized so that two first calls cannot create and start two queues.
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return new ACPrivateAPI(context.getString(R.string.torbero_gateway_url));
    }

    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }

    public void setApiKey(String apiKey) { this.apiKey = apiKey; }

    public Gson getGson() { return gson; }

    /**
     * Wrong credentials fail with an unauthorized (401) error.
     */
    public void signIn(String username, String password, ApiResponseListener<User> listener) {
        // Sign-in does not store any token from the reply; a caller has to pass it to
        // setAccessToken for later calls to carry it.
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        post("/api/v1/sign_in", User.class, body, listener);
    }

    /**
     * The customer is sent inside the payment. The answer is the created payment with its id.
     */
    public void createPayment(Payment payment, Customer customer, ApiResponseListener<Payment> listener) {
        // The payment's own fields are written first. Adding "customer" afterwards replaces any
        // customer field the payment itself serialized to.
        JsonObject body = gson.toJsonTree(payment).getAsJsonObject();
        body.add("customer", gson.toJsonTree(customer));
        post("/api/v1/payments", Payment.class, body, listener);
    }

    private <T> void post(String path, Class<T> clazz, JsonObject body, final ApiResponseListener<T> listener) {
        // The URL and headers are fixed when the request is queued. Volley errors are wrapped in
        // APIError together with this Gson.
        requestQueue.add(new GsonRequest<>(Request.Method.POST, baseUrl + path, clazz, getHeaders(), body.toString(),
                listener::onSuccess, error -> listener.onFailure(new APIError(error, gson)), gson));
    }

    private Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        // Each header is left out while its value is null, so before either is set only Accept is
        // sent.
        if (accessToken != null) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
        if (apiKey != null) {
            headers.put("X-Api-Key", apiKey);
        }
        return headers;
    }
}
