/*
 * Robolectric tests for ArticleActivity check that only web addresses get loaded, that retry goes
 * back to the opening article and that back walks history. They also check that links leaving the
 * article hand an up intent to MainActivity, which then loads its url. UpRecorder overrides
 * navigateUpTo so the up intent can be inspected.
 */
package de.tordevo.bento.article;

import static de.tordevo.TestHost.lastUrl;
import static de.tordevo.TestHost.pressKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import de.tordevo.bento.R;
import de.tordevo.TestHost;
import de.tordevo.bento.main.MainActivity;
import de.tordevo.bento.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

    private static final String ARTICLE = "http://www.portal.example/politik/wahl";

    /** Keeps the intent that the article hands to Android for going up. */
    public static class UpRecorder extends ArticleActivity {
        /**
         * Holds the last intent given to navigateUpTo. The override does not call super, so the
         * activity is not actually navigated away.
         */
        Intent up;

        @Override
        public boolean navigateUpTo(Intent upIntent) {
            up = upIntent;
            return true;
        }
    }

    private static UpRecorder open(String url) {
        return TestHost.start(UpRecorder.class, new Intent().putExtra("url", url)).get();
    }

    @Test
    public void showsOnlyWebUrlsAndRetryReloadsTheArticle() {
        // A javascript: address must leave lastUrl empty, which means nothing was loaded.
        assertEquals("", lastUrl(open("javascript:alert(1)"), R.id.webViewMain));
        ArticleActivity article = open(ARTICLE);
        assertEquals(ARTICLE, lastUrl(article, R.id.webViewMain));
        // The retry button is expected to reload the address the activity was opened with, not the
        // page it moved to afterwards.
        article.openUrlInWebView("http://www.portal.example/politik/wahl/2");
        article.findViewById(R.id.buttonRefreshConnection).performClick();
        assertEquals(ARTICLE, lastUrl(article, R.id.webViewMain));
    }

    @Test
    public void backWalksHistoryAndMainPagesAndLogoGoUpToMainActivity() {
        UpRecorder article = open(ARTICLE);
        WebView view = (WebView) article.findViewById(R.id.webViewMain);
        String next = "http://www.portal.example/politik/wahl-2";
        // Returning false means the view loads the sibling article itself. The shadow history
        // entry then gives back something to return from.
        assertEquals(false, shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, next));
        shadowOf(view).pushEntryToHistory(next);
        assertTrue(pressKey(article, KeyEvent.KEYCODE_BACK));
        assertEquals(ARTICLE, lastUrl(article, R.id.webViewMain));

        String page = "http://www.portal.example/kultur";
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page));
        assertEquals(MainActivity.class.getName(), article.up.getComponent().getClassName());
        // Delivering the up intent to a fresh MainActivity through newIntent checks that its url
        // extra reaches the main web view.
        ActivityController<MainActivity> main = TestHost.start(MainActivity.class, null);
        main.newIntent(article.up);
        assertEquals(page, lastUrl(main.get(), R.id.webViewMain));

        article.findViewById(R.id.imageViewLogo).performClick();
        assertEquals(Utils.homeUrl, article.up.getStringExtra("url"));
    }
}
