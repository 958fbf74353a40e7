/*
 * Builds MainActivity with a full Robolectric setup and prints what the stub engine exposes in its
 * public lists, so the app's wiring can be inspected without assertions.
 */
package com.galnovel.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import io.flutter.embedding.engine.FlutterEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts MainActivity under Robolectric, with the VIEW link given as -Dlink=..., and prints what
 * the engine holds, the notification channels made and the pending link. Run by name (README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() {
        // With no link property set, the activity starts from ACTION_MAIN with no data.
        String link = System.getProperty("link");
        Intent intent = link == null
                ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();
        // Plugins print in the order in which MainActivity added them.
        System.out.println("plugins: " + engine.getPlugins().plugins.size());
        engine.getPlugins().plugins.forEach(p -> System.out.println("  " + p.getClass().getName()));
        System.out.println("channels:");
        // The stub messenger keeps its handlers in a TreeMap, so channels print in name order.
        engine.getDartExecutor().handlers.forEach((name, handler) ->
                System.out.println("  " + name + " -> " + handler.getClass().getSimpleName()));
        System.out.println("notification channels:");
        for (NotificationChannel channel :
                activity.getSystemService(NotificationManager.class).getNotificationChannels()) {
            System.out.println("  " + channel.getId() + " (" + channel.getName() + ")");
        }
        System.out.println("pending link: " + activity.pendingDeepLink);
        // Each entry pairs a channel name with the MethodCall that the activity sent, in send
        // order; only the method name prints, not the arguments.
        engine.getDartExecutor().invoked.forEach(sent ->
                System.out.println("sent to the Dart side: " + sent.getKey() + " " + sent.getValue().method));
    }
}
