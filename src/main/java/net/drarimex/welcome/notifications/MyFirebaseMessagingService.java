package net.drarimex.welcome.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;

import net.drarimex.welcome.utils.PreferenceUtils;

/**
 * Keeps the push token that the messaging service hands out.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Stored as JSON through PreferenceUtils; read it back with getValue(..., String.class).
        PreferenceUtils.putValue("newPushToken", token);
    }
}
