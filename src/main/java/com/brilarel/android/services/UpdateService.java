/*
 * Refreshes the local data for the signed-in account in the background: each start command reads
 * the stored username and API key, then fetches the children list and, only after that succeeds,
 * the per-section URLs. Both requests go through WebServices against the school domain stored in
 * Preferences and answer on Retrofit callbacks. Results are written to the SQLite manager and to
 * Preferences, and listeners learn of each change through the CHILDRENDOWNLOADED broadcast. The
 * username and apikey fields are shared between onStartCommand and the two download methods, so
 * they must be filled before downloadChildren runs.
 */
package com.brilarel.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brilarel.android.classes.APIChild;
import com.brilarel.android.classes.APIChildren;
import com.brilarel.android.classes.APIUrlsWrapper;
import com.brilarel.android.databases.BrilarelSQLiteManager;
import com.brilarel.android.utils.Preferences;
import com.brilarel.android.utils.Utils;
import com.brilarel.android.webservices.WebServices;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateService extends Service {

    /**
     * Action of the broadcast sent after the children table or the stored URLs change, and after a
     * 401 clears the children, so receivers can reload from local storage.
     */
    public static String CHILDRENDOWNLOADED = "childrendownloaded";
    private WebServices service;

    private String username;
    private String apikey;

    @Override
    public void onCreate() {
        super.onCreate();

        // Start empty so the fields are non-null before the first start command fills them from
        // Preferences.
        username = "";
        apikey = "";

        //Initialize API service
        service = new WebServices(UpdateService.this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Preferences prefs = new Preferences(this);

        Utils.logwtf(this, "Service started");

        // Preferences.read gives an empty string for a missing key, so a signed-out user sends
        // empty credentials rather than null.
        username = prefs.read(Preferences.PREFERENCES_USERNAME);
        apikey = prefs.read(Preferences.PREFERENCES_API_KEY);

        //Start the update of children
        downloadChildren();

        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which is harmless because this method never reads it.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void downloadChildren() {
        Utils.logwtf(this, "Downloading children");
        Preferences prefs = new Preferences(this);
        // The school domain is read again on every call, so a changed school takes effect on the
        // next download.
        service.getService(prefs.read(Preferences.PREFERENCES_SCHOOL))
                .getChildren(username, apikey, new Callback<APIChildren>() {
            @Override
            public void success(APIChildren allChildren, Response response) {
                //Save data on SQLite
                BrilarelSQLiteManager sqliteManager = BrilarelSQLiteManager.getInstance(UpdateService.this.getBaseContext());
                // The table is emptied only when a non-null list arrives, so a null body keeps the
                // old rows, while an empty list clears them all.
                if (allChildren != null) {
                    ArrayList<APIChild> children = allChildren.getObjects();
                    if (children != null) {
                        sqliteManager.emptyDB();
                        for (APIChild child : children) {
                            sqliteManager.insertOrUpdateChild(child);
                        }
                    }
                }
                // Here this is the anonymous callback, so the log tag is the callback's class
                // name.
                Utils.logwtf(this, "Downloading children success");
                Intent intent = new Intent();
                intent.setAction(CHILDRENDOWNLOADED);
                sendBroadcast(intent);
                Preferences prefs = new Preferences(UpdateService.this);
                // The last update time is stamped only on success; a failed request leaves the
                // previous value.
                prefs.writeLong(Preferences.PREFERENCES_LAST_UPDATE_TIME, System.currentTimeMillis());
                // URLs are requested only after the children request succeeds, chaining the two
                // calls.
                downloadUrls();
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.logwtf(this, "Downloading children failure");
                // Only an HTTP 401 changes local state, removing every stored child one by one;
                // network errors and other statuses keep the data and send no broadcast.
                if (error != null && error.getResponse() != null) {
                    if (error.getResponse().getStatus() == 401) {
                        BrilarelSQLiteManager sqliteManager = BrilarelSQLiteManager.getInstance(UpdateService.this.getBaseContext());
                        ArrayList<APIChild> children = sqliteManager.getChildren();
                        for (APIChild child : children) {
                            sqliteManager.removeChild(child.getId(), child.getClassroom_id());
                        }
                        Utils.logwtf(this, "Unathorized or user does not exist");
                        Intent intent = new Intent();
                        intent.setAction(CHILDRENDOWNLOADED);
                        sendBroadcast(intent);
                    }
                }
            }
        });
    }


    /*
    URLS
     */
    private void downloadUrls() {
        Preferences prefs = new Preferences(this);
        service.getService(prefs.read(Preferences.PREFERENCES_SCHOOL))
                .getUrls(username, apikey, new Callback<APIUrlsWrapper>() {
            @Override
            public void success(APIUrlsWrapper wrapper, Response response) {

                // A null wrapper or URL set writes nothing and sends no broadcast; otherwise all
                // nine URLs are stored and the update time is stamped again.
                if (wrapper != null && wrapper.getUrls() != null) {
                    Preferences preferences = new Preferences(UpdateService.this);
                    preferences.writeAPIUrls(wrapper.getUrls());
                    Intent intent = new Intent();
                    intent.setAction(CHILDRENDOWNLOADED);
                    sendBroadcast(intent);
                    preferences.writeLong(Preferences.PREFERENCES_LAST_UPDATE_TIME, System.currentTimeMillis());
                    Utils.logwtf(this, "Downloading urls success");
                } else {
                    Utils.logwtf(this, "APIUrlsWrapper is null. Downloading urls success");
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Utils.logwtf(this, "Downloading urls failure");
            }
        });
    }
}
