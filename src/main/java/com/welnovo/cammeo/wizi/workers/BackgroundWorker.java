/*
 * Starting the thread is a side effect of the constructor; the object holds nothing.
 */
package com.welnovo.cammeo.wizi.workers;

import android.app.Activity;

/**
 * Runs backgroundTask on a new thread, then uiTask on the activity's UI thread. Created on the UI
 * thread; uiTask may be null when nothing follows the background work.
 */
public class BackgroundWorker {

    public BackgroundWorker(Runnable backgroundTask, Runnable uiTask, Activity activity) {
        new Thread(() -> {
            if (backgroundTask != null) {
                backgroundTask.run();
            }
            if (uiTask != null) {
                // uiTask is queued only after backgroundTask returns; if that throws, the thread
                // ends and uiTask never runs.
                activity.runOnUiThread(uiTask);
            }
        }).start();
    }
}
