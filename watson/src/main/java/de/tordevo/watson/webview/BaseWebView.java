/*
 * Sets up a WebView with scripting, multiple windows and file access, turns on HTML5 storage and
 * app cache through reflection from API 5, and adds a script bridge from API 17. initialize must
 * be called after construction and before loading a page, because it stores the progress bar and
 * attaches the given clients. invalidate shares that progress bar and hides it on the first redraw
 * once the page has content, while a client such as BaseWebViewClient shows it again when a page
 * starts.
 */
package de.tordevo.watson.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import de.tordevo.watson.webinterface.BaseWebInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseWebView extends WebView {
    /**
     * Set only by initialize and null until then, so invalidate leaves its visibility alone before
     * setup.
     */
    ProgressBar progressBarPageLoading;

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * progressBarPageLoading may be null, and a null client keeps the WebView's current one. From
     * API 5, activity must be non-null because its package name builds the storage paths.
     */
    public void initialize(ProgressBar progressBarPageLoading, WebViewClient webViewClient, WebChromeClient webChromeClient, Activity activity) {
        this.progressBarPageLoading = progressBarPageLoading;

        WebSettings webViewSettings = getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setSupportMultipleWindows(true);
        webViewSettings.setAllowFileAccess(true);

        // use reflection to maintain compatibility with api < 5
        // database and dom storage [HTML5 Web Storage API] for HTML5
        // appcache for HTML5 offline app
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // All calls run in order inside one try, so a missing method skips the remaining calls
            // while settings already applied stay in place; failures are only logged.
            try {
                Log.d("WEB VIEW SETUP", "Enabling HTML5-Features");
                Method method = WebSettings.class.getMethod("setDomStorageEnabled", boolean.class);
                method.invoke(webViewSettings, true);

                method = WebSettings.class.getMethod("setDatabaseEnabled", boolean.class);
                method.invoke(webViewSettings, true);

                method = WebSettings.class.getMethod("setDatabasePath", String.class);
                // For a package named com.example.app this gives
                // "/data/data/com.example.app/databases/".
                method.invoke(webViewSettings, "/data/data/" + activity.getPackageName() + "/databases/");

                method = WebSettings.class.getMethod("setAppCacheMaxSize", long.class);
                // 1024*1024*8 is 8,388,608 bytes (8 MiB); Method.invoke widens the int to the long
                // parameter.
                method.invoke(webViewSettings, 1024*1024*8);

                method = WebSettings.class.getMethod("setAppCachePath", String.class);
                method.invoke(webViewSettings, "/data/data/" + activity.getPackageName() + "/cache/");

                method = WebSettings.class.getMethod("setAppCacheEnabled", boolean.class);
                method.invoke(webViewSettings, true);
                Log.d("WEB VIEW SETUP", "Enabled HTML5-Features");
            } catch (NoSuchMethodException e) {
                Log.e("WEB VIEW SETUP", "Reflection fail", e);
            } catch (InvocationTargetException e) {
                Log.e("WEB VIEW SETUP", "Reflection fail", e);
            } catch (IllegalAccessException e) {
                Log.e("WEB VIEW SETUP", "Reflection fail", e);
            }
        }

        // Page scripts reach a fresh BaseWebInterface as window.NativeApp. Below API 17 every public
        // method, getClass() included, would be open to them, so the bridge is left out there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            addJavascriptInterface(new BaseWebInterface(), "NativeApp");
        }

        if (webViewClient != null) {
            setWebViewClient(webViewClient);
        }

        if (webChromeClient != null) {
            setWebChromeClient(webChromeClient);
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();

        // invalidate runs on every redraw, so this check repeats; a content height of 0 means
        // nothing is laid out yet, so the bar stays visible during the early draws.
        if (getContentHeight() > 0 && progressBarPageLoading != null) {
            progressBarPageLoading.setVisibility(View.GONE);
        }
    }
}
