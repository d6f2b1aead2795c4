/*
 * Startup screen that routes the user to the right first screen. It first sends the device token
 * when credentials are stored, then makes sure external storage read and write permissions are
 * granted before routing. startMain opens the tutorial on a first run when show_tutorial is set,
 * login when the stored username or API key is empty, and the main screen otherwise, finishing
 * itself each time. Back is disabled, so the only ways out are these routes or declining
 * permissions.
 */
package com.brilarel.android.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.brilarel.android.R;
import com.brilarel.android.classes.APIDevice;
import com.brilarel.android.utils.Preferences;
import com.brilarel.android.utils.Utils;
import com.brilarel.android.webservices.WebServices;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        uploadDeviceToken();
        checkPermissions();
    }

    private void startMain() {
        Preferences preferences = new Preferences(this);
        String user = preferences.read("username");
        String apiKey = preferences.read("api_key");
        // The tutorial takes precedence, so a first run does not check credentials here.
        if (preferences.isFirstTime() && getResources().getBoolean(R.bool.show_tutorial)) {
            this.startActivity(new Intent(this, TutorialActivity.class));
            // Each branch finishes so that back from the next screen does not return to this one.
            finish();
        } else if (user.isEmpty() || apiKey.isEmpty()) {
            this.startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            this.startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private void checkPermissions() {
        // Below Marshmallow, permissions are granted at install time, so routing starts straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final int READ_CODE = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            final int WRITE_CODE = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Both must already be granted to skip the request; if either is missing, both are
            // asked for again.
            if (READ_CODE == PackageManager.PERMISSION_GRANTED && WRITE_CODE == PackageManager.PERMISSION_GRANTED) {
                startMain();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, Utils.REQUEST_PERMISSIONS);
            }
        } else {
            startMain();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Utils.REQUEST_PERMISSIONS:
                // Results come in the order requested, so grantResults[0] is the
                // WRITE_EXTERNAL_STORAGE answer and decides the outcome on its own.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startMain();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permissions_required));
                    builder.setMessage(getString(R.string.permissions_required_text));
                    builder.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Accept runs the check again, which asks once more or routes if the
                            // permissions have been granted in the meantime.
                            checkPermissions();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void uploadDeviceToken() {
        Preferences preferences = new Preferences(this);
        String user = preferences.read("username");
        String apiKey = preferences.read("api_key");
        // Without stored credentials there is no account to attach the token to, so nothing is
        // sent.
        if (!user.isEmpty() && !apiKey.isEmpty()) {
            String gcm = FirebaseInstanceId.getInstance().getToken();
            APIDevice device = new APIDevice(gcm);
            WebServices service = new WebServices(this);
            // Both callbacks are empty: the result is ignored and routing does not wait for it.
            service.getService(preferences.read("school_domain")).postDevice(user, apiKey, device, new Callback<String>() {
                @Override
                public void success(String s, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
    }
}
