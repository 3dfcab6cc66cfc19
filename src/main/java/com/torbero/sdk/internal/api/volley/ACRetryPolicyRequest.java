/*
 * Gives every request that extends it a single 30-second attempt, with no retries and no caching.
 */
package com.torbero.sdk.internal.api.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Base of the SDK's requests. A request is sent once with a long timeout and never retried, so a
 * slow payment call is not made twice; responses are never cached.
 */
public abstract class ACRetryPolicyRequest<T> extends Request<T> {
    private static final int TIMEOUT_MS = 30000;

    public ACRetryPolicyRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // 30000 ms per attempt and 0 retries; the backoff multiplier of 1 has no effect without
        // retries.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        setShouldCache(false);
    }
}
