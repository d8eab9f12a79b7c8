package de.tordevo.watson.webinterface;

/**
 * Registered on BaseWebView from API 17 under the script name NativeApp; declares no members.
 */
public class BaseWebInterface {
}
