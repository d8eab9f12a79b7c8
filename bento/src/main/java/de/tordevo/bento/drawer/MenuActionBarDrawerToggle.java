/*
 * Ties a drawer toggle to the menu web view, so that opening the drawer reloads the drawer page
 * when that web view's client has recorded an error.
 */
package de.tordevo.bento.drawer;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import de.tordevo.bento.webview.BaseWebView;
import de.tordevo.bento.utils.Utils;

public class MenuActionBarDrawerToggle extends ActionBarDrawerToggle {

    private BaseWebView webViewMenu;

    public MenuActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes, BaseWebView webViewMenu) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.webViewMenu = webViewMenu;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Each reference is checked before use. The reload happens only when hasError is set, and
        // it runs before the standard open handling.
        if (webViewMenu != null && webViewMenu.webViewClient != null && webViewMenu.webViewClient.hasError ) {
            webViewMenu.loadUrl(Utils.drawerUrl);
        }
        super.onDrawerOpened(drawerView);
    }
}
