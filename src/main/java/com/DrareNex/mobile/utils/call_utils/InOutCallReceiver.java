/*
 * Tracks the phone's call state across broadcasts and reports call starts and ends to
 * CallManagerListener. Each broadcast registers a new PhoneStateListener, which reads one
 * call-state update and then unregisters itself. The static flags carry what has already started
 * from one broadcast to the next. Traced: an answered incoming call goes RINGING (start incoming),
 * OFFHOOK (nothing) and IDLE (finish incoming). An outgoing call goes OFFHOOK (start outgoing) and
 * IDLE (finish outgoing).
 */
package com.DrareNex.mobile.utils.call_utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.orhanobut.logger.Logger;

public class InOutCallReceiver extends BroadcastReceiver {

    public static final String TAG = "InOutCallReceiver";

    /**
     * Static so every receiver instance and broadcast shares one call state; the IDLE handler
     * resets both flags.
     */
    private static boolean isCallStarted = false;
    private static boolean isIncomingStarted = false;
    private static String incoming_number;
    /**
     * Replaces a private or invalid caller number before it is passed on to the listener and the
     * server query.
     */
    private static final String unknownForServer = "unknown";

    /**
     * Swaps the singleton's context for the application context on each use, so the listener does
     * not keep a short-lived receiver context.
     */
    public static CallManagerListener getCallManagerListener(Context context) {
        CallManagerListener clr = CallManagerListener.getInstance(context);
        clr.updateContext(context.getApplicationContext());

        return clr;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            PhoneStateListener phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    super.onCallStateChanged(state, incomingNumber);
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            Logger.d(TAG + ": CALL_STATE_IDLE");

                            // The first idle state ever seen still reports a finish, because
                            // FIRST_CALL_ATTEMPT defaults to true. That flag is then saved as
                            // false so this happens once.
                            if (isCallStarted || PreferencesManager.getInstance().getBooleanDefaultTrue("FIRST_CALL_ATTEMPT")) {
                                isCallStarted = false;
                                PreferencesManager.getInstance().save("FIRST_CALL_ATTEMPT", false);

                                if (isIncomingStarted) {
                                    isIncomingStarted = false;
                                    getCallManagerListener(context).onFinishedIncoming(context, incoming_number);
                                } else {
                                    getCallManagerListener(context).onFinishedOutgoing();
                                }
                            }

                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            Logger.d(TAG + ": CALL_STATE_OFFHOOK");

                            // An answered incoming call already set isCallStarted while ringing,
                            // so only a call with no ring before it counts as outgoing here.
                            if (!isCallStarted) {
                                getCallManagerListener(context).onStartedOutgoing();
                                isCallStarted = true;
                            }
                            break;

                        case TelephonyManager.CALL_STATE_RINGING: // Incoming Calls
                            Logger.d(TAG + ": CALL_STATE_RINGING");

                            incoming_number = incomingNumber;
                            if (CallManagerListener.isPrivateCall(incoming_number)) {
                                incoming_number = unknownForServer;
                            }

                            // Repeated RINGING updates for the same call are ignored once a call
                            // has started.
                            if (!isCallStarted) {
                                isCallStarted = true;
                                getCallManagerListener(context).onStartedIncoming(incoming_number);
                                isIncomingStarted = true;
                            }
                            break;
                    }

                    // Unregisters after the first update, so each broadcast leads to exactly one
                    // handled state.
                    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                }
            };

            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            Logger.e(e, TAG);
        }
    }
}
