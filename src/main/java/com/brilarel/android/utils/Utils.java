/*
 * Static helpers shared across the app: debug logging behind a constant switch, build-flavour
 * checks read from boolean resources, login domain filtering, building the API base URL,
 * connectivity checks, opening links, the school colour and restarting the app. getRequestsURL
 * combines the server override from Preferences, the school domain and the base host chosen by
 * getDomain, while getPrimaryColor reads the colour saved in Preferences. The class holds only
 * constants, so no call depends on an earlier one.
 */
package com.brilarel.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.brilarel.android.R;

import java.util.ArrayList;
import java.util.Arrays;

public class Utils {
    //Set in true to show log
    public static final boolean LOG = false;

    private static final boolean DEV = false;
    private static final boolean LOCAL = false;

    /*
    Permissions request
     */
    public final static int REQUEST_PERMISSIONS = 1000;



    public static void logwtf (Object o, String m) {
        if (LOG) {
            Log.wtf(o.getClass().toString(), m);
        }
    }

    /**
     * Builds a fresh list from the domains string array on each call.
     */
    private static ArrayList<String> getDomains(Context c) {
        return new ArrayList<>(Arrays.asList(c.getResources().getStringArray(R.array.domains)));
    }

    public static boolean isGeneric(Context c) {
        return c.getResources().getBoolean(R.bool.is_generic);
    }

    public static boolean isAcademity(Context c) {
        return c.getResources().getBoolean(R.bool.is_academity);
    }
    public static boolean isAtentio(Context c) {
        return c.getResources().getBoolean(R.bool.is_atentio);
    }
    public static boolean userCanLogin(Context c, String domain) {
        // Generic builds accept any domain, and a null or empty domain is let through too;
        // otherwise the domain must match an entry of the domains array exactly.
        if (isGeneric(c)) {
            return true;
        }
        if (domain == null || domain.isEmpty()) {
            return true;
        }

        ArrayList<String> domains = getDomains(c);
        return domains.contains(domain);
    }

    public static String getDomain(Context c) {
        // The flavour flags are checked in order, so if both were true the first wins; with
        // neither set the default host is returned.
        if (isAtentio(c)) {
            return "atentio.es";
        }
        if (isAcademity(c)) {
            return "academity.es";
        }

        return "brilarel.com";
    }

    public static String getRequestsURL (Context context, String domain) {
        if (domain != null && !domain.isEmpty()) {
            // A server set in preferences, such as a stand-in on this machine, replaces the
            // school's host.
            String serverUrl = new Preferences(context).read(Preferences.PREFERENCES_SERVER_URL);
            if (!serverUrl.isEmpty()) {
                return serverUrl + "/" + domain + "/api/" + context.getResources().getString(R.string.api_version);
            }
            return "https://" + domain + "." + Utils.getDomain(context) + "/api/" + context.getResources().getString(R.string.api_version);
        } else {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // A missing connectivity service and no active network both count as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Open a web page of a specified URL
     *
     * @param url URL to open
     */
    public static void openUrl(String url, Context context) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // If no app can show the URL, the exception is swallowed and nothing opens.
        try {
            context.startActivity(Intent.createChooser(i, context.getString(R.string.choose_action)));
        } catch (ActivityNotFoundException ignored) {

        }
    }

    public static int getPrimaryColor(Context context) {
        Preferences preferences = new Preferences(context);
        String stringColor = preferences.read(Preferences.PREFERENCES_SCHOOL_COLOR);
        if (stringColor == null || stringColor.isEmpty()) {
            return ContextCompat.getColor(context, R.color.colorPrimary);
        } else {
            int finalColor;
            try {
                // parseColor throws on malformed text such as a missing #, so a bad saved colour
                // falls back to colorPrimary instead of crashing.
                finalColor = Color.parseColor(stringColor);
            } catch (Exception ex) {
                finalColor = ContextCompat.getColor(context, R.color.colorPrimary);
            }
            return finalColor;
        }
    }

    public static void restartApp(Context context) {
        Intent i = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        if (i != null) {
            // NEW_TASK with CLEAR_TASK drops the current activity stack so the launch activity
            // starts fresh; a null launch intent leaves the app as it is.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(i);
        }
    }

    public static final String EXTRA_TUTORIAL_STEP = "tutorial_step";
}
