/*
 * Runs the map screen's navigation drawer. The menu icon opens and closes it, and the header shows
 * the user's name and stored image. Entries are shown or hidden from the user's account and the
 * current countries group. Each entry starts its activity and then closes the drawer. The group id
 * sent to the profile, promotions and become-driver screens comes from setCountriesGroup, or 0
 * when none was set. The payment and promotions entries prefer the service status over the service
 * holder. Entries started for a result report back to ActivityMap under request codes read from
 * integer resources.
 */
package com.welnovo.cammeo.wizi.activity_map;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.welnovo.cammeo.wizi.ActivityActiveOrders;
import com.welnovo.cammeo.wizi.ActivityBecomeDriver;
import com.welnovo.cammeo.wizi.ActivityCorporateServiceInfo;
import com.welnovo.cammeo.wizi.ActivityLoyalty;
import com.welnovo.cammeo.wizi.ActivityMap;
import com.welnovo.cammeo.wizi.ActivityMyProfile;
import com.welnovo.cammeo.wizi.ActivityMyServices;
import com.welnovo.cammeo.wizi.ActivityPaymentMethods;
import com.welnovo.cammeo.wizi.ActivityPromotions;
import com.welnovo.cammeo.wizi.ActivitySupport;
import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.objects.CountriesGroup;

public class DrawerController {
    private ActivityMap mainActivity;

    private ImageView imgMenu;
    private DrawerLayout drawerLayout;
    private TextView tvFullName;
    private TextView tvEditProfile;
    private LinearLayout menuPaymentMethods;
    private LinearLayout menuActiveOrders;
    private LinearLayout menuPromotions;
    private LinearLayout menuRideHistory;
    private LinearLayout menuBusinessDrive;
    private LinearLayout menuLoyaltyProgram;
    private LinearLayout menuSupport;
    private TextView menuBecomeDriver;

    /**
     * Null until setCountriesGroup is called; while null, screens that need a group id are sent 0.
     */
    private CountriesGroup currentGroup = null;

    /**
     * Needs the drawer views in the activity's layout and the user response and local storage
     * loaded, since showData reads them before returning.
     */
    public DrawerController(ActivityMap activity) {
        mainActivity = activity;

        // Init views
        imgMenu = mainActivity.findViewById(R.id.imgMenu);
        drawerLayout = mainActivity.findViewById(R.id.drawerLayout);
        tvFullName = mainActivity.findViewById(R.id.menuFirstLastName);
        tvEditProfile = mainActivity.findViewById(R.id.menuEditProfile);
        menuPaymentMethods = mainActivity.findViewById(R.id.menuPaymentMethods);
        menuActiveOrders = mainActivity.findViewById(R.id.menuActiveOrders);
        menuPromotions = mainActivity.findViewById(R.id.menuPromotions);
        menuRideHistory = mainActivity.findViewById(R.id.menuRideHistory);
        menuBusinessDrive = mainActivity.findViewById(R.id.menuBusinessDrive);
        menuLoyaltyProgram = mainActivity.findViewById(R.id.menuLoyaltyProgram);
        menuSupport = mainActivity.findViewById(R.id.menuSupport);
        menuBecomeDriver = mainActivity.findViewById(R.id.menuBecomeDriver);

        // Set listeners
        imgMenu.setOnClickListener(menuClickListener);
        menuActiveOrders.setOnClickListener(menuActiveOrdersClick);
        menuBecomeDriver.setOnClickListener(menuBecomeDriverListener);
        menuSupport.setOnClickListener(menuSupportClick);
        menuLoyaltyProgram.setOnClickListener(menuLoyaltyClick);
        menuBusinessDrive.setOnClickListener(menuBusinessDriveClick);
        menuRideHistory.setOnClickListener(menuRideHistoryClick);
        menuPromotions.setOnClickListener(menuPromotionsClick);
        menuPaymentMethods.setOnClickListener(menuPaymentMethodsClick);
        tvEditProfile.setOnClickListener(editProfileClick);

        // Loyalty stays hidden until setCountriesGroup gets a group with an active loyalty
        // program.
        menuLoyaltyProgram.setVisibility(View.GONE);

        showData();
    }

    /**
     * A null group hides the loyalty entry and makes later clicks send group id 0.
     */
    public void setCountriesGroup(CountriesGroup group) {
        currentGroup = group;

        if (group == null) {
            menuLoyaltyProgram.setVisibility(View.GONE);
        } else {
            // Check loyalty program
            menuLoyaltyProgram.setVisibility(group.loyaltyProgramActive ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads current values each time, so calling it again refreshes the header and entry
     * visibility.
     */
    public void showData() {
        // Set text
        tvFullName.setText(mainActivity.globalApplicationClass.userResponse.user.getFullName());

        // Set user image
        ((ImageView)mainActivity.findViewById(R.id.imgUser)).setImageBitmap(mainActivity.globalApplicationClass.localStorage.getUserImage());

        // Show visibility of the menu based on some variables from userResponse
        menuBusinessDrive.setVisibility(Debugging.IsDebugging() || !mainActivity.globalApplicationClass.userResponse.user.corporate_account_active ? View.VISIBLE : View.GONE);

        // Show visibility of the menu based on some variables from currentGroup
        if (mainActivity.getAvailableCarsResponse != null && mainActivity.getAvailableCarsResponse.currentGroup != null) {
            menuActiveOrders.setVisibility  (mainActivity.getAvailableCarsResponse.currentGroup.allowOrders ? View.VISIBLE : View.GONE);
        }
        else {
            menuActiveOrders.setVisibility(View.GONE);
        }
    }

    /**
     * Method for opening the drawer/menu
     * The drawer/menu is activated/opened when the user clicks on the ImageView with the icon
     */
    public void openDrawer() {
        // START is the layout-direction leading edge; true animates the slide.
        drawerLayout.openDrawer(GravityCompat.START, true);
    }

    /**
     * Method for closing the drawer/menu
     * The drawer/menu is activated/closed when the user clicks on the ImageView with the icon
     */
    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START, true);
    }

    public boolean isDrawerOpened() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    //region On drawer menu items click handlers
    /**
     * Click listener for menuEditProfile, opens ActivityMyProfile
     */
    private final View.OnClickListener editProfileClick = view -> {
        mainActivity.startActivityForResult(new Intent(mainActivity, ActivityMyProfile.class)
                        .putExtra(ActivityMyProfile.EXTRA_COUNTRIES_GROUPS_ID, currentGroup == null ? 0 : currentGroup.countries_groups_id)
                ,
                mainActivity.getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_PROFILE));
        closeDrawer();
    };

    /**
     * Onclick listener for Active orders button
     */
    private View.OnClickListener menuActiveOrdersClick = view -> {
        mainActivity.startActivityForResult(new Intent(mainActivity, ActivityActiveOrders.class),
                mainActivity.getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_ORDERS));
        closeDrawer();
    };

    /**
     * Click listener for menuPaymentMethods, opens ActivityPaymentMethods
     */
    private View.OnClickListener menuPaymentMethodsClick = view -> {
        // The payment-methods code is the default. When a service status exists, the update code
        // is used and the extras come from the status instead of the holder. If both are null, no
        // activity starts but the drawer still closes.
        int code = mainActivity.getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_PAYMENT_METHODS);

        if (mainActivity.serviceStatus != null)
            code = mainActivity.getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_UPDATE_PAYMENT_METHOD);

        if (mainActivity.serviceHolder != null && mainActivity.serviceStatus == null)
            mainActivity.startActivityForResult(new Intent(mainActivity, ActivityPaymentMethods.class)
                            .putExtra(ActivityPaymentMethods.EXTRA_PAYMENT_METHOD, mainActivity.serviceHolder.payment_method)
                            .putExtra(ActivityPaymentMethods.EXTRA_CARDS_ID, mainActivity.serviceHolder.cards_id)
                            .putExtra(ActivityPaymentMethods.EXTRA_PARTNERS_ID, mainActivity.serviceHolder.partners_id),
                    code);
        if (mainActivity.serviceStatus != null)
            mainActivity.startActivityForResult(new Intent(mainActivity, ActivityPaymentMethods.class)
                            .putExtra(ActivityPaymentMethods.EXTRA_PAYMENT_METHOD, mainActivity.serviceStatus.payment_method)
                            .putExtra(ActivityPaymentMethods.EXTRA_CARDS_ID, mainActivity.serviceStatus.cards_id)
                            .putExtra(ActivityPaymentMethods.EXTRA_PARTNERS_ID, mainActivity.serviceStatus.partners_id),
                    code);
        closeDrawer();
    };

    /**
     * Click listener for menuPromotions, opens ActivityPromotions
     */
    private final View.OnClickListener menuPromotionsClick = view -> {
        // The voucher starts empty; a service status overrides the service holder when both exist,
        // and a null voucher field is passed on as null.
        String voucher = "";
        if (mainActivity.serviceHolder != null)
            voucher = mainActivity.serviceHolder.voucher;
        if (mainActivity.serviceStatus != null)
            voucher = mainActivity.serviceStatus.voucher;

        mainActivity.startActivityForResult(new Intent(mainActivity, ActivityPromotions.class)
                .putExtra(ActivityPromotions.EXTRA_VOUCHER, voucher)
                .putExtra(ActivityPromotions.EXTRA_COUNTRIES_GROUPS_ID, currentGroup == null ? 0 : currentGroup.countries_groups_id),
                mainActivity.getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_PROMOTIONS));
        closeDrawer();
    };

    /**
     * Click listener for menuRideHistory, opens ActivityMyServices
     */
    private final View.OnClickListener menuRideHistoryClick = view -> {
        // Started without a request code, so ActivityMap receives no result from this screen.
        mainActivity.startActivity(new Intent(mainActivity, ActivityMyServices.class));
        closeDrawer();
    };

    /**
     * Click listener for menuBusinessDrive, opens ActivityCorporateServiceInfo
     */
    private final View.OnClickListener menuBusinessDriveClick = view -> {
        // Opened without a request code, so nothing is reported back to ActivityMap.
        mainActivity.startActivity(new Intent(mainActivity, ActivityCorporateServiceInfo.class));
        closeDrawer();
    };

    /**
     * Click listener for menuLoyaltyProgram, opens ActivityLoyalty
     */
    private final View.OnClickListener menuLoyaltyClick = view -> {
        // Opened without a request code, so nothing is reported back to ActivityMap.
        mainActivity.startActivity(new Intent(mainActivity, ActivityLoyalty.class));
        closeDrawer();
    };

    /**
     * ClickListener of the menuSupport text. Method for opening the ActivitySupport
     */
    private final View.OnClickListener menuSupportClick = view -> {
        // Opened without a request code, so nothing is reported back to ActivityMap.
        mainActivity.startActivity(new Intent(mainActivity, ActivitySupport.class));
        closeDrawer();
    };

    /**
     * ClickListener of the menuBecomeDriver text. Method for opening the ActivityBecomeDriver
     */
    private final View.OnClickListener menuBecomeDriverListener = view -> {
        // Opened without a request code; the group id is the only extra, 0 when no group is set.
        mainActivity.startActivity(new Intent(mainActivity, ActivityBecomeDriver.class)
                .putExtra(ActivityBecomeDriver.EXTRA_COUNTRIES_GROUPS_ID, currentGroup == null ? 0 : currentGroup.countries_groups_id));
        closeDrawer();
    };
    //endregion

    /**
     * Click listener of menu handle
     */
    private final View.OnClickListener menuClickListener = view -> {
        // Toggles the drawer from the menu icon, using the drawer's current open state rather than
        // a stored flag.
        if (!isDrawerOpened())
            openDrawer();
        else
            closeDrawer();
    };
}
