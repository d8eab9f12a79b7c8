package de.tordevo.watson.webinterface;

/**
 * Registered on BaseWebView under the script name NativeApp; declares no members.
 */
public class BaseWebInterface {
}
