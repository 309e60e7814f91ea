/*
 * Downloads SMS messages from the SDK API for each SMS-capable number (DID) in the user's
 * packages, stores the usable ones through SMSMessageViewModel, and keeps a last receive time per
 * DID in preferences that is sent with the next request. getLastSMSMessages schedules one
 * getLastSMSForDid call per capable package. On failure, each of these calls retries itself until
 * its attempts run out; on success it inserts the messages and calls finishIfCompleted. The static
 * requestCount is shared and counts outstanding multi-number requests, so the listener gets
 * onSuccess once the last insert finishes. The class also marks stored messages as read and
 * filters which packages have SMS to show.
 */
package com.DrareNex.mobile.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.DrareNex.mobile.interfaces.OnCompletionListener;
import com.DrareNex.mobile.interfaces.RequestListener;
import com.drarenex.spikko_sdk.SpikkoUtils;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.SMSMessage;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.drarenex.spikko_sdk.room_database_components.sms_message.SMSMessageViewModel;
import com.orhanobut.logger.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SMSUtils {

    static final String TAG = "SMSUtils";

    /**
     * Process-wide flag, true until a caller clears it through setNeedShowSMSPopup.
     */
    static boolean needShowSMSPopup = true;

    /**
     * Milliseconds between staggered requests, and the wait before each retry.
     */
    private static final int DELAY = 600;

    /**
     * Countdown for the current multi-number fetch; every getLastSMSMessages call resets it.
     */
    static int requestCount = 0;

    public static void getLastSMSMessagesIfNeeded(String userId, ArrayList<PackagesItem> packages, ViewModelProvider smsViewModelProvider, int intents,
                                                  RequestListener listener) {
        // The flag is cleared as soon as the requests are scheduled, not when they finish, so this
        // path fetches once each time the flag is set, whatever the outcome. When no update is
        // needed the listener gets onFailure, the same call a failed fetch produces.
        boolean needUpdate = PreferencesManager.getInstance().getBoolean("PREFS_SMS_NEED_UPDATE");
        if (needUpdate) {
            getLastSMSMessages(userId, packages, smsViewModelProvider, intents, listener);
            PreferencesManager.getInstance().save("PREFS_SMS_NEED_UPDATE", false);

        } else {
            listener.onFailure();
        }
    }

    public static void getAllSms(String userId, ArrayList<PackagesItem> packages, ViewModelProvider smsViewModelProvider, int intents,
                                 RequestListener listener) {
        for (int i = 0; i < packages.size(); i++) {
            // Resetting the stored time to "0" for every SMS-capable DID makes the following
            // request send "0", and setLastSMSTime then accepts the first received time without
            // comparing.
            if (packages.get(i).getIsSmsSupported()) {
                PreferencesManager.getInstance().setLastSmsTime(packages.get(i).getProduct().get(0).getDID(), "0");
            }
        }

        getLastSMSMessages(userId, packages, smsViewModelProvider, intents, listener);

        // Cleared right after the requests are scheduled, before any of them completes.
        PreferencesManager.getInstance().save("SMS_UPDATE_FOR_NEW_VERSION", false);
    }

    public static void getLastSMSMessages(String userId,
                                          ArrayList<PackagesItem> packages,
                                          ViewModelProvider smsViewModelProvider,
                                          int intents,
                                          RequestListener listener) {
        // Null or empty packages report failure at once, before requestCount is touched.
        if (packages == null || packages.size() == 0) {
            listener.onFailure();
            return;
        }

        // The count must be set before any request can finish, since finishIfCompleted decrements
        // it from the insert callbacks.
        setRequestCount(packages);

        // requests are staggered by DELAY ms each
        Integer itemsCount = 0;
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).getIsSmsSupported()) {

                // A copy of i is needed because the lambda can capture only effectively final
                // locals, and it runs after the loop has moved on.
                int position = i;
                // new Handler() binds to the calling thread's Looper, so this must be called on a
                // thread that has one. Example: SMS-capable packages at indices 0, 2 and 3 get
                // delays of 0, 600 and 1200 ms, because itemsCount advances only for capable
                // packages.
                new Handler().postDelayed(() -> {
                    getLastSMSForDid(userId
                            , smsViewModelProvider
                            , packages.get(position).getProduct().get(0).getDID()
                            , intents
                            , true
                            , listener);
                }, itemsCount * DELAY);
                itemsCount++;
            }
        }
        // With no SMS-capable package there is nothing to fetch: that counts as done.
        if (itemsCount == 0)
            listener.onSuccess(null);
    }

    /**
     * Uses the same getIsSmsSupported test as the scheduling loop, so the count equals the number
     * of requests scheduled.
     */
    private static void setRequestCount(ArrayList<PackagesItem> packages) {
        requestCount = 0;
        for (PackagesItem packagesItem : packages) {
            if (packagesItem.getIsSmsSupported()) {
                requestCount++;
            }
        }
    }

    /**
     * intent is the number of attempts left, including this one; multiNumberMode decides whether a
     * single success completes the listener or only counts down requestCount.
     */
    public static void getLastSMSForDid(String subscriberId, ViewModelProvider smsViewModelProvider, String did, int intent, boolean multiNumberMode, RequestListener listener) {

        // The stored time for this DID is sent as the starting point of the fetch; setLastSMSTime
        // moves it forward after each success.
        String lastSmsTime = PreferencesManager.getInstance().getLastSmsTime(did);
        try {
            Log.d("Test",String.format(Locale.getDefault(), "Intent for %s", did));
            SpikkoUtils.getInstance().getApi()
                    .getSMSMessages(subscriberId, did, lastSmsTime, new OnRequestManagerResponseListener<List<SMSMessage>>() {
                        @Override
                        public void onRequestSucceed(List<SMSMessage> data) {
                            getSMSSuccess(data, did, smsViewModelProvider, multiNumberMode, listener);
                        }

                        @Override
                        public void onRequestFailed(SpikkoError spikkoError) {
                            getSMSFailure(did, intent, subscriberId, smsViewModelProvider, multiNumberMode, listener);
                        }
                    });

        } catch (Exception e) {
            // Only exceptions thrown while issuing the request end up here; they are logged and
            // the listener is not called.
            Logger.e(e, TAG + ".getSMSMessages() failed");
        }
    }

    private static void getSMSSuccess(List<SMSMessage> smsMessageList, String did, ViewModelProvider smsViewModelProvider, boolean multiNumberMode, RequestListener listener) {
        Log.d("Test",String.format(Locale.getDefault(), "Intent for %s success", did));
        // Only the filtered messages are stored, while setLastSMSTime below reads the full list,
        // so dropped messages still move the stored time forward.
        final List<SMSMessage> validMessages = getValidMessages(smsMessageList);

        smsViewModelProvider.get(SMSMessageViewModel.class)
                .insertAllThen(validMessages, () -> {
                    // Completion is signalled only after the database insert finishes, so the
                    // listener can already read the new rows.
                    finishIfCompleted(multiNumberMode, listener);
                });

        // Runs right after the insert starts, without waiting for its callback.
        setLastSMSTime(did, smsMessageList);
    }

    private static void getSMSFailure(String did, int intent, String userId, ViewModelProvider smsViewModelProvider, boolean multiNumberMode, RequestListener listener) {
        Log.e("Test", String.format(Locale.getDefault(), "Failed for %s, remaining intents: %d", did, intent));
        // Example with intents of 3: the first failure retries with 2, the next with 1, and a
        // third failure calls onFailure, so a DID gets at most three attempts. The final failure
        // leaves requestCount unchanged.
        if (intent > 1) {
            new Handler().postDelayed(() -> {
                getLastSMSForDid(userId
                        , smsViewModelProvider
                        , did
                        , intent - 1
                        , multiNumberMode
                        , listener
                );
            }, DELAY);
        } else {
            if (listener != null) {
                listener.onFailure();

            }
        }
    }

    private static void finishIfCompleted(boolean multiNumberMode, RequestListener listener) {
        // With no listener the counter is not decremented either.
        if (listener == null) return;
        if (!multiNumberMode) {
            listener.onSuccess(null);
        } else {
            requestCount--;
            // Fires once the last outstanding request has been stored; with requestCount 3, the
            // third finished insert brings it to 0 and triggers onSuccess.
            if (requestCount <= 0) {
                listener.onSuccess(null);
            }
        }
    }

    private static List<SMSMessage> getValidMessages(List<SMSMessage> smsMessageList) {
        List<SMSMessage> validMessages = new ArrayList<>();

        for (SMSMessage message : smsMessageList) {
            // A message is stored only if both its recipient and its sender are non-empty.
            if (!message.getTo().isEmpty() && !message.getFrom().isEmpty()) {
                validMessages.add(message);
            }
        }
        return validMessages;
    }

    private static void setLastSMSTime(String did, List<SMSMessage> smsMessageList) {
        for (SMSMessage smsMessage : smsMessageList) {
            try {
                // Re-read on every pass, so each message is compared with the newest time stored
                // so far. Example: with "0" stored and messages at 10:05 then 10:01, the first is
                // taken because of "0", and the second is not after it, so 10:05 stays.
                String lastSmsTime = PreferencesManager.getInstance().getLastSmsTime(did);

                // Both sides are parsed with the GMT format from TimeUtils; a message whose time
                // fails to parse is logged and skipped, and the loop goes on.
                if (lastSmsTime.equals("0") || TimeUtils.getSMSTimeFormatIn().parse(smsMessage.getReceiveTime()).after(TimeUtils.getSMSTimeFormatIn().parse(lastSmsTime))) {
                    PreferencesManager.getInstance().setLastSmsTime(did, smsMessage.getReceiveTime());
                }

            } catch (ParseException e) {
                Logger.e(e, TAG);
            }

        }
    }

    public static boolean needShowSMSPopup() {
        return needShowSMSPopup;
    }

    public static void setNeedShowSMSPopup(boolean show) {
        needShowSMSPopup = show;
    }

    public static void markAllAsReadAndUpdateDB(SMSMessageViewModel smsViewModel, ArrayList<SMSMessage> smsMessages) {
        // The flags are set on the objects in memory first, then updateAll writes the same list
        // back.
        markAllAsRead(smsMessages);
        smsViewModel.updateAll(smsMessages);
    }

    /**
     * Set once the observer in the LiveData variant has marked the messages, so that observer
     * ignores later emissions; it is reset at the start of each call.
     */
    private static boolean markedAsRead = false;

    public static void markAllAsRead(List<SMSMessage> smsMessages) {
        for (SMSMessage smsMessage : smsMessages) {
            // The read state is the string "true", the same value getReadCount looks for.
            smsMessage.setIsRead("true");
        }
    }

    public static void markAllAsReadAndUpdateDB(LifecycleOwner lifecycleOwner, ViewModelProvider viewModelProvider, OnCompletionListener listener) {
        markedAsRead = false;
        final SMSMessageViewModel viewModel = viewModelProvider.get(SMSMessageViewModel.class);
        // LiveData.observe must be called on the main thread, so the registration is posted to the
        // main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> viewModel.getAllSmsMessages().observe(lifecycleOwner, new Observer<List<SMSMessage>>() {
            @Override
            public void onChanged(List<SMSMessage> smsMessages) {

                // Only the first non-empty emission marks and saves; the observer then removes
                // itself, so the update it causes does not run this again. An empty list completes
                // the listener but leaves the observer registered, so a later non-empty emission
                // is still handled.
                if (smsMessages.size() > 0 && !markedAsRead) {

                    markAllAsReadAndUpdateDB(viewModelProvider.get(SMSMessageViewModel.class), (ArrayList<SMSMessage>) smsMessages);
                    markedAsRead = true;

                    viewModel.getAllSmsMessages().removeObserver(this);
                    listener.onCompletion();
                } else if (smsMessages.size() == 0) {
                    listener.onCompletion();
                }
            }
        }));
    }

    /**
     * Counts the messages whose read flag equals "true" and returns that count as text.
     */
    private static String getReadCount(List<SMSMessage> list) {
        int readCount = 0;
        for (SMSMessage smsMessage : list) {
            if (smsMessage.getIsRead().contentEquals("true")) {
                readCount++;
            }
        }
        return String.valueOf(readCount);
    }

    @SuppressLint("RestrictedApi")
    public static int getMessageCountFrom(String did, ViewModelStoreOwner viewModelStoreOwner) {
        if (viewModelStoreOwner != null) {
            // A provider built from the owner hands back the owner's existing SMSMessageViewModel
            // if it already has one.
            return new ViewModelProvider(viewModelStoreOwner).get(SMSMessageViewModel.class).getMessageCountOf(did);
        }

        return 0;
    }

    /**
     * Keeps packages whose first product has a non-empty DID and that either support SMS with
     * incoming SMS enabled or still have stored messages for that DID. Example: a DID without SMS
     * support but with 4 stored messages stays, and with 0 it is removed. Without an owner nothing
     * can be counted, so the result is empty.
     */
    public static ArrayList<PackagesItem> getAvailableSMSPackages(ArrayList<PackagesItem> packageItems, ViewModelStoreOwner viewModelStoreOwner) {
        if (viewModelStoreOwner == null) {
            return new ArrayList<>();
        }

        // Working on a copy leaves the caller's list unchanged.
        ArrayList<PackagesItem> availableNumbers = new ArrayList<>(packageItems);

        List<PackagesItem> toRemove = new ArrayList<>();
        for (PackagesItem numberPackage : availableNumbers) {
            if (numberPackage.getProduct().get(0).getDID() != null && !numberPackage.getProduct().get(0).getDID().isEmpty()) {
                if (!numberPackage.getIsSmsSupported() || numberPackage.getIncomingSMSFeature() == null || !numberPackage.getIncomingSMSFeature().getIsEnabled()) {
                    if (getMessageCountFrom(numberPackage.getProduct().get(0).getDID(), viewModelStoreOwner) == 0) {
                        toRemove.add(numberPackage);
                    }
                }
            } else {
                toRemove.add(numberPackage);
            }
        }

        // Removals are collected first and applied after the loop, because removing from the list
        // while iterating it would throw ConcurrentModificationException.
        availableNumbers.removeAll(toRemove);

        return availableNumbers;
    }

}
