/*
 * Shows the promotions offered to the signed-in user for one country group and lets the user
 * either validate a typed voucher code or clear the voucher already applied, handing the outcome
 * back to the caller. onCreate reads the intent extras, wires the button and starts a background
 * fetch; its completion callback shows the list through showPromotions. clearVoucher is set once
 * from the incoming voucher and decides whether the button clears or validates. On success the
 * activity finishes with RESULT_OK and an EXTRA_VOUCHER extra: an empty string after clearing, or
 * the typed code after a successful validation.
 */
package com.welnovo.cammeo.wizi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.adapters.PromotionsAdapter;
import com.welnovo.cammeo.wizi.api.responses.GetPromotionsResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.api.responses.SimpleResponse;
import com.welnovo.cammeo.wizi.components.Toast;
import com.welnovo.cammeo.wizi.workers.BackgroundWorkerWithProgressBar;

public class ActivityPromotions extends AppCompatActivity {

    private EditText etVoucher;
    private Button btnApplyVoucher;
    private TextView tvNoActiveCampaigns;
    private ListView lvPromotions;
    private PromotionsAdapter promotionsAdapter;
    /**
     * Falls back to 0 when the caller sends no country group; it is passed unchanged to both
     * server calls.
     */
    private int countries_groups_id = 0;
    /**
     * True when the activity was opened with a non-empty voucher. The button then clears that
     * voucher and never contacts the server.
     */
    private boolean clearVoucher = false;

    /**
     * Used both as the incoming extra and as the key of the result intent.
     */
    public static final String EXTRA_VOUCHER = "voucher";
    public static final String EXTRA_COUNTRIES_GROUPS_ID = "countries_groups_id";


    private GetPromotionsResponse getPromotionsResponse;
    private SimpleResponse validateVoucherResponse;
    private GlobalApplicationClass globalApplicationClass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);

        globalApplicationClass = (GlobalApplicationClass)getApplication();
        countries_groups_id = getIntent().getIntExtra(EXTRA_COUNTRIES_GROUPS_ID, 0);

        etVoucher = findViewById(R.id.etVoucher);
        btnApplyVoucher = findViewById(R.id.btnApplyVoucher);
        tvNoActiveCampaigns = findViewById(R.id.tvNoActiveCampaigns);
        lvPromotions = findViewById(R.id.lvVouchers);

        btnApplyVoucher.setOnClickListener(btnValidateVoucherClickListener);

        // The caller must always supply EXTRA_VOUCHER, even as an empty string, because the value
        // is dereferenced with no null check. For example, "" selects validate mode and "SUMMER"
        // selects clear mode.
        clearVoucher = !getIntent().getStringExtra(EXTRA_VOUCHER).equals("");

        if (clearVoucher) {
            btnApplyVoucher.setText(R.string.btn_clear_voucher);
        }

        findViewById(R.id.imgBack).setOnClickListener(v -> finish());

        // The completion callback reads getPromotionsResponse, which the first lambda assigns, so
        // it relies on running after the fetch.
        new BackgroundWorkerWithProgressBar(() -> getPromotionsResponse =
            globalApplicationClass.api.getPromotions(
                globalApplicationClass.userResponse.user.id,
                countries_groups_id),
            () -> {
                // On an error response nothing is shown, and the no-campaigns label keeps its
                // layout visibility.
                if (ResponseValidation.isError(this, getPromotionsResponse.response))
                    return;

                showPromotions();
            }, 0, R.id.progressBar, this);

        // In clear mode this shows the user the voucher that the button will remove.
        etVoucher.setText(getIntent().getStringExtra(EXTRA_VOUCHER));
    }

    /**
     * Builds the adapter and its click handler on the first call and only refills it on later
     * calls, so the handler is attached once.
     */
    private void showPromotions() {
        if (promotionsAdapter == null) {
            promotionsAdapter = new PromotionsAdapter(this, R.layout.item_promotion, getPromotionsResponse.promotions);
            lvPromotions.setAdapter(promotionsAdapter);
            // A tapped promotion opens the web view with its click URL, id and title, tagged with
            // the promotion action.
            promotionsAdapter.setOnPromotionClicked((promotion, position, id) ->
                startActivity(new Intent(this, ActivityWebView.class)
                    .putExtra(ActivityWebView.EXTRA_URL, promotion.click_url)
                    .putExtra(ActivityWebView.EXTRA_ACTION, ActivityWebView.ACTION_PROMOTION)
                    .putExtra(ActivityWebView.EXTRA_PROMOTION_ID, promotion.id)
                    .putExtra(ActivityWebView.EXTRA_TITLE1, promotion.promo_title))
            );
        }
        else
            promotionsAdapter.refill(getPromotionsResponse.promotions);

        // The label is visible only when the adapter holds zero promotions.
        tvNoActiveCampaigns.setVisibility(promotionsAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private final View.OnClickListener btnValidateVoucherClickListener = v -> {
        // An empty field is refused, unless the tap clears the applied voucher.
        if (!clearVoucher && etVoucher.getText().toString().trim().equals("")) {
            new Toast(this, R.string.error_please_enter_valid_voucher, true);
            return;
        }

        // Clearing returns an empty voucher at once, with no server validation.
        if (clearVoucher) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_VOUCHER, ""));
            new Toast(this, R.string.toast_voucher_cleared, true);
            finish();
            return;
        }

        // The untrimmed text is sent, because the trim above only guards the emptiness check; "
        // AB1 " passes that check and goes to the server as " AB1 ".
        new BackgroundWorkerWithProgressBar(() ->
            validateVoucherResponse = globalApplicationClass.api.validateVoucher(
                globalApplicationClass.userResponse.user.id,
                countries_groups_id,
                etVoucher.getText().toString()),
            () -> {
                if (ResponseValidation.isError(this, validateVoucherResponse.response))
                    return;

                // The returned voucher is read from the field again when validation completes, not
                // captured when the button was tapped.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_VOUCHER, etVoucher.getText().toString()));
                new Toast(this, R.string.toast_voucher_applied, true);
                finish();
            }, 0, R.id.progressBar, this);
    };
}
