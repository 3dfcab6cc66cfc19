/*
 * Shows a single-button message dialog from dialog_layout_ok. Nothing is shown when the activity
 * is finishing or this object's dialog is still on screen. An empty title hides the title view,
 * the message is rendered as HTML, and OK runs the optional callback and then closes the dialog
 * through CloseDialog.
 */
package com.welnovo.cammeo.wizi.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welnovo.cammeo.wizi.R;

public class DialogOK {

    private AlertDialog dialog;
    private LayoutInflater inflater;

    /**
     * context must be an Activity. canceble decides whether back and outside touches dismiss the
     * dialog, and a dialog cancelled that way is rebuilt on the next call because it no longer
     * shows.
     */
    public void ShowDialog(Context context , String title, String message , Runnable onOk , boolean canceble)
    {
        Activity activity = (Activity) context;
        if (!activity.isFinishing()) {

            //CHECK IF THE DIALOG IS VISIBLE ALREADY
            //видим ли уже диалог

            if (this.dialog == null || !this.dialog.isShowing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                inflater = activity.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_layout_ok, null);
                builder.setView(dialogView);
                if (title.equals(""))
                {
                    dialogView.findViewById(R.id.tvDialogTitle).setVisibility(View.GONE);
                }
                else
                {
                    ((TextView) dialogView.findViewById(R.id.tvDialogTitle)).setText(title);
                }
                ((TextView) dialogView.findViewById(R.id.tvDialogMessage)).setText(Html.fromHtml(message));
                dialogView.findViewById(R.id.btnOk).setOnClickListener(v -> {
                    if (onOk != null)
                        onOk.run();
                    CloseDialog();
                });
                builder.setCancelable(canceble);
                dialog = builder.create();
                dialog.setCancelable(canceble);
                dialog.setCanceledOnTouchOutside(canceble);
                dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_background));
                dialog.show();
            }
        }
    }

    /**
     * Private, so within this class only the OK button clears the dialog reference.
     */
    private void CloseDialog() {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
            inflater = null;
        }
    }

}
