/*
 * Rotates advertising banners in an image view at the bottom of CurrentLocationView. show() starts
 * at most one background thread. That thread fetches the banner list and every bitmap once, then
 * cycles through the banners while the location view is visible. Each image is posted to the UI
 * thread and each change of banner is logged to the API. A tap opens ActivityWebView for whichever
 * banner is current. When the loop ends, the thread clears the cached response and its started
 * flag, so the next show() loads fresh banners.
 */
package com.welnovo.cammeo.wizi.components;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.welnovo.cammeo.wizi.ActivityWebView;
import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.activity_map.CurrentLocationView;
import com.welnovo.cammeo.wizi.api.API;
import com.welnovo.cammeo.wizi.api.objects.Banner;
import com.welnovo.cammeo.wizi.api.responses.GetBannersResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;

public class BottomBanner
{
    private final ImageView imgBottomBanner;
    private CurrentLocationView currentLocationView;
    private GetBannersResponse getBannersResponse;
    /**
     * Position in banners. Reset to 0 at each thread start, and wraps from the last banner back to
     * 0.
     */
    private int currentBannerIndex = 0;
    /**
     * Blocks a second rotation thread; it is cleared only when the running thread exits.
     */
    private boolean threadStarted = false;
    /**
     * Set by the thread from show()'s argument and forwarded when the banner is tapped.
     */
    private int countries_groups_id = 0;

    /**
     * Null until the first banner is displayed; taps do nothing until then.
     */
    private Banner current_banner;

    public BottomBanner(CurrentLocationView currentLocationView)
    {
        this.currentLocationView = currentLocationView;

        imgBottomBanner = currentLocationView.findViewById(R.id.imgBottomBanner);
        imgBottomBanner.setOnClickListener(onBannerClickListener);
    }

    /**
     * Passes the banner's id, click URL and both titles, together with the countries group, to the
     * web view.
     */
    private final View.OnClickListener onBannerClickListener = v -> {

        if(current_banner != null)
            currentLocationView.getActivity().startActivity(
                    new Intent(currentLocationView.getActivity(), ActivityWebView.class)
                            .putExtra(ActivityWebView.EXTRA_COUNTRIES_GROUPS_ID, countries_groups_id)
                            .putExtra(ActivityWebView.EXTRA_ACTION, ActivityWebView.ACTION_BANNER)
                            .putExtra(ActivityWebView.EXTRA_BANNER_ID, current_banner.id)
                            .putExtra(ActivityWebView.EXTRA_URL, current_banner.click_action_url)
                            .putExtra(ActivityWebView.EXTRA_TITLE1, current_banner.title1)
                            .putExtra(ActivityWebView.EXTRA_TITLE2, current_banner.title2)
            );
    };

    public boolean isVisible()
    {
        return  imgBottomBanner != null && imgBottomBanner.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns 0 while nothing is loaded or the reply was not OK.
     */
    public int getBannerCount()
    {
        if(getBannersResponse != null && getBannersResponse.response.equals(ResponseValidation.OK))
            return getBannersResponse.banners.size();

        return 0;
    }

    /**
     * True before the first load and again after each thread exits, since the thread clears the
     * cache.
     */
    public boolean shouldLoadBanners()
    {
        return getBannersResponse == null;
    }

     /**
      * Always makes the view visible. It returns early if a rotation thread has already been
      * started.
      */
     public void show(int countries_groups_id)
     {
         imgBottomBanner.setVisibility(View.VISIBLE);
         if(threadStarted)
             return;
         threadStarted = true;

         new Thread(() ->
         {
             this.countries_groups_id = countries_groups_id;
             currentBannerIndex = 0;

             if (shouldLoadBanners())
             {
                 // The API call and every bitmap download run on this thread before rotation
                 // starts, so the first image appears only after all images are fetched.
                 getBannersResponse = currentLocationView.getGlobalApplicationClass().api.getBanners(currentLocationView.getGlobalApplicationClass().userResponse.user.id, this.countries_groups_id);
                 for (int i = 0; i <= getBannersResponse.banners.size() - 1; i++)
                     getBannersResponse.banners.get(i).bmp = API.LoadImageFromWebOperations(getBannersResponse.banners.get(i).banner_url);
             }

             // A reply that is not OK, or has no banners, skips the loop, so the thread exits at
             // once and resets its state.
             if (getBannersResponse.response.equals(ResponseValidation.OK) && getBannersResponse.banners.size() != 0)
             {
                 while(currentLocationView.isVisible())
                 {
                     try
                     {
                         // The image is set and the view logged only when the banner id changes.
                         // With a single banner it is shown and logged once, and the loop then
                         // just sleeps for that banner's duration.
                         if(current_banner == null || current_banner.id != getBannersResponse.banners.get(currentBannerIndex).id)
                         {
                             current_banner = getBannersResponse.banners.get(currentBannerIndex);

                             currentLocationView.runOnUiThread(() -> imgBottomBanner.setImageBitmap(current_banner.bmp));
                             currentLocationView.getGlobalApplicationClass().api.logBannerView(currentLocationView.getGlobalApplicationClass().userResponse.user.id, current_banner.id);
                         }

                         Thread.sleep(getBannersResponse.banners.get(currentBannerIndex).duration_ms);

                         // With 3 banners, index 2 wraps to 0; otherwise the index moves up by
                         // one.
                         if (currentBannerIndex >= getBannersResponse.banners.size() - 1)
                             currentBannerIndex = 0;
                         else
                         {
                             currentBannerIndex++;
                         }
                     }
                     catch (Exception ex)
                     {
                         try
                         {
                             // Any failure in the step, including logBannerView, waits 30 seconds
                             // and retries without advancing the index.
                             Thread.sleep(30 * 1000); // retry in 30 sec
                         } catch (InterruptedException e)
                         {
                             e.printStackTrace();
                         }
                     }
                 }
             }
             getBannersResponse = null;
             threadStarted = false;
         }).start();
     }


     /**
      * Only hides the view; the thread keeps running while currentLocationView.isVisible() is
      * true.
      */
     public void close()
     {
         imgBottomBanner.setVisibility(View.GONE);
     }
}
