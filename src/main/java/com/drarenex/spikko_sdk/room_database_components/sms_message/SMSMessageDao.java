/*
 * Room data access for stored SMS messages in sms_messages_table: batch and single inserts,
 * updates, deletes, and queries that filter on the did and number columns, sort by date_time, or
 * count rows whose is_consumed flag is 0. Room generates each abstract method from its annotation.
 * Queries returning LiveData re-emit when the table changes, while the List and int queries return
 * a one-time snapshot.
 */
package com.drarenex.spikko_sdk.room_database_components.sms_message;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.drarenex.spikko_sdk.api.models.SMSMessage;
import com.drarenex.spikko_sdk.interfaces.OnCompletionListener;

import java.util.List;

@Dao
public abstract class SMSMessageDao {

    /**
     * REPLACE makes a message whose primary key is already stored overwrite that row instead of
     * failing the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertAll(List<SMSMessage> sms_messages);
    /**
     * The listener runs inside the same transaction, right after the batch insert returns and on
     * the caller's thread; if insertAll throws, the listener is never called.
     */
    @Transaction
    public void insertAllThen(List<SMSMessage> sms_messages, OnCompletionListener listener)
    {
        insertAll(sms_messages);
        listener.onCompletion();
    }

    @Insert
    abstract void insert(SMSMessage sms_message);

    @Update
    abstract void update(SMSMessage smsMessage);

    @Update
    abstract void updateAll(List<SMSMessage> smsMessages);

    @Query("DELETE FROM sms_messages_table")
    public abstract void deleteAll();

    @Query("SELECT * FROM sms_messages_table ORDER BY date_time DESC")
    abstract LiveData<List<SMSMessage>> getAllSMSMessages();

    @Delete
    abstract void delete(SMSMessage sms_message);

    /**
     * Oldest first, unlike the other message lists here, which come back newest first.
     */
    @Query("SELECT * FROM sms_messages_table WHERE (number = :number AND did = :did) ORDER BY date_time" )
    abstract LiveData<List<SMSMessage>> getSmsMessagesForDIDAndNumber(String did, String number);

    /**
     * Returns 0 when no row matches the did.
     */
    @Query("SELECT COUNT(message_id) FROM sms_messages_table WHERE did = :did")
    abstract int getMessageCountOf(String did);

    @Query("SELECT COUNT(message_id) FROM sms_messages_table WHERE did = :did AND number = :number AND is_consumed = 0")
    abstract int getUnreadMessageCountOf(String did, String number);

    @Query("SELECT COUNT(message_id) FROM sms_messages_table WHERE did = :did AND is_consumed = 0 AND number = :number")
    abstract int getComplexUnreadMessageCountOf(String did, String number);

    /**
     * Each sender number appears once however many unread messages it has; the result is an empty
     * list when there are none.
     */
    @Query("SELECT DISTINCT number FROM sms_messages_table WHERE did = :did AND is_consumed = 0")
    abstract List<String> getDistinctUnreadSendersTo(String did);

    @Query("SELECT DISTINCT number FROM sms_messages_table WHERE did = :did AND is_consumed = 0")
    abstract LiveData<List<String>> getLiveDistinctUnreadSendersTo(String did);

    @Query("SELECT * FROM sms_messages_table WHERE did = :did ORDER BY date_time DESC")
    abstract List<SMSMessage> smsMessagesReceivedAt(String did);

    @Query("SELECT * FROM sms_messages_table WHERE number = :number ORDER BY date_time DESC")
    abstract List<SMSMessage> smsMessagesSentFrom(String number);
}
