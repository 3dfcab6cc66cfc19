/*
 * Volley POST that uploads one PNG image as a multipart/form-data body with a single part named
 * "image" and filename "signature.png". The JSON reply is parsed with Gson as in GsonRequest. The
 * body is built once in the constructor. Its byte length is then written into the caller's headers
 * map, and getHeaders returns that same map, so the request carries Content-Length.
 */
package com.torbero.sdk.internal.api.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class MultipartRequest<T> extends ACRetryPolicyRequest<T> {

    private final Response.Listener<T> listener;
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private Gson gson;

    /**
     * Built once by prepareBody, and returned unchanged by every getBody call.
     */
    private byte[] bodyBytes;

    /**
     * Raw PNG bytes, copied verbatim between the part headers and the closing delimiter.
     */
    private byte[] inputBytes;

    public MultipartRequest(String url, byte[] inputBytes, Class<T> clazz, Map<String, String> headers,
                            Response.Listener<T> listener, Response.ErrorListener errorListener, final Gson gson)
    {
        super(Request.Method.POST, url, errorListener);
        this.listener = listener;
        this.clazz = clazz;
        this.inputBytes = inputBytes;
        this.headers = headers;
        this.gson = gson;

        // Must run before the next line, which reads bodyBytes.length.
        prepareBody();

        // Modifies the map the caller passed in, so headers must be non-null and mutable.
        headers.put("Content-Length", String.valueOf(bodyBytes.length));
    }

    private void prepareBody() {
        // Fixed framing totals 151 bytes: seven CRLFs (14), the opening delimiter (21), the
        // closing delimiter (23) and the two part-header lines (70 and 23). A 1000-byte PNG
        // therefore gives Content-Length 1151.
        ByteArrayOutputStream imageBuffer = new ByteArrayOutputStream();
        try {
            imageBuffer.write(("\r\n").getBytes());
            // Each delimiter is "--" followed by the boundary declared in getBodyContentType. The
            // closing one also ends in "--".
            imageBuffer.write(("-----E19zNvXGzXaLvS5C").getBytes());
            imageBuffer.write(("\r\n").getBytes());
            imageBuffer.write(("Content-Disposition: form-data; name=\"image\"; filename=\"signature.png\"").getBytes());
            imageBuffer.write(("\r\n").getBytes());
            imageBuffer.write(("Content-Type: image/png").getBytes());
            imageBuffer.write(("\r\n").getBytes());
            imageBuffer.write(("\r\n").getBytes());
            imageBuffer.write(inputBytes);
            imageBuffer.write(("\r\n").getBytes());
            imageBuffer.write(("-----E19zNvXGzXaLvS5C--").getBytes());
            imageBuffer.write(("\r\n").getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.bodyBytes = imageBuffer.toByteArray();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        // The boundary here must equal the delimiters in prepareBody minus their leading "--", or
        // the server cannot split the part.
        return "multipart/form-data; boundary=---E19zNvXGzXaLvS5C";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return bodyBytes;
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // gson must be non-null. Bad JSON or an unknown charset becomes a ParseError, which
            // goes to the error listener.
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
