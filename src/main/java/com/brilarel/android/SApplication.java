package com.brilarel.android;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brilarel.android.notifications.FirebaseMessagingService;
import com.brilarel.android.utils.Preferences;

/**
 * The application: holds the shared Preferences and starts what every screen relies on, Firebase,
 * the notification channel and the image loader.
 */
public class SApplication extends Application {

    /**
     * Assigned only in onCreate, so getPreferences returns null if something calls it before the
     * application has been created.
     */
    private static Preferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new Preferences(this);
        FirebaseApp.initializeApp(this);
        FirebaseMessagingService.registerNotificationChannels(this);
        // The shared image loader is configured once per process, before any screen can display an
        // image through it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Preferences getPreferences() {
        return preferences;
    }
}
