/*
 * Stand-in for the push service's answer to the app's token requests (Firebase Cloud Messaging), part of the phone
 * in stubs/phone: the phone has no Play services, so FirebaseMessaging hands the app the phone's push token, the one
 * that the push service gave this phone. The phone's "token" step gives it a new one, as does deleting it. Not part
 * of the app.
 */
package com.drarenex.stubphone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.UUID;

@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {
    private static String token = newToken();

    /** The phone's push token now. */
    public static String token() {
        return token;
    }

    /** The push service gives the phone a new token (or the one named). */
    static String newToken(String given) {
        return token = given;
    }

    private static String newToken() {
        return "phone-" + UUID.randomUUID();
    }

    @Implementation
    protected Task<String> getToken() {
        return Tasks.forResult(token);
    }

    @Implementation
    protected Task<Void> deleteToken() {
        token = newToken();
        return Tasks.forResult(null);
    }

    @Resetter
    public static void reset() {
        token = newToken();
    }
}
