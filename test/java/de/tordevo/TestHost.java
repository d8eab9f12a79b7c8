package de.tordevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the phone and the site for the tests: a server on this machine that every http:// and
 * https:// address reaches through the JVM's proxy settings, answering with {@link #page} (404
 * when null), and app starts whose background tasks run to the end.
 */
public class TestHost {

    public static volatile String page;
    private static HttpServer server;
    private static PausedExecutorService background;

    public static <T extends Activity> ActivityController<T> start(Class<T> activityClass, Intent intent) {
        serve();
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        idle();
        return controller;
    }

    /** Runs the main looper and the background tasks until both are done. */
    public static void idle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    /** Runs a drawer's slide to its end, as the screen's frames would. */
    public static void settle(DrawerLayout drawer) {
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    public static String lastUrl(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    /** Presses a key as the system does: down, then up, through the activity's dispatchKeyEvent. */
    public static boolean pressKey(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
        return handled;
    }

    /** The stored tag_ preferences, sorted by key. */
    public static Map<String, ?> storedTags() {
        Map<String, Object> tags = new TreeMap<String, Object>(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll());
        tags.keySet().removeIf(key -> !key.startsWith("tag_"));
        return tags;
    }

    /** What the push SDK took from the last PushManager.sendTags call, as it logs it. */
    public static String handedToPushService() {
        String handed = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pushwoosh")) {
            if (item.msg.startsWith("[NotificationPrefs] update cached tags: ")) {
                handed = item.msg.substring("[NotificationPrefs] update cached tags: ".length());
            }
        }
        return handed;
    }

    private static synchronized void serve() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", exchange -> {
            String body = page;
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String port = String.valueOf(server.getAddress().getPort());
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
    }
}
