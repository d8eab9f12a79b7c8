/*
 * Hosts two web views, a main content view and a view in the left drawer, and routes every way
 * into the app to a page in the main view: the logo and the refresh button load the home page, a
 * new intent may carry a url extra, and push messages open an article. onCreate builds the screen
 * and push setup once through setupActivity. onResume and onPause re-register and drop the push
 * receivers, so broadcasts only reach a visible activity. Push events that arrive inside the
 * launching intent are handled once and then stripped from it by resetIntentValues.
 */
package de.tordevo.bento.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.pushwoosh.BasePushMessageReceiver;
import com.pushwoosh.BaseRegistrationReceiver;
import com.pushwoosh.PushManager;

import de.tordevo.bento.R;
import de.tordevo.bento.drawer.MenuActionBarDrawerToggle;
import de.tordevo.bento.tags.SendTagsCallBack;
import de.tordevo.bento.tags.TagsGetter;
import de.tordevo.bento.utils.Utils;
import de.tordevo.bento.webview.BaseWebChromeClient;
import de.tordevo.bento.webview.BaseWebView;
import de.tordevo.bento.webview.ContentWebChromeClient;
import de.tordevo.bento.webview.MainWebViewClient;
import de.tordevo.bento.webview.MenuWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements SendTagsCallBack {

    private DrawerLayout layoutDrawer;
    private BaseWebView webViewMain;
    private BaseWebView webViewDrawer;
    private ImageView imageViewLogo;
    private RelativeLayout layoutOffline;
    private RelativeLayout layoutPageLoading;
    private Button buttonRefreshConnection;

    /**
     * Receives the push service's registration broadcasts and passes them through the same
     * checkMessage path as the launching intent.
     */
    BroadcastReceiver mBroadcastReceiver = new BaseRegistrationReceiver() {
        @Override
        public void onRegisterActionReceive(Context context, Intent intent) {
            checkMessage(intent);
        }
    };

    /**
     * Handles a push that arrives while the activity is in front: it asks in a dialog, rather than
     * opening the article at once as checkMessage does.
     */
    private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
        @Override
        protected void onMessageReceive(Intent intent) {
            showPushMessageInPopUp(intent.getExtras().getString("pw_data_json_string"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity();
        openHomeInWebView();
    }

    /**
     * Order matters here: setContentView must come before every findViewById, and the drawer web
     * view loads its page only after it and the toggle are set up.
     */
    private void setupActivity() {

        setContentView(R.layout.activity_main);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // send tags
        TagsGetter tagsGetter = new TagsGetter(Utils.tagsJsonUrl, this);
        // This activity is passed as the SendTagsCallBack, but its three callback methods below do
        // nothing.
        tagsGetter.execute();

        // load default settings
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);

        // register for push
        registerReceivers();
        PushManager pushManager = PushManager.getInstance(this);
        try {
            // A failure in onStartup is ignored, so registration for notifications is still
            // attempted.
            pushManager.onStartup(this);
        } catch (Exception e) {
        }
        pushManager.registerForPushNotifications();
        // Handles a push event that started the app, such as a tapped notification.
        checkMessage(getIntent());

        imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
        imageViewLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHomeInWebView();
            }
        });

        layoutOffline = (RelativeLayout) findViewById(R.id.layoutOffline);
        layoutOffline.setVisibility(View.GONE);

        buttonRefreshConnection = (Button) findViewById(R.id.buttonRefreshConnection);
        buttonRefreshConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHomeInWebView();
            }
        });

        layoutPageLoading = (RelativeLayout) findViewById(R.id.layoutPageLoading);
        layoutPageLoading.setVisibility(View.GONE);

        layoutDrawer = (DrawerLayout) findViewById(R.id.layoutDrawer);

        webViewDrawer = (BaseWebView) findViewById(R.id.webViewDrawer);
        // The drawer view gets no loading or offline layout; only the main view below is given
        // those overlays.
        webViewDrawer.initialize(
                this,
                new MenuWebViewClient(layoutDrawer, this),
                new BaseWebChromeClient(this),
                null,
                null,
                false
        );

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        MenuActionBarDrawerToggle drawerToggle = new MenuActionBarDrawerToggle(
                this,
                layoutDrawer,
                toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close,
                webViewDrawer
        );

        layoutDrawer.setDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Called after the listener is set, so the toolbar's drawer icon matches the drawer's
        // current open or closed state.
        drawerToggle.syncState();

        webViewMain = (BaseWebView) findViewById(R.id.webViewMain);
        webViewMain.initialize(
                this,
                new MainWebViewClient(this),
                new ContentWebChromeClient(this),
                layoutPageLoading,
                layoutOffline,
                true
        );

        webViewDrawer.loadUrl(Utils.drawerUrl);
    }

    @Override
    public void onResume(){
        super.onResume();
        if (webViewMain != null) {
            webViewMain.onResume();
        }
        Adjust.onResume();
        registerReceivers();
    }

    @Override
    public void onPause(){
        super.onPause();
        if (webViewMain != null) {
            webViewMain.onPause();
        }
        Adjust.onPause();
        unregisterReceivers();
    }

    /**
     * Only http and https addresses in the url extra are loaded; any other scheme, or an address
     * with none, is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        // check if there is an url
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String url = extras.getString("url");
            if (url != null && isWebUrl(url)) {
                openUrlInWebView(url);
            }
        }

        super.onNewIntent(intent);
        // setIntent must come before checkMessage, because resetIntentValues strips the handled
        // extra from getIntent(); without it the extra would be removed from the old intent
        // instead.
        setIntent(intent);
        checkMessage(intent);
    }

    @Override
    public void onTaskStarts() {

    }

    @Override
    public void onStatusChange(int status) {

    }

    @Override
    public void onTaskEnds() {

    }

    /**
     * Menu and back return true so the system does not handle them again; any other key goes to
     * the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean retVal = false;
        switch(keyCode) {
            case(KeyEvent.KEYCODE_MENU): {
                toggleDrawer();
                retVal = true;
                break;
            }
            // Back first closes an open drawer, then steps back through the main view's history,
            // and finishes the activity only when there is no history left.
            case(KeyEvent.KEYCODE_BACK): {
                if (layoutDrawer != null && layoutDrawer.isDrawerOpen(Gravity.LEFT)) {
                    closeDrawer();
                } else {
                    if (webViewMain.canGoBack()) {
                        webViewMain.goBack();
                    } else {
                        finish();
                    }
                }
                retVal = true;
                break;
            }
            default:
                retVal = super.onKeyUp(keyCode, event);
        }
        return retVal;
    }

    public void openUrlInWebView(String url) {
        if (webViewMain != null) {
            webViewMain.loadUrl(url);
        }
    }

    public void openHomeInWebView() {
        openUrlInWebView(Utils.homeUrl);
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void toggleDrawer() {
        if (layoutDrawer != null) {
            if (layoutDrawer.isDrawerOpen(Gravity.LEFT)) {
                layoutDrawer.closeDrawer(Gravity.LEFT);
                // Hides the keyboard, which may still be up from a field inside the drawer's page.
                hideKeyboard();
            } else {
                layoutDrawer.openDrawer(Gravity.LEFT);
            }
        }
    }

    public void closeDrawer() {
        if (layoutDrawer != null) {
            layoutDrawer.closeDrawers();
            hideKeyboard();
        }
    }

    /**
     * Closes the drawer first so it is not left open when the user returns from settings.
     */
    public void openSettings() {
        closeDrawer();
        Intent settingsIntent = new Intent();
        settingsIntent.setClassName(this,"de.tordevo.bento.settings.SettingsActivity");
        startActivity(settingsIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void registerReceivers() {
        // onCreate and onResume both register; a receiver registered twice gets each push twice.
        unregisterReceivers();
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
        // Push messages are accepted only from senders that hold this package's C2D_MESSAGE
        // permission.
        registerReceiver(mReceiver, intentFilter, getPackageName() + ".permission.C2D_MESSAGE", null);
        registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName() + ".com.pushwoosh.REGISTER_BROAD_CAST_ACTION"));
    }

    /**
     * unregisterReceiver throws when the receiver is not registered, as on the first call from
     * registerReceivers; catching it makes both calls safe in any order.
     */
    public void unregisterReceivers() {
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {

        }

        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Only PUSH_RECEIVE_EVENT leads to an action; the registration and error events are recognised
     * and then simply cleared.
     */
    private void checkMessage(Intent intent) {
        if (null != intent) {
            if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
                showPushMessage(intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
            }
            else if (intent.hasExtra("REGISTER_EVENT")) {

            }
            else if (intent.hasExtra("UNREGISTER_EVENT")) {

            }
            else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {

            }
            else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {

            }

            resetIntentValues();
        }
    }

    /**
     * Removes at most one extra, the first one found in the same order checkMessage tests them, so
     * an intent carrying two of these keys keeps the second.
     */
    private void resetIntentValues() {
        Intent mainAppIntent = getIntent();

        if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
            mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
        }
        else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_EVENT");
        }
        else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_EVENT");
        }
        else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
        }
        else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
        }

        setIntent(mainAppIntent);
    }

    private void showPushMessage(String intentExtraString) {
        try {
            JSONObject json = new JSONObject(intentExtraString);
            String articelBaseJsonString = json.getString("u");
            JSONObject articelJsonObject = new JSONObject(articelBaseJsonString);
            String articleUrl = articelJsonObject.getString("url");

            Utils.openArticle(MainActivity.this, articleUrl);
        } catch (JSONException e) {
        }
    }

    /**
     * Reads the dialog text from "title" and the article address from the "url" key of the JSON
     * string under "u"; if any of these keys is missing, no dialog is shown.
     */
    private void showPushMessageInPopUp(String intentExtraString) {
        try {
            JSONObject json = new JSONObject(intentExtraString);
            String contentString = json.getString("title");

            String articelBaseJsonString = json.getString("u");
            JSONObject articelJsonObject = new JSONObject(articelBaseJsonString);
            String articleUrl = articelJsonObject.getString("url");

            showPopup(contentString, articleUrl);
        } catch (JSONException e) {
        }
    }

    /**
     * The url is final so that the click listener can capture it; the cancel button just closes
     * the dialog.
     */
    private void showPopup(String contentString, final String url) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setPositiveButton(R.string.alert_show, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Utils.openArticle(MainActivity.this, url);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //do nothing
            }
        });
        alertDialogBuilder.setMessage(contentString);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
