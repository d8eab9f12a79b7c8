/*
 * Main-page client that opens article links, meaning two or more path segments on the portal host,
 * in ArticleActivity; other links and failures go to ContentWebViewClient.
 */
package de.tordevo.bento.webview;

import android.app.Activity;
import android.webkit.WebView;

import de.tordevo.bento.utils.Utils;

public class MainWebViewClient extends ContentWebViewClient
{
	public MainWebViewClient(Activity activity)
	{
		super(activity);
	}
	

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		boolean result;

		if(Utils.isArticleUrl(url))
		{
			try
			{
                Utils.openArticle(activity.get(), url);
				// True stops the main WebView from loading the article itself.
				result = true;
			}
			catch(Exception ex)
			{
				result = super.shouldOverrideUrlLoading(view, url);
			}
        }
		else
        {
            result = super.shouldOverrideUrlLoading(view, url);
        }

		return result;
	}
}
