/*
 * Robolectric tests that start MainActivity and ArticleActivity through TestHost and check which
 * URL each web view last loaded, drawer state, back-key handling, push dialogs and the refresh,
 * offline and progress views. Most tests read the WebViewClient from the shadow and call its
 * callbacks directly, so page loads and errors happen without a network. Drawer changes are
 * settled before they are asserted, and broadcasts are idled before their dialogs are read.
 */
package de.tordevo.watson.main;

import static de.tordevo.TestHost.idle;
import static de.tordevo.TestHost.lastUrl;
import static de.tordevo.TestHost.pressKey;
import static de.tordevo.TestHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import de.tordevo.TestHost;
import de.tordevo.watson.R;
import de.tordevo.watson.article.ArticleActivity;
import de.tordevo.watson.utils.Utils;
import de.tordevo.watson.webview.BaseWebView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * PAGE is one path segment deep and ARTICLE two; the tests rely on that depth to tell in-place
     * loads from article launches.
     */
    private static final String HOME = "http://" + Utils.host;
    private static final String PAGE = HOME + "/schweiz";
    private static final String ARTICLE = HOME + "/schweiz/wahl";
    private static final String PUSH = "{\"title\":\"Wahl\",\"u\":\"{\\\"url\\\":\\\"" + ARTICLE + "\\\"}\"}";

    /**
     * Unwraps the controller that TestHost.start returns and hands back the activity instance.
     */
    private static MainActivity start(Intent intent) {
        return TestHost.start(MainActivity.class, intent).get();
    }

    /** Pulls a SwipeRefreshLayout down as a finger would end it: its listener runs. */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The refresh listener is a private field, so it is read by reflection; if the support
        // library renames mListener, getDeclaredField throws NoSuchFieldException and the test
        // fails.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Sends the broadcast with the package-scoped push action and the extras the receiver reads,
     * then idles so its effects are visible to the caller's asserts.
     */
    private static void sendPush(MainActivity activity, String payload) {
        activity.sendBroadcast(new Intent(activity.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE")
                .putExtra("pw_msg", "1").putExtra("pw_data_json_string", payload));
        idle();
    }

    @Test
    public void startLoadsHomeAndMenuAndLogoAndRetryLoadHomeAgain() {
        // A null intent carries no push, so the main view loads HOME and the drawer loads
        // Utils.drawerUrl.
        MainActivity activity = start(null);
        assertEquals(HOME, lastUrl(activity, R.id.webViewMain));
        assertEquals(Utils.drawerUrl, lastUrl(activity, R.id.webViewDrawer));
        // Each pass first moves to PAGE so that a click returning to HOME is observable; without
        // that step lastUrl would already be HOME and the check would prove nothing.
        for (int id : new int[] {R.id.imageViewLogo, R.id.buttonRefreshConnection}) {
            activity.openUrlInWebView(PAGE);
            activity.findViewById(id).performClick();
            assertEquals(HOME, lastUrl(activity, R.id.webViewMain));
        }

        // Below API 17 a page could reach any public method of the bridge, so it is left out.
        assertNotNull(shadowOf((WebView) activity.findViewById(R.id.webViewMain)).getJavascriptInterface("NativeApp"));
        // SDK_INT is faked to JELLY_BEAN, which is API 16 and just below 17, and the real value is
        // restored in finally so later tests see the true level.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
        try {
            // initialize accepts null for the progress bar and both clients, so only the bridge
            // check matters here.
            BaseWebView old = new BaseWebView(activity);
            old.initialize(null, null, null, activity);
            assertNull(shadowOf(old).getJavascriptInterface("NativeApp"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void pageLinksOpenArticlesBrowserOrLoadInPlace() {
        MainActivity activity = start(null);
        WebView main = (WebView) activity.findViewById(R.id.webViewMain);
        WebViewClient client = shadowOf(main).getWebViewClient();
        // ARTICLE lies on the host and is two segments deep, so the load is taken over and
        // ArticleActivity starts with the URL in its "url" extra.
        assertTrue(client.shouldOverrideUrlLoading(main, ARTICLE));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ARTICLE, started.getStringExtra("url"));
        // A foreign host is handed out as an ACTION_VIEW intent carrying the URL as its data.
        assertTrue(client.shouldOverrideUrlLoading(main, "https://elsewhere.example/a/b"));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://elsewhere.example/a/b", started.getDataString());
        // PAGE is on the host but is not an article, so false lets the main WebView load it
        // itself.
        assertFalse(client.shouldOverrideUrlLoading(main, PAGE));
    }

    @Test
    public void menuItemAndKeyToggleRightDrawerAndMenuLinksLoadInMain() {
        MainActivity activity = start(null);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.layoutDrawer);
        WebView menu = (WebView) activity.findViewById(R.id.webViewDrawer);
        WebViewClient client = shadowOf(menu).getWebViewClient();

        // Drawer moves are animated, so each change is settled before isDrawerOpen is read.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_menu));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        assertTrue(client.shouldOverrideUrlLoading(menu, "nativeapp://anything"));
        settle(drawer);
        assertEquals("nativeapp://anything", lastUrl(activity, R.id.webViewMain));
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));

        pressKey(activity, KeyEvent.KEYCODE_MENU);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        // A load error reported by the menu view also closes the drawer.
        client.onReceivedError(menu, WebViewClient.ERROR_HOST_LOOKUP, "offline", Utils.drawerUrl);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
    }

    @Test
    public void backClosesDrawerThenGoesBackUntilHomeThenFinishes() {
        MainActivity activity = start(null);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.layoutDrawer);
        WebView main = (WebView) activity.findViewById(R.id.webViewMain);
        // The history is HOME then PAGE, so the current URL is PAGE and one back step remains.
        shadowOf(main).pushEntryToHistory(HOME);
        shadowOf(main).pushEntryToHistory(PAGE);
        pressKey(activity, KeyEvent.KEYCODE_MENU);
        settle(drawer);
        // With the drawer open, the first back only closes it and the page stays on PAGE.
        pressKey(activity, KeyEvent.KEYCODE_BACK);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        assertEquals(PAGE, main.getUrl());

        // The second back returns to HOME; a back press while on HOME finishes the activity
        // instead of navigating.
        pressKey(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(HOME, main.getUrl());
        assertFalse(activity.isFinishing());
        pressKey(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushLoadsItsUrlAtStartAndOffersItInDialogWhileInFront() {
        // A push extra at launch replaces HOME as the first URL with the one carried in the
        // payload.
        MainActivity activity = start(new Intent().putExtra("PUSH_RECEIVE_EVENT", PUSH));
        assertEquals(ARTICLE, lastUrl(activity, R.id.webViewMain));
        activity.findViewById(R.id.imageViewLogo).performClick();
        assertEquals(HOME, lastUrl(activity, R.id.webViewMain));

        // While the activity is in front, a push shows a dialog whose message is the title; the
        // positive button loads the push URL.
        activity.openUrlInWebView(PAGE);
        sendPush(activity, PUSH);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Wahl", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ARTICLE, lastUrl(activity, R.id.webViewMain));

        // A payload whose "u" is not JSON shows no new dialog, so the count stays at the one shown
        // earlier.
        sendPush(activity, "{\"title\":\"Wahl\",\"u\":\"no json\"}");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pageStatesRefreshOfflineAndProgress() throws Exception {
        MainActivity activity = start(null);
        WebView main = (WebView) activity.findViewById(R.id.webViewMain);
        WebViewClient client = shadowOf(main).getWebViewClient();
        // One pull must cause exactly one reload.
        pullToRefresh((SwipeRefreshLayout) activity.findViewById(R.id.containerSwipeRefresh));
        assertEquals(1, shadowOf(main).getReloadInvocations());

        // A page start shows the progress bar, an error shows the offline layout, and the next
        // page start hides it again.
        client.onPageStarted(main, PAGE, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarPageLoading).getVisibility());
        client.onReceivedError(main, WebViewClient.ERROR_HOST_LOOKUP, "offline", PAGE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutOffline).getVisibility());
        client.onPageStarted(main, PAGE, null);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutOffline).getVisibility());
    }

    @Test
    public void articleShowsUrlExtraAndPullAndRetryReloadIt() throws Exception {
        // ArticleActivity loads its "url" extra; retry after moving to PAGE reloads ARTICLE, not
        // HOME.
        ArticleActivity article = TestHost.start(ArticleActivity.class, new Intent().putExtra("url", ARTICLE)).get();
        assertEquals(ARTICLE, lastUrl(article, R.id.webViewMain));
        pullToRefresh((SwipeRefreshLayout) article.findViewById(R.id.containerSwipeRefresh));
        assertEquals(1, shadowOf((WebView) article.findViewById(R.id.webViewMain)).getReloadInvocations());
        article.openUrlInWebView(PAGE);
        article.findViewById(R.id.buttonRefreshConnection).performClick();
        assertEquals(ARTICLE, lastUrl(article, R.id.webViewMain));
    }
}
