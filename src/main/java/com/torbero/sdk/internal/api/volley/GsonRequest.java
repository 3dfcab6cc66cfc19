/*
 * Volley request that sends either a raw JSON string or form parameters, and parses the reply into
 * an instance of clazz with Gson. The constructor used fixes the body mode. The String constructor
 * sets jsonObject and a JSON content type. The Map constructor sets bodyParams and a
 * form-urlencoded type. getBody sends jsonObject when it is non-null, and otherwise defers to
 * Volley, which encodes getParams.
 */
package com.torbero.sdk.internal.api.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonRequest<T> extends ACRetryPolicyRequest<T> {
    private Gson gson;
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;
    private final Map<String, String> bodyParams;
    private String jsonObject;
    private String bodyContentType;

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, String requestBody,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, final Gson gson) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        this.jsonObject = requestBody;
        this.bodyParams = null;
        this.bodyContentType = "application/json; charset=UTF-8";
        this.gson = gson;
    }

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Map<String, String> bodyParams,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, final Gson gson) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        this.jsonObject = null;
        this.bodyParams = bodyParams;
        this.bodyContentType = "application/x-www-form-urlencoded; charset=UTF-8";
        this.gson = gson;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Null in JSON mode. It is only consulted through super.getBody, which runs when
        // jsonObject is null.
        return bodyParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's default headers.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (jsonObject == null)
            return super.getBody();
        try {
            return jsonObject.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On encoding failure the request goes out with no body instead of throwing.
            return null;
        }
    }

    @Override
    public String getBodyContentType() {
        return bodyContentType;
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header via HttpHeaderParser,
            // unlike APIError, which always uses UTF-8.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // gson must be non-null here. Cache metadata is taken from the response headers.
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            // Bad JSON becomes a ParseError, so it reaches the error listener instead of the
            // success listener.
            return Response.error(new ParseError(e));
        }
    }
}
