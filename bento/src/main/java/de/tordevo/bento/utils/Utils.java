/*
 * Holds the portal's fixed URLs and static helpers that classify an address by host and path
 * depth; the WebView clients use these to decide where a link opens. openArticle starts
 * ArticleActivity with the URL as the "url" extra and a slide animation.
 */
package de.tordevo.bento.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import de.tordevo.bento.R;
import de.tordevo.bento.article.ArticleActivity;

public class Utils {

    public static final String host = "portal.example";
    public static final String homeUrl = "http://www.portal.example";
    public static final String drawerUrl = "http://www.portal.example/mobile/menu/";
    public static final String tagsJsonUrl = "http://www.portal.example/mobile/push/";

    public static final String nativeAppScheme = "nativeapp";

    public static boolean isHost(String address)
    {
        boolean result = false;
        Uri url = Uri.parse(address);

        try
        {
            String urlHost = url.getHost();
            // Accepts the host itself or any subdomain of it. A null host, such as for a relative
            // address, throws into the empty catch and gives false.
            result = urlHost.equals(host) || urlHost.endsWith("." + host);
        }
        catch (Exception e)
        {

        }

        return result;
    }

    public static boolean isHomePageUrl(String address)
    {
        boolean result = false;

        if (Utils.isHost(address))
        {
            Uri url = Uri.parse(address);

            // An empty path and "/" both count as the home page.
            if(url.getPath().equals("/") || url.getPath().equals(""))
                result = true;
        }

        return result;
    }

    public static boolean isArticleUrl(String address)
    {
        boolean result = true;

        if (isHost(address))
        {
            Uri url = Uri.parse(address);

            // Needs at least two path segments, e.g. /a/b is an article while /a is not; addresses
            // off the host are never articles.
            if(url.getPathSegments().size() <= 1)
                result = false;
        }
        else
        {
            result = false;
        }

        return result;
    }

    public static boolean isMainUrl(String address)
    {
        boolean result = false;

        if (isHost(address))
        {
            Uri url = Uri.parse(address);

            // For host addresses this is the reverse of isArticleUrl: zero or one segment, e.g.
            // /a, counts as a main page.
            if(url.getPathSegments().size() < 2)
                result = true;
        }

        return result;
    }

    public static boolean isNativeFunction(String address)
    {
        Uri url = Uri.parse(address);

        // Links with this scheme are app commands rather than pages.
        return url.getScheme().equals(Utils.nativeAppScheme);
    }

    public static void openArticle(Activity activity, String url)
    {
        Intent articleActivity = new Intent(activity, ArticleActivity.class);
        articleActivity.putExtra("url", url);
        activity.startActivity(articleActivity);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
