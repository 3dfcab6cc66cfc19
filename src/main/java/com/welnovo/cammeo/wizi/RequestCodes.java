/*
 * Holds the request code used for the location permission request.
 */
package com.welnovo.cammeo.wizi;

public class RequestCodes {

    public final static int LOCATION_PERMISSION = 10000;

}
