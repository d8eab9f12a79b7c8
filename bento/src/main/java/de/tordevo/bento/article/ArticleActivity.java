/*
 * Shows one article page in a web view inside an activity with a toolbar. onCreate reads an
 * optional "url" extra and keeps it as startUrl only if its scheme is http or https. It then
 * builds the views and loads startUrl, and the refresh button on the offline layout reloads that
 * same address. The loading and offline layouts start hidden and are handed to the web view with
 * its clients, so BaseWebView decides when they show. The back key steps back through the web
 * view's history before the default handling runs. The logo navigates up to MainActivity with the
 * home address.
 */
package de.tordevo.bento.article;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;

import de.tordevo.bento.R;
import de.tordevo.bento.main.MainActivity;
import de.tordevo.bento.utils.Utils;
import de.tordevo.bento.webview.ArticleWebViewClient;
import de.tordevo.bento.webview.BaseWebView;
import de.tordevo.bento.webview.ContentWebChromeClient;

public class ArticleActivity extends AppCompatActivity {

    private ImageView imageViewLogo;
    private RelativeLayout layoutOffline;
    private RelativeLayout layoutPageLoading;

    /**
     * Keeps its initial value unless onCreate finds an http or https address in the extras.
     */
    private String startUrl = "";
    private BaseWebView webViewArticle;
    private Button buttonRefreshConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check if there is an url
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String url = extras.getString("url");
            if (url != null && isWebUrl(url)) {
                startUrl = url;
            }
        }

        // setup
        setupActivity();

        // render page
        openGivenPageInWebView();
    }

    @Override
    public void onPause(){
        super.onPause();
        if (webViewArticle != null) {
            // Passes the activity's pause on to the web view along with the activity lifecycle.
            webViewArticle.onPause();
        }
        // Applies the left and right slide animations to the transition in which this activity is
        // paused.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        Adjust.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        if (webViewArticle != null) {
            webViewArticle.onResume();
        }
        Adjust.onResume();
    }

    private void setupActivity() {

        setContentView(R.layout.activity_article);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
        imageViewLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        layoutOffline = (RelativeLayout) findViewById(R.id.layoutOffline);
        layoutOffline.setVisibility(View.GONE);

        buttonRefreshConnection = (Button) findViewById(R.id.buttonRefreshConnection);
        buttonRefreshConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGivenPageInWebView();
            }
        });

        layoutPageLoading = (RelativeLayout) findViewById(R.id.layoutPageLoading);
        layoutPageLoading.setVisibility(View.GONE);

        webViewArticle = (BaseWebView) findViewById(R.id.webViewMain);
        // Both layouts must be looked up before this call because they are handed to the web view
        // here. The meaning of the trailing true is defined by BaseWebView.
        webViewArticle.initialize(
                this,
                new ArticleWebViewClient(this),
                new ContentWebChromeClient(this),
                layoutPageLoading,
                layoutOffline,
                true
        );
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the back key only while the web view has history. After following two links,
        // two presses go back page by page and a third reaches super.onKeyUp.
        boolean retVal = false;
        switch(keyCode) {
            case(KeyEvent.KEYCODE_BACK): {
                if(webViewArticle.canGoBack()){
                    webViewArticle.goBack();
                    retVal = true;
                    break;
                }
                // no history left: falls through to the default handling
            }
            default:
                retVal = super.onKeyUp(keyCode, event);
        }
        return retVal;
    }

    /**
     * Builds an up intent to MainActivity with the home address as its "url" extra. Any exception
     * from navigateUpTo is caught and only printed, so the activity stays open.
     */
    private void navigateBack() {
        try {
            Intent upIntent = new Intent(this, MainActivity.class);
            upIntent.putExtra("url", Utils.homeUrl);
            NavUtils.navigateUpTo(this, upIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openUrlInWebView(String url) {
        // Does nothing if the web view has not been assigned yet.
        if (webViewArticle != null) {
            webViewArticle.loadUrl(url);
        }
    }

    /**
     * The offline refresh button also calls this, so a retry reloads the address chosen in
     * onCreate rather than the page now shown.
     */
    public void openGivenPageInWebView() {
        openUrlInWebView(startUrl);
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
