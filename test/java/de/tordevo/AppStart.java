/*
 * Starts the manifest's launcher activity, runs queued background tasks and the main looper until
 * neither has work, and then prints what the start left behind. It asserts nothing, and all output
 * goes to standard output.
 */
package de.tordevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part: starts the app's launcher activity as a phone would, lets the main looper and
 * the background tag fetch finish, and prints what the screen holds. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // AsyncTasks queue here instead of running on threads. This must be set before the
        // activity is built, since setup may start tasks.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // resolveActivity returns null when no activity takes the launcher intent, which ends the
        // run with a NullPointerException here.
        String name = context.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch)
                .setup().get();
        // runAll returns how many tasks it ran. Idling the main looper handles the results they
        // posted, which may queue more tasks, so the loop stops only after a pass that runs none.
        while (background.runAll() > 0) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the first pass finds no tasks, the loop body never runs, so this idle handles what
        // setup posted.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("started " + name);
        // Ids are looked up by name, so no R class is needed. A name the app lacks gives no view
        // and is skipped.
        for (String id : new String[] {"webViewMain", "webViewDrawer", "layoutOffline", "layoutPageLoading", "progressBarPageLoading"}) {
            View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", context.getPackageName()));
            if (view instanceof WebView) {
                System.out.println(id + " loaded " + shadowOf((WebView) view).getLastLoadedUrl());
            } else if (view != null) {
                // GONE and INVISIBLE both print as hidden.
                System.out.println(id + (view.getVisibility() == View.VISIBLE ? " shows" : " hidden"));
            }
        }
        Map<String, ?> preferences = new TreeMap<String, Object>(PreferenceManager.getDefaultSharedPreferences(activity).getAll());
        for (Map.Entry<String, ?> entry : preferences.entrySet()) {
            if (entry.getKey().startsWith("tag_")) {
                System.out.println(entry.getKey() + "=" + entry.getValue());
            }
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pushwoosh")) {
            if (item.msg.contains("tags")) {
                System.out.println("push service: " + item.msg);
            }
        }
    }
}
