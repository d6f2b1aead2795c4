/*
 * Handles parent and guest sign-in, password reset requests and the fragments that drive them. A
 * successful login stores the user, the parent flag, school domain, color and logo.
 * downloadChildren then fetches the children from that school's server into the local database,
 * and uploadDeviceToken registers the push token. Only when that last call succeeds does the wait
 * dialog close and the main screen open. Each failure in the chain closes the dialog and shows a
 * retry message, and a token failure also clears the stored credentials.
 */
package com.brilarel.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.brilarel.android.R;
import com.brilarel.android.classes.APIChild;
import com.brilarel.android.classes.APIChildren;
import com.brilarel.android.classes.APIDevice;
import com.brilarel.android.classes.APILogin;
import com.brilarel.android.classes.APILoginGuest;
import com.brilarel.android.classes.APIRestorePassword;
import com.brilarel.android.classes.APIUser;
import com.brilarel.android.databases.BrilarelSQLiteManager;
import com.brilarel.android.fragments.ForgotPasswordFragment;
import com.brilarel.android.fragments.LoginAsGuestFragment;
import com.brilarel.android.fragments.LoginFragment;
import com.brilarel.android.listeners.ForgotPasswordFragmentListener;
import com.brilarel.android.listeners.LoginAsGuestFragmentListener;
import com.brilarel.android.listeners.LoginFragmentListener;
import com.brilarel.android.utils.Preferences;
import com.brilarel.android.utils.Utils;
import com.brilarel.android.webservices.WebServices;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends BaseActivity implements LoginFragmentListener, LoginAsGuestFragmentListener, ForgotPasswordFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Preferences preferences = new Preferences(getBaseContext());
        String user = preferences.read("username");
        String api_key = preferences.read("api_key");
        // Stored credentials mean an earlier login finished, so the user goes straight to the main
        // screen.
        if (!user.isEmpty() && !api_key.isEmpty()) {
            goToMain();
        }
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second LoginFragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new LoginFragment()).commit();
        }
    }

    /**
     * LOGIN AS USER
     **/
    @Override
    public void onLoginAsUserPressed(String username, String password) {
        APILogin apiLogin = new APILogin(username, password);
        showProgressDialog(getString(R.string.loading));
        // Passing null asks WebServices for the default server, since the user's school is known
        // only from the response.
        service.getService(null).loginUser(apiLogin, new Callback<APIUser>() {
            @Override
            public void success(APIUser user, Response response) {
                Utils.logwtf(getBaseContext(), "Logged as user");
                // Teacher accounts are turned away before the school check, and the dialog is
                // closed because the chain ends here.
                if (user.getRole().equals("teacher")) {
                    hideProgressDialog();
                    showNotification(R.string.not_parent);
                } else if (Utils.userCanLogin(getApplicationContext(), user.getSchool())) {
                    saveUser(user);
                    Preferences preferences = new Preferences(getBaseContext());
                    // true marks a parent account; the guest path writes false.
                    preferences.writeBoolean("is_parent", true);
                    // The domain must be written before downloadChildren, which reads it to pick
                    // the server.
                    preferences.write("school_domain", user.getSchool());
                    preferences.write("school_color", user.getColor());
                    preferences.write("school_logo", user.getLogo());
                    downloadChildren(user.getUsername(), user.getApi_key());
                } else {
                    hideProgressDialog();
                    showNotification(R.string.not_this_app);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressDialog();
                showNotification(R.string.error_login_try_again);
            }
        });
    }

    /**
     * LOGIN AS GUEST
     **/
    @Override
    public void onAccessAsGuestPressed() {
        // The four animators are, in order, enter, exit, and the pop enter and pop exit used when
        // back returns to the login form. The back stack entry is what lets onBackPressed pop this
        // screen.
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_righttomid,
                R.animator.slide_out_midtoleft,
                R.animator.slide_in_lefttomid,
                R.animator.slide_out_midtoright)
                .replace(R.id.container, new LoginAsGuestFragment()).addToBackStack("LoginAsGuestFragment").commit();
    }

    /**
     * FORGOT PASSWORD
     **/

    @Override
    public void onForgotPasswordPressed() {
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_righttomid,
                R.animator.slide_out_midtoleft,
                R.animator.slide_in_lefttomid,
                R.animator.slide_out_midtoright)
                .replace(R.id.container, new ForgotPasswordFragment()).addToBackStack("ForgotPasswordFragment").commit();
    }

    @Override
    public void onContactPressed() {
        // Opens the contact_url string resource through Utils.openUrl.
        Utils.openUrl(getString(R.string.contact_url), this);
    }

    /**
     * LOGGED AS GUEST
     **/
    @Override
    public void onLoginAsGuestPressed(String code) {
        APILoginGuest apiLoginGuest = new APILoginGuest(code);
        showProgressDialog(getString(R.string.loading));
        // Guest logins also use the default server; the guest's school domain is written before
        // downloadChildren, which reads it to pick the server.
        service.getService(null).loginGuest(apiLoginGuest, new Callback<APIUser>() {
            @Override
            public void success(APIUser user, Response response) {
                Utils.logwtf(getBaseContext(), "Logged as guest");
                // Guests skip the teacher check; only the school check applies.
                if (Utils.userCanLogin(getApplicationContext(), user.getSchool())) {
                    saveUser(user);
                    Preferences preferences = new Preferences(getBaseContext());
                    preferences.writeBoolean("is_parent", false);
                    preferences.write("school_domain", user.getSchool());
                    preferences.write("school_color", user.getColor());
                    preferences.write("school_logo", user.getLogo());
                    downloadChildren(user.getUsername(), user.getApi_key());
                } else {
                    hideProgressDialog();
                    showNotification(R.string.not_this_app);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressDialog();
                showNotification(R.string.error_login_try_again);
            }
        });
    }

    @Override
    public void onSendForgotPasswordPressed(String email) {
        showProgressDialog(getString(R.string.loading));
        Preferences preferences = new Preferences(this);
        APIRestorePassword apiRestorePassword = new APIRestorePassword(email);
        // Uses the school domain stored by an earlier login, if any.
        service.getService(preferences.read("school_domain")).requestRestore(apiRestorePassword, new Callback<String>() {
            @Override
            public void success(String objects, Response response) {
                hideProgressDialog();
                // Success and failure show the same request_restore message, so the user sees one
                // result either way.
                showNotification(R.string.request_restore);
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressDialog();
                showNotification(R.string.request_restore);
            }
        });
    }

    /**
     * COMMON TOOLS
     **/
    private void saveUser(APIUser user) {
        Preferences preferences = new Preferences(getBaseContext());
        preferences.write("username", user.getUsername());
        preferences.write("api_key", user.getApi_key());
        // Without URLs in the response no write happens, so any URLs stored earlier stay as they
        // were.
        if(user.getUrls()!=null)
            preferences.writeAPIUrls(user.getUrls());
    }

    private void downloadChildren(String username, String apiKey) {
        Preferences preferences = new Preferences(this);
        // The wait dialog opened by the login call stays up through this request; it is closed in
        // the failure branch here or in uploadDeviceToken.
        service.getService(preferences.read("school_domain")).getChildren(username, apiKey, new Callback<APIChildren>() {
            @Override
            public void success(APIChildren allChildren, Response response) {
                Utils.logwtf(getBaseContext(), "Download children success");
                BrilarelSQLiteManager manager = BrilarelSQLiteManager.getInstance(getBaseContext());
                ArrayList<APIChild> children = allChildren.getObjects();
                // A response with no object list stores nothing but still goes on to the token
                // upload.
                if (children != null) {
                    for (APIChild child : children) {
                        // Insert-or-update means a child already in the database is not added
                        // twice when the same account logs in again.
                        manager.insertOrUpdateChild(child);
                    }
                }
                uploadDeviceToken();
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressDialog();
                showNotification(R.string.error_login_try_again);
            }
        });
    }

    /**
     * Same token upload as InitActivity's, except that here its success ends the login by opening
     * the main screen.
     */
    private void uploadDeviceToken() {
        Preferences preferences = new Preferences(this);
        String user = preferences.read("username");
        String apiKey = preferences.read("api_key");
        // On the login path these values come from saveUser, called just before.
        if (!user.isEmpty() && !apiKey.isEmpty()) {
            String gcm = FirebaseInstanceId.getInstance().getToken();
            APIDevice device = new APIDevice(gcm);
            WebServices service = new WebServices(this);
            service.getService(preferences.read("school_domain")).postDevice(user, apiKey, device, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    hideProgressDialog();
                    goToMain();
                }

                @Override
                public void failure(RetrofitError error) {
                    Utils.logwtf(getBaseContext(), "Failed to upload GCM token");
                    // The login did not finish, so the next start must not skip it.
                    preferences.removePreference("username");
                    preferences.removePreference("api_key");
                    hideProgressDialog();
                    showNotification(R.string.error_login_try_again);
                }
            });
        }

    }

    /**
     * Finishing keeps the login screen out of the back stack, so back from the main screen does
     * not return here.
     */
    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first undoes the guest or forgot-password screen by popping the fragment back
        // stack, and leaves the activity only when the login form is on top.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getFragmentManager().popBackStack();
        }
    }


}
