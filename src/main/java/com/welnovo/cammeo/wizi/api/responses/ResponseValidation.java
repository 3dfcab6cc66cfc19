/*
 * Maps API status strings to feedback for the user. isError switches on a reply's status. The OK
 * constant returns false and shows nothing. Each listed error code shows its localized message
 * through showToast and returns true. Any other string, including the declared GROUP_NOT_FOUND and
 * SERVICE_RATED codes, shows the generic unknown-error message and returns true. The same string
 * constants are the values that the response classes compare their status against.
 */
package com.welnovo.cammeo.wizi.api.responses;

import android.content.Context;

import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.components.Toast;

public class ResponseValidation {

    /**
     * Returns true for every status except OK, so callers can test it once and stop on an error.
     * The toast is shown as a side effect before the method returns. A null response throws
     * NullPointerException, because a switch on a String dereferences it.
     */
    public static boolean isError(Context context, String response) {
        switch (response) {
            // Each case returns right after its toast, so no code falls through to the next one.
            case INVALID_INPUT: {
                showToast(context, context.getString(R.string.error_invalid_input));

                return true;
            }

            case INVALID_STREET: {
                showToast(context, context.getString(R.string.error_invalid_street));

                return true;
            }

            case INVALID_CITY: {
                showToast(context, context.getString(R.string.error_invalid_city));

                return true;
            }

            case INVALID_PHONE_NUMBER: {
                showToast(context, context.getString(R.string.error_invalid_phone_number));

                return true;
            }

            case INVALID_AUTH_PIN: {
                showToast(context, context.getString(R.string.error_invalid_auth_pin));

                return true;
            }

            case USER_EXISTS: {
                showToast(context, context.getString(R.string.error_user_exists));

                return true;
            }

            case INVALID_REFERRAL: {
                showToast(context, context.getString(R.string.error_invalid_referral));

                return true;
            }

            case INVALID_VOUCHER: {
                showToast(context, context.getString(R.string.error_invalid_voucher));

                return true;
            }

            case USER_BLACKLISTED: {
                showToast(context, context.getString(R.string.error_user_blacklisted));

                return true;
            }

            case INVALID_USER_ID: {
                showToast(context, context.getString(R.string.error_invalid_user));

                return true;
            }

            // INVALID_USER_ID2 reuses the invalid phone number message, not the invalid user one.
            case INVALID_USER_ID2: {
                showToast(context, context.getString(R.string.error_invalid_phone_number));

                return true;
            }

            case USER_DOESNT_EXIST: {
                showToast(context, context.getString(R.string.error_user_doesnt_exist));

                return true;
            }

            // USERS_SAME uses a card-sharing toast string instead of an error_ string.
            case USERS_SAME: {
                showToast(context, context.getString(R.string.toast_card_share_same_users));

                return true;
            }

            case CANCEL_TIMEOUT: {
                showToast(context, context.getString(R.string.error_cancel_timeout));

                return true;
            }

            case REQUEST_EXISTS: {
                showToast(context, context.getString(R.string.error_request_exists));

                return true;
            }

            case INVALID_SERVICES_ID: {
                showToast(context, context.getString(R.string.error_invalid_services_id));

                return true;
            }

            case HAS_ACTIVE_SERVICE: {
                showToast(context, context.getString(R.string.error_has_active_service_delete_user));

                return true;
            }

            case LOCATION_NOT_FOUND: {
                showToast(context, context.getString(R.string.error_location_not_found_geocoding));

                return true;
            }

            case INVALID_LOYALTY_ID: {
                showToast(context, context.getString(R.string.error_invalid_loyalty_id));

                return true;
            }

            case NOT_ENOUGH_LOYALTY_POINTS: {
                showToast(context, context.getString(R.string.error_not_enough_loyalty_points));

                return true;
            }

            case CONNECTION_ERROR: {
                showToast(context, context.getString(R.string.error_connection_error));

                return true;
            }

            case INVALID_HOUSE_NO: {
                showToast(context, context.getString(R.string.error_invalid_house_number));

                return true;
            }

            case PHONE_NUMBER_NOT_VALID: {
                showToast(context, context.getString(R.string.error_phone_number_not_valid));

                return true;
            }

            // OK is the only case that returns false and shows nothing.
            case OK: {
                return false;
            }

            // Reached by any status not listed above, such as "group-not-found" or
            // "service_rated", which then shows the unknown error message.
            default: {
                showToast(context, context.getString(R.string.error_unknown_error));

                return true;
            }
        }
    }

    /**
     * Every message from isError passes through here, and the true flag is handed to the Toast
     * component as it is.
     */
    public static void showToast(Context context, String message) {
        new Toast(context, message, true);
    }

    /**
     * These must stay compile-time constants because isError uses them as case labels. Each value
     * has to match the status string in the reply exactly, including its mix of hyphens and
     * underscores.
     */
    public static final String OK = "ok";
    public static final String CONNECTION_ERROR = "connection-error";

    public static final String INVALID_INPUT = "invalid-input";
    public static final String INVALID_STREET = "invalid-street";
    public static final String INVALID_CITY = "invalid-city";
    public static final String INVALID_PHONE_NUMBER = "invalid-phone_number";
    public static final String INVALID_AUTH_PIN = "invalid-auth_pin";
    public static final String USER_EXISTS = "user-exists";
    public static final String INVALID_REFERRAL = "invalid-referral";
    public static final String INVALID_VOUCHER = "invalid-voucher";
    public static final String USER_BLACKLISTED = "user-blacklisted";
    public static final String INVALID_USER_ID = "invalid-user_id";
    public static final String INVALID_USER_ID2 = "invalid-user_id2";
    public static final String USER_DOESNT_EXIST = "user-doesnt-exist";
    public static final String USERS_SAME = "users-same";
    /**
     * The value of CANCEL_TIMEOUT uses underscores only, unlike most of the other codes.
     */
    public static final String CANCEL_TIMEOUT = "cannot_cancel_after_timeout";
    public static final String REQUEST_EXISTS = "request-exists";
    public static final String INVALID_SERVICES_ID = "invalid-services_id";
    public static final String HAS_ACTIVE_SERVICE = "has-active-service";
    /**
     * GROUP_NOT_FOUND has no case in isError, so it produces the unknown error toast.
     */
    public static final String GROUP_NOT_FOUND = "group-not-found";
    public static final String LOCATION_NOT_FOUND = "location-not-found";
    public static final String INVALID_LOYALTY_ID = "invalid-loyalty_id";
    public static final String NOT_ENOUGH_LOYALTY_POINTS = "insufficient-loyalty_points";
    /**
     * SERVICE_RATED likewise falls to the default case and counts as an error.
     */
    public static final String SERVICE_RATED = "service_rated";
    /**
     * PHONE_NUMBER_NOT_VALID and INVALID_PHONE_NUMBER are separate codes and show different
     * messages.
     */
    public static final String INVALID_HOUSE_NO = "invalid-house_no";
    public static final String PHONE_NUMBER_NOT_VALID = "phone-number-not-valid";
}
