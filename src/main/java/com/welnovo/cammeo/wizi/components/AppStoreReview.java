/*
 * Asks the Play in-app review API to show its rating dialog over the given activity, as soon as
 * the object is constructed.
 */
package com.welnovo.cammeo.wizi.components;

import android.app.Activity;

import com.welnovo.cammeo.wizi.Debugging;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

public class AppStoreReview
{

    public AppStoreReview(Activity activity)
    {
        ReviewManager manager;
        // Debug builds use FakeReviewManager, so the flow completes without showing a real review
        // dialog.
        if(Debugging.IsDebugging())
            manager = new FakeReviewManager(activity);
        else
            manager = ReviewManagerFactory.create(activity);

        manager.requestReviewFlow().addOnCompleteListener(requestInfo ->
        {
            // If the request fails, nothing is shown and no error is reported. The launch result
            // is also ignored.
            if (requestInfo.isSuccessful())
            {
                ReviewInfo reviewInfo = requestInfo.getResult();
                manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(finishInfo ->
                {
                    // nothing to do on rating complete
                });
            }
        });
    }
}
