/*
 * Lets MediaController objects in Robolectric tests talk to the MediaSession whose token they
 * hold. A session enters a shared map whenever it sets metadata, and it pushes that metadata to
 * every controller built on its token. A controller built afterwards reads the stored metadata at
 * once. Transport calls on a controller go through a proxy binder to the session's callback.
 */
package com.obvizo.v2;

import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Android's media session service, which Robolectric lacks (robolectric.properties
 * names these shadows): a MediaController reaches the MediaSession of its token.
 */
public class MediaSessionService {
    /**
     * Keyed by identity: the same token object that sessions and controllers share, not an equal
     * copy.
     */
    private static final Map<MediaSession.Token, MediaSession> SESSIONS = new IdentityHashMap<>();
    /**
     * Holds every controller constructed, in construction order; entries are never removed.
     */
    private static final List<MediaController> CONTROLLERS = new ArrayList<>();

    @Implements(MediaSession.class)
    public static class SessionShadow extends ShadowMediaSession {
        @RealObject
        private MediaSession mSession;
        private MediaMetadata mMetadata;

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            mMetadata = metadata;
            SESSIONS.put(mSession.getSessionToken(), mSession);
            // Iterates over a copy, so a controller constructed from a metadata callback cannot
            // disturb the loop.
            for (MediaController controller : new ArrayList<>(CONTROLLERS)) {
                if (controller.getSessionToken() == mSession.getSessionToken()) {
                    ShadowMediaController shadow = Shadow.extract(controller);
                    shadow.setMetadata(metadata);
                    // Sets the controller's metadata and then fires its onMetadataChanged
                    // callbacks, as a real session update would.
                    shadow.executeOnMetadataChanged(metadata);
                }
            }
        }
    }

    @Implements(MediaController.class)
    public static class ControllerShadow extends ShadowMediaController {
        @RealObject
        private MediaController mController;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            CONTROLLERS.add(mController);
            if (SESSIONS.containsKey(token)) {
                // A controller made after the session's last metadata update still starts with
                // that metadata.
                setMetadata(((SessionShadow) Shadow.extract(SESSIONS.get(token))).mMetadata);
            }
            // The controller's binder becomes a proxy, so each transport control call arrives here
            // by method name.
            ReflectionHelpers.setField(mController, "mSessionBinder", Proxy.newProxyInstance(
                    ISessionController.class.getClassLoader(), new Class<?>[]{ISessionController.class},
                    (proxy, method, args) -> {
                        MediaSession session = SESSIONS.get(token);
                        // Unwraps two levels: the session's mCallback field holds a wrapper whose
                        // own mCallback is the app's MediaSession.Callback.
                        MediaSession.Callback callback = session == null ? null : getField(getField(session, "mCallback"), "mCallback");
                        switch (method.getName()) {
                            case "pause": callback.onPause(); break;
                            case "next": callback.onSkipToNext(); break;
                            case "previous": callback.onSkipToPrevious(); break;
                            case "stop": callback.onStop(); break;
                            // The first argument of these calls is skipped; the media id or action
                            // and its extras follow it.
                            case "playFromMediaId": callback.onPlayFromMediaId((String) args[1], (Bundle) args[2]); break;
                            case "sendCustomAction": callback.onCustomAction((String) args[1], (Bundle) args[2]); break;
                            default: break;
                        }
                        // Every call returns the zero value of its return type: null, false or 0.
                        return ReflectionHelpers.defaultValueForType(method.getReturnType().getName());
                    }));
        }
    }
}
