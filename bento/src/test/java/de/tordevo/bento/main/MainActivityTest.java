/*
 * Robolectric tests for MainActivity that drive its web view clients directly. They cover start-up
 * loads, where main-page links go, the menu key and drawer, push handling at launch and while
 * resumed, and the loading, offline and HTTP auth states. PAGE is an ordinary section page and
 * ARTICLE an article below it. Loaded addresses are read through TestHost.lastUrl, and started
 * activities through the Robolectric shadow.
 */
package de.tordevo.bento.main;

import static de.tordevo.TestHost.idle;
import static de.tordevo.TestHost.lastUrl;
import static de.tordevo.TestHost.pressKey;
import static de.tordevo.TestHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import de.tordevo.bento.R;
import de.tordevo.TestHost;
import de.tordevo.bento.article.ArticleActivity;
import de.tordevo.bento.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PAGE = "http://www.portal.example/politik";
    private static final String ARTICLE = "http://www.portal.example/politik/wahl";
    /**
     * The push payload has the shape MainActivity parses: title is the dialog text, and u is
     * itself a JSON string whose url is ARTICLE, which is why the escaping is doubled.
     */
    private static final String PUSH = "{\"title\":\"Wahl\",\"u\":\"{\\\"url\\\":\\\"" + ARTICLE + "\\\"}\"}";

    private MainActivity start(Intent intent) {
        return TestHost.start(MainActivity.class, intent).get();
    }

    private static WebView webView(MainActivity activity, int id) {
        return (WebView) activity.findViewById(id);
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call checks one
     * further start.
     */
    private static void assertStartedArticle(MainActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ARTICLE, started.getStringExtra("url"));
    }

    @Test
    public void startLoadsHomeAndMenuAndLogoAndRetryLoadHomeAgain() {
        MainActivity activity = start(null);
        assertEquals(Utils.homeUrl, lastUrl(activity, R.id.webViewMain));
        assertEquals(Utils.drawerUrl, lastUrl(activity, R.id.webViewDrawer));

        // PAGE is loaded before each click, so seeing homeUrl afterwards proves the click worked,
        // not the earlier start-up load.
        for (int id : new int[] {R.id.imageViewLogo, R.id.buttonRefreshConnection}) {
            activity.openUrlInWebView(PAGE);
            activity.findViewById(id).performClick();
            assertEquals(Utils.homeUrl, lastUrl(activity, R.id.webViewMain));
        }
    }

    @Test
    public void mainPageLinksOpenArticlesBrowserOrLoadInPlaceAndBackWalksHistory() {
        MainActivity activity = start(null);
        WebView main = webView(activity, R.id.webViewMain);
        WebViewClient client = shadowOf(main).getWebViewClient();

        // Three kinds of link are checked. An article is taken over and started as
        // ArticleActivity, a foreign host goes to an ACTION_VIEW intent, and a page of the site
        // returns false so it loads in place.
        assertTrue(client.shouldOverrideUrlLoading(main, ARTICLE));
        assertStartedArticle(activity);

        assertTrue(client.shouldOverrideUrlLoading(main, "https://elsewhere.example/a/b"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/a/b", browser.getDataString());

        assertFalse(client.shouldOverrideUrlLoading(main, PAGE));
        shadowOf(main).pushEntryToHistory(PAGE);
        // Back is consumed both times. The first press returns to homeUrl without finishing, and
        // once history is used up the next press finishes the activity.
        assertTrue(pressKey(activity, KeyEvent.KEYCODE_BACK));
        assertEquals(Utils.homeUrl, lastUrl(activity, R.id.webViewMain));
        assertFalse(activity.isFinishing());
        pressKey(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuKeyTogglesDrawerAndMenuLinksLoadInMainAndFailedMenuReloadsOnOpen() {
        MainActivity activity = start(null);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.layoutDrawer);
        WebView menu = webView(activity, R.id.webViewDrawer);
        WebViewClient client = shadowOf(menu).getWebViewClient();

        pressKey(activity, KeyEvent.KEYCODE_MENU);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // A menu link returns true, is loaded in the main view and closes the drawer.
        assertTrue(client.shouldOverrideUrlLoading(menu, PAGE));
        settle(drawer);
        assertEquals(PAGE, lastUrl(activity, R.id.webViewMain));
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        pressKey(activity, KeyEvent.KEYCODE_MENU);
        settle(drawer);
        // An error followed by about:blank finishing is expected to close the drawer, and
        // reopening it with the menu key must reload drawerUrl.
        client.onReceivedError(menu, WebViewClient.ERROR_HOST_LOOKUP, "offline", Utils.drawerUrl);
        client.onPageFinished(menu, "about:blank");
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals("about:blank", lastUrl(activity, R.id.webViewDrawer));
        pressKey(activity, KeyEvent.KEYCODE_MENU);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(Utils.drawerUrl, lastUrl(activity, R.id.webViewDrawer));
    }

    @Test
    public void pushOpensArticleAtStartAndOffersItInDialogWhileInFront() {
        // A launch intent carrying PUSH_RECEIVE_EVENT opens the article at once, without a dialog.
        MainActivity activity = start(new Intent().putExtra("PUSH_RECEIVE_EVENT", PUSH));
        assertStartedArticle(activity);

        // While the activity is resumed, a push broadcast reaches the registered receiver, which
        // offers the article in a dialog whose message is the title.
        activity.sendBroadcast(new Intent(activity.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE")
                .putExtra("pw_msg", "1").putExtra("pw_data_json_string", PUSH));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Wahl", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertStartedArticle(activity);

        // A payload without u shows no new dialog, so the count stays at one, and it starts
        // nothing.
        activity.sendBroadcast(new Intent(activity.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE")
                .putExtra("pw_msg", "1").putExtra("pw_data_json_string", "{\"title\":\"Wahl\"}"));
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pageStatesShowLoadingAndOfflineAndAnswerHttpAuth() {
        MainActivity activity = start(null);
        WebView main = webView(activity, R.id.webViewMain);
        WebViewClient client = shadowOf(main).getWebViewClient();
        WebChromeClient chrome = shadowOf(main).getWebChromeClient();
        View loading = activity.findViewById(R.id.layoutPageLoading);
        View offline = activity.findViewById(R.id.layoutOffline);

        client.onPageStarted(main, PAGE, null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The threshold is 50: progress 49 keeps the loading layout visible and 50 hides it.
        chrome.onProgressChanged(main, 49);
        assertEquals(View.VISIBLE, loading.getVisibility());
        chrome.onProgressChanged(main, 50);
        assertEquals(View.GONE, loading.getVisibility());

        client.onReceivedError(main, WebViewClient.ERROR_HOST_LOOKUP, "offline", PAGE);
        assertEquals(View.VISIBLE, offline.getVisibility());
        // Starting the same failed page again keeps the offline layout. The retry, which loads
        // homeUrl, followed by its page start hides it.
        client.onPageStarted(main, PAGE, null);
        assertEquals(View.VISIBLE, offline.getVisibility());
        activity.findViewById(R.id.buttonRefreshConnection).performClick();
        client.onPageStarted(main, Utils.homeUrl, null);
        assertEquals(View.GONE, offline.getVisibility());

        // An array lets the anonymous handler record what it was called with.
        final String[] credentials = new String[2];
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                credentials[0] = user;
                credentials[1] = password;
            }

            @Override
            public void cancel() {
                credentials[0] = "cancelled";
            }
        };
        // An auth request from another host is cancelled, while the site's own host gets exactly
        // these user and password strings.
        client.onReceivedHttpAuthRequest(main, handler, "other.example", "site");
        assertEquals("cancelled", credentials[0]);
        client.onReceivedHttpAuthRequest(main, handler, "www.portal.example", "site");
        assertEquals("HTTP_AUTH_USER", credentials[0]);
        assertEquals("HTTP_AUTH_PASSWORD", credentials[1]);
    }
}
