/*
 * Hosts the settings screen: onCreate sets a toolbar with a back icon, paints the window white and
 * puts a SettingsFragment into the content frame. Every pause builds a TagsSender to upload the
 * currently enabled tags, then sets the slide transition. The class implements the tag-transfer
 * callback, ignoring start and end and only logging status changes.
 */
package de.tordevo.watson.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import de.tordevo.watson.R;
import de.tordevo.watson.tags.SendTagsCallBack;
import de.tordevo.watson.tags.TagsSender;

public class SettingsActivity extends AppCompatActivity implements SendTagsCallBack {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		// set toolbar with back button
	    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
	    setSupportActionBar(toolbar);
		
		// set white background for window decor view
	    getWindow().getDecorView().setBackgroundColor(Color.WHITE);
	    
	    // instantiate settings fragment
	    getFragmentManager().beginTransaction().replace(R.id.frameContent, new SettingsFragment()).commit();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// upload tags
		TagsSender tagsSender = new TagsSender(this);
		// Runs on every pause, so switches the user toggled on this screen are sent as they leave
		// it.
		tagsSender.checkAndSendTagsIfWeCan();
		
		// start slide out animation
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onTaskStarts() {

	}

	@Override
	public void onTaskEnds() {

	}

	@Override
	public void onStatusChange(int tagsTransferStatus) {
	    // The status is logged as its bare integer at warning level, with no other handling.
	    Log.w("DEBUG LOG TAGS STATUS", Integer.toString(tagsTransferStatus));
	}

}
