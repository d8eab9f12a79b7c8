/*
 * Drives the navigation drawer's WebView, where every link is consumed and none loads in the menu.
 * Native-scheme links run app commands, off-host links open externally, and host links load in
 * MainActivity's content view and close the drawer. A host-lookup failure closes the drawer, sets
 * hasError and blanks the menu; any page finishing as about:blank also sets hasError.
 */
package de.tordevo.bento.webview;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.tordevo.bento.main.MainActivity;
import de.tordevo.bento.utils.Utils;

import java.lang.ref.WeakReference;

public class MenuWebViewClient extends BaseWebViewClient
{
	private DrawerLayout drawerLayout;
	private WeakReference<MainActivity> activity;


	public MenuWebViewClient(DrawerLayout drawerLayout, MainActivity activity)
	{
		this.drawerLayout = drawerLayout;
		this.activity = new WeakReference<MainActivity>(activity);
	}

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {

        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP)
        {
            drawerLayout.closeDrawers();

            // For DrawerLayout we use the hasError and ignore layoutOffline
            hasError = true;

            view.loadUrl("about:blank");
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        if(url.equals("about:blank")) {
            // A blank page counts as an error as well
            hasError = true;
        }
    }

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		MainActivity mainActivity = this.activity.get();

		if (mainActivity != null) {
			if (Utils.isNativeFunction(url)) {
				Uri uri = Uri.parse(url);

				// The scheme-specific part keeps the leading slashes, so "//opensettings" opens
				// the settings; other commands are ignored.
				switch (uri.getSchemeSpecificPart()) {
					case "//opensettings":
						mainActivity.openSettings();
						break;
				}

			} else if (!Utils.isHost(url)) {
				try
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					this.activity.get().startActivity(browserIntent);
				} catch (Exception e) {

				}
			} else {
				mainActivity.openUrlInWebView(url);
				mainActivity.closeDrawer();
			}
		}
		// Always true, even when the activity is gone, so the menu page never navigates away.
		return true;
	}
}
