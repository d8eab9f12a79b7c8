/*
 * Content-page client that toggles a BaseWebView's loading and offline overlays and sends links
 * off the portal's host to an external app. A host-lookup failure shows the offline overlay and
 * sets hasError. The next page start shows the loading overlay but keeps the offline one visible
 * while hasError is set.
 */
package de.tordevo.bento.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.tordevo.bento.utils.Utils;

import java.lang.ref.WeakReference;

public class ContentWebViewClient extends BaseWebViewClient {
    
	/**
	 * Weak so the client does not keep its activity alive; get() returns null once the activity is
	 * collected.
	 */
	public WeakReference<Activity> activity;

    public ContentWebViewClient(Activity activity) {
        super();
        this.activity = new WeakReference<Activity>(activity);
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        
        // Only host-lookup failures trigger the offline view; other errors are ignored.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP)
        {
            try
            {
                BaseWebView baseWebView = (BaseWebView)view;

                if(baseWebView.layoutOffline != null)
                {
                    baseWebView.layoutOffline.setVisibility(View.VISIBLE);
                    hasError = true;
                }
            }
            catch(Exception e)
            {

            }
        }
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	try
    	{
    		BaseWebView baseWebView = (BaseWebView)view;
    		if(baseWebView.layoutPageLoading != null)
    			baseWebView.layoutPageLoading.setVisibility(View.VISIBLE);

            if(baseWebView.layoutOffline != null && hasError == false)
                baseWebView.layoutOffline.setVisibility(View.GONE);
    	}
    	catch(Exception e)
    	{
    		
    	}
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
    	boolean result = false;
    	
    	// Off-host links open through ACTION_VIEW. If no app handles the intent or the activity is
    	// gone, the exception falls back to loading inside the WebView.
    	if(!Utils.isHost(url))
        {
            try
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.get().startActivity(browserIntent);
                result = true;
            }
            catch(Exception e)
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
