/*
 * Runs a scripted session of the app inside Robolectric from the command line. main stores the
 * arguments in a system property, runs the one test method through JUnitCore, prints any failure
 * traces and exits with 0 or 1. start takes the arguments as commands (launch, link, play, tap or
 * a notification button title); after each one it runs the main looper, builds every activity
 * started meanwhile, prints the interstitial log lines and describes the current notification.
 * play and notification are static so the music tests reuse them.
 */
package com.obvizo.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.obvizo.v2.core.common.music.MusicService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The README's start command, not a test: Robolectric plays Android's part. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Robolectric's application: startActivity on it only records the intent, and the loop after
     * each command drains those records and builds the activities itself.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Null until the first play command, then kept so that later play commands send new start
     * commands to the same service instance.
     */
    private ServiceController<MusicService> mService;

    public static void main(String[] args) {
        // JUnitCore has no way to hand arguments to a test, so they travel joined by newlines and
        // start splits them back.
        System.setProperty("start.args", String.join("\n", args));
        System.setErr(new PrintStream(OutputStream.nullOutputStream())); // the host's own traces
        // RobolectricTestRunner sets up the Android environment before start runs, which a plain
        // main could not do.
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // A mutable copy, because each command removes its own operands from the front of the
        // list.
        List<String> args = new ArrayList<>(Arrays.asList(System.getProperty("start.args").split("\n")));
        while (!args.isEmpty()) {
            String command = args.remove(0);
            System.out.println("> " + command);
            if (command.equals("launch")) {
                mApp.startActivity(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
            } else if (command.equals("link")) {
                // The next argument is the URI; FLAG_ACTIVITY_NEW_TASK is needed because the
                // activity is started from the application rather than from an activity.
                mApp.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(args.remove(0))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (command.equals("play")) {
                // play takes the section and playlist ids, then removes the leading
                // comma-containing arguments as tracks and leaves the next command word in place.
                mService = play(mService, args.remove(0), args.remove(0), args);
            } else if (command.equals("tap")) {
                notification().contentIntent.send();
            } else {
                // Any other word is compared with the button titles; contentEquals is used because
                // a title is a CharSequence. No match fires nothing, and every matching button
                // fires.
                for (Notification.Action action : notification().actions) {
                    if (command.contentEquals(action.title)) {
                        action.actionIntent.send();
                    }
                }
            }
            // Runs the work that the command posted, such as service start commands and
            // notification updates, before the results are read.
            shadowOf(Looper.getMainLooper()).idle();
            // Each recorded intent is resolved to its activity class and set up; an activity that
            // starts another during setup adds it to the queue, so a launch that goes through the
            // splash screen prints both activities.
            for (Intent intent; (intent = shadowOf(mApp).getNextStartedActivity()) != null; ) {
                String name = mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
                System.out.println("  started " + name + " " + intent.getDataString());
                Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
            }
            // Only messages starting with "interstitial" are printed; clearing the log keeps the
            // next command from printing them again.
            ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("interstitial")).forEach(log -> System.out.println("  " + log.msg));
            ShadowLog.clear();
            Notification notification = notification();
            if (notification != null) {
                System.out.print("  notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + ",");
                for (Notification.Action action : notification.actions) {
                    System.out.print(" [" + action.title + "]");
                }
                // The suffix is empty once the service has left the foreground.
                System.out.println(shadowOf(mService.get()).isForegroundStopped() ? "" : ", in the foreground");
            }
        }
    }

    /** Starts MusicService, as Android does, on the leading "id,title,artist,url[,thumbnail]" of args. */
    public static ServiceController<MusicService> play(ServiceController<MusicService> service, String section,
                                                       String playlist, List<String> args) {
        List<String[]> tracks = new ArrayList<>();
        // A track argument is recognised by its comma, so the first argument without one ends the
        // track list.
        while (!args.isEmpty() && args.get(0).contains(",")) {
            tracks.add(Arrays.copyOf(args.remove(0).split(","), 5));
            // The device's decoder: every stream plays for three minutes.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tracks.get(tracks.size() - 1)[3]),
                    new ShadowMediaPlayer.MediaInfo(180_000, 0));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicService.class)
                .putExtra(MusicService.EXTRA_SECTION_ID, section)
                .putExtra(MusicService.EXTRA_PLAYLIST_ID, playlist)
                .putExtra(MusicService.EXTRA_TRACKS, tracks.toArray(new String[0][]));
        // The service is created only once; when a controller is passed in, only a new start
        // command is sent.
        service = service != null ? service : Robolectric.buildService(MusicService.class, intent).create();
        service.withIntent(intent).startCommand(0, 1);
        // Lets the service's posted work, such as the notification update, finish before the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** The notification shown, if any. */
    public static Notification notification() {
        List<Notification> all = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications();
        // Null when nothing is posted; otherwise the first notification that the shadow manager
        // holds.
        return all.isEmpty() ? null : all.get(0);
    }
}
