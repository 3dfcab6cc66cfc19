/*
 * Generic web screen whose behaviour is chosen by the EXTRA_ACTION string. The web, banner, push,
 * help and promotion actions load EXTRA_URL directly. Banner and promotion also log the click in
 * the background. FAQ and terms fetch HTML for the countries group from the API and render it with
 * loadData, closing the screen on an error response. An intent without an action closes
 * immediately. Two title lines come from extras, and the second is hidden when it adds nothing.
 */
package com.welnovo.cammeo.wizi;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.api.responses.SimpleContentResponse;
import com.welnovo.cammeo.wizi.workers.BackgroundWorker;
import com.welnovo.cammeo.wizi.workers.BackgroundWorkerWithProgressBar;

public class ActivityWebView extends AppCompatActivity {

    public static final String EXTRA_ACTION = "action";

    public static final String ACTION_WEB = "web";
    public static final String ACTION_FAQ = "faq";
    public static final String ACTION_PUSH = "push";
    public static final String ACTION_HELP = "help";
    public static final String ACTION_BANNER = "banner";
    public static final String ACTION_PROMOTION = "promotion";
    public static final String ACTION_TERMS_AND_CONDITIONS = "terms_and_conditions";

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE1 = "title1";
    public static final String EXTRA_TITLE2 = "title2";
    public static final String EXTRA_BANNER_ID = "banner_id";
    public static final String EXTRA_PROMOTION_ID = "promotion_id";
    public static final String EXTRA_COUNTRIES_GROUPS_ID = "countries_groups_id";

    private GlobalApplicationClass globalApplicationClass;

    private WebView webView;

    /**
     * Read once from the intent. Every later branch, including the background fetch, compares
     * against it.
     */
    private String selected_action = null;

    private SimpleContentResponse contentResponse;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        selected_action = getIntent().getStringExtra(EXTRA_ACTION);
        // The return is needed because the rest of onCreate dereferences selected_action and the
        // views.
        if (selected_action==null) {
            finish();
            return;
        }

        globalApplicationClass = (GlobalApplicationClass) getApplication();

        webView = findViewById(R.id.webView);
        // JavaScript is on, but scripts can't open windows and multiple windows are off, so pages
        // stay in this single view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setSupportZoom(false);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        findViewById(R.id.imgBack).setOnClickListener((view) -> finish() );

        // Link taps are loaded into this same WebView, so navigation stays inside the screen.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return false;
            }
        });

        ((TextView)findViewById(R.id.tvTitle1)).setText(getIntent().getStringExtra(EXTRA_TITLE1));
        ((TextView)findViewById(R.id.tvTitle2)).setText(getIntent().getStringExtra(EXTRA_TITLE2));

        // The second title is hidden when it is missing, empty or equal to the first. For example,
        // title1 "FAQ" with title2 "FAQ" shows a single line.
        if (getIntent().getStringExtra(EXTRA_TITLE2) == null ||
                getIntent().getStringExtra(EXTRA_TITLE2).equals("") ||
                getIntent().getStringExtra(EXTRA_TITLE2).equals(getIntent().getStringExtra(EXTRA_TITLE1))) {
            findViewById(R.id.tvTitle2).setVisibility(View.GONE);
        }

        // These actions already carry a ready URL in EXTRA_URL. An action matching neither group
        // leaves the page blank.
        if (selected_action.equals(ACTION_WEB) ||
            selected_action.equals(ACTION_BANNER) ||
            selected_action.equals(ACTION_PUSH) ||
            selected_action.equals(ACTION_HELP) ||
            selected_action.equals(ACTION_PROMOTION)) {

            webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));

            if (selected_action.equals(ACTION_BANNER)) {
                //Registro il fatto che l'utente ha cliccato il banner
                new BackgroundWorker(() -> {
                    globalApplicationClass.api.logBannerClick(
                            globalApplicationClass.userResponse.user.id,
                            getIntent().getIntExtra(EXTRA_COUNTRIES_GROUPS_ID,0),
                            getIntent().getIntExtra(EXTRA_BANNER_ID,0));
                },null,this);
            }

            if (selected_action.equals(ACTION_PROMOTION)) {
                //Registro il fatto che l'utente ha cliccato la promozione
                new BackgroundWorker(() -> {
                    globalApplicationClass.api.logPromotionClick(
                            globalApplicationClass.userResponse.user.id,
                            getIntent().getIntExtra(EXTRA_PROMOTION_ID,0));
                },null,this);
            }

        } else if (selected_action.equals(ACTION_FAQ) ||
                selected_action.equals(ACTION_TERMS_AND_CONDITIONS)) {

            // Only ACTION_FAQ and ACTION_TERMS_AND_CONDITIONS reach here, so exactly one of the
            // two calls sets contentResponse before the completion runs. Both use the countries
            // group id, which defaults to 0 when absent.
            new BackgroundWorkerWithProgressBar(() -> {
                if (selected_action.equals(ACTION_TERMS_AND_CONDITIONS)) {
                    contentResponse = globalApplicationClass.api.getTermsAndConditions(getIntent().getIntExtra(EXTRA_COUNTRIES_GROUPS_ID,0));
                } else if (selected_action.equals(ACTION_FAQ)) {
                    contentResponse = globalApplicationClass.api.getFaq(getIntent().getIntExtra(EXTRA_COUNTRIES_GROUPS_ID,0));
                }
            }, () -> {
                if (!ResponseValidation.isError(this,contentResponse.response)) {
                    // The fetched page is rendered as HTML from a string, with the UTF-8 charset
                    // given in the MIME type.
                    webView.loadData(contentResponse.page,"text/html; charset=UTF-8", null);
                } else {
                    finish();
                }
            },0,R.id.progressBar,this);

        }
    }
}
