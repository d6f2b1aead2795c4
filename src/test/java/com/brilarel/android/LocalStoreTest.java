/*
 * Checks how rows written to SQLite reach GsonLocalDatabase. The JSON store stays unloaded until
 * the first getChildren, which returns the rows and sets database_migrated. After that, a fresh
 * manager finds the JSON store loaded, and inserts, removals and emptying act on it.
 */
package com.brilarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brilarel.android.classes.APIChild;
import com.brilarel.android.databases.BrilarelSQLiteManager;
import com.brilarel.android.databases.GsonLocalDatabase;

import org.junit.Test;

import java.util.List;

public class LocalStoreTest extends AppTestCase {

    private static APIChild child(int id, String name, boolean diner) {
        // Only id, name and diner vary; the guest code follows the id, e.g. CODE-1.
        return new APIChild(true, false, null, "2017-03-02", null, diner, name, null, "CODE-" + id,
                id, null, null, null, null, true, null, null, "1st A", 11);
    }

    @Test
    public void sqliteRowsReadOnceMoveToTheJsonStore() {
        BrilarelSQLiteManager store = BrilarelSQLiteManager.getInstance(app);
        store.insertOrUpdateChild(child(1, "Lucia", true));
        // The same id 1 replaces the first row: two children remain, Lucía with diner false.
        store.insertOrUpdateChild(child(1, "Lucía", false));
        store.insertOrUpdateChild(child(2, "Pablo", true));
        assertFalse(GsonLocalDatabase.getInstance().isLoaded());

        List<APIChild> read = store.getChildren();
        assertEquals(2, read.size());
        assertEquals("Lucía", read.get(0).getFirst_name());
        assertFalse(read.get(0).isDiner());
        assertTrue(read.get(1).isDiner());
        assertTrue(preferences.readBoolean("database_migrated"));

        store = BrilarelSQLiteManager.getInstance(app);
        assertTrue(GsonLocalDatabase.getInstance().isLoaded());
        store.insertOrUpdateChild(child(3, "Irene", false));
        store.removeChild(2, -1);
        assertEquals(List.of("Lucía", "Irene"), store.getChildren().stream().map(APIChild::getFirst_name).toList());
        store.emptyDB();
        assertTrue(store.getChildren().isEmpty());

        GsonLocalDatabase json = GsonLocalDatabase.getInstance();
        // Emptying the JSON store leaves no children entry, so get returns null, not an empty
        // list.
        json.emptyDB(app);
        assertNull(json.get(GsonLocalDatabase.GsonModels.CHILDREN, List.class));
    }
}
