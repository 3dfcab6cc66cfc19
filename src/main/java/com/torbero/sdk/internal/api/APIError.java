/*
 * Turns a failed API call into one error value: an ErrorType, an HTTP status code, the server's
 * message and message code. Callers then test that value against specific API outcomes. The
 * Throwable constructor handles Volley failures in stages: no connection, then no network
 * response, then a response whose body is decoded as UTF-8 and parsed with Gson into BaseResponse.
 * The string constructor and createInvalidData build errors that carry no response at all. Every
 * status-based predicate first requires API_ERROR, so a status code only counts when a response
 * actually arrived.
 */
package com.torbero.sdk.internal.api;

import com.torbero.sdk.internal.utils.Logger;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public final class APIError {

    public enum ErrorType {
        CONNECTION_ERROR,   //volley error but HTTP response status code were not received
        API_ERROR,          //error from api - there is status code received and it is stored in httpStatusCode
        INVALID_DATA,       //error raised when received data is not expected
        OTHER               //all other errors
    }

    private ErrorType errorType;
    private String message;
    private String apiMessageCode;
    /**
     * Stays 0 for every type except API_ERROR, so 0 means no response status was received.
     */
    private int httpStatusCode;
    /**
     * Raw UTF-8 response body, set only when Gson parsed it into a non-null BaseResponse; null in
     * every other case.
     */
    public String errorJsonObject;

    /**
     * apiMessageCode stays null, so none of the message-code predicates can match an error built
     * here.
     */
    public APIError(String message) {
        this.errorType = ErrorType.OTHER;
        this.message = message;
        this.httpStatusCode = 0;
        this.errorJsonObject = null;
    }

    /**
     * gson may be null; the raw body text then becomes the message and no message code is
     * extracted.
     */
    public APIError(final Throwable t, final Gson gson) {
        if (t instanceof VolleyError) {
            VolleyError volleyError = (VolleyError) t;
            Logger.e(7, volleyError.toString());

            // Checked before networkResponse, so a connection failure is reported as
            // CONNECTION_ERROR rather than falling into OTHER.
            if (volleyError instanceof NoConnectionError) {
                this.errorType = ErrorType.CONNECTION_ERROR;
                this.httpStatusCode = 0;
                this.message = volleyError.toString();
                return;
            }

            if (volleyError.networkResponse == null) {
                this.errorType = ErrorType.OTHER;
                this.httpStatusCode = 0;
                this.message = volleyError.toString();
                return;
            }

            // Any error that has a network response is API_ERROR, even if the body below cannot be
            // read.
            this.errorType = ErrorType.API_ERROR;
            this.httpStatusCode = volleyError.networkResponse.statusCode;
            if (volleyError.networkResponse.data == null) {
                this.message = volleyError.toString();
            }
            else {
                String utf8String = "";
                try {
                    // Always decoded as UTF-8, whatever charset the response headers declare.
                    utf8String = new String(volleyError.networkResponse.data, "UTF-8");
                    Logger.e(7, utf8String);
                    if (gson != null) {
                        BaseResponse baseResponse = gson.fromJson(utf8String, BaseResponse.class);
                        // Gson returns null for an empty body, which leaves message,
                        // apiMessageCode and errorJsonObject all null.
                        if (baseResponse != null) {
                            BaseResponse.ResponseStatus responseStatus = baseResponse.getStatus();
                            // A body without a status object still counts as parsed: message and
                            // code become null, but errorJsonObject keeps the raw text.
                            this.message = responseStatus == null ? null : responseStatus.getMessage();
                            this.apiMessageCode = responseStatus == null ? null : responseStatus.getMessageCode();
                            this.errorJsonObject = utf8String;
                        }
                    }
                    else
                        this.message = utf8String;
                }
                catch (UnsupportedEncodingException | JsonSyntaxException e1) {
                    // Falls back to the Volley error text and leaves apiMessageCode null.
                    // utf8String is still "" if decoding itself failed.
                    Logger.ex(7, "Failing to parse AC response", e1);
                    Logger.e(7, "Response: " + utf8String);
                    this.message = volleyError.toString();
                }
            }
        }
        else {
            Logger.e(7, t.toString());
            this.errorType = ErrorType.OTHER;
            this.httpStatusCode = 0;
            // getMessage() may be null for exceptions created without a message.
            this.message = t.getMessage();
        }
    }

    /**
     * Reuses the string constructor, then overrides the type, so httpStatusCode stays 0.
     */
    public static APIError createInvalidData(String message) {
        APIError error = new APIError(message);
        error.errorType = ErrorType.INVALID_DATA;
        return error;
    }

    public String getMessage() { return message; }

    public String getApiMessageCode() { return apiMessageCode; }

    @Override
    public String toString() { return this.errorType.name() + ": HTTP:" + httpStatusCode + ", TYPE: " + apiMessageCode + ", MSG: " + message; }

    public boolean isConnectionError() { return errorType == ErrorType.CONNECTION_ERROR; }

    public boolean isUnauthorized() { return errorType == ErrorType.API_ERROR && httpStatusCode == 401;  }

    public boolean isForbidden() { return errorType == ErrorType.API_ERROR && httpStatusCode == 403;  }

    public boolean isNotFound() { return errorType == ErrorType.API_ERROR && httpStatusCode == 404; }

    public boolean isConflict() { return errorType == ErrorType.API_ERROR && httpStatusCode == 409; }

    /**
     * The constant string is on the left, so a null apiMessageCode simply yields false; the
     * comparison ignores case.
     */
    public boolean isOrderAlreadyPaid() { return errorType == ErrorType.API_ERROR && httpStatusCode == 422 && "error.orders.already_paid".equalsIgnoreCase(apiMessageCode); }

    public boolean isOrderAlreadyDiscarded() { return errorType == ErrorType.API_ERROR && httpStatusCode == 422 && "error.orders.already_discarded".equalsIgnoreCase(apiMessageCode); }

    /**
     * A 403 with this code also satisfies isForbidden, so callers should check this specific case
     * first.
     */
    public boolean isInvoiceAlreadyFiscalized() { return errorType == ErrorType.API_ERROR && httpStatusCode == 403 && "error.fiscalization.already_fiscalized".equalsIgnoreCase(apiMessageCode); }

    public boolean isOrderOutdated() { return errorType == ErrorType.API_ERROR && httpStatusCode == 400 && "error.orders.invalid_version".equalsIgnoreCase(apiMessageCode); }

    public boolean isMaxPrintsReached() { return errorType == ErrorType.API_ERROR && httpStatusCode == 400 && "error.print_log_entry.max_prints".equalsIgnoreCase(apiMessageCode); }

    public boolean isInvoiceNotCreatedError() { return errorType == ErrorType.API_ERROR && httpStatusCode == 422 && "error.invoices.invoice_not_created".equalsIgnoreCase(apiMessageCode); }

    public boolean isInvalidDataError() {
        return this.errorType == ErrorType.INVALID_DATA;
    }

    public boolean isOtherError() {
        return this.errorType == ErrorType.OTHER;
    }

    public int getHttpStatusCode() { return httpStatusCode; }
}
