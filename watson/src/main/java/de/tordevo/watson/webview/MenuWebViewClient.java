/*
 * Handles navigation in the menu WebView that sits inside a drawer. Every link is passed to
 * MainActivity.openUrlInWebView and the drawer closes, and a host lookup error also closes the
 * drawer.
 */
package de.tordevo.watson.webview;

import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.tordevo.watson.main.MainActivity;

import java.lang.ref.WeakReference;

public class MenuWebViewClient extends WebViewClient {
   private DrawerLayout drawerLayout;
   private WeakReference<MainActivity> activity;

   public MenuWebViewClient(DrawerLayout drawerLayout,
                            MainActivity activity) {
      this.drawerLayout = drawerLayout;
      this.activity = new WeakReference<>(activity);
   }

   @Override
   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
         // Hide menu if loading failed
         this.drawerLayout.closeDrawers();
      }
   }

   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
      MainActivity mainActivity = this.activity.get();

      if (mainActivity != null) {
         mainActivity.openUrlInWebView(urlString);
         this.drawerLayout.closeDrawers();
      }

      // This always returns true, so the menu page never navigates itself; if the activity has
      // been collected, the click is dropped and the drawer stays open.
      return true;
   }
}
