/*
 * Tests the notification that MusicService posts while playing. Each play sends a start command
 * with a track list to the shared ServiceController through Start.play; buttons are fired through
 * their PendingIntents and the main looper is run before anything is checked. The tests compare
 * the shown title and button titles, foreground state, channel importance, large icon and the
 * state of the service's MediaPlayer, which is read from its mPlayer field through the Robolectric
 * shadow.
 */
package com.obvizo.v2.core.common.music;

import static com.obvizo.v2.Start.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.obvizo.v2.R;
import com.obvizo.v2.Start;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MusicNotificationManagerTest {
    /**
     * Kept across play calls so that a later play restarts the same service; setting it to null
     * makes the next play build a new one.
     */
    private ServiceController<MusicService> mService;

    private void play(String section, String... tracks) {
        // The playlist id is always "p1"; List.of is immutable, so it is copied because Start.play
        // removes from it.
        mService = Start.play(mService, section, "p1", new ArrayList<>(List.of(tracks)));
    }

    private void playThreeTracks(String section) {
        play(section, "t1,One,Ann,http://x/1.mp3", "t2,Two,Bob,http://x/2.mp3", "t3,Three,Cy,http://x/3.mp3");
    }

    /**
     * The index depends on the buttons shown: with "Two Previous Pause Next", 0 is Previous and 2
     * is Next.
     */
    private void send(int button) throws Exception {
        notification().actions[button].actionIntent.send();
        // Lets the service handle the intent and post the new notification before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the notification's button, and returns the title and the buttons then shown. */
    private String press(int button) throws Exception {
        send(button);
        return shown();
    }

    private String shown() {
        // Starts with the title, then appends each button's title, e.g. "One Pause Next" on the
        // first of three tracks.
        StringBuilder shown = new StringBuilder(notification().extras.getCharSequence("android.title"));
        for (android.app.Notification.Action action : notification().actions) {
            shown.append(' ').append(action.title);
        }
        return shown.toString();
    }

    private State player() {
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(mService.get(), "mPlayer")).getState();
    }

    @Test
    public void playingTrackIsShownInTheForegroundWithItsButtons() {
        playThreeTracks("music");
        assertEquals("Ann", shadowOf(mService.get()).getLastForegroundNotification().extras.getString("android.text"));
        // The first track shows no Previous button.
        assertEquals("One Pause Next", shown());
        assertEquals(NotificationManager.IMPORTANCE_LOW, RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class).getNotificationChannel("media_channel").getImportance());
        assertEquals(State.STARTED, player());
    }

    @Test
    public void buttonsDriveThePlayerAndTheNotificationFollows() throws Exception {
        playThreeTracks("music");
        // At One, index 1 is Next; then 2 is Next and the last track loses Next; 1 toggles Pause
        // and Play, and 0 is Previous.
        assertEquals("Two Previous Pause Next", press(1));
        assertEquals("Three Previous Pause", press(2));
        assertEquals("Three Previous Play", press(1));
        assertEquals(State.PAUSED, player());
        assertEquals("Three Previous Pause", press(1));
        assertEquals(State.STARTED, player());
        assertEquals("Two Previous Pause Next", press(0));
    }

    @Test
    public void liveStreamStopButtonStopsItAndResetsItWhereNoBufferIsKept() throws Exception {
        playThreeTracks("live");
        // A live section puts a stop icon on the first button.
        assertEquals(R.drawable.ic_stop_white_24dp, notification().actions[0].getIcon().getResId());
        send(0);
        assertEquals(State.PAUSED, player()); // the buffer is kept
        // Stopping also takes the service out of the foreground and removes the notification.
        assertTrue(shadowOf(mService.get()).isForegroundStopped());
        assertNull(notification());
        playThreeTracks("radio");
        send(0);
        // The radio section resets the player to IDLE instead of pausing it.
        assertEquals(State.IDLE, player());
    }

    @Test
    public void destroyedServiceTearsTheNotificationDown() {
        playThreeTracks("music");
        mService.destroy();
        assertNull(notification());
        // Destroying the service cancels the notification and unregisters every receiver it
        // registered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void tapOpensTheSplashscreenWithTheTrackDeepLink() throws Exception {
        playThreeTracks("music");
        notification().contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashscreenActivity.class.getName(), started.getComponent().getClassName());
        // The deep link is built from the section and the current track's id.
        assertEquals("obvizov2://#!section=music&item=t1", started.getDataString());
    }

    @Test
    public void noNotificationWhereTheSectionDisablesItOrIdsAreMissing() {
        playThreeTracks("podcast");
        assertNull(notification());
        // A fresh service, so the null-section case is not affected by the podcast one.
        mService = null;
        play(null, "t1,One,Ann,http://x/1.mp3");
        assertNull(notification());
    }

    @Test
    public void largeIconIsTheCachedArtOrTheTrackIconOnAMissOrTheAppIcon() throws Exception {
        // A 30-pixel PNG on disk, so the track's thumbnail can be loaded from a file URI.
        File art = File.createTempFile("art", ".png");
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "png", art);
        play("music", "t1,One,Ann,http://x/1.mp3," + art.toURI(), "t2,Two,Bob,http://x/2.mp3");
        // Until the art is cached, the large icon is the 24-pixel track icon.
        assertEquals(24, notification().getLargeIcon().getBitmap().getWidth()); // the track icon
        // Waits up to about five seconds, 500 tries of 10 ms, for the cache to hold the big image.
        for (int i = 0; i < 500 && AlbumArtCache.getInstance().getBigImage(art.toURI().toString()) == null; i++) {
            Thread.sleep(10);
        }
        // Index 0 is Pause on the first track; the update redraws the notification with the cached
        // 30-pixel art.
        press(0);
        assertEquals(30, notification().getLargeIcon().getBitmap().getWidth());
        // Next moves to the second track, which has no thumbnail, so the 48-pixel app icon is
        // used.
        press(1);
        assertEquals(48, notification().getLargeIcon().getBitmap().getWidth()); // the app icon
    }
}
