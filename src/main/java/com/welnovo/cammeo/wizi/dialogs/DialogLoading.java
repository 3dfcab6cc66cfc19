/*
 * Shows a progress dialog from dialog_layout_loading that back and outside touches cannot cancel.
 * The one-argument showDialog only opens it and leaves closing to closeDialog. The other overload
 * opens it with an optional title and message. It hands backgroundTask and a completion step to
 * BackgroundWorker, and that completion step runs completeTask and then closes the dialog.
 */
package com.welnovo.cammeo.wizi.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.workers.BackgroundWorker;

public class DialogLoading {

    private AlertDialog dialog;
    private LayoutInflater inflater;

    public void showDialog(Context context) {
        _showDialog(context, null, null);
    }

    /**
     * If a dialog is already showing, no new one is built but a worker is still started, and its
     * completion closes whatever dialog this object holds.
     */
    public void showDialog(Activity activity, String title, String message, Runnable backgroundTask, Runnable completeTask) {
        _showDialog(activity, title, message);

        new BackgroundWorker(
                () -> {
                    if (backgroundTask != null) {
                        backgroundTask.run();
                    }
                },

                ()->{
                    if (completeTask != null) {
                        completeTask.run();
                    }
                    closeDialog();
                }
                ,activity
        );
    }

    private void _showDialog(Context context, String title, String message) {

        //CHECK IF THE DIALOG IS VISIBLE ALREADY
        //видим ли уже диалог
        if (this.dialog != null && this.dialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        inflater = ((Activity) context).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_layout_loading, null);
        builder.setView(dialogView);

        // A null title or message leaves the layout's own text.
        if (title != null)
            ((TextView) dialogView.findViewById(R.id.tvDialogTitle)).setText(title);
        if (message != null)
            ((TextView) dialogView.findViewById(R.id.tvDialogMessage)).setText(message);

        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_background));
        dialog.show();
    }

    /**
     * Any exception from dismiss is swallowed, leaving dialog and inflater set in that case.
     */
    public void closeDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
                dialog = null;
                inflater = null;
            }
        } catch (Exception e) {
            //IGNORE THIS CRASH
        }
    }
}
