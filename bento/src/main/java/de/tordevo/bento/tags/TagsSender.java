/*
 * Collects every enabled "tag_" preference and submits the names without the prefix through a
 * SendTagsFragment, but only when that fragment reports it can send. The fragment is found by a
 * fixed tag and created on first use, so repeated calls share one instance.
 */
package de.tordevo.bento.tags;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class TagsSender {
	
	private WeakReference<AppCompatActivity> activity;
	
	private static final String SEND_TAGS_STATUS_FRAGMENT_TAG = "send_tags_status_fragment_tag";

	public TagsSender(AppCompatActivity activity)
	{
		this.activity = new WeakReference<AppCompatActivity>(activity);
	}
	
	
	private SendTagsFragment getSendTagsFragment () 
	{
		FragmentManager fragmentManager = activity.get().getSupportFragmentManager();
		SendTagsFragment sendTagsFragment = (SendTagsFragment) fragmentManager.findFragmentByTag(SEND_TAGS_STATUS_FRAGMENT_TAG);
		if (sendTagsFragment == null) {
			// Add the fragment on initial activity setup
			sendTagsFragment = new SendTagsFragment();
			// Retained so the same instance survives recreation of the activity.
			sendTagsFragment.setRetainInstance(true);
			fragmentManager.beginTransaction().add(sendTagsFragment, SEND_TAGS_STATUS_FRAGMENT_TAG).commit();

			// Runs the add at once so the fragment is attached before canSendTags and submitTags
			// are called on it.
			fragmentManager.executePendingTransactions();
		}
		return sendTagsFragment;
	}
	
	public void checkAndSendTagsIfWeCan() 
	{
		
		// If tags can be sent, submit all enabled tags
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.get());
		SendTagsFragment sendTagsFragment = getSendTagsFragment();
		if(sendTagsFragment.canSendTags())
		{
		
			ArrayList<String> tagList = new ArrayList<String>();
			
			Map<String, ?> allPreferences = preferences.getAll();
			   for (String key: allPreferences.keySet())
			   {
				   if(key.startsWith("tag_"))
				   {
					   // The default true matches the value TagsGetter stores for new tags.
					   if(preferences.getBoolean(key, true))
					   {
						   tagList.add(key.substring("tag_".length()));
					   }
				   }
			   }
			
			   sendTagsFragment.submitTags(activity.get(), tagList.toArray(new String[tagList.size()]));  
		}		
	}
	
}
