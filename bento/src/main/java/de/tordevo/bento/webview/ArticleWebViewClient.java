/*
 * Link handling for article pages: links to the portal's main pages navigate up to MainActivity
 * with the URL as an extra instead of loading here. Other links, and any failure of that
 * navigation, fall back to ContentWebViewClient.
 */
package de.tordevo.bento.webview;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.webkit.WebView;

import de.tordevo.bento.main.MainActivity;
import de.tordevo.bento.utils.Utils;

public class ArticleWebViewClient extends ContentWebViewClient {

    public ArticleWebViewClient(Activity activity) {
        super(activity);
    }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean result;

            if (Utils.isMainUrl(url)) {
                try {
                    Intent intent = new Intent(activity.get(), MainActivity.class);
                    intent.putExtra("url", url);
                    // Returning true tells the WebView the link was handled and must not load.
                    NavUtils.navigateUpTo(activity.get(), intent);
                    result = true;
                }
                catch (Exception e)
                {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
            } else
            {
                result = super.shouldOverrideUrlLoading(view, url);
            }
                return result;
            }

}
