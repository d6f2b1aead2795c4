/*
 * Stores the app's settings as key-value pairs: login credentials, school domain, server override,
 * update timestamp, badge counters, section URLs and the chosen language. Keys are string
 * constants here, and the typed read helpers fall back to fixed defaults when a key is missing. A
 * URL set is flattened into nine string keys, and the Language object is kept as Gson JSON.
 */
package com.brilarel.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.brilarel.android.classes.APINotification;
import com.brilarel.android.classes.APIUrls;
import com.brilarel.android.classes.Language;

/**
 * Thin wrapper over the single private "brilarel" SharedPreferences file; each instance opens
 * the same file, so creating one per call is harmless.
 */
public class Preferences {

    /**
     * Callers pass these public keys to read or write; the private ones are reached only through
     * this class's own methods.
     */
    public static final String PREFERENCES_USERNAME = "username";
    public static final String PREFERENCES_API_KEY = "api_key";
    private static final String PREFERENCES_FIRST_TIME = "first_time";
    private static final String PREFERENCES_LANGUAGE = "language";
    public static final String PREFERENCES_SCHOOL = "school_domain";
    public static final String PREFERENCES_LAST_UPDATE_TIME = "last_update_time";
    public static final String PREFERENCES_IS_PARENT = "is_parent";
    public static final String PREFERENCES_FCM_TOKEN = "fcm_token";
    public static final String PREFERENCES_LAST_TOKEN = "last_token";
    public static final String PREFERENCES_DATABASE = "database";
    public static final String PREFERENCES_DATABASE_MIGRATED = "database_migrated";
    public static final String PREFERENCES_SERVER_URL = "server_url";

    //LAUNCH SCREEN PREFERENCES
    public static final String PREFERENCES_SCHOOL_COLOR = "school_color";
    public static final String PREFERENCES_SCHOOL_LOGO = "school_logo";

    //BRILAREL
    private static final String PREFERENCES_BRILAREL = "brilarel";

    /**
     * Keys shared by writeAPIUrls and readAPIUrls; renaming one leaves the value already saved
     * under the old name unread.
     */
    private static final String PREFERENCES_URLS_AGENDA = "agenda";
    private static final String PREFERENCES_URLS_CHAT = "chat";
    private static final String PREFERENCES_URLS_MENUS = "menus";
    private static final String PREFERENCES_URLS_ACHIEVEMENTS = "achievements";
    private static final String PREFERENCES_URLS_PICTURES = "pictures";
    private static final String PREFERENCES_URLS_COMMUNICATION = "communication";
    private static final String PREFERENCES_URLS_CALENDAR = "calendar";
    private static final String PREFERENCES_URLS_CONTACT = "contact";
    private static final String PREFERENCES_URLS_BULLETINS = "bulletins";


    private final SharedPreferences prefs;
    /**
     * Kept for getLanguage, which needs it to build the default language.
     */
    private final Context context;

    public Preferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFERENCES_BRILAREL, Context.MODE_PRIVATE);
    }

    public String read(String key) {
        // A missing key reads as an empty string, never null, so callers test isEmpty rather than
        // null.
        return prefs.getString(key, "");
    }

    public void write(String key, String value) {
        // apply updates memory at once and disk in the background, so a read right after already
        // sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public void writeSync(String key, String value) {
        // commit blocks until the value reaches disk, for callers that need it saved before going
        // on; its success flag is dropped.
        prefs.edit().putString(key, value).commit();
    }

    public Integer readInteger(String key) {
        // A missing key reads as 0.
        return prefs.getInt(key, 0);
    }

    public void writeInteger(String key, Integer value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void writeLong(String key, Long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean readBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void writeBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }


    //FIRST TIME
    public boolean isFirstTime() {
        // Defaults to true, unlike readBoolean, so a fresh install counts as a first launch until
        // setFirstTime(false) is called.
        return prefs.getBoolean(PREFERENCES_FIRST_TIME, true);
    }

    public void setFirstTime(boolean firstTime) {
        prefs.edit().putBoolean(PREFERENCES_FIRST_TIME, firstTime).apply();
    }

    public void removePreference(String key) {
        prefs.edit().remove(key).apply();
    }

    public void removePreferences() {
        // Clears every key, including credentials, school domain, URLs and language, but keeps
        // server_url, the setting that points the app at another server.
        String serverUrl = prefs.getString(PREFERENCES_SERVER_URL, null);
        // The editor applies clear before the put whatever the call order, and if server_url was
        // never set, putting null removes the key, so it stays absent rather than becoming empty.
        prefs.edit().clear().putString(PREFERENCES_SERVER_URL, serverUrl).apply();
    }


    public static final String PREFERENCES_BADGE_CALENDAR = "badge_calendar";

    /**
     * The # in these per-child keys is replaced by the student id through getChildBadge.
     */
    public static final String PREFERENCES_BADGE_CHILD_AGENDA = "badge_child_#_agenda";
    public static final String PREFERENCES_BADGE_CHILD_CHAT = "badge_child_#_chat";
    public static final String PREFERENCES_BADGE_CHILD_BULLETINS = "badge_child_#_bulletins";
    public static final String PREFERENCES_BADGE_CHILD_ACHIEVEMENTS = "badge_child_#_achievements";

    public static final String PREFERENCES_BADGE_COMMUNICATION = "badge_communication";
    public static final String PREFERENCES_BADGE_PHOTOS = "badge_photos";


    /**
     * Example: PREFERENCES_BADGE_CHILD_CHAT with a notification whose student is 42 gives
     * badge_child_42_chat, so each child keeps its own counter.
     */
    public static String getChildBadge(String key, APINotification notification) {
        int student = notification.getStudent();
        String student_s = String.valueOf(student);
        return key.replace("#", student_s);
    }


    public void writeAPIUrls(APIUrls urls) {
        // Each write is a separate apply, so the nine keys are not saved as one atomic edit.
        write(PREFERENCES_URLS_AGENDA, urls.getAgenda());
        write(PREFERENCES_URLS_CHAT, urls.getChat());
        write(PREFERENCES_URLS_MENUS, urls.getMenus());
        write(PREFERENCES_URLS_ACHIEVEMENTS, urls.getAchievements());
        write(PREFERENCES_URLS_PICTURES, urls.getPictures());
        write(PREFERENCES_URLS_COMMUNICATION, urls.getCommunication());
        write(PREFERENCES_URLS_CALENDAR, urls.getCalendar());
        write(PREFERENCES_URLS_CONTACT, urls.getContact());
        write(PREFERENCES_URLS_BULLETINS, urls.getBulletins());
    }


    public APIUrls readAPIUrls() {
        String agenda = read(PREFERENCES_URLS_AGENDA);
        String chat = read(PREFERENCES_URLS_CHAT);
        String menus = read(PREFERENCES_URLS_MENUS);
        String achievements = read(PREFERENCES_URLS_ACHIEVEMENTS);
        String pictures = read(PREFERENCES_URLS_PICTURES);
        String communication = read(PREFERENCES_URLS_COMMUNICATION);
        String calendar = read(PREFERENCES_URLS_CALENDAR);
        String contact = read(PREFERENCES_URLS_CONTACT);
        String bulletins = read(PREFERENCES_URLS_BULLETINS);
        // Keys never written read as empty strings, so a fresh install yields an APIUrls of empty
        // strings; arguments follow the constructor's order, with menus before chat.
        return new APIUrls(agenda, menus, chat, achievements, pictures, communication, calendar, contact, bulletins);
    }


    /*
       LANGUAGE
     */
    public void setLanguage(Language lang) {
        Gson gson = new Gson();
        // Serialising to JSON lets the whole Language object round-trip through a single string
        // key.
        String serializedObject = gson.toJson(lang);
        prefs.edit().putString(PREFERENCES_LANGUAGE, serializedObject).apply();
    }


    public Language getLanguage() {
        Gson gson = new Gson();
        // Gson returns null for a null string, so a missing entry, as after removePreferences,
        // falls back to the default language for this context.
        String jsonString = prefs.getString(PREFERENCES_LANGUAGE, null);
        Language language = gson.fromJson(jsonString, Language.class);
        if (language == null) {
            language = Language.getDefaultLanguage(context);
        }

        return language;
    }
}
