/*
 * Receives Firebase Cloud Messaging pushes and routes each one by the "type" value in its data
 * payload. A silent incoming-call push swaps the device ringtone for the matching package's
 * ringtone, which a 20-second timer restores. It also shows, via the main looper, an overlay popup
 * with caller and line details that an 8-second timer removes. Other pushes are broadcast inside
 * the app when it is flagged as launched, or become a system notification only if they carry an
 * SMS sender. The popup view and both timers are instance fields shared by showAlert, hideAlert
 * and the timer callbacks, and new tokens are passed to FirebaseServerUtilities.
 */
package com.drarenex.spikko_sdk.fcm_notifications;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.drarenex.spikko_sdk.R;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.OutCallerInfo;
import com.drarenex.spikko_sdk.api.models.PhoneStruct;
import com.drarenex.spikko_sdk.api.models.PushItem;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.drarenex.spikko_sdk.utils.PhoneUtils;
import com.drarenex.spikko_sdk.utils.RingtoneUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FirebaseIntentService extends FirebaseMessagingService {

    /**
     * Milliseconds before the ringtone switched by setRingtoneByPackage is set back to the saved
     * default.
     */
    private static final int RINGTONE_TIMEOUT = 20000;
    /**
     * Milliseconds before the ringing popup is removed on its own; the countdown restarts each
     * time a popup is shown.
     */
    private static final int POPUP_TIMEOUT = 8000;

    private static final String TAG = FirebaseIntentService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // message stays null when there is neither a data payload nor a notification, so the
        // PushItem then has null content.
        String message = null;
        // stringMap stays null for notification-only pushes, which keeps type at "regular" and
        // means no SMS notification is generated for them.
        Map<String, String> stringMap = null;

        // A data payload takes priority: once any data is present, the notification body is
        // ignored even when "content" is missing.
        if (remoteMessage.getData().size() > 0) {

            stringMap = remoteMessage.getData();
            if (stringMap.containsKey("content")) {
                message = stringMap.get("content");
            }
        } else if (remoteMessage.getNotification() != null) {

            message = remoteMessage.getNotification().getBody();
        }

        PushItem pushItem = new PushItem();
        pushItem.setContent(message);

        // Default type, used for notification-only pushes and for data without a "type" key.
        String type = "regular";
        if (stringMap != null) {

            if (stringMap.containsKey("type")) {
                type = stringMap.get("type");
            }

            if (stringMap.containsKey("SMSFrom")) {
                pushItem.setSmsFrom(stringMap.get("SMSFrom"));
            }

            if (stringMap.containsKey("packageRegistrationId")) {
                pushItem.setPackageRegistrationId(stringMap.get("packageRegistrationId"));
            }
        }

        boolean isLaunched = PreferencesManager.getInstance().getBoolean("PREFS_APP_IS_LAUNCHED");
        // Case-sensitive match, so the sender must use exactly this spelling for the call path to
        // run.
        if (type.equals("IncommingCallSilent")) {
            // The ringtone is switched right away on this thread, and the popup work is only
            // queued, so the ringtone change does not wait for the UI.
            setRingtoneByPackage(pushItem);

            final OutCallerInfo outCallerInfo = getOutCallerInfoFromJson(stringMap);

            // Views and WindowManager must be touched on the main thread, while FCM delivers
            // messages on a background thread. A Handler bound to the main looper therefore
            // receives an empty message and does the work in handleMessage.
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message m) {
                    // The popup needs both overlay permission and the popup-mode preference;
                    // without either, only the ringtone change happens.
                    if (hasPermissionToApearOnTop() && PreferencesManager.getInstance().getPopupMode()) {
                        showAlert(outCallerInfo);
                    }
                }
            }.obtainMessage().sendToTarget();
        } else {

            // The broadcast action and extras match the receiver that FirebaseManager registers,
            // which hands the push to the host app's listener.
            if (isLaunched) {
                sendBroadcastPush(this, pushItem, type);
            } else {
                // When the app is not flagged as launched, only pushes with an SMS sender produce
                // output: they set the SMS update flag and post a notification. All other pushes
                // are dropped.
                if (stringMap != null && stringMap.containsKey("SMSFrom")) {
                    PreferencesManager.getInstance().save("PREFS_SMS_NEED_UPDATE", true);
                    generateNotification(this, pushItem, type, remoteMessage);
                }
            }
        }
    }

    /**
     * Copies at most three data keys into a new OutCallerInfo, and any missing key leaves its
     * field unset. The caller name is not set here, so showAlert falls back to a contact lookup.
     */
    private OutCallerInfo getOutCallerInfoFromJson(Map<String, String> stringMap) {
        OutCallerInfo outCallerInfo = new OutCallerInfo();
        if (stringMap.containsKey("SpikkoCli")) {
            outCallerInfo.setSpikkoCli(stringMap.get("SpikkoCli"));
        }

        if (stringMap.containsKey("LineName")) {
            outCallerInfo.setLineName(stringMap.get("LineName"));
        }

        if (stringMap.containsKey("DIDNumber")) {
            outCallerInfo.setSpikkoPhone(stringMap.get("DIDNumber"));
        }
        return outCallerInfo;
    }

    /**
     * Below API 23, overlay access is checked as an ordinary permission. From API 23 on,
     * Settings.canDrawOverlays reports the user's "display over other apps" setting.
     */
    private boolean hasPermissionToApearOnTop() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW);
            return permission == PackageManager.PERMISSION_GRANTED;
        }
        return Settings.canDrawOverlays(this);
    }

    //Ringing Popup
    private View mViewDialog;
    /**
     * Shows one ringing popup at a time, because any previous popup is removed first. Any
     * exception while inflating, formatting or adding the view is logged and the popup does not
     * appear.
     */
    private void showAlert(OutCallerInfo outCallerInfo) {
        // Runs before the null check, so a null caller info still dismisses the previous popup.
        hideAlert();
        if(outCallerInfo==null)return;
        try {
            // Inflated with the application context and no parent, because the view is added
            // straight to the WindowManager and not to an activity.
            mViewDialog = View.inflate(getApplicationContext(), R.layout.dialog_ringing_popup_sdk, null);

            AppCompatImageView logo_aciv = mViewDialog.findViewById(R.id.DRP_logo);
            AppCompatImageButton close_imb = mViewDialog.findViewById(R.id.DRP_close_imb);
            AppCompatTextView destination_name_atv = mViewDialog.findViewById(R.id.DRP_dest_name_tv);
            AppCompatTextView destination_number_atv = mViewDialog.findViewById(R.id.DRP_dest_number_tv);
            AppCompatTextView sourse_number_atv = mViewDialog.findViewById(R.id.DRP_source_number);
            AppCompatTextView call_type = mViewDialog.findViewById(R.id.DRP_label_calling);
            AppCompatTextView line_type = mViewDialog.findViewById(R.id.DRP_label_line);
            AppCompatImageView destination_flag = mViewDialog.findViewById(R.id.DRP_destination_flag);
            AppCompatImageView spikko_cli_flag = mViewDialog.findViewById(R.id.DRP_source_flag);

            close_imb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAlert();
                }
            });

            String logoUrl = PreferencesManager.getInstance().getUserLogo();
            // An empty logo URL means no logo, and the image view keeps its layout default;
            // otherwise Picasso loads the image asynchronously.
            if(logoUrl.isEmpty()==false){
                Picasso.get().load(Uri.parse(logoUrl)).into(logo_aciv);
            }

            call_type.setText(getResources().getString(R.string.call_type_incoming));
            line_type.setText(getResources().getString(R.string.on_line));

            String contactName = outCallerInfo.getName();
            // The literal string "null" counts as missing too. If both the pushed name and the
            // contact lookup by caller number fail, the name row is hidden with GONE so it takes
            // no space.
            if(contactName==null || contactName.isEmpty() || contactName.equalsIgnoreCase("null")){
                contactName = PhoneUtils.getNameByPhone(getApplicationContext(), outCallerInfo.getSpikkoCli());
            }
            if(contactName==null || contactName.isEmpty() || contactName.equalsIgnoreCase("null")){
                destination_name_atv.setVisibility(View.GONE);
            }else{
                destination_name_atv.setVisibility(View.VISIBLE);
                destination_name_atv.setText(contactName);
            }

            // The caller number gets a "+" prefix before parsing, and the detected country is used
            // as a hint. A parse giving code 44 and phone 1234567890 shows as "(+44) 1234567890".
            PhoneStruct phoneStruct = PhoneUtils.parseNumber(PhoneUtils.detectIso2FromPhone(outCallerInfo.getSpikkoCli()), "+"+outCallerInfo.getSpikkoCli());
            destination_number_atv.setText( "(+" +phoneStruct.getCode() + ") " + phoneStruct.getPhone());

            String spikkoLineNumber = outCallerInfo.getLineName();

            // Without a usable line name, show the formatted line number instead
            if(spikkoLineNumber==null || spikkoLineNumber.length()<=1 || spikkoLineNumber.equalsIgnoreCase("null")){
                // A line name of one character also counts as unusable. The line number is then
                // parsed and formatted the same way as the caller number.
                spikkoLineNumber = outCallerInfo.getSpikkoPhone();
                phoneStruct = PhoneUtils.parseNumber(PhoneUtils.detectIso2FromPhone(spikkoLineNumber), "+"+spikkoLineNumber);
                spikkoLineNumber = "(+" +phoneStruct.getCode() + ") " + phoneStruct.getPhone();
                if (spikkoLineNumber==null || spikkoLineNumber.length()<=1){
                    spikkoLineNumber = "";
                }
            }
            sourse_number_atv.setText(spikkoLineNumber);

            // The timer starts only after addView succeeds, so if addView throws, no timeout is
            // scheduled.
            addViewToWindows(mViewDialog);
            startTimeoutTimer();

        } catch (Exception e) {
            Logger.e(e, TAG);
        }
    }

    /**
     * Must run on the main thread, since it is called from showAlert and the close button. The
     * view is removed only if it is attached, and the field is cleared either way, so repeat calls
     * do nothing. The popup timer is not stopped here; when it fires it finds mViewDialog null and
     * removes nothing.
     */
    private void hideAlert() {
        if(mViewDialog!=null) {
            WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            if(mViewDialog.isAttachedToWindow())
                windowManager.removeView(mViewDialog);
            mViewDialog = null;
        }
    }

    /**
     * mPopupTimer and mPopupTimeoutTask belong to the pending auto-dismiss and are both null when
     * none is pending. Each Timer runs its own background thread until it is cancelled.
     */
    private Timer mPopupTimer;
    private TimerTask mPopupTimeoutTask;
    /**
     * Cancels the task, purges it, then cancels the timer to end its thread, and any exception is
     * ignored. Both fields are cleared together, so the identity check in a queued callback fails
     * for the older task.
     */
    public void stopTimeoutTimer(){
        try {
            if(mPopupTimer!=null) {
                mPopupTimeoutTask.cancel();
                mPopupTimer.purge();
                mPopupTimer.cancel();
                mPopupTimer = null;
                mPopupTimeoutTask = null;
            }
        }catch (Exception e){}
    }

    /**
     * Restarts the popup countdown. Any earlier timer is cancelled first, so only the latest
     * popup's timeout can close the window.
     */
    public void startTimeoutTimer(){
        try {
            stopTimeoutTimer();
            mPopupTimer = new Timer();
            mPopupTimeoutTask = new TimerTask() {
                @Override
                public void run() {
                    // The Timer thread must not touch views, so the work is posted to the main
                    // looper. This task is captured so that a late callback can tell whether it is
                    // still current.
                    final TimerTask expiredTask = this;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Guards against a stale timeout. Suppose popup A's task fires at 8 s
                            // and popup B replaces it before the posted runnable runs.
                            // mPopupTimeoutTask then points to B's task, so this callback returns
                            // and B stays on screen.
                            if (mPopupTimeoutTask != expiredTask) return;
                            // The timer is one-shot, so it is stopped here to end its thread
                            // before the popup is removed.
                            stopTimeoutTimer();
                            hideAlertWithAnimation();
                        }
                    });
                }
            };
            mPopupTimer.schedule(mPopupTimeoutTask, POPUP_TIMEOUT);
        }catch (Exception e){}
    }

    /**
     * Called from the timeout task, so removal is posted to the view's UI thread. mViewDialog is
     * read again there because hideAlert may have cleared it in between.
     */
    private void hideAlertWithAnimation()
    {
        // Any exit animation comes from the windowAnimations style set in addViewToWindows.
        // Exceptions from removeView, for example when the view is no longer attached, are
        // swallowed.
        if(mViewDialog!=null) {
            try {
                mViewDialog.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                            if (mViewDialog != null) {
                                    windowManager.removeView(mViewDialog);
                            }
                            mViewDialog = null;
                        } catch (Exception e) {
                        }
                    }
                });

            }catch (Exception e){}
        }
    }

    /**
     * Adds the popup as a system overlay spanning the full width and only as tall as its content,
     * anchored to the top. API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays, and
     * older versions use TYPE_SYSTEM_ALERT.
     */
    private void addViewToWindows(View view) {
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams();
        layoutparams.gravity = Gravity.TOP;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutparams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            layoutparams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        layoutparams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutparams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutparams.alpha = 1.0f;
        layoutparams.packageName = getPackageName();
        layoutparams.buttonBrightness = 1f;
        layoutparams.windowAnimations = android.R.style.Animation_Dialog;
        // The popup shows over the lock screen, and NOT_TOUCH_MODAL lets touches outside it reach
        // the windows behind. NOT_FOCUSABLE leaves key input with the app underneath.
        layoutparams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowManager.addView(view, layoutparams);
    }

    //Set incomming call ringtone by package
    private void setRingtoneByPackage(PushItem item) {
        // Looks for packages whose registration ID equals the push's, that have a ringtone URI and
        // that have the ringtone enabled. Nothing changes when the current system ringtone is null
        // or empty.
        List<PackagesItem> packagesItemList = PreferencesManager.getInstance().getPackagesItemList();
        if(packagesItemList != null){
            for(PackagesItem packagesItem : packagesItemList){
                // The loop keeps going after a match, so each matching entry applies its ringtone
                // and starts its own restore timer, and the last one applied is the one in effect.
                if(packagesItem.getPackageRegistrationID().equals(item.getPackageRegistrationId())
                        && packagesItem.getRingtonUri() != null
                        && packagesItem.isRingtoneEnabled()){
                    Uri currentRingtoneUri = RingtoneUtils.getCurrentRingtone(this);
                    String currentRingTone = currentRingtoneUri != null ? currentRingtoneUri.toString() : null;
                    Logger.d("RINGTONE currentRingtone: " + currentRingTone);
                    if(currentRingTone!=null && currentRingTone.isEmpty()==false){
                        // The original ringtone is saved only when no default is stored yet. For
                        // example, with original R, the first call saves R and sets P. A second
                        // call within 20 s sees R already stored, so the restore still goes back
                        // to R and not to P.
                        if(PreferencesManager.getInstance().getDefaultRingtoneUri().isEmpty()){
                            PreferencesManager.getInstance().setDefaultRingtoneUri(currentRingTone);
                        }

                        Logger.d("RINGTONE packagesItem.getRingtonUri(): " + packagesItem.getRingtonUri());
                        RingtoneUtils.setActualRingtone(this, Uri.parse(packagesItem.getRingtonUri()));

                        startTimeoutTimerForRingtone();
                    }
                }
            }
        }
    }

    /**
     * Each call creates a new Timer without cancelling earlier ones. The first task to fire
     * restores the saved default and clears it, and later tasks find it empty and only cancel
     * their own timer. Each task cancels the timer it captured, not the field, because the field
     * may already point to a newer timer.
     */
    public void startTimeoutTimerForRingtone(){
        try {
            final Timer ringtoneTimer = new Timer();
            mRingtoneTimer = ringtoneTimer;
            mRingtoneTimeoutTask = new TimerTask() {
                @Override
                public void run() {
                    String defaultRingtone = PreferencesManager.getInstance().getDefaultRingtoneUri();
                    if(defaultRingtone.isEmpty() == false){
                        RingtoneUtils.setActualRingtone(getApplicationContext(), Uri.parse(defaultRingtone));
                        PreferencesManager.getInstance().setDefaultRingtoneUri("");
                        Logger.d("RINGTONE setDefaultRingtoneUri in startTimeoutTimerForRingtone = empty ");
                        Logger.d("RINGTONE setActualRingtone in startTimeoutTimerForRingtone = "+defaultRingtone);
                    }
                    ringtoneTimer.cancel();
                }
            };
            mRingtoneTimer.schedule(mRingtoneTimeoutTask, RINGTONE_TIMEOUT);
        }catch (Exception e){}
    }
    /**
     * mRingtoneTimer and mRingtoneTimeoutTask hold the most recently started ringtone restore
     * timer and task.
     */
    private Timer            mRingtoneTimer;
    private TimerTask        mRingtoneTimeoutTask;

    /**
     * Registers the new token using the account ID and version name stored in preferences. The
     * registration returns without sending anything when no account ID is stored, and this
     * callback ignores the result.
     */
    @Override
    public void onNewToken(String regId) {
        FirebaseServerUtilities.register(getApplicationContext(), regId, new OnRequestManagerResponseListener<Void>() {
            @Override
            public void onRequestSucceed(Void data) {

            }

            @Override
            public void onRequestFailed(SpikkoError spikkoError) {

            }
        });
    }

    /**
     * setPackage limits delivery to receivers in this app. The action and the "ARG_PUSH" and
     * "INTENT_ARG_PUSH_TYPE" keys must stay in step with FirebaseManager, which reads the push as
     * a Serializable.
     */
    private void sendBroadcastPush(Context context, PushItem pushItem, String type){
        Intent intent = new Intent("com.DrareNex.mobile.PUSH_RECEIVED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("ARG_PUSH", pushItem);
        intent.putExtra("INTENT_ARG_PUSH_TYPE", type);
        context.sendBroadcast(intent);
    }

    /**
     * Builds an activity intent for the "OpenMainActicity" action, resolved inside this package.
     * CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of stacking a new one.
     */
    public static void generateNotification(Context context, PushItem pushItem, String type, RemoteMessage remoteMessage) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent("OpenMainActicity");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("ARG_PUSH", pushItem);
        intent.putExtra("INTENT_ARG_PUSH_TYPE", type);

        // The request code is the low 28 bits of the current time, which is non-negative and
        // usually differs per notification. Without that, FLAG_UPDATE_CURRENT would overwrite the
        // extras of an earlier PendingIntent that has the same request code. FLAG_IMMUTABLE is
        // added from API 23 on.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                (int) (System.currentTimeMillis() & 0xfffffff), intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        // On API 26 and later, the notification is shown only if a channel with this ID exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "DrareNex-Push-Notifications-CHANNEL_ID");
        builder.setContentText(pushItem.getContent());
        builder.setWhen(System.currentTimeMillis());
        // The type is compared case-insensitively, so "SMS" and "sms" both get the SMS title.
        if (type.equalsIgnoreCase("sms")) {
            builder.setContentTitle("CCAgents SMS");
        } else {
            builder.setContentTitle("CCAgents");
        }
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setAutoCancel(true);
        builder.setDefaults(NotificationCompat.PRIORITY_HIGH | Notification.DEFAULT_ALL);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (notificationManager != null) {
            // The ID is the current time cast to int, so successive notifications get different
            // IDs and do not replace one another.
            notificationManager.notify((int) Calendar.getInstance().getTimeInMillis(), notification);
        }
    }
}
