/*
 * Shows the site in a main web view and its menu in a second web view inside a right-hand drawer,
 * and ties both to push notifications. onCreate runs setupActivity, which starts the tag fetch,
 * sets default settings, registers push receivers, starts the push SDK, checks the launch intent
 * for a push and wires the views. onCreate then loads startUrl. A push found in the launch intent
 * or a new intent opens its url directly, while one received by broadcast during a run is first
 * shown in a dialog. The receivers are dropped in onPause and registered again in onResume.
 */
package de.tordevo.watson.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pushwoosh.BasePushMessageReceiver;
import com.pushwoosh.BaseRegistrationReceiver;
import com.pushwoosh.PushManager;

import de.tordevo.watson.R;
import de.tordevo.watson.tags.SendTagsCallBack;
import de.tordevo.watson.tags.TagsGetter;
import de.tordevo.watson.utils.Utils;
import de.tordevo.watson.webview.BaseWebChromeClient;
import de.tordevo.watson.webview.BaseWebView;
import de.tordevo.watson.webview.BaseWebViewClient;
import de.tordevo.watson.webview.MenuWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SendTagsCallBack because SendTagsFragment looks for that interface on its activity to
 * report tag transfers.
 */
public class MainActivity extends AppCompatActivity implements SendTagsCallBack {

    private SwipeRefreshLayout containerSwipeRefresh;
    private ProgressBar progressBarPageLoading;
    private RelativeLayout layoutOffline;
    private Button buttonRefreshConnection;
    private ImageView imageViewLogo;
    /**
     * This stays null until setupActivity assigns it, which is why openUrlInWebView and
     * showPushMessage check it.
     */
    private BaseWebView webViewMain;
    private DrawerLayout layoutDrawer;
    private BaseWebView webViewDrawer;

    /**
     * Contains the start Url for the WebViews.
     */
    private String startUrl = "http://" + Utils.host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupActivity();

        // startUrl may no longer be the site root here. setupActivity checks the launch intent
        // before webViewMain is assigned, so showPushMessage stores a push url in startUrl, and
        // that url is loaded now.
        openUrlInWebView(startUrl);
    }

    /**
     * Prepares all views, controls and other stuff.
     */
    private void setupActivity() {

        // The fetch gets this activity as its callback and is started before the web views are
        // assigned.
        TagsGetter tagsGetter = new TagsGetter(Utils.tagsJsonUrl, this);
        tagsGetter.execute();

        // With readAgain false, the defaults from R.xml.settings are applied only if they were
        // never applied before. They do not replace values already stored.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);

        // Register receivers for push notifications
        registerReceivers();

        // Create and start push manager
        PushManager pushManager = PushManager.getInstance(this);
        // An exception from onStartup is caught so that registerForPushNotifications still runs.
        try {
            pushManager.onStartup(this);
        } catch(Exception e) {}
        pushManager.registerForPushNotifications();

        // Check message in on create event
        checkMessage(getIntent());

        // Enable Cookies
        CookieManager.getInstance().setAcceptCookie(true);

        imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
        imageViewLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // The logo loads the site root, not startUrl, so a push url from the launch is not
                // opened again.
                openHomeInWebView();
            }
        });

        layoutOffline = (RelativeLayout) findViewById(R.id.layoutOffline);
        // The offline view starts hidden. The same view is handed to BaseWebViewClient below, and
        // back navigation hides it again.
        layoutOffline.setVisibility(View.GONE);
        buttonRefreshConnection = (Button) findViewById(R.id.buttonRefreshConnection);
        buttonRefreshConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Retrying loads the site root rather than the current page.
                openHomeInWebView();
            }
        });

        progressBarPageLoading = (ProgressBar) findViewById(R.id.progressBarPageLoading);
        progressBarPageLoading.setVisibility(View.GONE);

        webViewMain = (BaseWebView) findViewById(R.id.webViewMain);
        // The main web view's client shares the offline view and the progress bar with this
        // activity.
        webViewMain.initialize(progressBarPageLoading, new BaseWebViewClient(layoutOffline, progressBarPageLoading, this), new BaseWebChromeClient(this), this);

        layoutDrawer = (DrawerLayout) findViewById(R.id.layoutDrawer);

        webViewDrawer = (BaseWebView) findViewById(R.id.webViewDrawer);
        // The menu web view gets no progress bar and no chrome client. Its MenuWebViewClient
        // receives the drawer it sits in.
        webViewDrawer.initialize(null, new MenuWebViewClient(layoutDrawer, this), null, this);
        webViewDrawer.loadUrl(Utils.drawerUrl);

        containerSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.containerSwipeRefresh);
        containerSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if(webViewMain != null) {
                    webViewMain.reload();
                }

                // The spinner is switched off at once because reload only starts the load. The web
                // view was given progressBarPageLoading for page progress.
                containerSwipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();

        // Registers the push intent receiver
        registerReceivers();
    }

    @Override
    public void onPause() {

        super.onPause();

        // Unregisters the push intent receiver
        unregisterReceivers();
    }

    /**
     * SendTagsFragment calls this with STATUS_SENT or STATUS_FAILED when a transfer ends, between
     * onTaskStarts and onTaskEnds. The activity does nothing in any of the three.
     */
    @Override
    public void onStatusChange(final int status) {
    }

    @Override
    public void onTaskStarts() {
    }

    @Override
    public void onTaskEnds() {
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent, which resetIntentValues reads when it
        // strips the handled push extra.
        setIntent(intent);
        checkMessage(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean result;

        // The action_menu item toggles the right-hand drawer. Every other item goes to the default
        // handling.
        if (item.getItemId() == R.id.action_menu) {

            if(layoutDrawer != null) {

                if(layoutDrawer.isDrawerOpen(Gravity.RIGHT)){

                    layoutDrawer.closeDrawers();
                }
                else {

                    layoutDrawer.openDrawer(Gravity.RIGHT);
                }
            }

            result = true;
        } else { result = super.onOptionsItemSelected(item); }

        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // This starts as true, so back and menu presses count as handled unless they fall through
        // to super.
        boolean result = true;

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:

                // If the drawer is open, close it.
                if(layoutDrawer != null && layoutDrawer.isDrawerOpen(Gravity.RIGHT)){

                    layoutDrawer.closeDrawers();
                }
                else {

                    // If we are on the start page, we close the app.
                    if (webViewMain.canGoBack() && !Utils.isHomePage(webViewMain.getUrl())) {

                        webViewMain.goBack();
                        layoutOffline.setVisibility(View.GONE);
                    }
                    else {

                        this.finish();
                    }
                }
                break;
            case KeyEvent.KEYCODE_MENU:

                // Open the menu
                if(layoutDrawer != null) {

                    // This is the same toggle as the action_menu item. Only when there is no
                    // drawer does the key fall through to super.
                    if (layoutDrawer.isDrawerOpen(Gravity.RIGHT)) {

                        layoutDrawer.closeDrawers();
                    }
                    else {

                        layoutDrawer.openDrawer(Gravity.RIGHT);
                    }
                }
                else {

                    result = super.onKeyUp(keyCode, event);
                }
                break;
            default:
                result = super.onKeyUp(keyCode, event);
        }

        return result;
    }

    /**
     * Loads an url in the web view.
     * @param url the Url to open.
     */
    public void openUrlInWebView(final String url){

        // Calls made before setupActivity assigns the web view do nothing.
        if(webViewMain != null) {

            webViewMain.loadUrl(url);
        }
    }

    public void openHomeInWebView(){

        // This builds the same address as the initial startUrl again, so a push url stored in
        // startUrl is not reused.
        openUrlInWebView("http://" + Utils.host);
    }

    /**
     * Opens the settings activity.
     */
    public void openSettings() {

        Intent i = new Intent();
        i.setClassName(this, "de.tordevo.watson.settings.SettingsActivity");
        startActivity(i);
        // Calling overridePendingTransition right after startActivity replaces the default
        // animation with a slide from the right.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Register receivers for push notifications.
     */
    public void registerReceivers() {

        // onCreate and onResume both register; a receiver registered twice gets each push twice.
        unregisterReceivers();

        // Both receivers require the sender to hold this package's C2D_MESSAGE permission, and
        // both actions are built from the package name.
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");

        registerReceiver(mReceiver, intentFilter, getPackageName() + ".permission.C2D_MESSAGE", null);

        registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName() + ".com.pushwoosh.REGISTER_BROAD_CAST_ACTION"), getPackageName() + ".permission.C2D_MESSAGE", null);
    }

    /**
     * Unregister receivers for push notifications.
     */
    public void unregisterReceivers() {

        //Unregister receivers on pause
        try {

            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, as on the first call from onCreate. Catching it lets this method run at
            // any time.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            // pass.
        }

        try {

            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            //pass through
        }
    }

    /**
     * Checks if the intent object has push notification message.
     * @param intent the intent to check.
     */
    private void checkMessage(final Intent intent) {

        // Only PUSH_RECEIVE_EVENT leads to an action. The registration events are matched but
        // ignored, and every non-null intent ends with a reset.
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

            // Resets the intent from push.
            resetIntentValues();
        }
    }

    /**
     * Resets the push intent values.
     */
    private void resetIntentValues() {

        // This works on the activity's current intent, not on the intent checkMessage received. It
        // removes only the first of the five extras it finds, in this order, so the same intent
        // checked again no longer carries the handled event.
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

    /**
     * Registration broadcasts go through the same checkMessage path as launch intents.
     */
    BroadcastReceiver mBroadcastReceiver = new BaseRegistrationReceiver() {
        @Override
        public void onRegisterActionReceive(Context context, Intent intent) {

            checkMessage(intent);
        }
    };

    /**
     * A push that arrives while the activity runs is first shown in a dialog instead of opening
     * its url at once.
     */
    private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
        @Override
        protected void onMessageReceive(Intent intent) {

            // This extra contains the JSON payload of the push notification.
            MainActivity.this.showPushMessageInPopUp(intent.getExtras().getString("pw_data_json_string"));
        }
    };

    /**
     * Handles the push notification messages and open the url in a WebView.
     * @param pushMessage the push notification message.
     */
    private void showPushMessage(final String pushMessage) {

        try {

            JSONObject pushMessageJson = new JSONObject(pushMessage);

            JSONObject customJson = new JSONObject(pushMessageJson.getString("u"));
            String url = customJson.getString("url");

            if (webViewMain == null) {

                // Before webViewMain is assigned, the url is kept for onCreate to load.
                this.startUrl = url;
            }
            else {

                openUrlInWebView(url);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Handles the push notification messages and show an alert dialog.
     * @param pushMessage the push notification message.
     */
    private void showPushMessageInPopUp(final String pushMessage) {

        try {

            JSONObject pushMessageJson = new JSONObject(pushMessage);
            // The title field becomes the dialog text, while showPushMessage uses only the url.
            String message = pushMessageJson.getString("title");
            JSONObject customJson = new JSONObject(pushMessageJson.getString("u"));
            String url = customJson.getString("url");

            showPopup(message, url);
        } catch(JSONException ex) {
        }
    }

    /**
     * Shows an alert dialog with some text and url. It used for handling push notification messages.
     * @param text entered text for dialog.
     * @param url entered url.
     */
    private void showPopup(final String text, final String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The show button loads the push url in the main web view. Cancel only closes the dialog,
        // since AlertDialog buttons dismiss it after their listener runs.
        builder.setPositiveButton(R.string.alert_show, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                MainActivity.this.openUrlInWebView(url);
            }
        });
        builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.setMessage(text);

        AlertDialog dlg = builder.create();
        dlg.show();
    }

}
