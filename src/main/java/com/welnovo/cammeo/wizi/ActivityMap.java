/*
 * Main map screen of a ride-ordering client, shown to a signed-in user. It builds the view
 * controllers, loads either a Google or a Huawei map depending on the device, and polls the back
 * end while the screen is in the foreground. Each onResume starts a worker thread. While no
 * service is tracked, the thread fetches available cars near the last GPS fix; once serviceStatus
 * is set, it polls that service's status instead. The thread stores results in the response fields
 * and applies them to the views on the UI thread. Results from the destination, payment, profile,
 * promotions and rating screens arrive in onActivityResult, which updates serviceHolder or sends
 * changes for the tracked service.
 */
package com.welnovo.cammeo.wizi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.welnovo.cammeo.wizi.activity_map.CurrentLocationView;
import com.welnovo.cammeo.wizi.activity_map.DrawerController;
import com.welnovo.cammeo.wizi.activity_map.MapWrapper;
import com.welnovo.cammeo.wizi.activity_map.ServiceStatusAccepted;
import com.welnovo.cammeo.wizi.activity_map.ServiceStatusInQueue;
import com.welnovo.cammeo.wizi.activity_map.ServicesTypesView;
import com.welnovo.cammeo.wizi.api.objects.CountriesGroup;
import com.welnovo.cammeo.wizi.api.objects.FavoriteItem;
import com.welnovo.cammeo.wizi.api.objects.RateServiceData;
import com.welnovo.cammeo.wizi.api.objects.ServiceHolder;
import com.welnovo.cammeo.wizi.api.objects.ServiceStatus;
import com.welnovo.cammeo.wizi.api.responses.CalculatePriceResponse;
import com.welnovo.cammeo.wizi.api.responses.GeoCodeResponse;
import com.welnovo.cammeo.wizi.api.responses.GetAvailableCarsResponse;
import com.welnovo.cammeo.wizi.api.responses.GetVersionsResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.api.responses.ServiceStatusResponse;
import com.welnovo.cammeo.wizi.api.responses.SimpleResponse;
import com.welnovo.cammeo.wizi.components.AppStoreReview;
import com.welnovo.cammeo.wizi.components.PushServiceWrapper;
import com.welnovo.cammeo.wizi.components.Toast;
import com.welnovo.cammeo.wizi.components.TopBanner;
import com.welnovo.cammeo.wizi.dialogs.DialogConfirm;
import com.welnovo.cammeo.wizi.dialogs.DialogLoading;
import com.welnovo.cammeo.wizi.interfaces.LocationReceived;
import com.welnovo.cammeo.wizi.workers.BackGroundWorkerDialog;
import com.welnovo.cammeo.wizi.workers.BackgroundWorker;
import com.welnovo.cammeo.wizi.workers.BackgroundWorkerWithProgressBar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;

/**
 * The fields are public so the controllers built in onCreate, each given this activity, can read
 * and set them. serviceStatus decides which of the two polling branches runs in each round.
 */
public class ActivityMap extends AppCompatActivity {

    /* controllers for the main parts of the activity */
    public ServicesTypesView servicesTypesView;
    /**
     * Panel for the user's current address and the where-to-go button; the poll loop and
     * calculatePrice toggle its visibility and button state.
     */
    public CurrentLocationView currentLocationView;
    /**
     * Panel for a service that is queued or waiting to be accepted; the status branch of the poll
     * loop opens and closes it.
     */
    public ServiceStatusInQueue serviceStatusInQueue;
    public ServiceStatusAccepted serviceStatusAccepted;
    public TopBanner topBanner;

    /* hold data from back-end when performing API calls */
    public CalculatePriceResponse calculatePriceResponse;
    /**
     * Result of the last pickup, destination or payment update for the tracked service. It is
     * written in a worker step and read in that worker's completion step.
     */
    public SimpleResponse updateServiceResponse;
    public GetAvailableCarsResponse getAvailableCarsResponse;
    /**
     * Latest status poll result. The UI-thread step copies its service into serviceStatus when the
     * response is OK.
     */
    public ServiceStatusResponse serviceStatusResponse;
    /**
     * The tracked service. Null means nothing is followed, so the poll loop fetches available cars
     * instead of status. It is seeded from userResponse.lastService by a new polling thread,
     * replaced by each OK status response, and set back to null on a finished, unknown or
     * invalid-id result.
     */
    public ServiceStatus serviceStatus;
    /**
     * Shared by both pickup geocoding flows in onActivityResult; each reads its response in the
     * dialog's completion step.
     */
    private GeoCodeResponse geoCodeResponse;
    /**
     * Filled by the version check started in onCreate and read in that check's completion step.
     */
    private GetVersionsResponse getVersionsResponse;
    /**
     * The order being put together: pickup, destinations, payment and voucher. It is created on
     * the first OK available-cars result, so it stays null until then, and processFromAppShortcut
     * waits for it.
     */
    public ServiceHolder serviceHolder;
    public GlobalApplicationClass globalApplicationClass;
    /**
     * Built in onCreate with this activity; onCreate hands it a notification that was opened
     * before this screen existed.
     */
    public PushServiceWrapper pushServiceWrapper;

    //region GOOGLE MAP VARIABLES
    public GoogleMap googleMap;
    /**
     * Draws cars, route, markers and camera moves. It is created in onCreate whichever map kind
     * the device uses.
     */
    public MapWrapper mapWrapper;
    //endregion

    //region HUAWEI MAP VARIABLES
    public HuaweiMap huaweiMap;
    //endregion HUAWEI MAP VARIABLES

    public static final String EXTRA_ACTION = "action";

    /**
     * Key under which a saved Huawei MapView state bundle is looked up in onCreate.
     */
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";

    /**
     * Poll delay in milliseconds. It applies when there is no OK server refresh interval, and
     * between status polls after the first.
     */
    private static final int DEFAULT_REFRESH_INTERVAL = 1000;
    private DrawerController drawerController;
    /**
     * Stays true until a poll round runs with a tracked service. While it is true, each new
     * polling thread seeds serviceStatus from lastService, and the first status round sleeps only
     * 200 ms.
     */
    private boolean firstBootRequest = true;
    /**
     * Set by onPause and cleared by onResume. It is volatile because the polling thread reads it
     * in its loop condition.
     */
    private volatile boolean isPaused = false;
    /**
     * The polling thread of the latest onResume. An older one ends its loop, even when the
     * activity was resumed again before it woke.
     */
    private volatile Thread pollingThread;
    /**
     * Set once a shortcut order was attempted with a usable GPS fix, so processFromAppShortcut
     * acts at most once per activity instance.
     */
    private boolean shortcutProcessed = false;

    /**
     * Counts permission results handled. onRequestPermissionsResult reacts only while the count is
     * 0, and onResume resets it to 0 once permission is granted and live location starts.
     */
    private int permissionRequestCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the screen: it checks for a user, builds the controllers, keeps only this
        // platform's map view, runs a version check and handles a pending notification.
        super.onCreate(savedInstanceState);

        // HUAWEI
        if (GlobalApplicationClass.isHuawei(this)) {
            // This runs before setContentView, so the Huawei map SDK is set up with its key before
            // the layout holding the Huawei map view is inflated.
            MapsInitializer.initialize(this);
            MapsInitializer.setApiKey(getString(R.string.huawei_hms_api_key));
        }

        setContentView(R.layout.activity_map);

        this.globalApplicationClass = (GlobalApplicationClass) getApplication();

        // Without a logged-in user, the code below can't read userResponse.user.id. The splash
        // screen is started instead, this activity finishes, and onCreate returns before any
        // controller exists.
        if (globalApplicationClass.userResponse == null) {
            startActivity(new Intent(this, ActivitySplash.class));

            finish();
            return;
        }

        // The controllers are created before the map is requested, because both map-ready
        // callbacks and the polling loop use them.
        this.drawerController = new DrawerController(this);

        this.currentLocationView = new CurrentLocationView(this);
        this.mapWrapper = new MapWrapper(this);
        this.servicesTypesView = new ServicesTypesView(this);
        this.serviceStatusInQueue = new ServiceStatusInQueue(this);
        this.serviceStatusAccepted = new ServiceStatusAccepted(this);
        this.topBanner = new TopBanner(this);
        this.pushServiceWrapper = new PushServiceWrapper(this);

        // GOOGLE AND HUAWEI
        if (!GlobalApplicationClass.isHuawei(this)) { // GOOGLE
            // Only one of the two map views stays in the layout. On Google devices the Huawei view
            // is removed, and the Google fragment delivers its map to googleMapReadyCallback.
            RelativeLayout rl = findViewById(R.id.mapRootLayout);
            rl.removeView(this.findViewById(R.id.mapViewHuawei));

            // Load Google map: obtain the SupportMapFragment and get notified when the map is ready to be used.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapViewGoogle);
            if (mapFragment != null) mapFragment.getMapAsync(this.googleMapReadyCallback);
        }
        else { // HUAWEI
            // On Huawei the Google fragment view is removed. The MapView gets its onCreate call
            // with the saved bundle, if there is one, before getMapAsync delivers the map to
            // huaweiMapReadyCallback.
            RelativeLayout rl = findViewById(R.id.mapRootLayout);
            rl.removeView(this.findViewById(R.id.mapViewGoogle));

            MapView mapView = findViewById(R.id.mapViewHuawei);
            Bundle mapViewBundle = null;
            if (savedInstanceState != null) mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
            mapView.onCreate(mapViewBundle);
            // get mapAsync and set the OnMapReadyCallback
            mapView.getMapAsync(huaweiMapReadyCallback);
        }

        // Version check: getLatestVersion runs in the background, then the second step compares
        // the store version for this platform with the build version. For example, a server
        // version of 42 against build 41 shows an update banner whose action opens the matching
        // store entry, while equal numbers show nothing.
        new BackgroundWorker(
                () -> getVersionsResponse = globalApplicationClass.api.getLatestVersion(this.globalApplicationClass.userResponse.user.id),
                () -> {
                    if (getVersionsResponse.response.equals(ResponseValidation.OK)) {
                        if (!GlobalApplicationClass.isHuawei(this)) { // GOOGLE
                            if (getVersionsResponse.android.version > GlobalApplicationClass.GetBuildVersion()) {
                                topBanner.show(
                                        getString(R.string.app_update_title),
                                        getString(R.string.app_update_available),
                                        () -> GlobalApplicationClass.OpenAppStore(this, getVersionsResponse.android));
                            }
                        }
                        else { // HUAWEI
                            if (getVersionsResponse.huawei.version > GlobalApplicationClass.GetBuildVersion()) {
                                topBanner.show(
                                        getString(R.string.app_update_title),
                                        getString(R.string.app_update_available),
                                        () -> GlobalApplicationClass.OpenAppStore(this, getVersionsResponse.huawei));
                            }
                        }
                    }
                }, this);

        // A notification opened before this screen existed is handled here once. It is then
        // cleared from the application so it isn't processed again.
        if (globalApplicationClass.osNotificationOpenedResult != null) {
            this.pushServiceWrapper.processNotification(globalApplicationClass.osNotificationOpenedResult.getNotification());
            globalApplicationClass.osNotificationOpenedResult = null;
        }
    }

    /**
     * Starts an order for a favourite place when the launching intent carries the shortcut action.
     * It does nothing until a map, serviceHolder and a GPS fix more accurate than min_gps_accuracy
     * all exist, so it can be called again later. Once they hold, it is marked processed even if
     * no favourite matches the id. On a match the extras are removed from the intent, so later
     * checks of it see no action.
     */
    public void processFromAppShortcut() {
        if (!shortcutProcessed) {
            Intent intent = getIntent();

            if (intent.getStringExtra(EXTRA_ACTION) != null) {
                if ((googleMap != null || huaweiMap != null) && serviceHolder != null) {
                    if (intent.getStringExtra(EXTRA_ACTION).equals(ActivitySplash.EXTRA_ACTION_ORDER_FROM_SHORTCUT)) {
                        // Location.getAccuracy reports metres, and a smaller value is better. With
                        // a limit of 50, for example, a fix of 12 passes while a fix of 80 waits.
                        if (globalApplicationClass.gpsPosition.getLastLocation() != null && globalApplicationClass.gpsPosition.getLastLocation().getAccuracy() < getResources().getInteger(R.integer.min_gps_accuracy)) {
                            FavoriteItem currentItem = null;
                            for (FavoriteItem favoriteItem : globalApplicationClass.userResponse.favorites) {
                                // A missing favourite id extra reads as 0.
                                if (favoriteItem.id == intent.getIntExtra(ActivitySplash.EXTRA_SHORTCUT_FAVORITE_ID, 0)) {
                                    currentItem = favoriteItem;
                                    break;
                                }
                            }

                            if (currentItem != null) {
                                this.currentLocationView.setDataAndContinue(currentItem);
                                getIntent().removeExtra(EXTRA_ACTION);
                                getIntent().removeExtra(ActivitySplash.EXTRA_SHORTCUT_FAVORITE_ID);
                            }

                            // Marked even when no favourite matched, so a stale shortcut id isn't
                            // searched for again on later calls.
                            shortcutProcessed = true; // marked as done
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the poll loop through isPaused and stops live location updates; onResume restarts
        // both.
        this.isPaused = true;
        this.globalApplicationClass.gpsPosition.stopLiveLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.isPaused = false;

        // A non-zero count means permission was requested from this screen. If it is now granted,
        // for example after returning from settings, live location starts and the counter resets
        // so a later result is handled again.
        if (this.permissionRequestCount != 0 && GPSPosition.locationPermissionsGranted(this)) {
            this.permissionRequestCount = 0;
            this.globalApplicationClass.gpsPosition.getLiveLocation();
        } else if (this.googleMap != null || this.huaweiMap != null) {
            // Live location stopped in onPause. Once the map is ready it starts again here.
            this.globalApplicationClass.gpsPosition.getLiveLocation();
        }

        // Polls the back end on a new worker thread on every resume. The loop ends once onPause
        // sets isPaused or a later resume starts another thread, so polling stops while the
        // activity is not in the foreground and one thread polls at a time.
        Thread thread = new Thread(() -> {
            // on first start, resume tracking of the last known service
            if (globalApplicationClass != null && globalApplicationClass.userResponse.lastService != null && firstBootRequest) {
                // Only while firstBootRequest is set and the user has a service in progress:
                // tracking resumes from its group and service id, so the loop polls its status at
                // once.
                serviceStatus = new ServiceStatus(
                        globalApplicationClass.userResponse.lastService.countries_groups_id,
                        globalApplicationClass.userResponse.lastService.services_id);
            }

            // Checked each round: pausing, or a newer resume replacing pollingThread, ends this
            // loop after its current sleep.
            while (!isPaused && Thread.currentThread() == pollingThread) {
                try {
                    // Nothing is fetched until the GPS has a last location, because both requests
                    // send it. Without one, the loop goes straight to its sleep.
                    if (globalApplicationClass != null && globalApplicationClass.gpsPosition != null &&
                            globalApplicationClass.gpsPosition.getLastLocation() != null) {

                        // Neither request is made while the order confirmation view is visible.
                        // The UI step below still runs with the last stored responses.
                        if (serviceStatus == null && !servicesTypesView.confirmOrderView.isVisible()) {
                            getAvailableCarsResponse = globalApplicationClass.api.getAvailableCars(
                                    globalApplicationClass.userResponse.user.id, globalApplicationClass.gpsPosition.getLastLocation());
                        }

                        if (serviceStatus != null && !servicesTypesView.confirmOrderView.isVisible()) {
                            serviceStatusResponse = globalApplicationClass.api.getServiceStatus(
                                    globalApplicationClass.userResponse.user.id, serviceStatus.services_id,
                                    globalApplicationClass.gpsPosition.getLastLocation());
                            // The drawer's country group is set from the service on the UI thread,
                            // since this code runs on the worker thread.
                            if (serviceStatusResponse.response.equals(ResponseValidation.OK)) {
                                runOnUiThread(() -> {
                                    drawerController.setCountriesGroup(new CountriesGroup().createFromServiceStatus(serviceStatusResponse.service));
                                });
                            }
                        }

                        // All view changes happen in this posted block. It reads the response
                        // fields written above and does nothing until the platform's map is ready.
                        runOnUiThread(() -> {
                            if (mapLoaded()) {
                                if (serviceStatus == null) {
                                    // No service is tracked, so a fresh position fix is requested
                                    // and the available-cars result is applied. GROUP_NOT_FOUND
                                    // disables ordering and shows a not-available message. OK
                                    // shows the group, address and cars. Any other response only
                                    // disables the button.
                                    globalApplicationClass.gpsPosition.getCurrentLocation(this);

                                    if (getAvailableCarsResponse != null) {
                                        if (getAvailableCarsResponse.response.equals(ResponseValidation.GROUP_NOT_FOUND)) {
                                            currentLocationView.setButtonEnabled(false);
                                            currentLocationView.setLocation(getString(R.string.service_not_available_in_current_city));
                                            drawerController.setCountriesGroup(null);
                                        } else if (getAvailableCarsResponse.response.equals(ResponseValidation.OK) && !this.isDestroyed()) {
                                            drawerController.showData();

                                            // Created on the first OK result and then reused, so
                                            // the order's data survives later polls.
                                            if (serviceHolder == null) {
                                                serviceHolder = new ServiceHolder(this);
                                            }

                                            drawerController.setCountriesGroup(getAvailableCarsResponse.currentGroup);
                                            // The order's group follows the group the back end
                                            // reports for the current position on each OK poll.
                                            serviceHolder.countries_groups_id = getAvailableCarsResponse.currentGroup.countries_groups_id;
                                            currentLocationView.setLocation(getAvailableCarsResponse.getAddress());
                                            mapWrapper.showAvailableCars(getAvailableCarsResponse.availableCars);

                                            // The bottom banner only appears while the
                                            // current-location panel is open, keyed by the order's
                                            // group id.
                                            if (currentLocationView.isVisible()) {
                                                currentLocationView.bottomBanner.show(serviceHolder.countries_groups_id);
                                            }
                                        } else if (!getAvailableCarsResponse.response.equals(ResponseValidation.OK) && !this.isDestroyed()) {
                                            currentLocationView.setButtonEnabled(false);
                                        }
                                    }
                                } else {
                                    // A service is tracked. An OK status is copied into
                                    // serviceStatus, and its state picks the panel. Queue or
                                    // accepting shows the waiting panel. Accepted shows the driver
                                    // panel with the car position. Finished offers rating and
                                    // returns to the idle map. Unknown, like an
                                    // INVALID_SERVICES_ID response, drops tracking in the same
                                    // way.
                                    if (serviceStatusResponse != null && serviceStatusResponse.response.equals(ResponseValidation.OK)) {
                                        serviceStatus = serviceStatusResponse.service;

                                        mapWrapper.clearServiceMarkers(false, true, false);

                                        if (serviceStatus.service_status.equals(ServiceStatus.SERVICE_STATUS_QUEUE) || serviceStatus.service_status.equals(ServiceStatus.SERVICE_STATUS_ACCEPTING)) {
                                            // Both queue and accepting use the waiting panel and
                                            // draw markers without a car position.
                                            serviceStatusInQueue.show(serviceStatusResponse.queueMessage);
                                            serviceStatusAccepted.close();
                                            currentLocationView.setVisible(false);
                                            mapWrapper.showRoute(serviceStatusResponse.routePoints);
                                            mapWrapper.showServiceMarkers(serviceStatusResponse.service, null);
                                        } else if (serviceStatus.service_status.equals(ServiceStatus.SERVICE_STATUS_ACCEPTED)) {
                                            serviceStatusInQueue.close();
                                            currentLocationView.setVisible(false);
                                            serviceStatusAccepted.show(serviceStatus, serviceStatusResponse.carPosition);
                                            mapWrapper.showRoute(serviceStatusResponse.routePoints);
                                            mapWrapper.showServiceMarkers(serviceStatusResponse.service, serviceStatusResponse.carPosition);
                                        } else if (serviceStatus.service_status.equals(ServiceStatus.SERVICE_STATUS_FINISHED)) {
                                            serviceStatusInQueue.close();
                                            serviceStatusAccepted.close();
                                            currentLocationView.setVisible(true);

                                            // Rating is offered before serviceStatus is cleared,
                                            // because showRatingActivity reads its finished and
                                            // rated flags.
                                            showRatingActivity(serviceStatus);

                                            mapWrapper.clearRoute();
                                            mapWrapper.showServiceMarkers(null, null);
                                            // Clearing serviceStatus switches the next round back
                                            // to available-cars polling.
                                            serviceStatus = null;
                                            refreshLocationAfterServiceEnd();
                                        } else if (serviceStatus.service_status.equals(ServiceStatus.SERVICE_STATUS_UNKNOWN)) {
                                            serviceStatus = null;
                                            serviceStatusInQueue.close();
                                            serviceStatusAccepted.close();
                                            currentLocationView.setVisible(true);

                                            mapWrapper.clearRoute();
                                            mapWrapper.showServiceMarkers(null, null);
                                            refreshLocationAfterServiceEnd();
                                        }
                                    } else if (serviceStatusResponse != null && serviceStatusResponse.response.equals(ResponseValidation.INVALID_SERVICES_ID)) {
                                        // The back end no longer knows this service id, so the
                                        // screen returns to idle exactly as for an unknown status.
                                        serviceStatus = null;
                                        serviceStatusInQueue.close();
                                        serviceStatusAccepted.close();
                                        currentLocationView.setVisible(true);

                                        mapWrapper.clearRoute();
                                        mapWrapper.showServiceMarkers(null, null);
                                        refreshLocationAfterServiceEnd();
                                    }
                                }
                            }
                        });
                    }

                    // Idle polling follows the server's refreshInterval from the last OK cars
                    // response, or 1000 ms otherwise; a refreshInterval of 5000 waits 5 s, for
                    // example. With a tracked service the first wait is 200 ms and later waits are
                    // 1000 ms.
                    if (serviceStatus == null) {
                        Thread.sleep(getAvailableCarsResponse != null && getAvailableCarsResponse.response.equals(ResponseValidation.OK) ? getAvailableCarsResponse.refreshInterval : DEFAULT_REFRESH_INTERVAL);
                    } else {
                        Thread.sleep(firstBootRequest ? 200 : DEFAULT_REFRESH_INTERVAL);
                        firstBootRequest = false;
                    }

                } catch (Exception e) {
                    // Any failure, including an interrupted sleep, is logged and the loop goes on.
                    // If the exception came before the sleep, the next round starts at once.
                    Debugging.LogError(e.getMessage(), Debugging.TAG);
                }
            }

            Debugging.LogDebug("Thread finished !", Debugging.TAG);

        });

        // Published before start, so the new thread's loop check finds itself as the current
        // poller. Any older thread sees the change and ends.
        pollingThread = thread;
        thread.start();
    }

    /**
     * Opens the rating screen only for a finished service that is not yet rated. Its result
     * returns in onActivityResult under the rate-service request code.
     */
    private void showRatingActivity(ServiceStatus serviceStatus) {
        if (serviceStatus.finished && !serviceStatus.rated) {
            startActivityForResult(
                    new Intent(this, ActivityRateService.class).putExtra(ActivityRateService.EXTRA_RATE_SERVICE_DATA, new RateServiceData().fromServiceStatus(serviceStatus)),
                    getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_RATE_SERVICE));
        }
    }

    /**
     * True once the map for this device's platform has been delivered by its ready callback; the
     * other platform's field is not checked.
     */
    public boolean mapLoaded() {
        if (!GlobalApplicationClass.isHuawei(this)) { // GOOGLE
            if (this.googleMap == null) return false;
        }
        else { // HUAWEI
            if (this.huaweiMap == null) return false;
        }

        return true;
    }

    /**
     * Resets locationFetched so the next location received moves the camera back to the user, then
     * asks for a fresh fix.
     */
    private void refreshLocationAfterServiceEnd() {
        if (this.globalApplicationClass != null && this.globalApplicationClass.gpsPosition != null) {
            locationFetched = false;
            this.globalApplicationClass.gpsPosition.getCurrentLocation(this);
        }
    }

    /**
     * False until a usable location has moved the camera. After that, new locations only update
     * the marker and leave the camera where it is.
     */
    private boolean locationFetched = false;
    private final LocationReceived locationReceivedListener = location -> {
        // A latitude of exactly 0 counts as no fix, and the call is ignored.
        if (location != null && location.getLatitude() != 0) {
            if (!locationFetched) this.mapWrapper.moveCamera(location);
            this.mapWrapper.showCurrentLocationMarker(location);
            locationFetched = true;
        }
    };

    /**
     * Without location permission this requests it with request code RequestCodes.LOCATION_PERMISSION. It then shows a banner
     * that opens the permission settings, unless one is already visible. It returns without
     * starting live updates.
     */
    private void refreshLocation() {
        if (!GPSPosition.locationPermissionsGranted(this)) {
            ActivityCompat.requestPermissions(this, GPSPosition.getLocationPermissions(), RequestCodes.LOCATION_PERMISSION);

            // show banner
            if (this.topBanner != null && !this.topBanner.isVisible()) {
                this.topBanner.show(
                        getString(R.string.error_location_not_enabled_title),
                        getString(R.string.error_location_not_enabled_message),
                        () -> {
                            this.topBanner.close();
                            GPSPosition.openLocationPermissions(this);
                        });
            }

            return;
        }

        // With permission granted, continuous location updates start; onPause stops them again.
        this.globalApplicationClass.gpsPosition.getLiveLocation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the results of the child screens, matching each request code and result code to
        // one branch below.
        super.onActivityResult(requestCode, resultCode, data);

        if (currentLocationView != null) {
            // After 500 ms, the menu icon is shown only if the current-location panel is visible
            // at that moment.
            new Handler().postDelayed(() -> findViewById(R.id.imgMenu).setVisibility(currentLocationView.isVisible() ? View.VISIBLE : View.INVISIBLE),500);
        }

        if (requestCode == getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_DESTINATION) && resultCode == RESULT_OK && data != null) {
            // ACTION_PICKUP sets a new pickup address. It is geocoded first and copied into
            // serviceHolder only on success, and then the price is recalculated.
            if (data.getIntExtra(ActivityDestination.EXTRA_ACTION, 0) == ActivityDestination.ACTION_PICKUP) {
                // Only the first destination of the returned holder is used, as the new pickup
                // address. Geocoding runs in the loading dialog's background step.
                ServiceHolder serviceHolderTemp = (ServiceHolder) data.getSerializableExtra(ActivityDestination.EXTRA_SERVICE_HOLDER);

                /* geocode the pickup location */
                new DialogLoading().showDialog(
                        this,
                        getString(R.string.dialog_geocoding_title_pickup),
                        getString(R.string.dialog_geocoding_message_pickup),
                        () -> geoCodeResponse = globalApplicationClass.api.geoCode(
                                serviceHolderTemp.destinations.get(0).street,
                                serviceHolderTemp.destinations.get(0).house_no,
                                serviceHolderTemp.destinations.get(0).city),
                        () -> {
                            // Only when the geocode succeeded are the pickup's street, house
                            // number, city and coordinates copied into serviceHolder, shown, and
                            // used for a new price.
                            if (!ResponseValidation.isError(this, geoCodeResponse.response)) {
                                serviceHolder.from_address = serviceHolderTemp.destinations.get(0).street;
                                serviceHolder.from_house_no = serviceHolderTemp.destinations.get(0).house_no;
                                serviceHolder.from_city = serviceHolderTemp.destinations.get(0).city;
                                serviceHolder.from_lat = geoCodeResponse.lat;
                                serviceHolder.from_lng = geoCodeResponse.lng;

                                servicesTypesView.setDestination();
                                calculatePrice();
                            }
                        });
            } else if (data.getIntExtra(ActivityDestination.EXTRA_ACTION, 0) == ActivityDestination.ACTION_DESTINATIONS) {
                // ACTION_DESTINATIONS replaces the whole destination list and recalculates the price.
                ServiceHolder serviceHolderTemp = (ServiceHolder) data.getSerializableExtra(ActivityDestination.EXTRA_SERVICE_HOLDER);
                // The list is cleared and refilled rather than replaced, so serviceHolder keeps
                // its own list object.
                serviceHolder.destinations.clear();
                serviceHolder.destinations.addAll(serviceHolderTemp.destinations);
                calculatePrice();
            } else if (data.getIntExtra(ActivityDestination.EXTRA_ACTION, 0) == ActivityDestination.ACTION_CHANGE_PICKUP) {
                // ACTION_CHANGE_PICKUP changes the pickup of the tracked service. Without a tracked service
                // the result is ignored.
                if (this.serviceStatus != null) {
                    // Once the ride has started the pickup no longer changes, and nothing is sent.
                    if (this.serviceStatus.service_started) {
                        // The ride has already started, so the pickup is not sent; the toast shows
                        // the service_started message.
                        new Toast(this, R.string.service_started, true);
                    } else {
                        ServiceHolder serviceHolderTemp = (ServiceHolder) data.getSerializableExtra(ActivityDestination.EXTRA_SERVICE_HOLDER);

                        /* geocode the pickup location, then update the service data */
                        new DialogLoading().showDialog(
                                this,
                                getString(R.string.dialog_geocoding_title_pickup),
                                getString(R.string.dialog_geocoding_message_pickup),
                                () -> {
                                    // The pickup update is sent only after an OK geocode, using
                                    // the geocoded coordinates together with the tracked service's
                                    // group and id.
                                    geoCodeResponse = globalApplicationClass.api.geoCode(
                                            serviceHolderTemp.destinations.get(0).street,
                                            serviceHolderTemp.destinations.get(0).house_no,
                                            serviceHolderTemp.destinations.get(0).city);

                                    if (geoCodeResponse.response.equals(ResponseValidation.OK)) {
                                        updateServiceResponse = globalApplicationClass.api.updatePickupLocation(
                                                globalApplicationClass.userResponse.user.id,
                                                this.serviceStatus.countries_groups_id,
                                                this.serviceStatus.services_id,
                                                serviceHolderTemp.destinations.get(0).street,
                                                serviceHolderTemp.destinations.get(0).house_no,
                                                serviceHolderTemp.destinations.get(0).city,
                                                geoCodeResponse.lat,
                                                geoCodeResponse.lng);
                                    }
                                },
                                () -> {
                                    // The && short-circuits: when the geocode failed,
                                    // updateServiceResponse isn't read. The success toast needs
                                    // both the geocode and the update to pass.
                                    if (!ResponseValidation.isError(this, geoCodeResponse.response) &&
                                            !ResponseValidation.isError(this, updateServiceResponse.response)) {
                                        new Toast(this, R.string.toast_service_updated_successfully, false);
                                    }
                                });
                    }
                }

            }
            else if (data.getIntExtra(ActivityDestination.EXTRA_ACTION, 0) == ActivityDestination.ACTION_CHANGE_DESTINATION) {
                // ACTION_CHANGE_DESTINATION sends the new destination list for the tracked service.
                if (this.serviceStatus != null) {
                    ServiceHolder serviceHolderTemp = (ServiceHolder) data.getSerializableExtra(ActivityDestination.EXTRA_SERVICE_HOLDER);

                    // The dialog worker sends the complete new destination list for the tracked
                    // service, and a toast confirms success.
                    new BackGroundWorkerDialog(
                            () -> updateServiceResponse = globalApplicationClass.api.updateDestinations(
                                    globalApplicationClass.userResponse.user.id,
                                    this.serviceStatus.countries_groups_id,
                                    this.serviceStatus.services_id,
                                    serviceHolderTemp.destinations),
                            () -> {
                                if (!ResponseValidation.isError(this, updateServiceResponse.response)) {
                                    new Toast(this, R.string.toast_service_updated_successfully, false);
                                }
                            }, this);
                }
            }
        } else if (requestCode == getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_DESTINATION) && resultCode == RESULT_CANCELED) {
            // The destination screen was cancelled, so the current-location panel is shown again.
            this.currentLocationView.setVisible(true);
        } else if (data != null && requestCode == getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_PAYMENT_METHODS) && resultCode == RESULT_OK) {
            // Payment choice for the order being built; a missing card or partner id becomes 0.
            serviceHolder.payment_method = data.getStringExtra(ActivityPaymentMethods.EXTRA_PAYMENT_METHOD);
            serviceHolder.cards_id = data.getIntExtra(ActivityPaymentMethods.EXTRA_CARDS_ID, 0);
            serviceHolder.partners_id = data.getIntExtra(ActivityPaymentMethods.EXTRA_PARTNERS_ID, 0);

            servicesTypesView.setPaymentMethod();
        } else if (data != null && requestCode == getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_UPDATE_PAYMENT_METHOD) && resultCode == RESULT_OK) {
            if (this.serviceStatus != null) {
                // Like the new-order payment choice, but sent to the back end for the tracked
                // service instead of being stored in serviceHolder. Without a tracked service the
                // result is ignored.
                new BackGroundWorkerDialog(
                        () -> updateServiceResponse = globalApplicationClass.api.updatePayment(
                                globalApplicationClass.userResponse.user.id,
                                this.serviceStatus.countries_groups_id,
                                this.serviceStatus.services_id,
                                data.getStringExtra(ActivityPaymentMethods.EXTRA_PAYMENT_METHOD),
                                data.getIntExtra(ActivityPaymentMethods.EXTRA_CARDS_ID, 0),
                                data.getIntExtra(ActivityPaymentMethods.EXTRA_PARTNERS_ID, 0)
                        ),
                        () -> {
                            if (!ResponseValidation.isError(this, updateServiceResponse.response)) {
                                new Toast(this, R.string.toast_service_updated_successfully, false);
                            }
                        }, this);
            }
        } else if (requestCode == getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_PROFILE) && resultCode == ActivityMyProfile.RESULT_LOGOUT) { // logged out
            // Logout clears the stored user and their image, opens phone-number entry and closes
            // this screen.
            globalApplicationClass.localStorage.setUser(null);
            globalApplicationClass.localStorage.deleteUserImage();

            startActivity(new Intent(this, ActivityEnterPhoneNumber.class));

            finish();
        } else if (requestCode == getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_PROFILE) && resultCode != ActivityMyProfile.RESULT_LOGOUT) {
            // Any other profile result reloads the drawer's data.
            this.drawerController.showData();
        } else if (requestCode == getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_PROMOTIONS) && resultCode == RESULT_OK) {
            if (this.serviceHolder != null && data != null) {
                // The voucher applies to the order being built. The services panel refreshes its
                // voucher display only if it is shown.
                this.serviceHolder.setVoucher(data.getStringExtra(ActivityPromotions.EXTRA_VOUCHER));

                if (servicesTypesView.isVisible()) {
                    servicesTypesView.showVoucherEnabled(null);
                }
            }
        } else if (requestCode == getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_RATE_SERVICE) && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra(ActivityRateService.EXTRA_SHOW_RATING_SCREEN, false)) {
                // The rating screen asked for the store review prompt.
                new AppStoreReview(this);
            }
        }
    }

    /**
     * Sends serviceHolder to the back end for a price and route. While the request runs, the
     * where-to-go button is disabled with a calculating label, if that panel is shown. On success
     * the server's destination list replaces the holder's, and the services panel shows the
     * offered types and the route; on error that panel closes and the current-location panel
     * returns. The continue button id, or 0 without the panel, goes to the progress-bar worker.
     */
    public void calculatePrice() {
        if (this.currentLocationView != null && this.currentLocationView.isVisible()) {
            this.currentLocationView.setButtonWhereToGoDisabled(true);
            this.currentLocationView.setButtonText(R.string.calculating_route);
        }

        new BackgroundWorkerWithProgressBar(
                () -> calculatePriceResponse = globalApplicationClass.api.calculatePrice(globalApplicationClass.userResponse.user.id, serviceHolder),
                () -> {
                    if (currentLocationView != null && currentLocationView.isVisible()) {
                        this.currentLocationView.setButtonText(R.string.where_to_go);
                        this.currentLocationView.setButtonWhereToGoDisabled(false);
                    }

                    if (!ResponseValidation.isError(this, calculatePriceResponse.response)) {
                        serviceHolder.destinations = calculatePriceResponse.getDestinations();
                        servicesTypesView.show(calculatePriceResponse.serviceTypes, calculatePriceResponse.routePoints);
                        mapWrapper.showRoute(calculatePriceResponse.routePoints);
                        mapWrapper.showServiceMarkers(serviceHolder);

                        currentLocationView.setVisible(false);
                    } else {
                        servicesTypesView.close();
                        currentLocationView.setVisible(true);
                    }
                },
                currentLocationView != null ? currentLocationView.getContinueButtonId() : 0,
                0,
                this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reacts to the first permission result only. refreshLocation then starts live updates if
        // permission was granted, or asks again and shows the banner. That second request's result
        // finds the count at 1 and is ignored until onResume resets the counter after a grant.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.permissionRequestCount == 0) {
            this.permissionRequestCount++;
            refreshLocation();
        }
    }

    /**
     * Stores the map and sets its UI: no rotation, tilt or built-in controls, plus the app's map
     * style. It then registers locationReceivedListener, asks for one fix and starts live updates
     * through refreshLocation. Storing googleMap first makes mapLoaded true for the poll loop.
     */
    private final OnMapReadyCallback googleMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            // just keep a reference to the googleMap object
            ActivityMap.this.googleMap = googleMap;

            ActivityMap.this.googleMap.setBuildingsEnabled(false);
            ActivityMap.this.googleMap.setIndoorEnabled(true);
            ActivityMap.this.googleMap.getUiSettings().setCompassEnabled(false);
            ActivityMap.this.googleMap.getUiSettings().setRotateGesturesEnabled(false);
            ActivityMap.this.googleMap.getUiSettings().setScrollGesturesEnabled(true);
            ActivityMap.this.googleMap.getUiSettings().setTiltGesturesEnabled(false);
            ActivityMap.this.googleMap.getUiSettings().setZoomControlsEnabled(false);
            ActivityMap.this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            ActivityMap.this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            ActivityMap.this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(ActivityMap.this, R.raw.google_map_style));

            // The listener is registered before the first fix is requested, so that fix moves the
            // camera and places the marker.
            globalApplicationClass.gpsPosition.setOnLocationReceivedListener(locationReceivedListener);
            globalApplicationClass.gpsPosition.getCurrentLocation(ActivityMap.this);

            try {
                // The call is wrapped for SecurityException, which the Maps API can raise without
                // location permission. The app draws its own marker through
                // locationReceivedListener instead.
                ActivityMap.this.googleMap.setMyLocationEnabled(false);
            } catch (SecurityException ignored) {
            }

            refreshLocation();
        }
    };

    /**
     * The same setup for the Huawei map, which also hides the indoor level picker; here
     * setMyLocationEnabled is called without a guard.
     */
    private final com.huawei.hms.maps.OnMapReadyCallback huaweiMapReadyCallback = new com.huawei.hms.maps.OnMapReadyCallback() {
        @Override
        public void onMapReady(HuaweiMap huaweiMap) {
            // just keep a reference to the huaweiMap object
            ActivityMap.this.huaweiMap = huaweiMap;

            ActivityMap.this.huaweiMap.setBuildingsEnabled(false);
            ActivityMap.this.huaweiMap.setIndoorEnabled(true);
            ActivityMap.this.huaweiMap.getUiSettings().setCompassEnabled(false);
            ActivityMap.this.huaweiMap.getUiSettings().setRotateGesturesEnabled(false);
            ActivityMap.this.huaweiMap.getUiSettings().setScrollGesturesEnabled(true);
            ActivityMap.this.huaweiMap.getUiSettings().setTiltGesturesEnabled(false);
            ActivityMap.this.huaweiMap.getUiSettings().setZoomControlsEnabled(false);
            ActivityMap.this.huaweiMap.getUiSettings().setMapToolbarEnabled(false);
            ActivityMap.this.huaweiMap.getUiSettings().setMyLocationButtonEnabled(false);
            ActivityMap.this.huaweiMap.getUiSettings().setIndoorLevelPickerEnabled(false);
            ActivityMap.this.huaweiMap.setMyLocationEnabled(false);
            ActivityMap.this.huaweiMap.setMapStyle(com.huawei.hms.maps.model.MapStyleOptions.loadRawResourceStyle(ActivityMap.this, R.raw.huawei_map_style));

            globalApplicationClass.gpsPosition.setOnLocationReceivedListener(locationReceivedListener);
            globalApplicationClass.gpsPosition.getCurrentLocation(ActivityMap.this);

            refreshLocation();
        }
    };

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time, in this order: drawer, expanded list, pricing details,
        // services panel, confirmation view. When none is open it asks before finishing.
        if (this.drawerController != null && this.drawerController.isDrawerOpened()) {
            this.drawerController.closeDrawer();
        } else if (this.currentLocationView.isVisible() && this.currentLocationView.isListViewExpanded()) {
            this.currentLocationView.showHideListView();
        } else if (this.serviceStatus == null && this.servicesTypesView.serviceDetailsPricing.isVisible()) {
            // Leaving the pricing details reopens the services panel with its current content,
            // which the null arguments leave unchanged.
            this.servicesTypesView.show(null, null);
            this.servicesTypesView.serviceDetailsPricing.close();
        } else if (this.serviceStatus == null && this.servicesTypesView.isVisible()) {
            // Leaving the services panel clears the order, route, padding and markers, and moves
            // the camera back to the last location.
            this.serviceHolder.clear(false, false);
            this.servicesTypesView.close();

            this.currentLocationView.setVisible(true);
            this.mapWrapper.clearRoute();
            this.mapWrapper.clearPadding();
            this.mapWrapper.clearServiceMarkers(true, true, true);
            this.mapWrapper.animateCamera(globalApplicationClass.gpsPosition.getLastLocation());
        } else if (this.serviceStatus == null && this.servicesTypesView.confirmOrderView.isVisible()) {
            this.servicesTypesView.confirmOrderView.close();
            this.servicesTypesView.show(null, null);
        } else {
            new DialogConfirm(
                    this,
                    R.string.dialog_exit_app_title,
                    R.string.dialog_exit_app_message,
                    this::finish,
                    null);
        }
    }
}
