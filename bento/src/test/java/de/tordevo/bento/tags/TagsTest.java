/*
 * Robolectric tests of how the app matches its stored tag_ switches to the tag list the site
 * serves, and how it hands the enabled tags to the push service. Each test sets TestHost.page
 * before TestHost.start, which runs the background fetch to the end. Results are read back through
 * storedTags and handedToPushService.
 */
package de.tordevo.bento.tags;

import static de.tordevo.TestHost.handedToPushService;
import static de.tordevo.TestHost.storedTags;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import de.tordevo.bento.R;
import de.tordevo.TestHost;
import de.tordevo.bento.main.MainActivity;
import de.tordevo.bento.settings.SettingsActivity;
import de.tordevo.bento.settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    /**
     * These are the app's own default preferences, so values written here act as choices the user
     * made earlier.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void syncAtStartAddsNewTagsKeepsChoicesDropsStaleOnesAndSubmitsEnabledTags() {
        // commit writes synchronously, so the values are stored before the activity starts. The
        // user switched tag_sport off, and the site no longer lists tag_old.
        preferences.edit().putBoolean("tag_sport", false).putBoolean("tag_old", true).commit();
        TestHost.page = "{\"tags\":[\"sport\",\"politik\"]}";
        TestHost.start(MainActivity.class, null);
        // Trace: the site lists sport and politik. Sport keeps its false, politik is new and
        // arrives enabled, and old is dropped. The sorted map puts politik first.
        assertEquals("{tag_politik=true, tag_sport=false}", storedTags().toString());
        assertEquals("{tags=[politik]}", handedToPushService());
    }

    @Test
    public void failedOrBrokenFetchLeavesTagsAlone() {
        preferences.edit().putBoolean("tag_sport", false).commit();
        // A null page makes the server answer 404, the HTML body is not JSON, and the JSON object
        // has no tags array. None of these may add, drop or change a tag.
        for (String page : new String[] {null, "<html>down</html>", "{\"no\":1}"}) {
            TestHost.page = page;
            TestHost.start(MainActivity.class, null);
            assertEquals("{tag_sport=false}", storedTags().toString());
        }
    }

    @Test
    public void menuOpensSettingsWithCheckboxPerTagAndLeavingSubmitsEnabledTags() {
        TestHost.page = "{\"tags\":[\"sport\",\"politik\"]}";
        MainActivity main = TestHost.start(MainActivity.class, null).get();
        WebView menu = (WebView) main.findViewById(R.id.webViewDrawer);
        // True means the menu's client takes the nativeapp link itself, which should start
        // SettingsActivity.
        assertTrue(shadowOf(menu).getWebViewClient().shouldOverrideUrlLoading(menu, "nativeapp://opensettings"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsFragment fragment = (SettingsFragment) settings.get().getFragmentManager().findFragmentById(R.id.frameContent);
        // The first preference of the screen is the group that holds one checkbox per fetched tag.
        PreferenceGroup tags = (PreferenceGroup) fragment.getPreferenceScreen().getPreference(0);
        assertEquals(2, tags.getPreferenceCount());
        CheckBoxPreference politik = (CheckBoxPreference) tags.findPreference("tag_politik");
        assertTrue(politik.isChecked());
        politik.setChecked(false);
        // Pausing the settings screen stores the change and submits the tags, so only sport is
        // sent.
        settings.pause();
        assertEquals("{tag_politik=false, tag_sport=true}", storedTags().toString());
        assertEquals("{tags=[sport]}", handedToPushService());
    }
}
