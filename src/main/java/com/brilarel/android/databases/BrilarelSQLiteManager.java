/*
 * Stores child records in one of two backends: a SQLite table named child, or a JSON list kept by
 * GsonLocalDatabase. getInstance loads the JSON store, and every public read or write then checks
 * its isLoaded flag, which follows the saved migrated preference; until that flag is set, the
 * SQLite path runs. On that path each operation opens a fresh helper, runs one statement and
 * closes it again. The first getChildren call on the SQLite path copies all rows into the JSON
 * store and sets the migrated preference, and the JSON path takes over from the next getInstance
 * call onward.
 */
package com.brilarel.android.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.reflect.TypeToken;
import com.brilarel.android.classes.APIChild;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to manage the SQLite database within the app using a singleton design pattern
 */
public class BrilarelSQLiteManager {

    private static final String DB_NAME = "brilarel.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old and new numbers; version 2
     * is the one that adds the classroom column.
     */
    private static final Integer DB_VERSION = 2;
    /**
     * Set only by the first getInstance call; later contexts are not kept here, and the SQLite
     * helper and every JSON save use this one.
     */
    private static Context context;

    /**
     * Table name; the CH_ constants below are its column names, used as ContentValues keys and in
     * WHERE clauses.
     */
    private static final String CHILD = "child";
    /* Fields of entity Child */
    private static final String CH_ACTIVE = "active";
    private static final String CH_ALLERGIES = "allergies";
    private static final String CH_ALLERGIES_OBSERVATIONS = "allergies_observations";
    private static final String CH_BIRTH_DATE = "birth_date";
    private static final String CH_CREATED = "created";
    private static final String CH_DINER = "diner";
    private static final String CH_FIRST_NAME = "first_name";
    private static final String CH_GENDER = "gender";
    private static final String CH_GUEST_CODE = "guest_code";
    private static final String CH_ID = "id";
    private static final String CH_LAST_NAME = "last_name";
    private static final String CH_MODIFIED = "modified";
    private static final String CH_OBSERVATIONS = "observations";
    private static final String CH_PARENTS_OBSERVATIONS = "parents_observations";
    private static final String CH_USE_CHAT = "use_chat";
    private static final String CH_PICTURE = "picture";
    private static final String CH_RESOURCE_URI = "resource_uri";
    private static final String CH_CLASSROOM = "classroom";

    /*Singleton parameters*/
    private static BrilarelSQLiteManager instance;
    private static DatabaseHelperAPI mDBHelper;
    private static SQLiteDatabase mDB;

    private static GsonLocalDatabase gsonInstance;

    /**
     * Double-checked locking, so that concurrent first calls still create only one instance.
     */
    private static void createInstance() {
        if (instance==null) {
            synchronized (BrilarelSQLiteManager.class) {
                if (instance==null)
                    instance = new BrilarelSQLiteManager();
            }
        }
    }

    /**
     * Reloads the JSON store on every call, so the loaded flag picks up a migrated preference
     * written since the previous call; loadDatabase merges saved entries into the existing map
     * rather than clearing it.
     */
    public static BrilarelSQLiteManager getInstance(Context c) {
        if (context == null){
            context = c;
        }
        createInstance();

        gsonInstance = GsonLocalDatabase.getInstance();
        gsonInstance.loadDatabase(c);
        return instance;
    }

    /**
     * Opens the database
     */
    public static void open(){
        // A new helper on each open; its first getWritableDatabase call creates or upgrades the
        // file through onCreate or onUpgrade.
        mDBHelper = new DatabaseHelperAPI(context);
        mDB = mDBHelper.getWritableDatabase();
    }

    /**
     * Closes the database
     */
    public static void close(){
        // Closing the helper also closes the database it handed out, so mDB must not be used
        // between close and the next open.
        mDBHelper.close();
    }

    /**
     * Checks if the database is open.
     * @return True value if the database is open, otherwise false.
     */
    public static boolean isOpen(){
        // mDB stays null until open has run once, so this needs at least one prior open call.
        return mDB.isOpen();
    }

    /**
     * Deletes all stored children
     */
    public synchronized void emptyDB(){
        // The JSON branch saves an empty list under the children key, leaving any other keys in
        // the map as they were.
        if(gsonInstance.isLoaded()) {
            List<APIChild> empty = new ArrayList<>();
            gsonInstance.save(GsonLocalDatabase.GsonModels.CHILDREN, empty, context);
        } else {
            open();
            mDB.execSQL("delete from "+ CHILD + ";");
            close();
        }
    }

    public synchronized void insertOrUpdateChild(APIChild c){

        if(gsonInstance.isLoaded()) {
            Type type = new TypeToken<List<APIChild>>() {}.getType();
            List<APIChild> children = gsonInstance.get(GsonLocalDatabase.GsonModels.CHILDREN, type);
            boolean updated = false;
            for(APIChild child : children) {
                // APIChild.equals decides the match, and every matching entry is updated in place;
                // the whole list is then saved, because get returns a freshly deserialized copy
                // rather than the stored one.
                if(child.equals(c)) {
                    child.updateContent(c);
                    updated = true;
                }
            }

            // No match found, so the child is appended as a new entry.
            if(!updated) {
                children.add(c);
            }
            gsonInstance.save(GsonLocalDatabase.GsonModels.CHILDREN, children, context);

        } else {
            ContentValues values = new ContentValues();
            // Booleans go into ContentValues as true or false and SQLite stores them as 1 or 0,
            // which the readers turn back into booleans with getInt != 0.
            values.put(CH_ACTIVE, c.isActive());
            values.put(CH_ALLERGIES, c.isAllergies());
            values.put(CH_ALLERGIES_OBSERVATIONS, c.getAllergies_observations());
            values.put(CH_BIRTH_DATE, c.getBirth_date());
            values.put(CH_CREATED, c.getCreated());
            values.put(CH_DINER, c.isDiner());
            values.put(CH_FIRST_NAME, c.getFirst_name());
            values.put(CH_GENDER, c.getGender());
            values.put(CH_GUEST_CODE, c.getGuest_code());
            values.put(CH_ID, c.getId());
            values.put(CH_LAST_NAME, c.getLast_name());
            values.put(CH_MODIFIED, c.getModified());
            values.put(CH_OBSERVATIONS, c.getObservations());
            values.put(CH_PARENTS_OBSERVATIONS, c.getParents_observations());
            values.put(CH_USE_CHAT, c.isUse_chat());
            values.put(CH_PICTURE, c.getPicture());
            values.put(CH_RESOURCE_URI, c.getResource_uri());
            values.put(CH_CLASSROOM, c.getClassroom());

            open();
            // replace deletes any row with the same primary key id before inserting, so saving
            // child 5 twice leaves one row holding the second version.
            mDB.replace(CHILD, null, values);
            close();
        }
    }

    /**
     * Returns the first JSON entry whose id equals childID, or the SQL row with that id, and null
     * when nothing matches.
     */
    public synchronized APIChild getChild(Integer childID) {
        APIChild iChild = null;

        if(gsonInstance.isLoaded()) {
            Type type = new TypeToken<List<APIChild>>() {}.getType();
            List<APIChild> children = gsonInstance.get(GsonLocalDatabase.GsonModels.CHILDREN, type);
            for(APIChild child : children) {
                // childID is the receiver of equals, so it must not be null on this path.
                if(childID.equals(child.getId())) {
                    return child;
                }
            }
        } else {
            // The id is concatenated into the SQL; a null childID yields "id = null", which
            // matches no row, so the method returns null.
            String query = "select * from " + CHILD +" where " + CH_ID + " = " + childID;
            open();
            Cursor cursor = mDB.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Column indices follow the CREATE TABLE order: 0 active, 1 allergies, 9 id, 14
                // use_chat, 17 classroom; an upgraded table keeps that order because ALTER TABLE
                // appends classroom last.
                iChild = new APIChild(cursor.getInt(0) != 0, cursor.getInt(1) != 0, cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getInt(5) != 0, cursor.getString(6),
                        cursor.getString(7), cursor.getString(8), cursor.getInt(9), cursor.getString(10),
                        cursor.getString(11), cursor.getString(12), cursor.getString(13),
                        cursor.getInt(14) != 0, cursor.getString(15), cursor.getString(16), cursor.getString(17),
                        -1);
                // id is the primary key, so at most one row matches and this loop does not run in
                // practice; if it did, the last row would win.
                while(cursor.moveToNext()){
                    iChild = new APIChild(cursor.getInt(0) != 0, cursor.getInt(1) != 0, cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getInt(5) != 0, cursor.getString(6),
                            cursor.getString(7), cursor.getString(8), cursor.getInt(9), cursor.getString(10),
                            cursor.getString(11), cursor.getString(12), cursor.getString(13),
                            cursor.getInt(14) != 0, cursor.getString(15), cursor.getString(16), cursor.getString(17),
                            -1);
                }

            }
            cursor.close();
            close();
        }

        return iChild ;
    }

    /**
     * Returns every stored child; on the SQLite path this call also migrates all rows into the
     * JSON store.
     */
    public synchronized ArrayList<APIChild> getChildren() {
        ArrayList<APIChild> aux = new ArrayList<>();
        APIChild iChild = null;

        if(gsonInstance.isLoaded()) {
            Type type = new TypeToken<List<APIChild>>() {}.getType();
            List<APIChild> children = gsonInstance.get(GsonLocalDatabase.GsonModels.CHILDREN, type);
            aux.addAll(children);

        } else {
            String query = "select * from " + CHILD;
            open();
            Cursor cursor = mDB.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                iChild = new APIChild(cursor.getInt(0) != 0, cursor.getInt(1) != 0, cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getInt(5) != 0, cursor.getString(6),
                        cursor.getString(7), cursor.getString(8), cursor.getInt(9), cursor.getString(10),
                        cursor.getString(11), cursor.getString(12), cursor.getString(13),
                        cursor.getInt(14) != 0, cursor.getString(15), cursor.getString(16), cursor.getString(17),
                        -1);
                // The first row is read before the loop because moveToFirst has already positioned
                // the cursor on it.
                aux.add(iChild);
                while(cursor.moveToNext()){
                    iChild = new APIChild(cursor.getInt(0) != 0, cursor.getInt(1) != 0, cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getInt(5) != 0, cursor.getString(6),
                            cursor.getString(7), cursor.getString(8), cursor.getInt(9), cursor.getString(10),
                            cursor.getString(11), cursor.getString(12), cursor.getString(13),
                            cursor.getInt(14) != 0, cursor.getString(15), cursor.getString(16), cursor.getString(17),
                            -1);
                    aux.add(iChild);
                }

            }
            cursor.close();
            close();

            // Migrate to gson
            List<APIChild> children = new ArrayList<>();
            children.addAll(aux);
            gsonInstance.save(GsonLocalDatabase.GsonModels.CHILDREN, children, context);
            gsonInstance.markAsMigrated(context);
        }




        return aux;
    }

    /**
     * Removes JSON entries matching both ids, or the SQL row matching the child id.
     */
    public synchronized void removeChild(Integer childId, Integer classroomId){
        if(gsonInstance.isLoaded()) {
            Type type = new TypeToken<List<APIChild>>() {}.getType();
            List<APIChild> children = gsonInstance.get(GsonLocalDatabase.GsonModels.CHILDREN, type);
            List<APIChild> toRemove = new ArrayList<>();

            // Null ids become -1 on both sides, so removeChild(7, null) removes entries with id 7
            // and no classroom_id, while removeChild(7, 3) needs classroom_id 3 as well.
            int idValue = childId != null ? childId : -1;
            int classroomValue = classroomId != null ? classroomId : -1;

            for(APIChild child : children) {
                int childIdChild = child.getId() != null ? child.getId() : -1;
                int classRoomIdChild = child.getClassroom_id() != null ? child.getClassroom_id() : -1;
                if(childIdChild == idValue && classRoomIdChild == classroomValue) {
                    toRemove.add(child);
                }
            }

            // Matches are collected first and removed after the loop, since removing while
            // iterating would throw ConcurrentModificationException.
            children.removeAll(toRemove);
            gsonInstance.save(GsonLocalDatabase.GsonModels.CHILDREN, children, context);
        } else {
            open();
            // The SQL branch deletes by id alone; classroomId plays no part here.
            mDB.delete(CHILD, CH_ID + " = " + childId, null);
            close();
        }
    }

    /**
     * Opens brilarel.db at DB_VERSION and creates or upgrades the child table the first time the
     * database is opened.
     */
    private static class DatabaseHelperAPI extends SQLiteOpenHelper {

        public DatabaseHelperAPI(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override /* Creates the tables in the database */
        public void onCreate(SQLiteDatabase mDB){
            createTables(mDB);
        }

        @Override /* Creates missing tables and adds the classroom column for version 2 */
        public void onUpgrade(SQLiteDatabase mDB, int oldVersion, int newVersion){
            // createTables comes first so the table exists before ALTER TABLE runs; the column is
            // added only when the target version is 2.
            createTables(mDB);
            if (newVersion == 2) {
                mDB.execSQL("ALTER TABLE child ADD COLUMN classroom TEXT;");
            }

        }

        private void createTables(SQLiteDatabase mDB) {
            // The column order here fixes the cursor indices read in getChild and getChildren, so
            // changing it requires changing those readers too.
            String createTableChild = "CREATE TABLE IF NOT EXISTS child (active INTEGER DEFAULT 1, allergies INTEGER DEFAULT 0," +
                    "allergies_observations TEXT,birth_date TEXT,created TEXT,diner INTEGER DEFAULT 0,first_name TEXT,gender TEXT," +
                    "guest_code TEXT,id INTEGER PRIMARY KEY,last_name TEXT,modified TEXT,observations INTEGER DEFAULT 0," +
                    "parents_observations TEXT,use_chat INTEGER DEFAULT 0,picture TEXT,resource_uri TEXT,classroom TEXT)";
            mDB.execSQL(createTableChild);
        }
    }

}
