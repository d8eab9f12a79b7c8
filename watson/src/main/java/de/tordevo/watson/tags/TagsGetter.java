package de.tordevo.watson.tags;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import de.tordevo.watson.http.HTTPCoordinator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the tag list from the given URL in the background. It then syncs the "tag_" preferences
 * with that list and uploads the enabled tags.
 */
public class TagsGetter extends AsyncTask<String, String, JSONObject> {
	
	/**
	 * A weak reference keeps the pending task from holding a closed activity in memory.
	 */
	private WeakReference<AppCompatActivity> activity;
	private String url;

	public TagsGetter(String url, AppCompatActivity activity) {
		super();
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
        // Runs off the main thread, because network access is not allowed on the UI thread.
        JSONObject json = httpCoordinator.getJSONFromUrl(url);
        return json;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
    	// Editor changes only take effect at commit(). A failure before that, such as a response
    	// without a "tags" array, leaves the preferences unchanged.
    	try {
        	// retrieve tags list
            JSONArray jsonTags = json.getJSONArray("tags");
            List<String> tags = new ArrayList<String>();
            for (int i = 0; i < jsonTags.length(); ++i) {
            	tags.add(jsonTags.getString(i));
            }
            
            // open preferences
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.get());
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
            
            // add new tags to preferences
            List<String> setTags = new ArrayList<String>();
            for (int i = 0; i < tags.size(); ++i) {
            	String key = "tag_" + tags.get(i);
            	// Tags already stored keep the user's on/off choice. Only unseen tags are added,
            	// and they start switched on. Example: with tag_a=false stored and the list a,b,
            	// tag_a stays false and tag_b becomes true.
            	if (!sharedPreferences.contains(key)) {
            		preferencesEditor.putBoolean(key, true);
            	}
            	setTags.add(key);
            }
            
            // remove old tags from preferences
        	Map<String,?> allPreferences = sharedPreferences.getAll();
        	// getAll() shows the state before this editor's pending changes. Stored tags missing
        	// from the list are removed: with the list a,b, a stored tag_c is dropped.
        	for (String key : allPreferences.keySet()) {
        		if (key.startsWith("tag_")) {
        			// this preference is a tag preference
        			
        			// check if this tag shall be removed
        			if (setTags.contains(key)) {
        				// tag shall not be removed
        			} else {
        				// tag shall be removed
        				
        				// remove tag
        				preferencesEditor.remove(key);
        			}
        		}
        	}
            
            // commit changes to preferences
            preferencesEditor.commit();
            
            // send the tags that have been saved in preferences,
        	// new tags are enabled by default
            TagsSender tagsSender = new TagsSender(activity.get());
            // Runs after commit() so the sender reads the updated preferences.
            tagsSender.checkAndSendTagsIfWeCan();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
