/*
 * Shows one web page under a toolbar, taking its address from the "url" extra of the starting
 * intent. onCreate reads that extra, inflates the layout, wires the views in setupActivity and
 * then loads the page. Pull-to-refresh reloads the page now shown, while the offline layout's
 * retry button loads the start URL again. The offline layout and progress bar are handed to the
 * web view's client objects.
 */
package de.tordevo.watson.article;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import de.tordevo.watson.R;
import de.tordevo.watson.webview.BaseWebChromeClient;
import de.tordevo.watson.webview.BaseWebView;
import de.tordevo.watson.webview.BaseWebViewClient;

public class ArticleActivity extends AppCompatActivity {

    private SwipeRefreshLayout containerSwipeRefresh;
    private ProgressBar progressBarPageLoading;
    private RelativeLayout layoutOffline;
    private Button buttonRefreshConnection;
    private BaseWebView webViewArticle;

    /**
     * Contains the Url to open on starting the web view.
     */
    private String startUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent i = getIntent();
        Bundle extra = i.getExtras();
        // If the "url" key is absent, getString returns null and startUrl keeps its default.
        String tempUrl = extra.getString("url");

        if (tempUrl != null) {
            startUrl = tempUrl;
        }

        // Must run before setupActivity, whose findViewById lookups search this inflated layout.
        setContentView(R.layout.activity_article);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        setSupportActionBar(toolbar);

        setupActivity();

        openGivenPageInWebView();
    }

    @Override
    public void onPause() {

        super.onPause();
        // Sets the slide animation used for the transition when this screen is left.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Prepares all views.
     */
    private void setupActivity() {

        layoutOffline = (RelativeLayout) findViewById(R.id.layoutOffline);
        // Both the offline layout and the progress bar start hidden.
        layoutOffline.setVisibility(View.GONE);
        buttonRefreshConnection = (Button) findViewById(R.id.buttonRefreshConnection);
        buttonRefreshConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openGivenPageInWebView();
            }
        });

        progressBarPageLoading = (ProgressBar) findViewById(R.id.progressBarPageLoading);
        progressBarPageLoading.setVisibility(View.GONE);

        webViewArticle = (BaseWebView) findViewById(R.id.webViewMain);
        // The offline layout and progress bar must already be looked up here, because they are
        // passed into the clients.
        webViewArticle.initialize(progressBarPageLoading, new BaseWebViewClient(layoutOffline, progressBarPageLoading, this), new BaseWebChromeClient(this), this);

        containerSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.containerSwipeRefresh);
        containerSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (webViewArticle != null) {
                    webViewArticle.reload();
                }

                // Stops the swipe spinner at once, not when the reload finishes.
                containerSwipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Loads an url in the web view.
     * @param url the Url to open.
     */
    public void openUrlInWebView(final String url){

        // Calls made before setupActivity assigns the web view do nothing.
        if(webViewArticle != null) {

            webViewArticle.loadUrl(url);
        }
    }

    /**
     * Always loads the intent's start URL, not the page last shown.
     */
    public void openGivenPageInWebView(){

        openUrlInWebView(startUrl);
    }
}
