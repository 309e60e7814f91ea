/*
 * Lets the host app receive pushes and keeps the device's FCM token registered with the server.
 * startPush registers an in-app receiver for the broadcast sent by FirebaseIntentService and
 * forwards each push to the PushListener. It then fetches the token and registers it again only
 * when the token or the app version differs from what preferences hold. accountId and
 * appVersionName should be set before startPush, because registration reads them once the token
 * arrives. stopPush and destroy start Firebase token and installation deletion on background
 * threads; stopPush also clears the token on the server, and destroy unregisters the receiver.
 */
package com.drarenex.spikko_sdk.fcm_notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.PushItem;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.orhanobut.logger.Logger;

import java.util.Objects;

public class FirebaseManager {

    private static final String TAG = FirebaseManager.class.getSimpleName();

    private String accountId;
    private String appVersionName;
    private String token;

    private PushListener mPushListener;

    //receivers
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Intents without extras are ignored. The type falls back to "regular", and a missing
            // push extra is passed on as null.
            if (intent.getExtras() != null) {
                PushItem pushItem = ((PushItem) intent.getExtras().getSerializable("ARG_PUSH"));
                String type = intent.getExtras().getString("INTENT_ARG_PUSH_TYPE", "regular");
                // With no listener set, the push is dropped.
                if (mPushListener != null && type != null) {
                    mPushListener.onPushReceived(pushItem, type);
                }
            }

        }
    };

    //public
    public void setPushListener(PushListener listener) {
        mPushListener = listener;
    }

    public void setAccountId(String id) {
        accountId = id;
    }

    public void setAppVersionName(String name) {
        appVersionName = name;
    }

    //push
    public void startPush(final Context context) {
        IntentFilter pushFilter = new IntentFilter("com.DrareNex.mobile.PUSH_RECEIVED");
        // Android 13 added explicit export flags for runtime receivers. RECEIVER_NOT_EXPORTED
        // accepts only broadcasts from this app or the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mHandleMessageReceiver, pushFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mHandleMessageReceiver, pushFilter);
        }
        try {
            // The completion listener runs on the main thread. A failed token fetch logs a warning
            // and leaves the token field unchanged.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {

                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }

                String oldToken = PreferencesManager.getInstance().getCurrentToken();
                String oldVersionName = PreferencesManager.getInstance().getLastVersionName();

                token = Objects.requireNonNull(task.getResult());

                Log.d(TAG, "PUSH TOKEN: " + token);

                try {
                    // Skips registration when both the stored token and the last version name
                    // match. A new app version forces registration even when the token is
                    // unchanged.
                    if (!oldToken.equals(token) || !oldVersionName.equals(appVersionName)) {

                        PreferencesManager.getInstance().setLastVersionName(appVersionName);
                        FirebaseServerUtilities.register(context, token,
                                accountId, appVersionName,
                                new OnRequestManagerResponseListener<Void>() {
                                    @Override
                                    public void onRequestSucceed(Void data) {
                                        Log.d(TAG, "PUSH TOKEN: onRequestSucceed()");
                                        PreferencesManager.getInstance().setLastVersionName(appVersionName);
                                    }

                                    @Override
                                    public void onRequestFailed(SpikkoError error) {
                                        Log.d(TAG, "PUSH TOKEN: onRequestFailed(). Error: " + error.getDescription());
                                    }
                                });

                    }

                } catch (Exception e) {
                    Log.d(TAG, "PUSH TOKEN SERVER REGISTRATION EXCEPTION: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "PUSH TOKEN SERVER REGISTRATION EXCEPTION: " + e.getMessage());
        }
    }

    public void destroy(final Context context) {

        // Runs on a new thread. unregisterReceiver throws IllegalArgumentException when the
        // receiver is not registered, for example if startPush never ran or destroy is called
        // twice. That case is logged, and the token deletion that follows is skipped because it is
        // in the same try block.
        new Thread(() -> {
            try {
                try {
                    context.unregisterReceiver(mHandleMessageReceiver);

                    FirebaseMessaging.getInstance().deleteToken();
                    FirebaseInstallations.getInstance().delete();

                    Log.d(TAG, "DESTROY SUCCESS");

                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "FIREBASE DESTROY ILLEGAL ARGUMENT EXCEPTION: " + e.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "FIREBASE DESTROY EXCEPTION: " + e.getMessage());
                }
            } catch (Exception e) {
                Logger.e(e, TAG);
            }

        }).start();

    }

    public void stopPush(Context context) {

        try {
            // Token deletion starts on its own thread, and the unregister request goes out without
            // waiting for it.
            deleteInstanceId();

            // The server is told only when this instance received a token from a successful fetch
            // in startPush.
            if (token != null) {

                FirebaseServerUtilities.unregister(context,
                        appVersionName,
                        new OnRequestManagerResponseListener<Void>() {
                            @Override
                            public void onRequestSucceed(Void data) {
                                Log.d(TAG, "STOP PUSH: onRequestSucceed()");
                            }

                            @Override
                            public void onRequestFailed(SpikkoError error) {
                                Log.e(TAG, "STOP PUSH: onRequestFailed()");
                            }
                        });
            }
        } catch (Exception e) {
            Log.e(TAG, "STOP PUSH EXCEPTION: " + e.getMessage());
        }
    }

    /**
     * deleteToken and delete both return Tasks that are not awaited here, so the success log only
     * means the deletions were started.
     */
    void deleteInstanceId() {

        new Thread(() -> {

            try {

                FirebaseMessaging.getInstance().deleteToken();
                FirebaseInstallations.getInstance().delete();

                Log.d(TAG, "DELETE INSTANCE ID SUCCESS");

            } catch (Exception e) {

                Log.e(TAG, "DELETE INSTANCE ID EXCEPTION");
                Logger.e(e, TAG);
            }

        }).start();
    }

    /**
     * Called on the main thread, where the receiver runs, once for each delivered broadcast that
     * has extras.
     */
    public interface PushListener {
        void onPushReceived(PushItem pushItem, String type);
    }
}
