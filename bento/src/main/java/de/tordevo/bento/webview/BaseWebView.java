/*
 * WebView that keeps its own back history in the client's historyStack rather than relying on the
 * platform history. initialize must run first, because it enables scripts, storage and caching,
 * installs the clients and keeps the loading and offline layouts. loadUrl records the address
 * being left and clears the client's error flag. goBack pops that stack and loads the popped
 * address directly, so going back pushes nothing new.
 */
package de.tordevo.bento.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import de.tordevo.bento.webinterface.BaseWebInterface;

public class BaseWebView extends WebView
{
	public BaseWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public BaseWebView(Context context) {
		super(context);
	}
	
	public BaseWebViewClient webViewClient;
	
	/**
	 * When true, each loadUrl shows about:blank before the target, which clears the previous page
	 * first. The main view passes true and the drawer passes false.
	 */
	private boolean shouldClearBeforePageLoad = false;

    public RelativeLayout layoutOffline;
    public RelativeLayout layoutPageLoading;

	public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void initialize(final Activity activity, BaseWebViewClient webViewClient, WebChromeClient webChromeClient, RelativeLayout layoutPageLoading, RelativeLayout layoutOffline, boolean shouldClearBeforePageLoad)
	{
		this.shouldClearBeforePageLoad = shouldClearBeforePageLoad;
		WebSettings webViewSettings = this.getSettings();
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setSupportMultipleWindows(true);
		webViewSettings.setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            try
            {
                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
            }
            catch(Exception e)
            {
            }
        }
		
		webViewSettings.setDomStorageEnabled(true);
		// The database path is set only below KitKat, and it points under the app's data
		// directory.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			webViewSettings.setDatabasePath("/data/data/" + activity.getPackageName() + "/databases/");
		}
		webViewSettings.setDatabaseEnabled(true);
		webViewSettings.setAppCachePath("/data/data/" + activity.getPackageName() + "/cache/");
		webViewSettings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.addJavascriptInterface(new BaseWebInterface(), "NativeApp");
        }
		// With a null client the field stays null, so loadUrl records nothing and canGoBack is
		// always false.
		if(webViewClient != null)
		{
			this.setWebViewClient(webViewClient);
			this.webViewClient = webViewClient;
		}
		if(webChromeClient != null)
		{
			this.setWebChromeClient(webChromeClient);
		}
		
		if(layoutPageLoading != null)
		{
			this.layoutPageLoading = layoutPageLoading;
		}
		
		if(layoutOffline != null)
		{
			this.layoutOffline = layoutOffline;
		}
		
		
	}

	@Override
	public void loadUrl(String url)
	{
		String currentUrl = getUrl();
		
		// For example, on page A, loading B pushes A, but loading A again pushes nothing. The
		// first load, when getUrl is null, pushes nothing either.
		if(currentUrl != null && !currentUrl.equals(url))
		{
			if(webViewClient != null)
			{
				webViewClient.historyStack.push(currentUrl);
			}
		}

		if(webViewClient != null)
		{
			webViewClient.hasError = false;
		}
		
		if(shouldClearBeforePageLoad && !url.equals("about:blank"))
		{
			super.loadUrl("about:blank");
		}

		super.loadUrl(url);
	}

	/**
	 * Goes back in history
	 */
	@Override
	public void goBack()
	{
		if(webViewClient != null && !webViewClient.historyStack.empty())
		{
			try
			{
				// super.loadUrl is used so that the override does not push the popped address back
				// onto the stack.
				super.loadUrl("about:blank");
				super.loadUrl((String) webViewClient.historyStack.pop());
			}
			catch(Exception e)
			{

			}
		}
	}

	
	@Override
	public boolean canGoBack()
	{
		return (webViewClient != null && !webViewClient.historyStack.empty());
	}
}
