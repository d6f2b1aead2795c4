/*
 * Keeps a map from model identifier to JSON text in memory and persists the whole map as one JSON
 * object under the database preference. save serializes a value, stores it under the model's
 * identifier and rewrites the preference; get deserializes a new object from the stored text on
 * each call, so changes to a returned object persist only after another save. loadDatabase merges
 * the saved map into memory and takes the loaded flag from the separate database_migrated
 * preference, not from whether any data was found.
 */
package com.brilarel.android.databases;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brilarel.android.utils.Preferences;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GsonLocalDatabase {

    private static GsonLocalDatabase instance;
    private boolean loaded = false;
    private final Map<String, String> database = new HashMap<>();

    private GsonLocalDatabase() {}

    /**
     * Lazily creates one shared instance; the in-memory map lives for as long as that instance
     * does.
     */
    public static GsonLocalDatabase getInstance() {
        if(instance == null) {
            instance = new GsonLocalDatabase();
        }

        return instance;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadDatabase(Context context) {
        Preferences prefs = new Preferences(context);
        Type type = new TypeToken<Map<String, String>>() {}.getType();
        Map content = new GsonBuilder().create().fromJson(prefs.read("database"), type);
        if(content != null) {
            database.putAll(content);
        }

        loaded = prefs.readBoolean("database_migrated");
    }

    public void saveDatabase(Context context) {
        Preferences prefs = new Preferences(context);
        String json = new GsonBuilder().create().toJson(database);
        prefs.write("database", json);
    }

    /**
     * The stored preference and the in-memory map are removed; the migrated flag stays.
     */
    public void emptyDB(Context context) {
        Preferences prefs = new Preferences(context);
        prefs.removePreference("database");
        database.clear();
    }

    public void markAsMigrated(Context context) {
        Preferences prefs = new Preferences(context);
        prefs.writeBoolean("database_migrated", true);
    }

    public <T> T get(GsonModels model, Class<T> tClass){
        String json = database.get(model.toString());
        // Gson returns null for a null string, so a model that was never saved comes back as null.
        return new GsonBuilder().create().fromJson(json, tClass);
    }

    public <T> T get(GsonModels model, Type type){
        String json = database.get(model.toString());
        return new GsonBuilder().create().fromJson(json, type);
    }

    public void save(GsonModels model, Object obj, Context context){
        String json = new GsonBuilder().create().toJson(obj);
        database.put(model.toString(), json);
        saveDatabase(context);
    }

    public enum GsonModels {
        CHILDREN("children");

        private final String identifier;

        GsonModels(String identifier) {
            this.identifier = identifier;
        }

        @Override
        public String toString() {
            // This identifier is the map key, so CHILDREN is stored under "children".
            return identifier;
        }
    }
}
