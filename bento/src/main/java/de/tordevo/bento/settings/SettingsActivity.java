/*
 * Settings screen: onCreate puts a SettingsFragment into the frameContent container below a
 * toolbar with a back-arrow icon, and each onPause asks a new TagsSender to check and send the
 * tags before the slide transition is set.
 */
package de.tordevo.bento.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import de.tordevo.bento.R;
import de.tordevo.bento.tags.SendTagsCallBack;
import de.tordevo.bento.tags.TagsSender;

/**
 * Shows one checkbox per stored tag and submits the enabled tags when the screen is left.
 */
public class SettingsActivity extends AppCompatActivity implements SendTagsCallBack {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        setSupportActionBar(toolbar);

        // Using replace rather than add removes whatever fragment is already in frameContent, so
        // each onCreate leaves exactly one settings fragment there.
        getFragmentManager().beginTransaction().replace(R.id.frameContent, new SettingsFragment()).commit();
    }

    @Override
    public void onPause(){
        super.onPause();
        TagsSender tagsSender = new TagsSender(this);
        tagsSender.checkAndSendTagsIfWeCan();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Transfer reports that reach this activity as SendTagsCallBack events are ignored, since all
     * three methods are empty.
     */
    @Override
    public void onTaskStarts() {

    }

    @Override
    public void onStatusChange(int status) {

    }

    @Override
    public void onTaskEnds() {

    }
}
