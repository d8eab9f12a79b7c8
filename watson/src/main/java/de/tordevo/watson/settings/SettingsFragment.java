/*
 * Loads the settings XML, then adds one switch to the screen's first preference for each stored
 * key starting with "tag_". Switch order follows the unspecified order of the stored map.
 */
package de.tordevo.watson.settings;

import android.os.Bundle;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import de.tordevo.watson.R;

import java.util.Map;

public class SettingsFragment extends PreferenceFragment {
	@Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        
        // load preferences
        addPreferencesFromResource(R.xml.settings);
        
        // fill tags category with tags
        try {
			// Assumes the first preference in settings.xml is a category; otherwise the cast
			// fails, the catch below prints it, and no tag switches appear.
			PreferenceCategory prefCategory = (PreferenceCategory)getPreferenceScreen().getPreference(0);
			Map<String,?> allPreferences = getPreferenceManager().getSharedPreferences().getAll();
			for (String key : allPreferences.keySet()) {
				if (key.startsWith("tag_")) {
					// this preference is a tag preference
					
					SwitchPreference switchPref = new SwitchPreference(getActivity());
					// The "tag_" prefix is dropped, so "tag_sports" is titled "sports".
					switchPref.setTitle(key.substring("tag_".length()));
					// The full prefixed key binds the switch to the same stored boolean that
					// TagsSender reads.
					switchPref.setKey(key);
					prefCategory.addPreference(switchPref);
				}
			}
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
