package de.tordevo.watson.utils;

import android.net.Uri;

public class Utils {
    
    public static final String host = "watson-cms.example";
    public static final String nativeAppScheme = "nativeapp";
    
    public static final String drawerUrl = "http://" + host + "/menu";
    public static final String tagsJsonUrl = "http://www.googledrive.com/host/0B2RFzVkAp22vcnBZMVItUHRQQVE";
    
    /**
     * checks if Watson server is the host
     */
    public static boolean isHost(String address) {
        Uri url = Uri.parse(address);
        Boolean isHost = false;
        // getHost() returns null for an address without a host. The resulting exception gives
        // false.
        try {
            String urlHost = url.getHost();
            isHost = urlHost.equals(host) || urlHost.endsWith("." + host);
        } catch (Exception e) {
            isHost = false;
        }
        return isHost;
    }
    
    /**
     * checks if we are on the home page
     */
    public static boolean isHomePage(String address) {
        boolean isHomePage = false;
        if (isHost(address)) {
            // we are on the host
            Uri url = Uri.parse(address);
            if (url.getPath().equals("/") || url.getPath().equals("")) {
                // we are on the home page
                isHomePage = true;
            }
        }
        return isHomePage;
    }
    
    /**
     * Checks if url to open is an article
     */
    public static boolean isArticle(String address) {
        boolean isArticle = true;
        
        // check if we are on the right host
        if (isHost(address)) {
        	// we are on the host
        	
        	// check if there is a path which is more than 1 level deep
        	Uri url = Uri.parse(address);
        	// An article needs at least two path segments: "/news/story" is an article, "/news" is
        	// not.
        	if (url.getPathSegments().size() <= 1) {
        		isArticle = false;
        	}
        } else {
        	// we are on another host, no article
        	isArticle = false;
        }
        
        return isArticle;
    }
    
    /**
     * Checks if the url to open is a native app function
     */
    public static boolean isNativeFunction(String address) {
        boolean isNativeFunction = false;
        Uri url = Uri.parse(address);
        if (url.getScheme().equals(nativeAppScheme)) {
            isNativeFunction = true;
        }
        return isNativeFunction;
    }

}
