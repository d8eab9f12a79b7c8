/*
 * Hides a BaseWebView's loading overlay once progress reaches 50, letting partly loaded content
 * show.
 */
package de.tordevo.bento.webview;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

public class ContentWebChromeClient extends BaseWebChromeClient
{
	public ContentWebChromeClient(Activity activity)
	{
		super(activity);
	}

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        if(newProgress >= 50)
        {
            try
            {
                // A view that is not a BaseWebView throws here and is skipped; the superclass
                // still receives the progress.
                BaseWebView baseWebView = (BaseWebView)view;
                if(baseWebView.layoutPageLoading != null)
                    baseWebView.layoutPageLoading.setVisibility(View.GONE);
            }
            catch(Exception e)
            {

            }
        }
        super.onProgressChanged(view, newProgress);
    }



}
