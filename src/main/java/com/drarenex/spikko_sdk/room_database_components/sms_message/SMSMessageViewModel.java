/*
 * Exposes SMS message storage to UI code as an AndroidViewModel and passes each call straight to
 * an SMSMessageRepository built from the application. The newest-first list of all messages is
 * fetched once in the constructor, and that same LiveData is returned by every getAllSmsMessages
 * call. Per-conversation queries and counts make a fresh repository call each time.
 */
package com.drarenex.spikko_sdk.room_database_components.sms_message;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.drarenex.spikko_sdk.api.models.SMSMessage;
import com.drarenex.spikko_sdk.interfaces.OnCompletionListener;

import java.util.ArrayList;
import java.util.List;

public class SMSMessageViewModel extends AndroidViewModel
{
    private SMSMessageRepository repository;
    /**
     * Held for the ViewModel's lifetime so every observer shares one LiveData instead of starting
     * a new query.
     */
    private LiveData<List<SMSMessage>> smsMessages;

    public SMSMessageViewModel(@NonNull Application application)
    {
        super(application);
        repository = new SMSMessageRepository(application);
        smsMessages = repository.getAllSMSMessages();
    }

    /**
     * Forwards to the repository's two-argument insert overload and hands the listener on
     * unchanged.
     */
    public void insertAllThen(@NonNull List<SMSMessage> sms_messages, @NonNull OnCompletionListener listener) {
        repository.insert(sms_messages, listener);
    }

    public void insert(@NonNull SMSMessage sms_message) {
        repository.insert(sms_message);
    }

    public void updateAll(@NonNull ArrayList<SMSMessage> smsMessages) {
        repository.updateAll(smsMessages);
    }

    public void deleteAll() {
        repository.deleteAll();
    }

    public LiveData<List<SMSMessage>> getAllSmsMessages() { return smsMessages; }

    public LiveData<List<SMSMessage>> getSmsMessagesForDIDAndNumber(@NonNull String did, @NonNull String number) {
        return repository.getSmsMessagesForDIDAndNumber(did, number);
    }

    /**
     * Count and plain-list methods return a value directly rather than LiveData, so the caller
     * waits until the repository call returns.
     */
    public Integer getMessageCountOf(@NonNull String did) {
        return repository.getMessageCountOf(did);
    }

    public Integer getUnreadMessageCountOf(@NonNull String did, @NonNull String number) {
        return repository.getUnreadMessageCountOf(did, number);
    }

    public List<String> getDistinctUnreadSendersTo(@NonNull String did)
    {
        return repository.getDistinctUnreadSendersTo(did);
    }

    public LiveData<List<String>> getLiveDistinctUnreadSendersTo(@NonNull String did)
    {
        return repository.getLiveDistinctUnreadSendersTo(did);
    }

    public List<SMSMessage> getSmsMessagesReceivedAt(@NonNull String did) {
        return repository.getSmsMessagesReceivedAt(did);
    }

    public List<SMSMessage> getSmsMessagesSentFrom(@NonNull String did) {
        return repository.getSmsMessagesSentFrom(did);
    }
}
