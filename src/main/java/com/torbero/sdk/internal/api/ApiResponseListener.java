/*
 * Callback for one API call: success carries the parsed object, failure an APIError.
 */
package com.torbero.sdk.internal.api;

/**
 * Receives the outcome of one API call on the main thread.
 */
public interface ApiResponseListener<T> {
    void onSuccess(T responseObject);

    void onFailure(APIError error);
}
