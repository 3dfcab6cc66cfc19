/*
 * Shows the details of one archived service that arrives as a serialized ServiceArchive intent
 * extra. onCreate binds the views, fills the text fields from the service, draws the 1–5 star
 * rating through setRating and, when the service has a static map URL, fetches the route image
 * through the shared API and swaps between the image and a text placeholder. The complaint button
 * opens ActivityPraiseAndComplaints for the same service. The service field is set once in
 * onCreate and is later read by the click listener.
 */
package com.welnovo.cammeo.wizi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.welnovo.cammeo.wizi.api.objects.ServiceArchive;
import com.welnovo.cammeo.wizi.api.objects.ServiceHolder;

public class ActivityServiceDetails extends AppCompatActivity {
    /**
     * Intent key under which callers must put the ServiceArchive; onCreate reads it back with
     * getSerializableExtra.
     */
    public static final String EXTRA_SERVICE = "service";

    private GlobalApplicationClass globalApplicationClass;

    private Button btnServiceComplaint;
    private TextView tvNoRouteData;
    private ImageView imgRouteData, imgRating1, imgRating2, imgRating3, imgRating4, imgRating5;
    private CardView imgRouteView;

    private ServiceArchive service;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_details);

        globalApplicationClass = (GlobalApplicationClass) getApplication();
        globalApplicationClass.initIfNeeded();

        // Everything below dereferences service, so the intent has to carry a ServiceArchive under
        // EXTRA_SERVICE for this screen to open.
        service = (ServiceArchive) getIntent().getSerializableExtra(EXTRA_SERVICE);

        imgRouteData      = findViewById(R.id.imgRoute);
        imgRouteView      = findViewById(R.id.imgRouteView);
        tvNoRouteData     = findViewById(R.id.tvNoRouteData);
        imgRating1        = findViewById(R.id.imgStar1);
        imgRating2        = findViewById(R.id.imgStar2);
        imgRating3        = findViewById(R.id.imgStar3);
        imgRating4        = findViewById(R.id.imgStar4);
        imgRating5        = findViewById(R.id.imgStar5);
        btnServiceComplaint = findViewById(R.id.btnServiceComplaint);
        btnServiceComplaint.setOnClickListener(btnComplaintClickListener);

        findViewById(R.id.imgBack).setOnClickListener(view -> finish() );

        ((TextView)findViewById(R.id.tvTitle)).
                setText(getString(R.string.title_service_details).replace("[service-number]",String.valueOf(service.services_id)));
        ((TextView)findViewById(R.id.tvFromAddress)).setText(service.getPickupLocation());
        ((TextView)findViewById(R.id.tvFromCity)).setText(service.from_city);
        ((TextView)findViewById(R.id.tvToAddress)).setText(service.getDestinationLocation());
        ((TextView)findViewById(R.id.tvToCity)).setText(service.to_city);

        ((TextView)findViewById(R.id.tvPrice)).setText(service.getPriceWithCurrency());
        ((TextView)findViewById(R.id.tvPaymentMethod)).setText(ServiceHolder.PaymentMethodToString(this,service.payment_method));
        ((TextView)findViewById(R.id.tvDistance)).setText(String.valueOf(service.distance)+" km");
        ((TextView)findViewById(R.id.tvDate)).setText(service.date_service_end);
        ((TextView)findViewById(R.id.tvTimeStart)).setText(service.time_service_start);
        ((TextView)findViewById(R.id.tvTimeEnd)).setText(service.time_service_end);
        ((TextView)findViewById(R.id.tvDriver)).setText(service.worker);
        ((TextView)findViewById(R.id.tvCarNumber)).setText(String.valueOf(service.car_number));

        // Filled stars stand for the rating; any value outside 1–5, including 0, leaves all five
        // empty.
        setRating(service.rating);

        // An empty static_map_url means there is no route, so the image and its card are hidden
        // and the placeholder text is shown. Any other value shows the image area and starts the
        // download below.
        imgRouteData.setVisibility(service.static_map_url.equals("")? View.GONE : View.VISIBLE);
        // The card always follows the image's visibility, so the image and its frame appear and
        // disappear together.
        imgRouteView.setVisibility(imgRouteData.getVisibility());
        tvNoRouteData.setVisibility(service.static_map_url.equals("")? View.VISIBLE : View.GONE);

        if (!service.static_map_url.equals("")) {
            globalApplicationClass.api.getImageWithCallback(service.static_map_url,(bitmap -> {
                // runOnUiThread keeps the view changes on the main thread, whichever thread
                // delivers the image callback.
                runOnUiThread(() -> {
                    if (bitmap != null) {
                        imgRouteData.setImageBitmap(bitmap);
                        tvNoRouteData.setVisibility(View.GONE);
                    } else {
                        // A null bitmap counts as a failed download: the image area is hidden
                        // again and the placeholder shows the loading error instead of the "no
                        // route" text.
                        imgRouteData.setVisibility(View.GONE);
                        tvNoRouteData.setVisibility(View.VISIBLE);
                        tvNoRouteData.setText(R.string.error_loading_ride_route_image);
                    }
                    // The card is synced again because either branch above may have changed the
                    // image's visibility.
                    imgRouteView.setVisibility(imgRouteData.getVisibility());
                });
            }));
        }

    }

    /**
     * Resets all five stars to empty, then fills the first rating stars. For example, rating 3
     * leaves stars 1–3 filled and stars 4–5 empty. Because of the reset, calling it again with a
     * lower value also clears the higher stars.
     */
    private void setRating(int rating) {
        imgRating1.setImageResource(R.drawable.ic_star_empty_dark);
        imgRating2.setImageResource(R.drawable.ic_star_empty_dark);
        imgRating3.setImageResource(R.drawable.ic_star_empty_dark);
        imgRating4.setImageResource(R.drawable.ic_star_empty_dark);
        imgRating5.setImageResource(R.drawable.ic_star_empty_dark);
        switch (rating) {
            case 1: {
                imgRating1.setImageResource(R.drawable.ic_star_dark);
                break;
            }
            case 2: {
                imgRating1.setImageResource(R.drawable.ic_star_dark);
                imgRating2.setImageResource(R.drawable.ic_star_dark);
                break;
            }
            case 3: {
                imgRating1.setImageResource(R.drawable.ic_star_dark);
                imgRating2.setImageResource(R.drawable.ic_star_dark);
                imgRating3.setImageResource(R.drawable.ic_star_dark);
                break;
            }
            case 4: {
                imgRating1.setImageResource(R.drawable.ic_star_dark);
                imgRating2.setImageResource(R.drawable.ic_star_dark);
                imgRating3.setImageResource(R.drawable.ic_star_dark);
                imgRating4.setImageResource(R.drawable.ic_star_dark);
                break;
            }
            case 5: {
                imgRating1.setImageResource(R.drawable.ic_star_dark);
                imgRating2.setImageResource(R.drawable.ic_star_dark);
                imgRating3.setImageResource(R.drawable.ic_star_dark);
                imgRating4.setImageResource(R.drawable.ic_star_dark);
                imgRating5.setImageResource(R.drawable.ic_star_dark);
                break;
            }
        }
    }

    /**
     * Passes the service's countries group and service id so the complaint screen knows which
     * service the complaint is about.
     */
    private final View.OnClickListener btnComplaintClickListener =  view -> {
        startActivity(new Intent(this, ActivityPraiseAndComplaints.class).
                                        putExtra(ActivityPraiseAndComplaints.EXTRA_COUNTRIES_GROUPS_ID,service.countries_groups_id).
                                        putExtra(ActivityPraiseAndComplaints.EXTRA_SERVICES_ID,service.services_id));
    };
}
