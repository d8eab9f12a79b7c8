/*
 * Downloads a JSON tag list in the background, then on the UI thread syncs the stored "tag_"
 * preferences with it. New tags are stored enabled, existing choices are kept, and tags no longer
 * listed are removed in the same commit. TagsSender is then asked to submit the enabled tags. Any
 * failure, including a null response, is caught and printed.
 */
package de.tordevo.bento.tags;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import de.tordevo.bento.http.HTTPCoordinator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagsGetter extends AsyncTask<String, String, JSONObject> {
	
	/**
	 * Held weakly so a running download does not keep a finished activity alive.
	 */
	private WeakReference<AppCompatActivity> activity;
	private String url;

	
	public TagsGetter(String url, AppCompatActivity activity)
	{
		this.url = url;
		this.activity = new WeakReference<AppCompatActivity>(activity);
	}
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected JSONObject doInBackground(String... args) {
    	HTTPCoordinator httpCoordinator = new HTTPCoordinator();
        JSONObject json = httpCoordinator.getJSONFromUrl(url);
        return json;
 
    }
    

    
    @Override
    protected void onPostExecute(JSONObject json) {
    	try
    	{
    		// Expects an object with a "tags" array of strings; a null response or missing key
    		// throws before any preference is changed.
    		JSONArray jsonTags = json.getJSONArray("tags");
    		List<String> tags = new ArrayList<String>();
    		
    		for(int i = 0; i<jsonTags.length(); i++)
    			tags.add(jsonTags.getString(i));
    		
    		// Initialize preferences according to present tags
    		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.get());
    		SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();

    		List<String> setTags = new ArrayList<String>();
    		
    		for(int i = 0; i<tags.size(); i++)
    		{
    			String key = "tag_"+tags.get(i); 
    			
    			// Only unseen tags get the default true, so an earlier opt-out survives a refresh.
    			if(!sharedPreferences.contains(key))
    				preferencesEditor.putBoolean(key, true);
    			
    			setTags.add(key);
    		}
    		
 
    		Map<String, ?> allPreferences = sharedPreferences.getAll();
    		for (String key: allPreferences.keySet())
    		{
    			if(key.startsWith("tag_"))
    			{
    				if(!setTags.contains(key))
    					preferencesEditor.remove(key);
    			}
    		}
    		
    		preferencesEditor.commit();
    		
    		// Send new tags
    		TagsSender tagsSender = new TagsSender(activity.get());
    		tagsSender.checkAndSendTagsIfWeCan();
    		
    		
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }

}
