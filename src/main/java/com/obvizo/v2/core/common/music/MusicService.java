/*
 * Plays a playlist handed in by a start intent. Each row becomes MediaMetadataCompat, playback
 * starts at the first track, and one MediaPlayer prepares each stream asynchronously. Transport
 * commands arrive through the MediaSession callback. Every change of track or state is published
 * on the session along with the skip actions the position allows. onPrepared starts the sound and
 * the notification, and a stop or reset ends them. When a track completes, playback moves to the
 * next one and stops after the last.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.obvizo.v2.core.common.utils.GBLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the playlist of its start intent with a MediaPlayer, in a MediaSession that
 * MusicNotificationManager follows. EXTRA_TRACKS holds a String[][]: a row a track, with its id,
 * title, artist, stream URL and large thumbnail URL.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    public static final String EXTRA_SECTION_ID = "section_id";
    public static final String EXTRA_PLAYLIST_ID = "playlist_id";
    public static final String EXTRA_TRACKS = "tracks";

    private static final String TAG = MusicService.class.getSimpleName();

    private final List<MediaMetadataCompat> mTracks = new ArrayList<>();
    private MediaSessionCompat mSession;
    private MediaPlayer mPlayer;
    private MusicNotificationManager mNotificationManager;
    private String mSectionId;
    private String mPlaylistId;
    /**
     * Index into mTracks of the track that is playing or being prepared.
     */
    private int mCurrent;
    /**
     * True once the player has prepared mCurrent. It lets a replay of the same track resume
     * without buffering again, and it guards getCurrentPosition.
     */
    private boolean mPrepared;

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mSession = new MediaSessionCompat(this, TAG);
        mSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPause() {
                // Only a playing player is paused, so a pause while buffering leaves the state
                // unchanged.
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    setState(PlaybackStateCompat.STATE_PAUSED);
                }
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                for (int i = 0; i < mTracks.size(); i++) {
                    if (mediaId.equals(mTracks.get(i).getDescription().getMediaId())) {
                        // The same track, already prepared, is resumed in place through
                        // onPrepared. Any other track, or the same track after a reset, is
                        // prepared again from its URL.
                        if (i == mCurrent && mPrepared) {
                            onPrepared(mPlayer);
                        } else {
                            play(i);
                        }
                    }
                }
            }

            @Override
            public void onSkipToNext() {
                // There is no wrap-around: skipping next on the last track, or previous on the
                // first, does nothing.
                if (mCurrent + 1 < mTracks.size()) {
                    play(mCurrent + 1);
                }
            }

            @Override
            public void onSkipToPrevious() {
                if (mCurrent > 0) {
                    play(mCurrent - 1);
                }
            }

            @Override
            public void onStop() {
                stop(false);
            }

            @Override
            public void onCustomAction(String action, Bundle extras) {
                // ACTION_RESET is the only custom action handled; any other action is ignored.
                if ("ACTION_RESET".equals(action)) {
                    stop(true);
                }
            }
        });
        mSession.setActive(true);
        try {
            mNotificationManager = new MusicNotificationManager(this);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start intent without EXTRA_TRACKS changes nothing.
        if (intent != null && intent.hasExtra(EXTRA_TRACKS)) {
            mSectionId = intent.getStringExtra(EXTRA_SECTION_ID);
            mPlaylistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            // The new playlist replaces the old one. play(0) below needs at least one row, and
            // each row needs at least five entries.
            mTracks.clear();
            for (String[] track : (String[][]) intent.getSerializableExtra(EXTRA_TRACKS)) {
                // The media id is formatted with the playlist id; the unformatted id is the track's.
                mTracks.add(new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mPlaylistId + "|" + track[0])
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track[1])
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track[2])
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, track[3])
                        .putString("__SECTION_ID__", mSectionId)
                        .putString("__PLAYLIST_ID__", mPlaylistId)
                        .putString("__LARGE_THUMBNAIL__", track[4])
                        .putString("__UNFORMATTED_ID__", track[0])
                        .build());
            }
            play(0);
        }
        // START_NOT_STICKY means that if the process is killed, the system does not recreate the
        // service to resume playback.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mNotificationManager.stopNotification();
        mSession.release();
        mPlayer.release();
        super.onDestroy();
    }

    public MediaSessionCompat.Token getSessionToken() {
        return mSession.getSessionToken();
    }

    public void startForegroundForMusicService(int id, Notification notification) {
        startForeground(id, notification);
    }

    public void stopForegroundForMusicService(boolean removeNotification) {
        stopForeground(removeNotification);
    }

    private void play(int index) {
        mCurrent = index;
        // Reset before the asynchronous prepare so that setState and onPlayFromMediaId treat the
        // new track as not ready yet.
        mPrepared = false;
        MediaMetadataCompat track = mTracks.get(index);
        mSession.setMetadata(track);
        setState(PlaybackStateCompat.STATE_BUFFERING);
        try {
            // reset returns the player to idle, which setDataSource requires, whatever state the
            // previous track left the player in.
            mPlayer.reset();
            mPlayer.setDataSource(track.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
            mPlayer.prepareAsync();
        } catch (IOException e) {
            GBLog.i(TAG, "unable to play " + track.getDescription().getMediaId() + ": " + e);
            stop(true);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        mPrepared = true;
        mPlayer.start();
        setState(PlaybackStateCompat.STATE_PLAYING);
        mNotificationManager.startNotification(mSectionId, mPlaylistId);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // With three tracks, completing index 1 plays index 2; completing index 2 stops playback
        // but keeps the buffer.
        if (mCurrent + 1 < mTracks.size()) {
            play(mCurrent + 1);
        } else {
            stop(false);
        }
    }

    /**
     * Playback ends. A stop keeps what the player has buffered; a reset drops it, so that a live
     * stream starts again from now.
     */
    private void stop(boolean reset) {
        if (reset) {
            mPlayer.reset();
            mPrepared = false;
        } else if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        setState(PlaybackStateCompat.STATE_STOPPED);
        mNotificationManager.stopNotification();
    }

    private void setState(int state) {
        // The skip actions follow the position: with three tracks, index 0 offers next only, index
        // 1 offers both, and index 2 offers previous only. The reported position is 0 until the
        // track is prepared.
        long actions = 0;
        if (mCurrent > 0) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        if (mCurrent + 1 < mTracks.size()) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        mSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(actions)
                .setState(state, mPrepared ? mPlayer.getCurrentPosition() : 0, 1f).build());
    }
}
