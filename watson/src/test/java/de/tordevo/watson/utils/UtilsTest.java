/*
 * Checks Utils URL predicates: host matching including the www prefix, home page with or without a
 * trailing slash, article depth and the native app scheme.
 */
package de.tordevo.watson.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void hostAndHomePage() {
        assertTrue(Utils.isHost("http://www.watson-cms.example/a"));
        assertFalse(Utils.isHost("http://notwatson-cms.example/a"));
        // The host after the @ of a mailto address must not count as a host match.
        assertFalse(Utils.isHost("mailto:a@watson-cms.example"));
        assertTrue(Utils.isHomePage("http://watson-cms.example"));
        assertTrue(Utils.isHomePage("http://watson-cms.example/"));
        assertFalse(Utils.isHomePage("http://watson-cms.example/schweiz"));
        assertFalse(Utils.isHomePage("http://other.example/"));
    }

    @Test
    public void articlesAreTwoPathSegmentsDeepOnTheHost() {
        assertTrue(Utils.isArticle("http://watson-cms.example/schweiz/wahl"));
        assertFalse(Utils.isArticle("http://watson-cms.example/schweiz"));
        assertFalse(Utils.isArticle("http://other.example/schweiz/wahl"));
    }

    @Test
    public void nativeFunctionsUseTheAppScheme() {
        assertTrue(Utils.isNativeFunction("nativeapp://opensettings"));
        // The drawer page URL is an ordinary link, not a native function.
        assertFalse(Utils.isNativeFunction(Utils.drawerUrl));
    }
}
