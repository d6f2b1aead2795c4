/*
 * Sets up every test in a fixed order: the static store instances are cleared first, then the
 * server is started and its URL written to Preferences before any screen is built. The static
 * helpers drive screens as a user would and block by pumping the main looper. tryLogIn fills and
 * submits the login form, startNext launches whatever a screen started, and openMain chains both
 * and waits out the version check.
 */
package com.brilarel.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brilarel.android.activities.LoginActivity;
import com.brilarel.android.activities.MainActivity;
import com.brilarel.android.databases.BrilarelSQLiteManager;
import com.brilarel.android.databases.GsonLocalDatabase;
import com.brilarel.android.dialogs.OkDialog;
import com.brilarel.android.dialogs.WaitDialogFragment;
import com.brilarel.android.utils.Preferences;
import com.brilarel.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the API stand-in for each test and points the app at it, with storage granted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ApiServer server;
    protected Application app;
    protected Preferences preferences;

    @Before
    public void startServer() throws Exception {
        // The stores keep the first context they get, and each test has a new application.
        clear(BrilarelSQLiteManager.class, "context");
        clear(BrilarelSQLiteManager.class, "instance");
        clear(GsonLocalDatabase.class, "instance");

        // The server's url() is written as the server URL, so every API call of the test reaches
        // it.
        server = new ApiServer(0);
        app = RuntimeEnvironment.getApplication();
        preferences = new Preferences(app);
        preferences.write(Preferences.PREFERENCES_SERVER_URL, server.url());
        // Skips the tutorial on launch; LaunchTest sets it back to true where it tests the first
        // launch.
        preferences.setFirstTime(false);
        // Granted so launches pass the permission request; LaunchTest denies them to test that
        // path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Nulls a static field by reflection whatever its visibility; a missing field throws and fails
     * the setup.
     */
    private static void clear(Class<?> type, String staticField) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, where Retrofit answers, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall-clock time. Each round idles, checks, then sleeps 10 ms so work on
        // other threads can post its result.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails only after the condition has been checked once more past the deadline.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, unlike the peekNextStartedActivity
        // that tryLogIn waits with.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent + " opens " + expected, intent != null && intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The message of the OK dialog an activity shows, or 0. */
    protected static int notification(Activity activity) {
        OkDialog dialog = (OkDialog) activity.getFragmentManager().findFragmentByTag(OkDialog.TAG);
        // The title argument is a string resource id, so 0 means no OkDialog is shown under its
        // tag.
        return dialog == null ? 0 : dialog.getArguments().getInt("title");
    }

    protected static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    /** Tries a login on the login screen as a user would. */
    protected static LoginActivity tryLogIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, username);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        // Returns once login has either started a screen or shown a message; callers tell which
        // with startNext or notification.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || notification(login) != 0);
        return login;
    }

    /** Logs in and opens the main screen once its version check is answered. */
    protected MainActivity openMain(String username, String password) {
        MainActivity main = startNext(tryLogIn(username, password), MainActivity.class);
        // Main shows WaitDialogFragment while its version check runs, so its absence means the
        // answer came.
        waitFor(() -> main.getFragmentManager().findFragmentByTag(WaitDialogFragment.TAG) == null);
        return main;
    }
}
