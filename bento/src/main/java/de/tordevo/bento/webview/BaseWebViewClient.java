/*
 * Answers HTTP auth only for the portal's host and records the previous page whenever a link loads
 * inside the WebView.
 */
package de.tordevo.bento.webview;

import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.tordevo.bento.utils.Utils;

import java.util.Stack;

public class BaseWebViewClient extends WebViewClient
{
	public Stack historyStack = new Stack();


	public boolean hasError = false;
	
	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm)
	{
		if(Utils.isHost("http://" + host))
			handler.proceed("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD");
		else
			handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Skips blank pages and links to the current URL, so the stack gets no duplicate of the
		// page in view.
		if(!url.equals("about:blank") && !url.equals(view.getUrl()))
			historyStack.push(view.getUrl());

		return false;
	}
}
