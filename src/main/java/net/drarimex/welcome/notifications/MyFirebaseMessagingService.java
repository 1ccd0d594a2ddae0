package net.drarimex.welcome.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;

import net.drarimex.welcome.utils.PreferenceUtils;

/**
 * Table stays null until set, so callers null-check getTable().
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Stored as JSON through PreferenceUtils; read it back with getValue(..., String.class).
        PreferenceUtils.putValue("newPushToken", token);
    }
}
