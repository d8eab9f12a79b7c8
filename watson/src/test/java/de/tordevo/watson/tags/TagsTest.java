/*
 * Robolectric tests for tag syncing: tag names fetched at start become boolean "tag_<name>"
 * preferences, and only enabled tags are handed to the push service. TestHost.page sets the tag
 * response each start sees, and storedTags and handedToPushService read back the result. The last
 * test opens settings through a page link, turns one switch off, pauses the activity and waits for
 * a logged send status.
 */
package de.tordevo.watson.tags;

import static de.tordevo.TestHost.handedToPushService;
import static de.tordevo.TestHost.storedTags;
import static de.tordevo.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.webkit.WebView;

import de.tordevo.TestHost;
import de.tordevo.watson.R;
import de.tordevo.watson.main.MainActivity;
import de.tordevo.watson.settings.SettingsActivity;
import de.tordevo.watson.settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    /**
     * Default preferences of the test application; each test seeds them before starting the
     * activity.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void syncAtStartAddsNewTagsKeepsChoicesDropsStaleOnesAndSubmitsEnabledTags() {
        // tag_sport carries a user choice to keep, and tag_old names a tag the response no longer
        // lists.
        preferences.edit().putBoolean("tag_sport", false).putBoolean("tag_old", true).commit();
        TestHost.page = "{\"tags\":[\"sport\",\"schweiz\"]}";
        TestHost.start(MainActivity.class, null);
        // schweiz is added as enabled, sport keeps false and the stale tag_old is removed.
        assertEquals("{tag_schweiz=true, tag_sport=false}", storedTags().toString());
        // Only the enabled tag, schweiz, is submitted.
        assertEquals("{tags=[schweiz]}", handedToPushService());
    }

    @Test
    public void failedOrBrokenFetchLeavesTagsAlone() {
        preferences.edit().putBoolean("tag_sport", false).commit();
        // null stands for a failed fetch and "not json" for an unparsable one; neither may change
        // the stored tags.
        for (String page : new String[] {null, "not json"}) {
            TestHost.page = page;
            TestHost.start(MainActivity.class, null);
            assertEquals("{tag_sport=false}", storedTags().toString());
        }
    }

    @Test
    public void pageLinkOpensSettingsWithSwitchPerTagAndLeavingSubmitsEnabledTagsAndReportsStatus() throws Exception {
        TestHost.page = "{\"tags\":[\"sport\",\"schweiz\"]}";
        MainActivity main = TestHost.start(MainActivity.class, null).get();
        WebView page = (WebView) main.findViewById(R.id.webViewMain);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "nativeapp://opensettings"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        // The settings activity is built from the intent the page link started.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsFragment fragment = (SettingsFragment) settings.get().getFragmentManager().findFragmentById(R.id.frameContent);
        // Its first preference is the tags group, with one switch for each of the two fetched
        // tags.
        PreferenceGroup tags = (PreferenceGroup) fragment.getPreferenceScreen().getPreference(0);
        assertEquals(2, tags.getPreferenceCount());
        ((SwitchPreference) tags.findPreference("tag_sport")).setChecked(false);
        // Pausing the settings submits the tags that are still enabled.
        settings.pause();
        assertEquals("{tags=[schweiz]}", handedToPushService());
        // Polls at most 100 times at 50 ms, about 5 seconds, idling each time so posted results
        // run before the log is checked again.
        for (int wait = 0; wait < 100 && ShadowLog.getLogsForTag("DEBUG LOG TAGS STATUS").isEmpty(); wait++) {
            Thread.sleep(50);
            idle();
        }
        String status = ShadowLog.getLogsForTag("DEBUG LOG TAGS STATUS").get(0).msg;
        // Either status passes; the test checks that a result was reported, not which one.
        assertTrue(status, status.equals("" + SendTagsFragment.STATUS_SENT) || status.equals("" + SendTagsFragment.STATUS_FAILED));
    }
}
