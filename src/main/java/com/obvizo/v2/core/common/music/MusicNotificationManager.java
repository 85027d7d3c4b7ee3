/*
 * Builds and keeps up the foreground media notification for a music service, and turns its buttons
 * back into media-session commands. The constructor binds a MediaControllerCompat to the service's
 * session token and prepares a broadcast PendingIntent per button. startNotification reads the
 * controller's metadata and playback state, registers the controller callback and this object as a
 * receiver, and puts the service in the foreground. After that, each metadata or playback-state
 * change rebuilds and reposts the notification under the same id, and onReceive maps button
 * broadcasts to transport controls. stopNotification undoes the registrations and cancels the
 * notification.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Keeps track of a notification and updates it automatically for a given MediaSession.
 */
public class MusicNotificationManager extends BroadcastReceiver {

    /**
     * A single id for every post, so each rebuild replaces the notification in place, including
     * the foreground one.
     */
    private static final int NOTIFICATION_ID = 103;

    private final PendingIntent mStopIntent;
    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;


    private final int mNotificationColor;

    private NotificationManagerCompat mNotificationManager;

    private MusicService mMusicService;
    private MediaControllerCompat mController;
    private MediaControllerCompat.TransportControls mTransportControls;

    private PlaybackStateCompat mPlaybackState;
    private MediaMetadataCompat mMetadata;
    private MediaSessionCompat.Token mSessionToken;

    /**
     * Gates callback registration in updateSessionToken, the foreground stop in
     * setNotificationPlaybackState, and all teardown in stopNotification. setStarted can also set
     * it from outside.
     */
    private boolean mNotificationDisplayed;
    /**
     * Set by each createNotification from the section type. It selects stop over pause for the
     * playing button and the receiver filter, and suppresses the chronometer.
     */
    private boolean mIsLiveStream;

    /**
     * Refreshed from metadata on every build; onReceive reads mSectionId for the live-stop
     * setting.
     */
    private String mSectionId;
    private String mPlaylistId;

    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
            mPlaybackState = state;
            // A stopped or empty state asks the service to leave the foreground, while the rebuild
            // below still reposts the notification.
            if (state.getState() == PlaybackStateCompat.STATE_STOPPED
                    || state.getState() == PlaybackStateCompat.STATE_NONE) {
                mMusicService.stopForegroundForMusicService(false);
            }
            // The buttons, ongoing flag and chronometer follow the state, so it rebuilds too.
            onMetadataChanged(mMetadata);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            mMetadata = metadata;
            // A null build (no metadata or state yet) posts nothing, leaving the previous
            // notification untouched.
            Notification notification = createNotification();
            if (notification != null) {
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            try {
                // Rebinds to the service's current token so the controls follow a replaced
                // session; a RemoteException leaves the old controller in place.
                updateSessionToken();
            } catch (RemoteException e) {
                // ignored
            }
        }
    };

    public MusicNotificationManager(MusicService service) throws RemoteException {
        mMusicService = service;
        // The only place the controller is first created, so it must run before anything uses
        // mController. The flag is still false here, so no callback is attached yet.
        updateSessionToken();

        mNotificationColor = Color.DKGRAY;

        mNotificationManager = NotificationManagerCompat.from(service);

        String pkg = mMusicService.getPackageName();
        // All five intents share request code 100 but stay distinct because their actions differ;
        // FLAG_CANCEL_CURRENT replaces any matching intent left from earlier.
        int pendingIntentFlags = IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT);
        mPauseIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.wfmt.pause").setPackage(pkg), pendingIntentFlags);
        mPlayIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.wfmt.play").setPackage(pkg), pendingIntentFlags);
        mStopIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.wfmt.stop").setPackage(pkg),pendingIntentFlags);
        mPreviousIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.wfmt.prev").setPackage(pkg), pendingIntentFlags);
        mNextIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.wfmt.next").setPackage(pkg), pendingIntentFlags);

        // Clear any leftover notifications.
        mNotificationManager.cancelAll();
    }

    public void startNotification(String sectionId, String playlistId) {
        // Don't continue if there is no section/playlist id
        if (sectionId == null || playlistId == null) {
            return;
        }

        //Music notification is configurable inside the admin
        if(Settings.getGbsettingsSectionsDisablenotificationplayer(sectionId)){
            return;
        }

        // Read directly because the callback is not yet registered, and createNotification needs
        // both values.
        mMetadata = mController.getMetadata();
        mPlaybackState = mController.getPlaybackState();

        // The build already sees the notification as displayed, so it gets its playback state.
        boolean displayed = mNotificationDisplayed;
        mNotificationDisplayed = true;
        Notification notification = createNotification();
        // Restored so the check below still knows whether the notification was shown before this
        // call.
        mNotificationDisplayed = displayed;
        // mPlaylistId now holds the playlist from the metadata just read. Registration therefore
        // happens only on a first start, or when that playlist differs from the argument. A null
        // notification registers nothing and does not start the foreground.
        if ((!displayed || !playlistId.equals(mPlaylistId)) && notification != null) {
            //if already started, start only if is a new notif
            mController.registerCallback(mCb);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.obvizo.wfmt.next");
            // Only one of stop or pause is listened for, chosen by the live flag at registration;
            // this matches the intent addPlayPauseAction puts on the playing button.
            filter.addAction(mIsLiveStream ? "com.obvizo.wfmt.stop" : "com.obvizo.wfmt.pause");
            filter.addAction("com.obvizo.wfmt.play");
            filter.addAction("com.obvizo.wfmt.prev");

            // RECEIVER_NOT_EXPORTED, together with the package-scoped intents, limits onReceive to
            // this app's own broadcasts.
            ContextCompat.registerReceiver(mMusicService, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        //start after reloading pending intents
        if(notification != null) {
            mNotificationDisplayed = true;
            mMusicService.startForegroundForMusicService(NOTIFICATION_ID, notification);
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @NonNull
    private String createNotificationChannel(String channelId, String channelName) {
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) GBApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(channel);
        return channelId;
    }

    public void stopNotification() {
        //stop the foreground only if already start, else fg service never created
        if (mNotificationDisplayed) {
            mNotificationDisplayed = false;
            mController.unregisterCallback(mCb);
            mMusicService.stopForegroundForMusicService(true);
            // unregisterReceiver throws IllegalArgumentException if the receiver was never
            // registered, for example after setStarted(true) without startNotification. The cancel
            // before it has already run.
            try {
                mNotificationManager.cancel(NOTIFICATION_ID);
                mMusicService.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                // ignore if the receiver is not registered.
            }
        }
    }

    public void setStarted(boolean started) {
        // Only flips the flag and registers nothing, so a later stopNotification may hit the
        // unregistered-receiver case.
        mNotificationDisplayed = started;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only actions in the current filter arrive; pause and stop are both handled, though just
        // one of them is registered at a time.
        final String action = intent.getAction();
        if (action == null) {
            return;
        }

        switch (action) {
            case "com.obvizo.wfmt.pause":
                mTransportControls.pause();
                break;
            case "com.obvizo.wfmt.play":
                // Play restarts the media id from the current metadata rather than resuming, and
                // an invalid id does nothing. mMetadata was non-null at registration, since
                // registering needs a built notification.
                String mediaId = mMetadata.getDescription().getMediaId();
                if(Utils.isStringValid(mediaId)){
                    mTransportControls.playFromMediaId(mediaId, null);
                }
                break;
            case "com.obvizo.wfmt.next":
                mTransportControls.skipToNext();
                break;
            case "com.obvizo.wfmt.prev":
                mTransportControls.skipToPrevious();
                break;
            case "com.obvizo.wfmt.stop":
                if(Settings.getGbsettingsSectionsLivenobufferwhenstopped(mSectionId)){
                    // reset the buffer when a live stream stops
                    mTransportControls.sendCustomAction("ACTION_RESET", null);
                } else {
                    mTransportControls.stop();
                }
                break;
            default:
                break;
        }
    }

    private void updateSessionToken() throws RemoteException {
        MediaSessionCompat.Token freshToken = mMusicService.getSessionToken();

        // Rebinds only when a token appears or changes, removing the callback from the old
        // controller first. A token that turns null clears mSessionToken but keeps the old
        // controller.
        if ((mSessionToken == null && freshToken != null) || (mSessionToken != null && !mSessionToken.equals(freshToken))) {
            if (mController != null) {
                mController.unregisterCallback(mCb);
            }

            mSessionToken = freshToken;
            if (mSessionToken != null) {
                mController = new MediaControllerCompat(mMusicService, mSessionToken);
                mTransportControls = mController.getTransportControls();

                if (mNotificationDisplayed) {
                    mController.registerCallback(mCb);
                }
            }
        }
    }

    private PendingIntent createContentIntent(MediaDescriptionCompat description) {
        Intent openUI = new Intent(mMusicService, SplashscreenActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.setData(Uri.parse(createInternalLink(description)));
        return PendingIntent.getActivity(mMusicService, 100, openUI,
                IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private String createInternalLink(MediaDescriptionCompat description){
        String id = description.getMediaId();
        String idTrackList = mMetadata.getString("__UNFORMATTED_ID__");
        // Example: section s1 with unformatted id 42 gives the custom scheme followed by
        // #!section=s1&item=42. The media id is only checked, not placed in the link. If either id
        // is empty, the data is an empty URI.
        return (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(idTrackList))
                ? String.format(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=%s&item=%s", mSectionId, idTrackList)
                : "";
    }


    private Notification createNotification() {
        // Callers treat null as nothing to post.
        if (mMetadata == null || mPlaybackState == null) {
            return null;
        }

        // Refreshed on every build, so startNotification and onReceive see the values from the
        // latest metadata.
        mSectionId = mMetadata.getString("__SECTION_ID__");
        mPlaylistId = mMetadata.getString("__PLAYLIST_ID__");
        // String.valueOf turns a null section id into the text null before the lookup.
        mIsLiveStream = Settings.getGbsettingsSectionsType(String.valueOf(mSectionId)) == SettingsConstants.ModuleType.LIVE;
        String channelId = "media_channel";
        // The channel is created from API 26, which requires it; below that the id is still handed
        // to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(channelId, "gb_media_channel");
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mMusicService, channelId);

        MediaDescriptionCompat description = mMetadata.getDescription();

        // pick the large icon
        String largeThumb = mMetadata.getString("__LARGE_THUMBNAIL__");
        Bitmap scaledIcon;
        // Cached large art when a thumbnail key exists. A cache miss falls back to the track icon,
        // and no key at all falls back to the app icon.
        if (largeThumb != null && !largeThumb.isEmpty()){
            scaledIcon = AlbumArtCache.getInstance().getBigImage(largeThumb);
            if (scaledIcon == null){
                scaledIcon = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.ic_audiotrack_white_24dp);
            }
        } else {
            scaledIcon = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.icon);
        }

        // index of the play/pause action in the compact view
        int playPauseIndex = 0;

        // playPauseIndex is 0 without a previous action and 1 with it, so the compact view always
        // shows just the play/pause button.
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            playPauseIndex++;
            builder.addAction(R.drawable.ic_skip_previous_white_24dp,
                    mMusicService.getString(R.string.label_previous), mPreviousIntent);
        }
        addPlayPauseAction(builder);
        // Next is added after play/pause, so it never shifts the compact index.
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            builder.addAction(R.drawable.ic_skip_next_white_24dp,
                    mMusicService.getString(R.string.label_next), mNextIntent);
        }

        builder.setColorized(true);
        // The cancel button sends a media-button broadcast carrying an ACTION_DOWN key event with
        // KEYCODE_UNKNOWN.
        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(playPauseIndex)
                        // only supported for SDK >= 21
                        .setMediaSession(mSessionToken).setShowCancelButton(true).
                        setCancelButtonIntent(createActionIntent()))
                .setColor(mNotificationColor)
                .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(createContentIntent(description))
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(scaledIcon);

        // Live streams never get a chronometer; for other items, setNotificationPlaybackState
        // still turns it off when not playing.
        if (!mIsLiveStream) {
            builder.setUsesChronometer(true);
        }

        // Runs last so its when, chronometer and ongoing values override those set above.
        setNotificationPlaybackState(builder);
        return builder.build();
    }

    private PendingIntent createActionIntent(){
        Intent dismissIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        dismissIntent.setPackage(mMusicService.getPackageName());
        dismissIntent.putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
        return PendingIntent.getBroadcast(mMusicService, 0, dismissIntent, IntentUtils.getPendingIntentFlags(0));
    }

    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        String label;
        int icon;
        PendingIntent intent;

        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = mMusicService.getString(R.string.label_pause);
            // A playing live stream shows the stop icon and sends the stop broadcast, yet keeps
            // the pause label.
            icon = mIsLiveStream ? R.drawable.ic_stop_white_24dp : R.drawable.ic_pause_white_24dp;
            intent = mIsLiveStream ? mStopIntent : mPauseIntent;
        } else {
            label = mMusicService.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }

        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        // Without state, or while not shown, the service leaves the foreground and when/ongoing
        // stay unset. startNotification marks itself shown during its build to avoid this.
        if (mPlaybackState == null || !mNotificationDisplayed) {
            mMusicService.stopForegroundForMusicService(false);
            return;
        }

        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && mPlaybackState.getPosition() >= 0) {
            // Backdating when by the position makes the chronometer show elapsed play time: at
            // position 90,000 ms it starts at 1:30.
            builder.setWhen(System.currentTimeMillis() - mPlaybackState.getPosition())
                    .setShowWhen(true);
                if(!mIsLiveStream) {
                    builder.setUsesChronometer(true);
                }
        } else {
            // Paused, buffering or an unknown (negative) position hides the time and the
            // chronometer.
            builder.setWhen(0)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }

        // Make sure that the notification can be dismissed by the user when we are not playing:
        builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }
}
