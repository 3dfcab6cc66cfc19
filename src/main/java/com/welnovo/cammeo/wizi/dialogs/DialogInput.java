/*
 * Collects one line of text in an AlertDialog whose title, message, keyboard type and hint are
 * fixed at construction. showDialog builds the view and keeps the EditText, which getInput and
 * inputIsValid read afterwards. The OK button only runs the listener from setOnDoneListener and
 * neither validates nor closes, so validating and closing are up to the caller.
 */
package com.welnovo.cammeo.wizi.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welnovo.cammeo.wizi.GlobalApplicationClass;
import com.welnovo.cammeo.wizi.R;

public class DialogInput {

    private final static boolean cancelable = true;
    private AlertDialog dialog;
    private LayoutInflater inflater;
    private Context context;
    private String title, message, input_hint;
    private int input_type;
    private EditText etInput;
    /**
     * Set by inputIsValid to the message of the last failed check, or to empty after a pass.
     */
    private String errorMessage = "";
    private Runnable onActionOK;

    public DialogInput(Context context_, String title_, String message_, int input_type_, String input_hint_ ) {

        context = context_;
        title = title_;
        message = message_;
        input_type = input_type_;
        input_hint = input_hint_;
    }

    public String getErrorMessage(){
        return errorMessage;
    }

    /**
     * Picks its check by exact equality with the input type given at construction, so only these
     * four types are checked and any other combination (for example a password text type) passes.
     * It reads etInput, so showDialog must have run first.
     */
    public boolean inputIsValid(){
        // Email means the text class combined with the email-address variation bit.
        if(input_type == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)){
            if (!GlobalApplicationClass.IsValidEmail(etInput.getText().toString())){
                errorMessage = context.getString(R.string.error_email_not_correct);
                return false;
            }
        }
        if(input_type == InputType.TYPE_CLASS_PHONE){
            if (!GlobalApplicationClass.IsValidPhoneNumber(etInput.getText().toString())){
                errorMessage = context.getString(R.string.error_phone_number_not_valid);
                return false;
            }
        }
        if(input_type == InputType.TYPE_CLASS_TEXT){
            if (etInput.getText().toString().isEmpty()){
                errorMessage = context.getString(R.string.error_input_cannot_be_empty);
                return false;
            }
        }
        if(input_type == InputType.TYPE_CLASS_NUMBER){
            if (!GlobalApplicationClass.IsValidNumber(etInput.getText().toString())){
                errorMessage = context.getString(R.string.error_input_not_valid_number);
                return false;
            }
        }
        errorMessage = "";
        return true;
    }

    /**
     * Only the first listener given is kept; later calls are ignored.
     */
    public void setOnDoneListener(Runnable onActionOK_) {
        if (this.onActionOK == null) {
            onActionOK = onActionOK_;
        }

    }

    /**
     * Returns an empty string until showDialog has created the input field.
     */
    public String getInput() {
        if (etInput != null)
            return etInput.getText().toString();
        else
            return "";
    }

    public void showDialog() {
        Activity activity = (Activity) context;
        if (!activity.isFinishing()) {

            //CHECK IF THE DIALOG IS VISIBLE ALREADY
            //видим ли уже диалог
            if (dialog == null || !dialog.isShowing()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                inflater = ((Activity) context).getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_layout_input, null);
                builder.setView(dialogView);

                // An empty title hides the title view instead of leaving a blank line; title must
                // not be null since equals is called on it.
                if (title.equals("")) {
                    dialogView.findViewById(R.id.tvDialogTitle).setVisibility(View.GONE);
                } else {
                    ((TextView) dialogView.findViewById(R.id.tvDialogTitle)).setText(title);
                }
                etInput = dialogView.findViewById(R.id.etDialogInput);
                etInput.setInputType(input_type);
                etInput.setHint(input_hint);
                ((TextView) dialogView.findViewById(R.id.tvDialogMessage)).setText(Html.fromHtml(message));

                // Tapping OK leaves the dialog open; back and outside touches still cancel it
                // because cancelable is true.
                dialogView.findViewById(R.id.btnOk).setOnClickListener(v -> {
                    if (onActionOK != null)
                        onActionOK.run();
                });

                builder.setCancelable(cancelable);
                dialog = builder.create();
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(cancelable);
                dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_background));
                dialog.show();
            }
        }
    }

    /**
     * Clearing dialog lets showDialog build a fresh view, while etInput keeps the old field, so
     * getInput still returns its last text.
     */
    public void closeDialog() {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
            inflater = null;
        }
    }

}
