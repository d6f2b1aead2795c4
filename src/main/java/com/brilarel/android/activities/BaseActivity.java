/*
 * Shared base for the app's activities. It creates the WebServices helper, tints the recent-apps
 * entry, toolbar and status bar from the stored school color, and manages one OK dialog and one
 * wait dialog, each found by tag in the fragment manager. It also wraps the base context through
 * LocaleWrapper. Subclasses call prepareToolbar after setContentView, since it looks up
 * R.id.toolbar in the inflated layout, and pair showProgressDialog with hideProgressDialog around
 * network calls.
 */
package com.brilarel.android.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilarel.android.R;
import com.brilarel.android.SApplication;
import com.brilarel.android.dialogs.OkDialog;
import com.brilarel.android.dialogs.WaitDialogFragment;
import com.brilarel.android.utils.LocaleWrapper;
import com.brilarel.android.utils.Preferences;
import com.brilarel.android.webservices.WebServices;

public class BaseActivity extends AppCompatActivity {

    /**
     * The OK dialog last shown or found by showNotification.
     */
    OkDialog dialog;
    /**
     * Wait dialog set by showProgressDialog and kept so hideProgressDialog can dismiss it.
     */
    WaitDialogFragment dialogFragment;
    /**
     * Created in onCreate, so subclasses can use it only after calling super.onCreate.
     */
    WebServices service;

    /**
     * ON CREATE
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new WebServices(this);
        // Set task bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Task descriptions with a color exist only from Lollipop on; with no stored school
            // color the system's default entry is kept.
            String schoolColor = SApplication.getPreferences().read("school_color");
            if (schoolColor != null && !schoolColor.isEmpty()) {
                Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
                ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(getString(R.string.app_name), icon, Color.parseColor(schoolColor));
                setTaskDescription(taskDesc);
            }
        }

    }

    /**
     * NOTIFICATIONS
     **/
    public void showNotification(int message) {
        // Looking the dialog up by tag stops a second notification from stacking on a visible one;
        // while one is shown, a new message is dropped rather than queued.
        dialog = (OkDialog) getFragmentManager().findFragmentByTag(OkDialog.TAG);
        if (dialog == null) {
            dialog = OkDialog.newInstance(message);
            dialog.show(getFragmentManager(), OkDialog.TAG);
        }
    }

    public void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * WAITDIALOG
     **/
    public void showProgressDialog(String message) {
        // If a wait dialog is already attached, only its text changes, so a second call swaps the
        // message without opening a new dialog.
        dialogFragment = (WaitDialogFragment) getFragmentManager().findFragmentByTag(WaitDialogFragment.TAG);
        if (dialogFragment != null ) {
            dialogFragment.changeMessage(message);
        } else {
            hideProgressDialog();
            dialogFragment = WaitDialogFragment.newInstance(message);
            // Not cancelable, so back cannot close it; the caller must call hideProgressDialog on
            // every outcome.
            dialogFragment.setCancelable(false);
            dialogFragment.show(getFragmentManager(), WaitDialogFragment.TAG);
        }
    }

    public void hideProgressDialog() {
        if (dialogFragment != null) {
            // Exceptions thrown by dismiss, such as after the activity state has been saved, are
            // ignored here.
            try {
                dialogFragment.dismiss();
            } catch (Exception e) {
            }
        }

    }

    /**
     * FINISH
     **/
    @Override
    public void finish() {
        super.finish();
        // Main and Login keep the default exit animation; every other screen fades the next one in
        // and slides itself out to the right.
        if (!(this instanceof MainActivity || this instanceof LoginActivity)) {
            overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_right);
        }
    }


    /**
     * TOOLBAR
     **/

    public void prepareToolbar(String title) {
        // Needs a layout with R.id.toolbar holding toolbar_image and toolbar_title. A null title
        // shows the school logo; any other title hides the logo and shows the text.
        Preferences preferences = new Preferences(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView toolbarImage = toolbar.findViewById(R.id.toolbar_image);
        TextView toolbarText = toolbar.findViewById(R.id.toolbar_title);

        String color = preferences.read("school_color");
        String logo = preferences.read("school_logo");
        if (color != null && !color.isEmpty()) {
            // Color.parseColor throws on a string it cannot read, such as a malformed hex value,
            // and the app's primary color is used instead.
            try {
                toolbar.setBackgroundColor(Color.parseColor(color));
            } catch (Exception e) {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            }
        }

        if (title == null) {
            ImageLoader.getInstance().displayImage(logo, toolbarImage);
        } else {
            toolbarText.setVisibility(View.VISIBLE);
            toolbarText.setText(title);
            toolbarImage.setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (color != null && !color.isEmpty()) {
                try {
                    window.setStatusBarColor(Color.parseColor(color));
                } catch (Exception e) {
                    window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                }
            }
        }

    }


    /**
     * PUSH NOTIFICATIONS
     **/

    protected void onNotificationReceived(Integer notificationId) {
    }

    /**
     * LANG
     **/
    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context becomes the activity's base, so strings and resources loaded later
        // come from it.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }
}
