/*
 * Shows a yes/no confirmation as soon as the object is constructed, from either plain strings or
 * string resource ids. Back and outside touches cannot cancel it, so it only closes through the
 * Yes or No button. Each button runs its optional callback before closing. The message is rendered
 * as HTML, and a null title or message leaves the layout's own text.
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

public class DialogConfirm {

    private AlertDialog dialog;
    private LayoutInflater inflater;

    public DialogConfirm(Context context, String titleTranslated, String messageTranslated, Runnable onYes, Runnable onNo) {

        _showDialog(context,
                titleTranslated,
                messageTranslated,
                onYes,
                onNo
        );
    }

    /**
     * Both resource ids are resolved to strings before building, so an id that does not exist
     * throws before any dialog appears.
     */
    public DialogConfirm(Context context, int titleTranslated, int messageTranslated, Runnable onYes, Runnable onNo) {

        _showDialog(context,

                context.getString(titleTranslated),
                context.getString(messageTranslated),

                onYes,
                onNo
        );
    }

    private void _showDialog(Context context, String titleTranslated, String messageTranslated, Runnable onYes, Runnable onNo) {

        //CHECK IF THE DIALOG IS VISIBLE ALREADY
        //видим ли уже диалог
        if (this.dialog != null && this.dialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The context must be an Activity, both for this cast and for its layout inflater.
        inflater = ((Activity) context).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_layout_confirm, null);
        builder.setView(dialogView);

        if (titleTranslated != null)
            ((TextView) dialogView.findViewById(R.id.tvDialogTitle)).setText(titleTranslated);
        if (messageTranslated != null)
            ((TextView) dialogView.findViewById(R.id.tvDialogMessage)).setText(Html.fromHtml(messageTranslated));

        // The callback runs before closeDialog, so it executes while the dialog is still on
        // screen.
        dialogView.findViewById(R.id.btnYes).setOnClickListener(v -> {
            if (onYes != null)
                onYes.run();
            closeDialog();
        });

        dialogView.findViewById(R.id.btnNo).setOnClickListener(v -> {
            if (onNo != null)
                onNo.run();
            closeDialog();
        });

        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_background));
        dialog.show();
    }

    /**
     * Any exception from dismiss is swallowed, and in that case dialog and inflater keep their
     * references.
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
