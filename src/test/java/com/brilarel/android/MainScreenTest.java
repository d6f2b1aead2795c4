/*
 * Checks MainActivity against the test server after a parent login, mostly through the URL its
 * WebView loaded last. That URL is built from a section URL, the child query from lucia() when a
 * child is chosen, and credentials(). Other cases read the update dialogs, the drawer rows and
 * their badges, the WebViewClient's handling of links, auth and errors, and the page's JavaScript
 * interface.
 */
package com.brilarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.net.Uri;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.brilarel.android.activities.LoginActivity;
import com.brilarel.android.activities.MainActivity;
import com.brilarel.android.databases.BrilarelSQLiteManager;
import com.brilarel.android.listeners.WebAppInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

public class MainScreenTest extends AppTestCase {

    /**
     * Agenda URL of the diocesanos school on the test server; pages for a child append lucia() and
     * credentials() to it.
     */
    private static final String AGENDA = "https://diocesanos.brilarel.com/agenda/";

    /** The first child as main reads it: SQLite keeps no classroom id until a refresh. */
    private String lucia() {
        // 101 is Lucía's student id on the test server; the trailing & joins the query to
        // credentials().
        return "?student=101&classroom=" + BrilarelSQLiteManager.getInstance(app).getChildren().get(0).getClassroom_id() + "&";
    }

    private String credentials() {
        // The @ of the username is percent-encoded as %40, as in the URLs the app loads.
        return "username=ana%40example.com&api_key=" + preferences.read("api_key");
    }

    private static WebView webView(MainActivity main) {
        return main.findViewById(R.id.webview);
    }

    /** The menu row at a position, laid out as the drawer shows it. */
    private static View row(MainActivity main, int position) {
        ListView menu = main.findViewById(R.id.left_drawer);
        // populateItems builds the adapter's rows so getChildAt finds them without a real layout
        // pass.
        shadowOf(menu).populateItems();
        return menu.getChildAt(position);
    }

    @Test
    public void currentVersionOpensTheFirstChildsAgendaWithTheDrawer() {
        MainActivity main = openMain("ana@example.com", "ana-pass");
        // Expected: AGENDA, then ?student=101&classroom=…&, then
        // username=ana%40example.com&api_key=….
        assertEquals(AGENDA + lucia() + credentials(), shadowOf(webView(main)).getLastLoadedUrl());
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // The last dialog is the dismissed wait dialog, not an update one.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void oldVersionsAskForAnUpdate() {
        // A suggested version of 1.24.0 must be above the app's, so main shows a dialog that can
        // be dismissed while the page still loads.
        server.school("diocesanos").getAsJsonObject("versions").addProperty("suggested", "1.24.0");
        MainActivity main = openMain("ana@example.com", "ana-pass");
        AlertDialog suggested = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.version_update_suggested), shadowOf(suggested).getMessage().toString());
        assertTrue(suggested.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());
        assertEquals(AGENDA + lucia() + credentials(), shadowOf(webView(main)).getLastLoadedUrl());

        // A minimum of 1.23.1 blocks the app; a new main is built so its start-up check sees the
        // new value.
        server.school("diocesanos").getAsJsonObject("versions").addProperty("minimum", "1.23.1");
        MainActivity old = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for a dialog other than the suggested one; the session from the first main is
        // reused.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != suggested);
        AlertDialog minimum = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(old.getString(R.string.version_update_min), shadowOf(minimum).getMessage().toString());
        assertFalse(minimum.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());
        assertFalse(shadowOf(minimum).isCancelable());
        // The update button opens the store page but keeps the blocking dialog up, and no page
        // loads behind it.
        minimum.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(minimum.isShowing());
        assertEquals("https://play.google.com/store/apps/details?id=com.diocesanos.android",
                shadowOf(old).getNextStartedActivity().getDataString());
        assertNull(shadowOf(webView(old)).getLastLoadedUrl());
    }

    @Test
    public void menuRowsOpenTheirPageWithCredentialsAndClearTheirBadge() {
        tryLogIn("ana@example.com", "ana-pass");
        // Badge counts live in preferences, per section or per child and section as these keys
        // show. They are set before main is built so its menu reads them.
        preferences.writeInteger("badge_communication", 4);
        preferences.writeInteger("badge_child_101_chat", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A loaded URL means main has finished starting before the menu is read.
        waitFor(() -> shadowOf(webView(main)).getLastLoadedUrl() != null);

        // Rows: the two children, then communication first among the sections.
        View communication = row(main, 2);
        assertEquals("4", ((TextView) communication.findViewById(R.id.menu_item_badge)).getText().toString());
        communication.performClick();
        // A section row loads its URL with ? and credentials but no child query, then sets its
        // badge to 0 and hides the count.
        assertEquals("https://diocesanos.brilarel.com/communication/?" + credentials(), shadowOf(webView(main)).getLastLoadedUrl());
        assertEquals(0, (int) preferences.readInteger("badge_communication"));
        assertEquals(View.GONE, communication.findViewById(R.id.menu_item_badge).getVisibility());

        View lucia = row(main, 0);
        // Lucía's chat badge shows because badge_child_101_chat is 2.
        assertEquals(View.VISIBLE, lucia.findViewById(R.id.chat_badge).getVisibility());
        lucia.findViewById(R.id.button_chat).performClick();
        assertEquals("https://diocesanos.brilarel.com/chat/" + lucia() + credentials(), shadowOf(webView(main)).getLastLoadedUrl());
        assertEquals(0, (int) preferences.readInteger("badge_child_101_chat"));
        // Pablo, the second child, has no chat button with this server's data.
        assertEquals(View.GONE, row(main, 1).findViewById(R.id.button_chat).getVisibility());

        // With no active network, the next section row, at 3, is refused with the no_internet
        // dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(main, 3).performClick();
        idle();
        assertEquals(R.string.no_internet, notification(main));
    }

    @Test
    public void withoutChildrenMainLogsOut() {
        tryLogIn("ana@example.com", "ana-pass");
        // Emptying the store leaves the session but no children, which main answers by logging out
        // and clearing the username.
        BrilarelSQLiteManager.getInstance(app).emptyDB();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        startNext(main, LoginActivity.class);
        assertTrue(preferences.read("username").isEmpty());
    }

    @Test
    public void linksOfTheSchoolGetCredentialsAndOthersOpenOutside() {
        MainActivity main = openMain("ana@example.com", "ana-pass");
        WebView webView = webView(main);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A school link without credentials is taken over and reloaded with & and credentials
        // appended, since it already has a query.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://diocesanos.brilarel.com/news/?id=4"));
        assertEquals("https://diocesanos.brilarel.com/news/?id=4&" + credentials(), shadowOf(webView).getLastLoadedUrl());
        // Once the URL holds credentials the client lets the WebView load it as is, so credentials
        // are not added twice.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://diocesanos.brilarel.com/news/?" + credentials()));

        // mailto opens as SEND with no data, tel as DIAL, and maps or any other host as VIEW with
        // the link as data.
        String[][] outside = {{"mailto:office@example.com", Intent.ACTION_SEND}, {"tel:+34600000000", Intent.ACTION_DIAL},
                {"https://maps.google.com/?q=school", Intent.ACTION_VIEW}, {"https://example.org/page", Intent.ACTION_VIEW}};
        for (String[] link : outside) {
            assertTrue(client.shouldOverrideUrlLoading(webView, link[0]));
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(link[1], intent.getAction());
            assertEquals(link[0].startsWith("mailto:") ? null : link[0], intent.getDataString());
        }
        // A link that no installed app opens leaves the screen as it is.
        shadowOf(app).checkActivities(true);
        // checkActivities makes an unmatched intent throw; the client still reports the link as
        // handled.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/page"));

        // HTTP auth gets credentials only for the school's host.
        assertTrue(authenticates(client, webView, "diocesanos.brilarel.com"));
        assertFalse(authenticates(client, webView, "example.org"));
    }

    /** Asks the page's client to authenticate for a host, and tells whether it gave credentials. */
    private static boolean authenticates(WebViewClient client, WebView webView, String host) {
        // An array, so the anonymous handler can set the flag while the local stays effectively
        // final.
        boolean[] proceeded = {false};
        client.onReceivedHttpAuthRequest(webView, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                proceeded[0] = true;
            }
        }, host, "school");
        return proceeded[0];
    }

    @Test
    public void onlyAPageThatFailsShowsTheErrorPanel() {
        MainActivity main = openMain("ana@example.com", "ana-pass");
        WebView webView = webView(main);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View error = main.findViewById(R.id.error_layout);

        // A failing subresource, here logo.png, leaves the panel hidden even on a host lookup
        // error.
        client.onReceivedError(webView, request(false), error(WebViewClient.ERROR_HOST_LOOKUP));
        assertEquals(View.GONE, error.getVisibility());
        // A main-frame ERROR_IO leaves it hidden too; only the main-frame host lookup failure
        // below shows it.
        client.onReceivedError(webView, request(true), error(WebViewClient.ERROR_IO));
        assertEquals(View.GONE, error.getVisibility());
        client.onReceivedError(webView, request(true), error(WebViewClient.ERROR_HOST_LOOKUP));
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            // Main-frame requests use the agenda URL itself, others an image under it.
            public Uri getUrl() { return Uri.parse(AGENDA + (mainFrame ? "" : "logo.png")); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private static WebResourceError error(int code) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "failed"; }
        };
    }

    @Test
    public void thePageCopiesAMessage() {
        MainActivity main = openMain("ana@example.com", "ana-pass");
        // Calling copyMessage on the object registered as AndroidInterface does what a call from
        // the page's script would.
        WebAppInterface page = (WebAppInterface) shadowOf(webView(main)).getJavascriptInterface("AndroidInterface");
        page.copyMessage("See you at 5");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text becomes the first item of the primary clip.
        assertEquals("See you at 5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
