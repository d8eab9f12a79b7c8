/*
 * Decides where each clicked link goes: URLs accepted by Utils.isNativeFunction trigger app
 * actions, URLs that Utils.isHost rejects open through an ACTION_VIEW intent, article URLs open
 * ArticleActivity, and all other URLs load in place. It also switches a progress bar and an
 * offline layout: a page start shows the bar and hides the layout, and a host lookup error shows
 * the layout.
 */
package de.tordevo.watson.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import de.tordevo.watson.R;
import de.tordevo.watson.article.ArticleActivity;
import de.tordevo.watson.main.MainActivity;
import de.tordevo.watson.utils.Utils;

import java.lang.ref.WeakReference;

public class BaseWebViewClient extends WebViewClient {
   private ProgressBar progressBarPageLoading;
   private RelativeLayout layoutOffline;
   /**
    * Weak so the client does not keep the activity alive; get() can return null, and the try
    * blocks below catch the resulting exception.
    */
   private WeakReference<Activity> activity;

   public BaseWebViewClient(RelativeLayout layoutOffline,
                            ProgressBar progressBarPageLoading,
                            Activity activity) {
      this.layoutOffline = layoutOffline;
      this.progressBarPageLoading = progressBarPageLoading;
      this.activity = new WeakReference<>(activity);
   }

   @Override
   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // Only ERROR_HOST_LOOKUP shows the offline layout; other errors leave it as it is.
      if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
         this.layoutOffline.setVisibility(View.VISIBLE);
      }
   }

   @Override
   public void onPageStarted(WebView view, String urlString, Bitmap favicon) {
      progressBarPageLoading.setVisibility(View.VISIBLE);
      layoutOffline.setVisibility(View.GONE);
   }

   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
      if (Utils.isNativeFunction(urlString)) {
         Uri uri = Uri.parse(urlString);

         switch (uri.getSchemeSpecificPart()) {
            case "//opensettings":
               try {
                  ((MainActivity) this.activity.get()).openSettings();

                  return true;
               } catch (Exception ex) {}

            // If the cast to MainActivity or the call fails, control falls through to here and
            // then to return false.
            default:
         }
      } else if (!Utils.isHost(urlString)) {
         try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            this.activity.get().startActivity(browserIntent);

            return true;
         } catch (Exception ex) {

         }
      } else if (Utils.isArticle(urlString)) {
         try {
            Intent articleActivity = new Intent(this.activity.get(), ArticleActivity.class);
            articleActivity.putExtra("url", urlString);
            this.activity.get().startActivity(articleActivity);

            // Animate activity
            this.activity.get().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            return true;
         } catch (Exception ex) {

         }
      }

      // Returning false lets the WebView load the URL itself, which also covers each failed branch
      // above.
      return false;
   }
}
