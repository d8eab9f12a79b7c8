/*
 * Builds the settings screen from an XML resource, then adds a checkbox for each stored preference
 * whose key starts with "tag_", so tags saved by TagsGetter appear as toggles. Any failure is
 * printed and leaves only the XML preferences.
 */
package de.tordevo.bento.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import de.tordevo.bento.R;

import java.util.Map;

public class SettingsFragment extends PreferenceFragment{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.settings);
        
        
        try {
     	   // Get dynamic preferences
     	   PreferenceCategory prefCategory = (PreferenceCategory) getPreferenceScreen().getPreference(0);
     	   Map<String, ?> allPreferences = getPreferenceManager().getSharedPreferences().getAll();
     	   
     	   for (String key: allPreferences.keySet())
     	   {
     		   if(key.startsWith("tag_"))
     		   {
     			   CheckBoxPreference checkBoxPref = new CheckBoxPreference(getActivity());
     			   // The title drops the prefix, e.g. key "tag_news" shows "news"; the full key
     			   // binds the checkbox to the stored boolean.
     			   checkBoxPref.setTitle(key.substring("tag_".length()));
     			   checkBoxPref.setKey(key);
     			   prefCategory.addPreference(checkBoxPref);
     		   }
     	   }
        } 
        catch (Exception e) {
     	   e.printStackTrace();
        }
        
        
        
        
    }

}
