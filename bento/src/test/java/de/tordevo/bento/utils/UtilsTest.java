/*
 * Checks the URL tests in Utils: whether an address belongs to the site's host, whether its path
 * depth marks an article or a main page, and whether it uses the app's nativeapp scheme.
 */
package de.tordevo.bento.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void hostMatchesTheSiteAndItsSubdomainsOnly() {
        assertTrue(Utils.isHost("http://portal.example/a"));
        assertTrue(Utils.isHost(Utils.homeUrl));
        assertFalse(Utils.isHost("http://notportal.example/a"));
        // The site's name followed by another domain must fail, so a plain substring or prefix
        // match on the host would not pass this test.
        assertFalse(Utils.isHost("http://portal.example.evil.example/a"));
        assertFalse(Utils.isHost("mailto:a@portal.example"));
    }

    @Test
    public void pathDepthTellsArticlesFromMainPages() {
        // Two path segments make an article. One segment, with or without a trailing slash, makes
        // a main page.
        assertTrue(Utils.isArticleUrl("http://www.portal.example/politik/wahl"));
        assertFalse(Utils.isArticleUrl("http://www.portal.example/politik"));
        assertFalse(Utils.isArticleUrl("http://other.example/politik/wahl"));
        assertTrue(Utils.isMainUrl(Utils.homeUrl));
        assertTrue(Utils.isMainUrl("http://www.portal.example/politik/"));
        assertFalse(Utils.isMainUrl("http://www.portal.example/politik/wahl"));
        assertFalse(Utils.isMainUrl("http://other.example/"));
    }

    @Test
    public void nativeFunctionsUseTheAppScheme() {
        assertTrue(Utils.isNativeFunction("nativeapp://opensettings"));
        assertFalse(Utils.isNativeFunction(Utils.homeUrl));
    }
}
