/*
 * Sets the busy state on the calling thread before starting a BackgroundWorker, and undoes it in
 * the UI task that wraps the caller's uiTask, so it must be constructed on the UI thread.
 */
package com.welnovo.cammeo.wizi.workers;

import android.app.Activity;
import android.view.View;

/**
 * A BackgroundWorker that shows a progress bar and disables a view while the background task
 * runs. Both are views of the activity, and either id may be 0 for none. The progress bar is
 * hidden and the view enabled again before uiTask runs.
 */
public class BackgroundWorkerWithProgressBar {

    public BackgroundWorkerWithProgressBar(Runnable backgroundTask, Runnable uiTask, int disableViewId, int progressBarId, Activity activity) {
        // A nonzero id that is not found in the layout gives null, which is then treated like 0.
        View disableView = disableViewId != 0 ? activity.findViewById(disableViewId) : null;
        View progressBar = progressBarId != 0 ? activity.findViewById(progressBarId) : null;

        if (disableView != null) {
            disableView.setEnabled(false);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        new BackgroundWorker(backgroundTask, () -> {
            // Runs on the UI thread, so the views can be changed here; the caller's uiTask runs
            // last and may be null.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (disableView != null) {
                disableView.setEnabled(true);
            }
            if (uiTask != null) {
                uiTask.run();
            }
        }, activity);
    }
}
