/*
 * WebChromeClient base that holds its activity only through a weak reference, so the client alone
 * does not keep it reachable.
 */
package de.tordevo.watson.webview;

import android.app.Activity;
import android.webkit.WebChromeClient;

import java.lang.ref.WeakReference;

public class BaseWebChromeClient extends WebChromeClient {

    public WeakReference<Activity> activity;

    public BaseWebChromeClient(Activity activity) {
        super();
        this.activity = new WeakReference<Activity>(activity);
    }
}
