/*
 * Drives LoginActivity against the test server and checks what each outcome leaves in Preferences
 * and the child store. A parent login keeps the session, school and children and uploads the
 * device. Refused logins keep no key and name their cause. A guest code logs in as a non-parent
 * with the code's one child, and the restore and contact links reach the server or a chooser.
 */
package com.brilarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brilarel.android.activities.LoginActivity;
import com.brilarel.android.activities.MainActivity;
import com.brilarel.android.classes.APIChild;
import com.brilarel.android.databases.BrilarelSQLiteManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LoginTest extends AppTestCase {

    @Test
    public void parentLoginStoresTheSessionAndChildrenThenOpensMain() {
        startNext(tryLogIn("ana@example.com", "ana-pass"), MainActivity.class);
        assertEquals("ana@example.com", preferences.read("username"));
        // The key comes from the server, so only its presence is checked.
        assertFalse(preferences.read("api_key").isEmpty());
        assertTrue(preferences.readBoolean("is_parent"));
        // Domain, colour and agenda URL all come from this user's login response.
        assertEquals("diocesanos", preferences.read("school_domain"));
        assertEquals("#2E7D32", preferences.read("school_color"));
        assertEquals("https://diocesanos.brilarel.com/agenda/", preferences.readAPIUrls().getAgenda());
        List<APIChild> children = BrilarelSQLiteManager.getInstance(app).getChildren();
        assertEquals(2, children.size());
        assertEquals("Lucia", children.get(0).getFirst_name());
        // One login makes one device upload; LaunchTest shows a later launch adds a second.
        assertEquals(1, server.devices("ana@example.com").size());
        // A build that is not debuggable writes no request, with its credentials, to the log.
        assertTrue(ShadowLog.getLogsForTag("Retrofit").isEmpty());
    }

    @Test
    public void refusedLoginsSayWhy() {
        // The teacher gets not_parent, the other account not_this_app, and a wrong password
        // error_login_try_again.
        assertEquals(R.string.not_parent, notification(tryLogIn("teacher@example.com", "teacher-pass")));
        assertEquals(R.string.not_this_app, notification(tryLogIn("marta@example.com", "marta-pass")));
        assertEquals(R.string.error_login_try_again, notification(tryLogIn("ana@example.com", "wrong")));
        // None of the refused logins leaves an API key stored.
        assertTrue(preferences.read("api_key").isEmpty());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, "ana@example.com");
        // With the password left empty the click is refused at once with a toast, so there is
        // nothing to wait for.
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestLoginSeesTheChildOfItsCode() {
        // Left by an earlier session: the guest's own school replaces it.
        preferences.write("school_domain", "riverside");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_as_guest).performClick();
        // Runs the work the guest button posted before the code is typed.
        idle();
        type(login, R.id.code, "PABLO-102");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        startNext(login, MainActivity.class);
        assertFalse(preferences.readBoolean("is_parent"));
        // The guest login's domain replaces the riverside value written above.
        assertEquals("diocesanos", preferences.read("school_domain"));
        List<APIChild> children = BrilarelSQLiteManager.getInstance(app).getChildren();
        assertEquals(1, children.size());
        assertEquals("Pablo", children.get(0).getFirst_name());
    }

    @Test
    public void forgotPasswordSendsTheEmail() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        idle();
        type(login, R.id.email, "ana@example.com");
        login.findViewById(R.id.send).performClick();
        waitFor(() -> notification(login) != 0);
        assertEquals(R.string.request_restore, notification(login));
        // The server records restore requests by email: exactly this one arrived.
        assertEquals(List.of("ana@example.com"), server.restoreRequests());
    }

    @Test
    public void contactOpensTheContactPageThroughAChooser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.contact).performClick();
        Intent chooser = shadowOf(login).getNextStartedActivity();
        // The contact link goes through a chooser whose inner intent carries contact_url as its
        // data.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent page = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.contact_url), page.getDataString());
    }
}
