/*
 * Each instance manages at most one dialog. showDialog builds it from a layout, wires the three
 * type buttons to the callback and Cancel to closeDialog, and keeps it in a field. closeDialog
 * dismisses it and clears the fields, so the next showDialog builds a new one.
 */
package com.welnovo.cammeo.wizi.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welnovo.cammeo.wizi.R;

/**
 * Asks which kind of favourite to save: HOME, WORK or OTHER. Picking a type hands it to the
 * callback and leaves the dialog open; the caller closes it with closeDialog() once the favourite
 * is saved. Cancel closes it without a callback.
 */
public class DialogSelectFavoriteType {

    public static final String TYPE_HOME = "HOME";
    public static final String TYPE_WORK = "WORK";
    public static final String TYPE_OTHER = "OTHER";

    public interface OnFavoriteTypeSelected {
        void onFavoriteTypeSelected(String type, View v);
    }

    /**
     * Set by showDialog and cleared by closeDialog; a dialog closed by back or an outside touch
     * stays here but is no longer showing, so showDialog rebuilds it.
     */
    private AlertDialog dialog;
    private LayoutInflater inflater;

    public void showDialog(Activity activity, OnFavoriteTypeSelected onFavoriteTypeSelected) {

        //CHECK IF THE DIALOG IS VISIBLE ALREADY
        if (this.dialog != null && this.dialog.isShowing()) {
            // A second call while the dialog shows returns here, so its callback is never wired
            // and the first one keeps receiving taps.
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_layout_select_favorite_type, null);
        builder.setView(dialogView);

        setTypeButton(dialogView, R.id.btnFavoriteHome, TYPE_HOME, onFavoriteTypeSelected);
        setTypeButton(dialogView, R.id.btnFavoriteWork, TYPE_WORK, onFavoriteTypeSelected);
        setTypeButton(dialogView, R.id.btnFavoriteOther, TYPE_OTHER, onFavoriteTypeSelected);

        dialogView.findViewById(R.id.btnCancel).setOnClickListener(v -> closeDialog());

        // Back and touches outside dismiss the dialog as Cancel does.
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.dialog_background));
        dialog.show();
    }

    private void setTypeButton(View dialogView, int buttonId, String type, OnFavoriteTypeSelected onFavoriteTypeSelected) {
        dialogView.findViewById(buttonId).setOnClickListener(v -> {
            // With a null callback the type buttons do nothing and the dialog stays open.
            if (onFavoriteTypeSelected != null)
                onFavoriteTypeSelected.onFavoriteTypeSelected(type, v);
        });
    }

    public void closeDialog() {
        // Any exception while dismissing is ignored, so closing never throws.
        try {
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
                // Cleared even when the dialog was already dismissed; with no dialog the method
                // does nothing.
                dialog = null;
                inflater = null;
            }
        } catch (Exception e) {
            //IGNORE THIS CRASH
        }
    }
}
