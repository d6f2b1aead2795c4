package com.brilarel.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brilarel.android.activities.LoginActivity;
import com.brilarel.android.activities.MainActivity;
import com.brilarel.android.classes.APIChild;
import com.brilarel.android.databases.BrilarelSQLiteManager;
import com.brilarel.android.services.UpdateService;
import com.brilarel.android.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class UpdateServiceTest extends AppTestCase {

    private long refreshes() {
        // Only CHILDRENDOWNLOADED actions are counted, out of every broadcast the app has sent so
        // far.
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).filter(UpdateService.CHILDRENDOWNLOADED::equals).count();
    }

    @Test
    public void refreshReplacesTheChildrenThenTheUrls() {
        tryLogIn("ana@example.com", "ana-pass");
        BrilarelSQLiteManager store = BrilarelSQLiteManager.getInstance(app);
        store.getChildren();
        // Child 999, named "Old", does not exist on the server, so it must be gone after the
        // refresh.
        store.insertOrUpdateChild(new APIChild(true, false, null, null, null, false, "Old", null, null,
                999, null, null, null, null, false, null, null, null, 1));
        preferences.write("agenda", "https://diocesanos.brilarel.com/old-agenda/");

        // The command is started with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        // Two broadcasts are expected, one after the children and one after the URLs. Once both
        // have arrived, the store and the URL preferences can be checked.
        waitFor(() -> refreshes() == 2);
        List<APIChild> children = BrilarelSQLiteManager.getInstance(app).getChildren();
        // Only 101 and 102 remain, in that order, so the stored children were replaced rather than
        // merged.
        assertEquals(List.of(101, 102), children.stream().map(APIChild::getId).collect(Collectors.toList()));
        assertEquals(11, (int) children.get(0).getClassroom_id());
        assertEquals("https://diocesanos.brilarel.com/agenda/", preferences.readAPIUrls().getAgenda());
    }

    @Test
    public void refusedKeyRemovesTheChildrenAndMainLogsOut() {
        // Logging out clears the store's migration flag, so the children are read as the refresh
        // arrives, before main handles it.
        List<Boolean> emptyOnRefresh = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                emptyOnRefresh.add(BrilarelSQLiteManager.getInstance(app).getChildren().isEmpty());
            }
        }, new IntentFilter(UpdateService.CHILDRENDOWNLOADED));
        MainActivity main = openMain("ana@example.com", "ana-pass");
        preferences.write("api_key", "revoked");

        Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        waitFor(() -> !emptyOnRefresh.isEmpty());
        // The receiver must fire exactly once, and at that moment the store must already hold no
        // children.
        assertEquals(List.of(true), emptyOnRefresh);
        startNext(main, LoginActivity.class);
        // Logging out keeps server_url, so the login screen still points at the same server.
        assertEquals(server.url(), preferences.read(Preferences.PREFERENCES_SERVER_URL));
    }
}
