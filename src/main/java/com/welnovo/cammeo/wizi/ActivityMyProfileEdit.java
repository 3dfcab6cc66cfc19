/*
 * Edits the signed-in user's profile, reading and writing the user record held on the application
 * object. On open it fills the fields from that record and shows the stored profile image. In the
 * background it fetches city contacts to show a contact email. Saving validates the fields and
 * sends the update on a worker; on success it replaces the shared record and returns RESULT_OK.
 * Tapping the image opens a chooser of gallery and camera apps, and the picked image is decoded,
 * stored locally and then shown.
 */
package com.welnovo.cammeo.wizi;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.api.responses.GetCityContactsResponse;
import com.welnovo.cammeo.wizi.api.responses.GetUserResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.components.Toast;
import com.welnovo.cammeo.wizi.dialogs.DialogLoading;
import com.welnovo.cammeo.wizi.workers.BackgroundWorkerWithProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivityMyProfileEdit extends AppCompatActivity {

    /**
     * Filled by the update call on the worker thread and read only in its completion callback.
     */
    private GetUserResponse getUserResponse;
    /**
     * Set by the background contacts request and read only after that request finishes.
     */
    private GetCityContactsResponse contactsResponse;
    private GlobalApplicationClass globalApplicationClass;

    private ImageView imgUser;
    private EditText etFirstName, etLastName, etEmailAddress, etPhoneNumber;
    private Button btnSave;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_my_profile_edit);

        globalApplicationClass = (GlobalApplicationClass) getApplication();

        imgUser = findViewById(R.id.imgUser);
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etEmailAddress = findViewById(R.id.etEmailAddress);
        etPhoneNumber = findViewById(R.id.etPhoneNumber);
        btnSave = findViewById(R.id.btnSave);


        // The fields start from the shared user record, which must already be loaded. The phone
        // number is shown here, but saving sends the stored number, not this field's text.
        etFirstName.setText(globalApplicationClass.userResponse.user.first_name);
        etLastName.setText(globalApplicationClass.userResponse.user.last_name);
        etEmailAddress.setText(globalApplicationClass.userResponse.user.email);
        etPhoneNumber.setText(globalApplicationClass.userResponse.user.phone_number);

        btnSave.setOnClickListener(btnSaveClickListener);

        imgUser.setImageBitmap(globalApplicationClass.localStorage.getUserImage());
        imgUser.setOnClickListener(imgUserOnClickListener);

        findViewById(R.id.imgBack).setOnClickListener((View v) -> finish());

        // The first callback runs the network call and the second reads its result, so
        // contactsResponse is only read after it is set. On an error response the email label
        // keeps its layout text and gets no click handler.
        new DialogLoading().showDialog(this, null, null, () -> contactsResponse =
                globalApplicationClass.api.getCityContacts(globalApplicationClass.userResponse.user.id),
            () -> {
            if (!ResponseValidation.isError(this, contactsResponse.response)) {
                TextView tvEmail = findViewById(R.id.tvEmail); tvEmail.setText("Email: " + contactsResponse.change_phone_number_email);
                tvEmail.setOnClickListener((View v) -> GlobalApplicationClass.SendEmail(this, contactsResponse.change_phone_number_email));
            }
            });

    }

    private final View.OnClickListener imgUserOnClickListener = (View view) -> {
        // The request code comes from a resource, so onActivityResult can match the same value.
        startActivityForResult(getPickIntent(), getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_CAMERA_IMAGE));
    };

    private final View.OnClickListener btnSaveClickListener = (View view) -> {
        if (etFirstName.getText().toString().equals("")) {
            new Toast(this, R.string.error_first_name_not_entered, true); return;
        }
        else if (etLastName.getText().toString().equals("")) {
            new Toast(this, R.string.error_last_name_not_entered, true); return;
        }
        else if (etEmailAddress.getText().toString().equals("") ||
                !etEmailAddress.getText().toString().contains("@") ||
                !etEmailAddress.getText().toString().contains(".")) {
            new Toast(this, R.string.error_email_not_correct, true); return;
        }

        new BackgroundWorkerWithProgressBar(() -> {
            // The phone number comes from the stored record, so only the name and email can change
            // through this call.
            getUserResponse = globalApplicationClass.api.updateUser(
                globalApplicationClass.userResponse.user.id,
                etFirstName.getText().toString(),
                etLastName.getText().toString(),
                etEmailAddress.getText().toString(),
                globalApplicationClass.userResponse.user.phone_number);
            },
            () -> {
            if (!ResponseValidation.isError(this, getUserResponse.response)) {

                // Replacing the shared record lets other screens see the new values, and RESULT_OK
                // tells the caller the profile changed. On an error response the screen stays open
                // with the entered values.
                globalApplicationClass.userResponse = getUserResponse;
                new Toast(this, R.string.toast_profile_updated, false);
                setResult(RESULT_OK);
                finish();

            }}, btnSave.getId(), R.id.progressBar, this);
    };

    private Intent getPickIntent() {
        // The gallery intent goes in first so it can be taken back out as the chooser's main
        // target.
        List<Intent> cameraIntents = new ArrayList<>();
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media
            .EXTERNAL_CONTENT_URI);
        cameraIntents.add(pickIntent);
        setCameraIntents(cameraIntents); //Add intents with installed camera apps
        // remove(0) takes the gallery intent, and what is left are camera intents added as extra
        // choices. With two camera apps the list holds three: the chooser wraps the gallery one
        // and the other two become initial intents. With no camera apps, only the gallery is
        // offered.
        Intent pickChooserIntent = Intent.createChooser(cameraIntents.remove(0), null);
        if (!cameraIntents.isEmpty()) {
            pickChooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                cameraIntents.toArray(new Parcelable[] {}));
        } return pickChooserIntent;
    }

    private void setCameraIntents(List<Intent> cameraIntents) {
        // Each activity that can take a photo gets its own copy of the capture intent, pinned by
        // component and package, so the chooser lists it as a separate entry.
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(captureIntent, 0);
        for (ResolveInfo app : resInfo) {
            String packageName = app.activityInfo.packageName; Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
            intent.setPackage(packageName); cameraIntents.add(intent);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled pick or a null result is ignored.
        if ((requestCode == getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_CAMERA_IMAGE)) && (resultCode == RESULT_OK) && (data != null)) {
            // Start from the bundled placeholder. If the gallery image cannot be read, nothing is
            // saved, so the stored image stays.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.svg_user);
            // A mimeType string extra marks a result that is read through its content URI, and a
            // read failure returns at once. Results without that extra go to the application's
            // camera decoder, with the placeholder as fallback.
            if (data.getStringExtra("mimeType") != null) { try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            } catch (IOException e) { return; } }
            else {
                bitmap = globalApplicationClass.decodeCameraIntentData(data, R.drawable.svg_user);
            }
            // The view changes only when saving succeeds, so it always matches what is stored.
            if (globalApplicationClass.localStorage.saveUserImage(bitmap)) { imgUser.setImageBitmap(bitmap); }
        }
    }
}
