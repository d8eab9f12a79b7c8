/*
 * Gathers the enabled tags from default shared preferences and hands them to a SendTagsFragment, a
 * headless fragment kept in the activity's support fragment manager under a fixed tag.
 * checkAndSendTagsIfWeCan first asks that fragment whether sending is allowed, and only then
 * builds and submits the list. The activity is held weakly, so it must still exist when the method
 * runs.
 */
package de.tordevo.watson.tags;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class TagsSender {
	private WeakReference<AppCompatActivity> activity;
	private final static String SEND_TAGS_STATUS_FRAGMENT_TAG = "send_tags_status_fragment_tag";
	
	public TagsSender(AppCompatActivity activity) {
		this.activity = new WeakReference<AppCompatActivity>(activity);
	}
	
	/**
	 * Reuses the fragment found under the tag, or creates one; executePendingTransactions makes
	 * the add take effect at once, so a later lookup finds it instead of adding a second one.
	 */
	private SendTagsFragment getSendTagsFragment() {
		FragmentManager fragmentManager = activity.get().getSupportFragmentManager();
		SendTagsFragment sendTagsFragment = (SendTagsFragment)fragmentManager.findFragmentByTag(SEND_TAGS_STATUS_FRAGMENT_TAG);
		if (sendTagsFragment == null) {
			sendTagsFragment = new SendTagsFragment();
			// Keeps the same fragment instance when the activity is recreated, so its state
			// survives a rotation.
			sendTagsFragment.setRetainInstance(true);
			fragmentManager.beginTransaction()
			               .add(sendTagsFragment, SEND_TAGS_STATUS_FRAGMENT_TAG)
			               .commit();
			fragmentManager.executePendingTransactions();
		}
		return sendTagsFragment;
	}
	
	public void checkAndSendTagsIfWeCan() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.get());
		SendTagsFragment sendTagsFragment = getSendTagsFragment();
		// If the fragment says sending isn't possible, the call does nothing.
		if (sendTagsFragment.canSendTags()) {
			// prepare list with current tag states
            ArrayList<String> tagList = new ArrayList<String>();
        	Map<String,?> allPreferences = preferences.getAll();
			for (String key : allPreferences.keySet()) {
				// Each enabled tag adds its name without the prefix, so "tag_news" set to true
				// sends "news"; disabled tags are left out, and the full enabled set is sent each
				// time.
				if (key.startsWith("tag_")) {
					// this preference is a tag preference
					
					if (preferences.getBoolean(key, true)) {
						// tag is enabled, add it to list
						tagList.add(key.substring("tag_".length()));
					}
				}
			}
			
			// submit the entire list with all enabled tags
			sendTagsFragment.submitTags(activity.get(), tagList.toArray(new String[tagList.size()]));
		}
	}
}
