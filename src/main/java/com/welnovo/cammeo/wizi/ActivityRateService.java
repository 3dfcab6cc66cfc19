/*
 * Lets the user rate a finished service: it shows the payment method and price from a serialized
 * RateServiceData, loads the driver's photo in the background, and collects a 1–5 star rating plus
 * an optional comment. Star taps go through setRating, which stores the value in the rating field
 * that the submit listener later reads and sends. Submitting with no star chosen is refused. A
 * successful rating finishes with RESULT_OK and the server's show_rating_screen flag; a
 * SERVICE_RATED reply leaves the screen open.
 */
package com.welnovo.cammeo.wizi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.welnovo.cammeo.wizi.api.API;
import com.welnovo.cammeo.wizi.api.objects.RateServiceData;
import com.welnovo.cammeo.wizi.api.objects.ServiceHolder;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.api.responses.SimpleResponse;
import com.welnovo.cammeo.wizi.components.Toast;
import com.welnovo.cammeo.wizi.workers.BackgroundWorkerWithProgressBar;

public class ActivityRateService extends AppCompatActivity {

    private EditText etComment;
    private ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;
    private Bitmap driverBitmap;
    private RateServiceData serviceData;
    private SimpleResponse rateResponse;
    /**
     * 0 means no star chosen yet; the star listeners only ever set 1 to 5.
     */
    private int rating = 0;
    private Button btnRate;
    private GlobalApplicationClass globalApplicationClass;


    /**
     * Result extra key; its value comes from the server's rate response.
     */
    public static final String EXTRA_SHOW_RATING_SCREEN = "show_rating_screen";
    public static final String EXTRA_RATE_SERVICE_DATA = "service_data";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_service);

        globalApplicationClass = (GlobalApplicationClass)getApplication();

        imgStar1 = findViewById(R.id.ratingStar1);
        imgStar2 = findViewById(R.id.ratingStar2);
        imgStar3 = findViewById(R.id.ratingStar3);
        imgStar4 = findViewById(R.id.ratingStar4);
        imgStar5 = findViewById(R.id.ratingStar5);
        etComment = findViewById(R.id.etRateServiceComment);
        btnRate = findViewById(R.id.btnRateService);

        // The caller must supply this extra, because its fields are used on the next lines with no
        // null check.
        serviceData = (RateServiceData)getIntent().getSerializableExtra(EXTRA_RATE_SERVICE_DATA);

        ((TextView)findViewById(R.id.tvPaymentMethod)).setText(ServiceHolder.PaymentMethodToString(this, serviceData.payment_method));
        ((ImageView)findViewById(R.id.imgPaymentMethod)).setImageDrawable(AppCompatResources.getDrawable(this, ServiceHolder.PaymentMethodToImage(serviceData.payment_method)));
        ((TextView)findViewById(R.id.tvPrice)).setText(serviceData.getPriceWithCurrency());

        // Starts with every star empty and the comment box hidden.
        setRating(0);

        imgStar1.setOnClickListener(v -> setRating(1));
        imgStar2.setOnClickListener(v -> setRating(2));
        imgStar3.setOnClickListener(v -> setRating(3));
        imgStar4.setOnClickListener(v -> setRating(4));
        imgStar5.setOnClickListener(v -> setRating(5));

        btnRate.setOnClickListener(btnRateClickListener);

        // If the download yields null, the image view keeps whatever the layout gives it.
        new BackgroundWorkerWithProgressBar(() -> driverBitmap = API.LoadImageFromWebOperations(serviceData.driver_image_url), () -> {
            if (driverBitmap != null)
                ((ImageView)findViewById(R.id.imgDriver)).setImageBitmap(driverBitmap);
        }, 0, R.id.progressBar, this);

        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
    }

    /**
     * First resets all five stars to empty, then fills stars 1..N. For rating 3, stars 1–3 are
     * filled and 4–5 stay empty. Any value outside 1–5 matches no case and leaves every star
     * empty. The comment wrapper is shown for any nonzero rating.
     */
    private void setRating(int rating) {
        this.rating = rating;
        findViewById(R.id.layoutCommentWrapper).setVisibility(rating == 0 ? View.GONE : View.VISIBLE);
        imgStar1.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_star_empty_dark));
        imgStar2.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_star_empty_dark));
        imgStar3.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_star_empty_dark));
        imgStar4.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_star_empty_dark));
        imgStar5.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_star_empty_dark));

        switch (this.rating) {
            case 1:
                imgStar1.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_star_dark));
                break;
            case 2:
                imgStar1.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_star_dark));
                imgStar2.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_star_dark));
                break;
            case 3:
                imgStar1.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_star_dark));
                imgStar2.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_star_dark));
                imgStar3.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_star_dark));
                break;
            case 4:
                imgStar1.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_star_dark));
                imgStar2.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_star_dark));
                imgStar3.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_star_dark));
                imgStar4.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_star_dark));
                break;
            case 5:
                imgStar1.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_star_dark));
                imgStar2.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_star_dark));
                imgStar3.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_star_dark));
                imgStar4.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_star_dark));
                imgStar5.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_star_dark));
                break;
        }
    }

    /**
     * Rejects a submit while rating is 0, otherwise sends the rating from a background worker.
     */
    private final View.OnClickListener btnRateClickListener = v -> {
        if (rating == 0) {
            new Toast(this, R.string.error_please_rate_driver, true);
            return;
        }

        new BackgroundWorkerWithProgressBar(() -> {
            // When the field is null, it fetches the application, initialises it and reloads the
            // user from local storage before the call, because rateDriver needs
            // userResponse.user.id.
            if (globalApplicationClass == null) {
                globalApplicationClass = (GlobalApplicationClass)getApplication();
                globalApplicationClass.initIfNeeded();

                globalApplicationClass.userResponse = globalApplicationClass.api.getUser(globalApplicationClass.localStorage.getUser(), false);
            }

            // The comment is read as it stands at this moment and may be empty.
            rateResponse = globalApplicationClass.api.rateDriver(
                globalApplicationClass.userResponse.user.id,
                serviceData.countries_groups_id,
                serviceData.services_id,
                rating,
                etComment.getText().toString());
        }, () -> {
            // isError is always evaluated first. The block is entered when there is no error, or
            // when the reply is SERVICE_RATED even though isError flagged it.
            if (!ResponseValidation.isError(this, rateResponse.response) || rateResponse.response.equals(ResponseValidation.SERVICE_RATED)) {
                // For a SERVICE_RATED reply the method returns without a toast, a result or
                // finishing, so the user stays on this screen.
                if (rateResponse.response.equals(ResponseValidation.SERVICE_RATED))
                    return;

                new Toast(this, R.string.rate_service_ok, true);
                // Hands the server's show_rating_screen value back to the caller before closing.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_SHOW_RATING_SCREEN, rateResponse.show_rating_screen));

                finish();
            }
        }, btnRate.getId(), R.id.progressBar, this);
    };
}
