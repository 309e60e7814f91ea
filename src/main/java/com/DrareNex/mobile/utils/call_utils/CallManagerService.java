/*
 * Shows and removes a floating caller-info overlay for phone calls. The static showPopup and
 * hidePopup helpers start this service with a CMD extra, and onStartCommand dispatches it. For an
 * outgoing call, the popup is built at once from the passed OutCallerInfo. For an incoming call,
 * the number is first sent to the server, and the popup is built from the reply. mViewDialog is
 * the single popup shared by the build, hide and timeout paths. Every path compares against it
 * before removing, so a stale request cannot remove a newer popup. A 30 s timer removes a popup
 * that is never closed.
 */
package com.DrareNex.mobile.utils.call_utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.utils.FlagUtils;
import com.drarenex.spikko_sdk.NetUtils;
import com.drarenex.spikko_sdk.SpikkoUtils;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.OutCallerInfo;
import com.drarenex.spikko_sdk.api.models.PhoneStruct;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.spikko_sdk.room_database_components.user_info.UserInfoRepository;
import com.drarenex.spikko_sdk.utils.IsoUtils;
import com.drarenex.spikko_sdk.utils.PhoneUtils;
import com.drarenex.spikko_sdk.utils.logger.LoggerUtils;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

public class CallManagerService extends Service {
    private final static String TAG = "CallManagerService";

    private Timer mPopupTimer;
    private TimerTask mPopupTimeoutTask;
    /**
     * Delay in milliseconds before the timer task removes a popup that is still showing.
     */
    private final static int POPUP_TIMEOUT = 30000; // 30 sec

    /**
     * While true, showSystemAlert builds no popup. The incoming-call answer or endCall sets it
     * back to false.
     */
    private boolean mWaitingForServer;

    /**
     * The overlay currently added to the window manager, or null when none is shown. Each remover
     * sets it to null after removal.
     */
    private View mViewDialog;

    public CallManagerService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mWaitingForServer = false;
    }

    /**
     * A null ci is left out of the intent, so startOutCall receives null and only hides any
     * current popup. Unlike the String overload, an exception from startService reaches the caller
     * here.
     */
    public static void showPopup(Context context, OutCallerInfo ci, int callType) {
        if (context == null) return;

        Intent intent = new Intent(context, CallManagerService.class);
        if (ci != null) intent.putExtra("ARG_OBJ", ci);
        intent.putExtra("ARG_CALL_TYPE", callType);
        intent.putExtra("CMD", 1218);

        context.startService(intent);
    }

    public static void showPopup(Context context, String phone, int callType) {
        if (context == null) return;

        try {
            Intent intent = new Intent(context, CallManagerService.class);
            intent.putExtra("ARG_PHONE", phone);
            intent.putExtra("ARG_CALL_TYPE", callType);
            intent.putExtra("CMD", 1218);

            context.startService(intent);
        } catch (Exception e) {
            Logger.e(e, TAG + ".showPopup() failed");
        }
    }

    /**
     * Command 1294 makes onStartCommand call endCall, which also clears the waiting flag.
     */
    public static void hidePopup(Context context) {
        if (context == null) return;

        try {
            Intent intent = new Intent(context, CallManagerService.class);
            intent.putExtra("CMD", 1294);

            context.startService(intent);
        } catch (Exception e) {
            Logger.e(e, TAG + ".hidePopup() failed");
        }
    }

    private void startOutCall(OutCallerInfo ci) {
        showSystemAlert(ci, false);
    }

    /**
     * The guards run in order: network, login, account id, then phone. Each one returns before the
     * flag is set, so a rejected call leaves showSystemAlert unblocked. The inquiry is logged even
     * when there is no network.
     */
    private void startInCall(String phone) {
        boolean networkAvailable = NetUtils.isNetworkAvailable(this);

        LoggerUtils.logBeforeRequest("", "IncomingCallInquiry", getApplicationContext());

        if (!networkAvailable) {
            return;
        }

        if (PreferencesManager.getInstance().getBoolean("PREF_IS_LOGIN") == false) {
            return;
        }

        String accountId = getUserAccountID();
        if (accountId == null || accountId.length() == 0) {
            return;
        }

        if (phone == null || phone.length() == 0) {
            return;
        }

        // From here until the server answers, or until endCall, showSystemAlert is blocked.
        mWaitingForServer = true;
        // The query drops every plus sign; for example "+441234567" is sent as "441234567".
        String phQuery = phone.replace("+", "");
        SpikkoUtils.getInstance().getApi().getIncomingCallInfo(accountId, phQuery, new OnRequestManagerResponseListener<OutCallerInfo>() {
            @Override
            public void onRequestSucceed(OutCallerInfo ci) {
                mWaitingForServer = false;
                showSystemAlert(ci, true);
            }

            // A failed request leaves mWaitingForServer true, so no popup is shown until endCall
            // resets it.
            @Override
            public void onRequestFailed(SpikkoError error) {
            }
        });
    }

    /**
     * Builds a repository on each call and returns null when no user info is stored, which
     * startInCall treats as not logged in.
     */
    public String getUserAccountID() {
        String id = null;

        UserInfoRepository repository = new UserInfoRepository(getApplication());
        UserInfo userInfo = repository.getUserInfo();

        if (userInfo != null) {
            id = userInfo.getAccountId();
        }

        return id;
    }

    /**
     * Clearing the flag before hideAlert lets the next showSystemAlert build a popup even if the
     * server never answered.
     */
    private void endCall() {
        mWaitingForServer = false;
        hideAlert();
    }

    /**
     * Cancels the pending task, then the timer, which ends its background thread. Both fields are
     * nulled so a running task fails its identity check. Synchronized because the timer thread
     * also calls this.
     */
    public synchronized void stopTimeoutTimer() {
        try {
            if (mPopupTimer != null) {
                mPopupTimeoutTask.cancel();
                mPopupTimer.purge();
                mPopupTimer.cancel();
                mPopupTimer = null;
                mPopupTimeoutTask = null;
            }
        } catch (Exception e) {}
    }

    public synchronized void startTimeoutTimer() {
        try {
            stopTimeoutTimer();

            // The popup is captured now, so the task can only remove this exact view and not one
            // shown later.
            final View popup = mViewDialog;
            mPopupTimer = new Timer();
            mPopupTimeoutTask = new TimerTask() {
                @Override
                public void run () {
                    // The check runs under the service lock. A task that a newer startTimeoutTimer
                    // replaced sees a different mPopupTimeoutTask and exits.
                    synchronized (CallManagerService.this) {
                        if (mPopupTimeoutTask != this) return;
                        stopTimeoutTimer();
                    }

                    // The timer thread cannot touch views, so removal is posted to the popup's UI
                    // thread. There it still runs only if that popup is current.
                    if (popup != null) popup.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mViewDialog == popup) hideAlertWithAnimation();
                        }
                    });
                }
            };
            mPopupTimer.schedule(mPopupTimeoutTask, POPUP_TIMEOUT);
        } catch (Exception e) {}
    }

    /**
     * Removal is posted to the view's thread and rechecks identity there. A popup that hideAlert
     * already removed, or a newer popup, is left alone.
     */
    private void hideAlertWithAnimation() {
        final View popup = mViewDialog;
        if (popup != null) {
            try {
                popup.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                            if (mViewDialog == popup) {
                                wm.removeView(popup);
                                mViewDialog = null;
                            }
                        } catch (Exception e) {}
                    }
                });
            } catch (Exception e) {}
        }
    }

    private void addViewToWindows(View view) {
        WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Before Android 8.0 the overlay uses TYPE_SYSTEM_ALERT; from 8.0 on it must use
        // TYPE_APPLICATION_OVERLAY. Both types need the draw-over-apps permission, and addView
        // throws without it; showSystemAlert's catch logs that case.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        params.gravity = Gravity.TOP;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.alpha = 1.0f;
        params.packageName = getPackageName();
        params.buttonBrightness = 1f;
        params.windowAnimations = android.R.style.Animation_Dialog;
        // Not focusable and not touch-modal, so the popup never takes key focus, and touches
        // outside it reach the windows behind.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        wm.addView(view, params);
    }

    /**
     * Always removes the previous popup first. Null info, or a pending server inquiry, then leaves
     * nothing on screen.
     */
    private void showSystemAlert(OutCallerInfo ci, boolean incoming) {
        hideAlert();
        if (ci == null) return;

        try {
            if (!mWaitingForServer) {
                mViewDialog = View.inflate(getApplicationContext(), R.layout.dialog_ringing_popup, null);

                AppCompatImageView logo = mViewDialog.findViewById(R.id.DRP_logo);
                AppCompatImageButton close = mViewDialog.findViewById(R.id.DRP_close_imb);
                AppCompatTextView mDestNameTV = mViewDialog.findViewById(R.id.DRP_dest_name_tv);
                AppCompatTextView mDestNumberTV = mViewDialog.findViewById(R.id.DRP_dest_number_tv);
                AppCompatTextView mSourceNumberTV = mViewDialog.findViewById(R.id.DRP_source_number);
                AppCompatTextView mCallingLabel = mViewDialog.findViewById(R.id.DRP_label_calling);
                AppCompatTextView mOnLabel = mViewDialog.findViewById(R.id.DRP_label_line);
                AppCompatImageView destinationFlag = mViewDialog.findViewById(R.id.DRP_destination_flag);
                AppCompatImageView sourceFlag = mViewDialog.findViewById(R.id.DRP_source_flag);


                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideAlert();
                    }
                });

                String path = PreferencesManager.getInstance().getUserLogo();
                if (!path.isEmpty()) {
                    Picasso.get().load(Uri.parse(path)).into(logo);
                }

                // For outgoing calls, both flags come straight from ISO values in the call info.
                // For incoming calls, they are set further down from the country detected in each
                // number.
                if (!incoming) {
                    sourceFlag.setImageResource(FlagUtils.getFlagByMode(getApplicationContext(), ci.getSourceISO()));
                    destinationFlag.setImageResource(FlagUtils.getFlagByCountryName(getApplicationContext(), ci.getDestISO()));
                }

                if (incoming) {
                    mCallingLabel.setText(getResources().getString(R.string.call_type_incoming));
                    mOnLabel.setText(getResources().getString(R.string.on_line));
                }

                String destinationNumber = ci.getName();

                // A sentinel or "unknown" local phone with an empty CLI is shown only as a private
                // number. In that case, the number line and destination flag are not filled.
                if ((ci.getLocalPhone().equalsIgnoreCase(CallManagerListener.UKNOWN_CALL_NUMBER) ||
                        ci.getLocalPhone().equalsIgnoreCase(CallManagerListener.PRIVATE_CALL_NUMBER) ||
                        ci.getLocalPhone().equalsIgnoreCase(CallManagerListener.PAYPHONE_CALL_NUMBER) ||
                        ci.getLocalPhone().equalsIgnoreCase("unknown")) &&
                                ci.getSpikkoCli().isEmpty()) {

                    mDestNameTV.setText(getResources().getString(R.string.private_number));

                } else {

                    // The name falls back to a phone lookup: on the CLI for incoming calls and on
                    // the local phone for outgoing calls. The literal text "null" counts as
                    // missing.
                    if (destinationNumber == null || destinationNumber.isEmpty() || destinationNumber.equalsIgnoreCase("null")) {
                        destinationNumber = PhoneUtils.getNameByPhone(getApplicationContext(),
                                incoming ? ci.getSpikkoCli() : ci.getLocalPhone());
                    }

                    if (destinationNumber == null || destinationNumber.isEmpty() ||
                            destinationNumber.equalsIgnoreCase("null")) {
                        mDestNameTV.setVisibility(View.GONE);
                    } else {
                        mDestNameTV.setVisibility(View.VISIBLE);
                        mDestNameTV.setText(destinationNumber);
                    }

                    if (incoming){
                        // Formats the CLI as "(+code) number". For example, a parsed code 44 and
                        // phone 2071234567 display as "(+44) 2071234567".
                        String iso2 = PhoneUtils.detectIso2FromPhone(ci.getSpikkoCli());
                        PhoneStruct dest = PhoneUtils.parseNumber(iso2, "+" + ci.getSpikkoCli());
                        String spikkoCli = "(+" + dest.getCode() + ") " + dest.getPhone();
                        mDestNumberTV.setText(spikkoCli);

                        destinationFlag.setImageResource(FlagUtils.getFlagByCountryName(getApplicationContext()
                                , IsoUtils.iso2ToIso3(iso2)));

                    } else {
                        mDestNumberTV.setText(ci.getLocalPhone());
                    }
                }

                String sourceNumber = "";
                // A line name of one character or less, or the text "null", is ignored in favour
                // of the Spikko phone.
                if (ci.getLineName() == null || ci.getLineName().length() <= 1 || ci.getLineName().equalsIgnoreCase("null")) {
                    sourceNumber = ci.getSpikkoPhone();

                    if (incoming){
                        String iso2 = PhoneUtils.detectIso2FromPhone(sourceNumber);
                        PhoneStruct dest = PhoneUtils.parseNumber(iso2, "+" + sourceNumber);
                        String spikkoCli = "(+" + dest.getCode() + ") " + dest.getPhone();
                        sourceNumber = spikkoCli;

                        sourceFlag.setImageResource(FlagUtils.getFlagByMode(getApplicationContext()
                                , IsoUtils.iso2ToIso3(iso2)));
                    }

                    // An incoming number is already at least "(+" plus two more characters, so
                    // this blanking only affects short or missing outgoing values.
                    if (sourceNumber == null || sourceNumber.length() <= 1) {
                        sourceNumber = "";
                    }
                } else {
                    sourceNumber = ci.getLineName();
                }

                mSourceNumberTV.setText(sourceNumber);

                addViewToWindows(mViewDialog);
                // The timer starts only after addViewToWindows succeeds; if addView throws, the
                // catch skips it.
                startTimeoutTimer();
            }
        } catch (Exception e) {
            Logger.e(e, TAG);
        }
    }


    /**
     * Removes the view only if it is still attached, since the timeout may already have removed
     * it. The field is always cleared so pending timer and post runnables fail their identity
     * checks.
     */
    private void hideAlert() {
        if (mViewDialog != null) {
            WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

            if (mViewDialog.isAttachedToWindow()) {
                wm.removeView(mViewDialog);
            }
            mViewDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // Removes the overlay so it does not remain on screen after the service is gone.
        hideAlert();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, so there is then no command
        // to run.
        if (intent != null) {
            try {
                int cmd = intent.getIntExtra("CMD", -1);
                switch (cmd) {
                    case 1218:
                        int calltype = intent.getIntExtra("ARG_CALL_TYPE", -1);
                        if (calltype == CallManagerListener.TYPE_INCOMING) {
                            String phone = intent.getStringExtra("ARG_PHONE");
                            startInCall(phone);
                            Logger.d(TAG + ": CALL_STATE_RINGING TYPE_INCOMING");
                        } else if (calltype == CallManagerListener.TYPE_OUTGOING) {
                            try {
                                // A missing object yields null, and showSystemAlert then only
                                // hides. A wrong type throws and is logged here without touching
                                // the popup.
                                OutCallerInfo ci = (OutCallerInfo) intent.getSerializableExtra("ARG_OBJ");
                                startOutCall(ci);
                            } catch (Exception e) {
                                Logger.d(TAG + ": empty call info bundle");
                            }
                        }
                        break;
                    case 1294:
                        endCall();
                        break;
                    default:
                        // do nothing
                        break;
                }
            } catch (Exception e) {
                Logger.e(e, TAG);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: it offers no binding, and all requests arrive as commands through
        // onStartCommand.
        return null;
    }
}
