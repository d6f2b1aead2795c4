/*
 * Hosts the school's web pages in a WebView, with a navigation drawer listing the children stored
 * in the local database. On creation it reads those children and configures the WebView. It then
 * asks the server for version limits, and that answer decides whether the first child's agenda or
 * communication page loads, or whether an update is forced. The WebView client keeps pages on the
 * school domain inside the app and appends the stored username and API key to them; any other link
 * is handed to an outside app. File uploads, pushed notifications and child-list broadcasts pass
 * through shared fields, and a broadcast can end in a logout when no children remain.
 */
package com.brilarel.android.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.brilarel.android.BuildConfig;
import com.brilarel.android.R;
import com.brilarel.android.adapters.MenuAdapter;
import com.brilarel.android.classes.APIChild;
import com.brilarel.android.classes.APIUrls;
import com.brilarel.android.classes.APIVersion;
import com.brilarel.android.databases.BrilarelSQLiteManager;
import com.brilarel.android.listeners.MenuListener;
import com.brilarel.android.listeners.WebAppInterface;
import com.brilarel.android.notifications.FirebaseMessagingService;
import com.brilarel.android.services.UpdateService;
import com.brilarel.android.utils.Preferences;
import com.brilarel.android.utils.Utils;
import com.brilarel.android.webservices.WebServices;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends BaseActivity implements MenuListener {
    /**
     * Request code that pairs the chooser started in onFileChooser with the branch in
     * onActivityResult that delivers its result.
     */
    private static final int FILECHOOSER_RESULTCODE = 808;
    private static final String TAG = MainActivity.class.getCanonicalName();
    /**
     * Pending upload callback from the page. It is set in onFileChooser and nulled once a value,
     * or null, has been delivered, so each callback is answered at most once.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ListView menu_list;
    private MenuAdapter adapter;
    private ArrayList<APIChild> children;
    private WebView webView;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar toolbar;
    /**
     * One-shot flag: the next onPageFinished wipes the WebView back stack, so the page just loaded
     * becomes the root for onBackPressed.
     */
    private boolean clearHistory = false;
    /**
     * X coordinate of the last touch-down, shared between events of one gesture by the touch
     * listener.
     */
    private float m_downX;
    /**
     * Read by onPrepareOptionsMenu; set by changeMenu after each finished page.
     */
    private boolean showRefreshMenu = false;
    private RelativeLayout errorLayout;
    private RelativeLayout loadingLayout;
    /**
     * File URI handed to the camera as its output target. It is used as the upload result when the
     * chooser returns OK with no intent data.
     */
    private Uri mCapturedImageURI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Gather a reference to the drawer
        mDrawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        // Add the toolbar
        setSupportActionBar(toolbar);
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                toolbar,
                R.string.open_drawer,
                R.string.close_drawer
        ) {

            /**
             * Called when drawer is closed
             */
            public void onDrawerClosed(View view) {
                // Rebuilding the options menu here, and on opening, runs onPrepareOptionsMenu
                // again so the refresh item matches the current state.
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            /**
             * Called when a drawer is opened
             */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Children must be loaded before the adapter is built and before getAppVersion leads to
        // loadDefaultPage, which reads the first entry.
        children = BrilarelSQLiteManager.getInstance(getBaseContext()).getChildren();
        menu_list = findViewById(R.id.left_drawer);
        adapter = new MenuAdapter(this, children);
        menu_list.setAdapter(adapter);
        webView = findViewById(R.id.webview);


        if(webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote WebView inspection is enabled only in debug builds.
                WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
            }
        }

        loadingLayout = findViewById(R.id.loading_layout);
        SpinKitView loadingProgressbar = findViewById(R.id.loading_progressbar);
        TextView loadingText = findViewById(R.id.loading_text);
        loadingProgressbar.setColor(Utils.getPrimaryColor(this));
        loadingText.setTextColor(Utils.getPrimaryColor(this));
        errorLayout = findViewById(R.id.error_layout);
        Button errorReloadButton = findViewById(R.id.error_reload);
        // The spinner shows from the start. onPageFinished later swaps it for the content, and
        // onReceivedError swaps it for the error view.
        this.showWebviewLoading();
        errorReloadButton.setOnClickListener(v -> {
            if(webView != null)
                webView.loadUrl("javascript:window.location.reload( true )");
        });
        configWebView();

        prepareToolbar(null);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");

        // Paired with the unregisterReceiver call in onDestroy. The receiver refreshes the drawer
        // whenever the children are downloaded again.
        registerReceiver(mChildrenUpdatedReceiver, new IntentFilter(UpdateService.CHILDRENDOWNLOADED));
        FirebaseMessagingService.updateDeviceTokenIfNecessary(this);
        // Called last because it triggers the first page load, which needs the WebView configured
        // above.
        getAppVersion();
    }

    /**
     * Without a stored username and API key, the version check is skipped and the default page
     * loads directly. Every branch hides the progress dialog it opened.
     */
    private void getAppVersion() {
        showProgressDialog(getString(R.string.loading));
        Preferences preferences = new Preferences(this);
        String mUsername = preferences.read("username");
        String mApiKey = preferences.read("api_key");
        if(!mUsername.isEmpty() && !mApiKey.isEmpty()) {
            WebServices apiService = new WebServices(this);
            apiService.getService(preferences.read("school_domain")).getVersions(mUsername, mApiKey, new Callback<APIVersion>() {
                @Override
                public void success(APIVersion apiVersion, Response response) {
                    hideProgressDialog();
                    // Below the minimum version, no page is loaded and the dialog cannot be
                    // dismissed, so the app stays at the update prompt.
                    if(apiVersion.isBelowMinimumVersion()) {
                        Utils.logwtf(this, "The app is below minimum version");
                        String message = getString(R.string.version_update_min);
                        showUpdateModal(message, false, apiVersion.getStoreLink());
                    } else if(apiVersion.isBelowSuggestedVersion()) {
                        Utils.logwtf(this, "The app is below suggested version");
                        String message = getString(R.string.version_update_suggested);
                        // A suggested update can be dismissed, and the page loads behind the
                        // dialog.
                        showUpdateModal(message, true, apiVersion.getStoreLink());
                        loadDefaultPage();
                    } else {
                        Utils.logwtf(this, "The app is updated");
                        loadDefaultPage();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed version check does not block the app; it falls through to the
                    // normal page.
                    Utils.logwtf(getBaseContext(), "Failed to get Application version");
                    hideProgressDialog();
                    loadDefaultPage();
                }
            });
        } else {
            hideProgressDialog();
            loadDefaultPage();
        }
    }

    /**
     * The first child is the default. Its agenda URL carries student, classroom, username and API
     * key as query parameters; when no agenda URL is stored, the communication URL gets only the
     * credentials. With no children stored, the session is cleared through logout.
     */
    private void loadDefaultPage() {
        Preferences preferences = new Preferences(this);
        if(children != null && children.size() > 0) {
            APIChild defaultChild = children.get(0);
            APIUrls apiUrls = preferences.readAPIUrls();
            // Only the username is URI-encoded; the API key is appended as stored.
            String username = Uri.encode(preferences.read("username"));
            String apiKey = preferences.read("api_key");
            if (apiUrls.getAgenda() != null && !apiUrls.getAgenda().isEmpty()) {
                webView.loadUrl(apiUrls.getAgenda() + "?student=" + defaultChild.getId() + "&classroom=" + defaultChild.getClassroom_id() + "&username=" + username + "&api_key=" + apiKey);
            } else {
                webView.loadUrl(apiUrls.getCommunication() + "?username=" + username + "&api_key=" + apiKey);
            }
        } else {
            logout();
        }
        // The drawer is opened after every default load so the child list is shown first.
        mDrawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Listeners are attached after show() because getButton returns the buttons only once the
     * dialog exists. When cancelable is false, the update button opens the store link without
     * dismissing and the cancel button is disabled, so the dialog never closes.
     */
    private void showUpdateModal(String message, boolean cancelable, final String link) {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.version_dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.version_dialog_update_btn, null)
                .setNegativeButton(R.string.version_dialog_cancel_btn, null)
                .setCancelable(false)
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            if(cancelable) {
                dialog.dismiss();
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(cancelable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results for the upload chooser are handled; a missing pending callback means it was
        // already answered.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            Uri result = null;
            if (resultCode == RESULT_OK) {
                // retrieve from the private variable if the intent is null
                result = intent == null ? mCapturedImageURI : intent.getData();
            }

            // A cancelled chooser still delivers null, which releases the page's pending upload
            // request.
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    @Override
    protected void onNotificationReceived(Integer child) {
        Preferences preferences = new Preferences(this);
        APIUrls apiUrls = preferences.readAPIUrls();
        // The menu opens a chat with the classroom between the student and the credentials.
        String chatUrl = apiUrls.getChat() + "?student=" + child + "&";
        if(webView != null && webView.getUrl() != null && webView.getUrl().contains(chatUrl)) {
            webView.reload();
        }
        super.onNotificationReceived(child);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first means the menu holds the refresh item only while showRefreshMenu is set,
        // even after onCreateOptionsMenu inflated it.
        menu.clear();
        if (showRefreshMenu) {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // When the drawer indicator is active, the toggle consumes the home button to open or
        // close the drawer before the checks below run.
        if (mDrawerToggle.isDrawerIndicatorEnabled() &&  mDrawerToggle.onOptionsItemSelected(item))
            return true;
        if (id == android.R.id.home) {
            this.onBackPressed();
        }
        if (id == R.id.action_refresh) {
            if(webView != null)
                webView.reload();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
        // Started on every creation; mChildrenUpdatedReceiver listens for its CHILDRENDOWNLOADED
        // broadcast.
        startService(new Intent(this, UpdateService.class));
    }

    private void changeMenu(String url) {
        // Any URL containing the text chat turns the refresh item on; every other URL turns it
        // off.
        showRefreshMenu = url.contains("chat");
        invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onElementClicked(String incoming_url) {
        boolean networkAvailable = Utils.isNetworkAvailable(MainActivity.this);
        // A URL is loaded only when it is non-empty, the network is up and it differs from the
        // current page. Offline, a notice is shown instead; in the remaining cases the drawer just
        // closes.
        if(incoming_url != null && !incoming_url.isEmpty() && networkAvailable && !incoming_url.equals(webView.getUrl())) {
            webView.loadUrl(incoming_url);
            // Makes the chosen drawer entry the root of the back stack once it finishes loading.
            clearHistory = true;
        } else if(!networkAvailable) {
            showNotification(R.string.no_internet);
        }
        // Close the drawer
        mDrawerLayout.closeDrawers();
    }

    @Override
    public void onSettingsPressed() {
        // The reload run with clearHistory set wipes the back stack as the settings screen opens
        // on top.
        clearHistory = true;
        webView.reload();
        startActivity(new Intent(this, SettingsActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mChildrenUpdatedReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history. For a URL with a fragment, the step back is
        // followed by a reload. When there is no history, back opens the drawer, and only with the
        // drawer already open does it leave the activity.
        if(webView.canGoBack()) {
            if(webView.getUrl().contains("#")) {
                webView.goBack();
                webView.reload();
            } else {
                webView.goBack();
            }
        } else if(!mDrawerLayout.isDrawerOpen(Gravity.START)){
            mDrawerLayout.openDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the activity always shows the drawer.
        if(!mDrawerLayout.isDrawerOpen(Gravity.START)){
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    private void configWebView() {
        // The view and chrome clients are set before any page loads; the first load happens later,
        // from getAppVersion.
        webView.setWebViewClient(getOldWebviewClient());
        webView.setWebChromeClient(getModernWebChromeClient());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setLongClickable(true);
        webView.setHapticFeedbackEnabled(false);
        // Page JavaScript can reach a WebAppInterface instance under the global name
        // AndroidInterface.
        webView.addJavascriptInterface(new WebAppInterface(this), "AndroidInterface");
        // Downloads are not handled in the WebView; the URL is passed to another app through
        // startOutside.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startOutside(i);
        });
        webView.setOnTouchListener(getOnTouchListener());
        WebSettings webSettings = webView.getSettings();
        // The suffix keeps the stock user agent and appends an app marker the server can read.
        String newUA= webSettings.getUserAgentString() + " BrilarelApp/Android";
        webSettings.setUserAgentString(newUA);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
    }

    // Keeps the horizontal position fixed at the touch-down point so the page can't be scrolled sideways
    private View.OnTouchListener getOnTouchListener() {
        return (v, event) -> {
            // Each case sees m_downX from the ACTION_DOWN that started the gesture, so moves keep
            // only their vertical component.
            switch (event.getAction()) {
                case MotionEvent.ACTION_BUTTON_PRESS:
                    v.performClick();
                    break;
                case MotionEvent.ACTION_DOWN:
                    m_downX = event.getX();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    event.setLocation(m_downX, event.getY());
                    break;
                default:
                    break;
            }
            // Returning false leaves the event to the WebView, so scrolling and taps still work.
            return false;
        };
    }

    private WebChromeClient getModernWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
                // Defers to the framework default for this callback; uploads go through the
                // openFileChooser overloads instead.
                return super.onShowFileChooser(view, filePath, fileChooserParams);
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            @SuppressWarnings("unused")
            void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                onFileChooser(uploadMsg);
            }

            @SuppressWarnings("unused")
            public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }
        };
    }

    private void onFileChooser(ValueCallback<Uri> uploadMsg) {

        // Stored first so that both onActivityResult and the error paths below can answer the same
        // callback.
        mUploadMessage = uploadMsg;

        try {
            String url = "";

            if (webView != null) {
                url = webView.getUrl();
            }

            File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EvoStudyFolder");

            // The directory is created on demand. If it neither exists nor can be made, the page
            // gets null and the pending callback is released.
            if (!imageStorageDir.exists() && !imageStorageDir.mkdirs()) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
                return;
            }

            // The timestamp in milliseconds gives each capture its own file name.
            File file = new File(imageStorageDir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");

            mCapturedImageURI = Uri.fromFile(file);

            // On pages whose URL contains pictures, a chooser for images opens with a camera
            // capture offered as an extra option. On every other page, a plain picker accepts any
            // type.
            if (url.contains("pictures")) {
                final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});
                startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);

            } else {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(i, FILECHOOSER_RESULTCODE);
            }
        } catch (Exception e) {
            // Any failure is shown to the user, and the callback is answered with null so the page
            // is not left waiting.
            Toast.makeText(getBaseContext(), "Exception:" + e, Toast.LENGTH_LONG).show();
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    private WebViewClient getOldWebviewClient() {
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each navigation switches back to the spinner until onPageFinished or
                // onReceivedError changes the view.
                showWebviewLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // When offline, the content view is not shown, so the spinner or error view stays
                // up.
                if(Utils.isNetworkAvailable(MainActivity.this)) {
                    showWebviewContent();
                }
                //Chats are shown from past to newest, but it seems that it starts at top... :|
                if(url.contains("chat")) {
                    // Jumps to the bottom of chat pages, where the newest messages are.
                    webView.pageDown(true);
                }
                // The flag is reset before clearing, so only the first finish after it was set
                // wipes the history.
                if(clearHistory) {
                    clearHistory = false;
                    webView.clearHistory();
                }
                changeMenu(url);
                // Only the part before the first question mark is logged, which keeps the
                // credentials in the query out of the log.
                Utils.logwtf(this, "Loading url: " + url.split("\\?")[0]);
                super.onPageFinished(view, url);
            }

            // The framework hands a main frame's errors to this handler; a sub-resource's error
            // shows nothing.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors with code ERROR_IO leave the current view as it is; every other code
                // shows the error layout.
                if(errorCode != WebViewClient.ERROR_IO) {
                    showWebviewError();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utils.logwtf(getBaseContext(), url.split("\\?")[0]);
                Intent i;
                // Order matters: maps, mailto and tel links are sent to other apps before the
                // domain check, even if they sit on the school host.
                boolean isGoogleMaps = url.contains("maps.google");
                boolean isEmail = url.contains("mailto:");
                boolean isPhoneNumber = url.contains("tel:");
                if(isGoogleMaps) {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startOutside(i);
                    return true;
                } else if(isEmail) {
                    // Only the recipient is taken from the mailto link; the subject is always the
                    // school domain.
                    MailTo email = MailTo.parse(url);
                    i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{email.getTo()});
                    i.putExtra(Intent.EXTRA_SUBJECT, Utils.getDomain(MainActivity.this));
                    i.setType("message/rfc822");
                    startOutside(i);
                    return true;
                } else if(isPhoneNumber) {
                    i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startOutside(i);
                    return true;
                } else if(isSchoolDomainUrl(url) && !url.contains("api_key") && !url.contains("username")) {
                    Preferences preferences = new Preferences(getBaseContext());
                    String username = preferences.read("username");
                    String apiKey = preferences.read("api_key");
                    String dest = url;
                    try {
                        Uri.Builder builder = new Uri.Builder();
                        URI uri = new URI(url);

                        builder.scheme(uri.getScheme())
                                .encodedAuthority(uri.getRawAuthority())
                                .encodedPath(uri.getRawPath())
                                .encodedFragment(uri.getRawFragment())
                                .encodedQuery(uri.getRawQuery())
                                .appendQueryParameter("username", username)
                                .appendQueryParameter("api_key", apiKey);
                        dest = builder.build().toString();
                    } catch (URISyntaxException e) {
                        Log.e(TAG, e.getMessage(), e);
                        e.printStackTrace();
                    }
                    view.loadUrl(dest);
                    return true;
                } else if(isSchoolDomainUrl(url)) {
                    // Returning false lets the WebView load school-domain URLs that already carry
                    // the credentials.
                    return false;
                } else {
                    // Any other host opens in an outside app and stays out of the WebView.
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startOutside(i);
                    return true;
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // The credentials go only to the school's own servers.
                if (isSchoolDomainUrl("https://" + host)) {
                    handler.proceed("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD");
                } else {
                    handler.cancel();
                }
            }
        };
    }

    /**
     * Opens an intent in another app; a link that no installed app handles is left unopened.
     */
    private void startOutside(Intent i) {
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private boolean isSchoolDomainUrl(String url) {
        String domain = Utils.getDomain(MainActivity.this).toLowerCase();
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals(domain) || host.endsWith("." + domain);
    }

    private void showWebviewError() {
        this.showWebviewStatus(false, true);
    }

    private void showWebviewContent() {
        this.showWebviewStatus(false, false);
    }
    private void showWebviewLoading() {
        this.showWebviewStatus(true, false);
    }

    /**
     * Exactly one view is visible, and loading wins over error. For example, true and true shows
     * only the spinner, false and true shows only the error layout, and false and false shows the
     * WebView.
     */
    private void showWebviewStatus(boolean showLoading, boolean showError) {
        boolean showContent = !showLoading && !showError;
        errorLayout.setVisibility(!showLoading && showError ? View.VISIBLE : View.GONE);
        loadingLayout.setVisibility(showLoading ? View.VISIBLE: View.GONE);
        webView.setVisibility(showContent ? View.VISIBLE : View.GONE);
    }

    /**
     * The adapter is rebuilt rather than updated, so the drawer matches the database after each
     * broadcast.
     */
    private void refreshMenu() {
        children = BrilarelSQLiteManager.getInstance(getBaseContext()).getChildren();
        // An empty list means no child is left to show, so the session ends.
        if(children.isEmpty()) {
            logout();
        }
        adapter = new MenuAdapter(this, children);
        menu_list.setAdapter(adapter);
    }

    /**
     * Clears both the local database and the stored preferences, including the credentials, before
     * opening the login screen. finish() removes this activity from the back stack.
     */
    private void logout() {
        BrilarelSQLiteManager.getInstance(this).emptyDB();
        Preferences preferences = new Preferences(this);
        preferences.removePreferences();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it fires only while this activity
     * exists.
     */
    private final BroadcastReceiver mChildrenUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.logwtf(getBaseContext(), "Received Broadcast: " + UpdateService.CHILDRENDOWNLOADED);
            refreshMenu();
            // Only a push message names a student.
            if (intent.hasExtra("student")) {
                // The default of 0 is never used here, because the extra is checked first.
                onNotificationReceived(intent.getIntExtra("student", 0));
            }
        }
    };
}
