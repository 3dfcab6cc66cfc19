/*
 * Signs a merchant in and, on success, holds the PaymentsApi built from the returned user.
 * initialize sends the credentials through ACPrivateAPI and answers on the listener. The API
 * object is set only when sign-in succeeds, so getPaymentsApi is useful only after
 * onInitializationSucceeded.
 */
package com.torbero.sdk;

import android.app.Activity;

import com.torbero.sdk.internal.api.ACPrivateAPI;
import com.torbero.sdk.internal.api.APIError;
import com.torbero.sdk.internal.api.ApiResponseListener;
import com.torbero.sdk.internal.model.User;

/**
 * Entry point of the SDK. initialize signs the merchant in; after it succeeds, getPaymentsApi
 * gives the payment screens for that merchant.
 */
public class PaymentsSdk {
    public enum InitializationError {
        INVALID_CREDENTIALS,
        CONNECTION_ERROR,
        GENERAL_ERROR
    }

    /**
     * Called on the main thread with the outcome of initialize.
     */
    public interface InitializationListener {
        void onInitializationSucceeded();

        void onInitializationFailed(InitializationError initializationError, String message);
    }

    private final ACPrivateAPI api;
    /**
     * Replaced on every successful initialize. A failed initialize leaves the previous value in
     * place.
     */
    private PaymentsApi paymentsApi;

    public PaymentsSdk(Activity activity) {
        // Each PaymentsSdk makes its own API object, though all of them share one request queue.
        api = ACPrivateAPI.create(activity);
    }

    public void initialize(String username, String password, final InitializationListener listener) {
        api.signIn(username, password, new ApiResponseListener<User>() {
            @Override
            public void onSuccess(User user) {
                paymentsApi = new PaymentsApi(user);
                listener.onInitializationSucceeded();
            }

            @Override
            public void onFailure(APIError error) {
                // Unauthorized is checked first, so an error that is both unauthorized and a
                // connection error is reported as INVALID_CREDENTIALS. Anything that is neither
                // becomes GENERAL_ERROR.
                InitializationError initializationError = error.isUnauthorized() ? InitializationError.INVALID_CREDENTIALS
                        : error.isConnectionError() ? InitializationError.CONNECTION_ERROR
                        : InitializationError.GENERAL_ERROR;
                listener.onInitializationFailed(initializationError, error.getMessage());
            }
        });
    }

    /**
     * Null until initialize has succeeded.
     */
    public PaymentsApi getPaymentsApi() {
        return paymentsApi;
    }
}
