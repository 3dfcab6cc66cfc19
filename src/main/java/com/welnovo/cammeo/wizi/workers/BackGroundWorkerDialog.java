/*
 * All work happens in the constructor, which hands both tasks to DialogLoading.showDialog; the
 * created object keeps no state and need not be stored.
 */
package com.welnovo.cammeo.wizi.workers;

import android.app.Activity;

import com.welnovo.cammeo.wizi.dialogs.DialogLoading;

/**
 * A BackgroundWorker behind a loading dialog that users cannot dismiss. The dialog closes after
 * uiTask has run.
 */
public class BackGroundWorkerDialog {

    public BackGroundWorkerDialog(Runnable backgroundTask, Runnable uiTask, Activity activity) {
        new DialogLoading().showDialog(activity, null, null, backgroundTask, uiTask);
    }
}
