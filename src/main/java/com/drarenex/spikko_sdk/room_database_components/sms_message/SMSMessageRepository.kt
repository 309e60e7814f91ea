/*
 * Stores and reads SMS messages through the DAO of the shared database instance. Each write is
 * launched as a coroutine on the main dispatcher and then moves its DAO call to the IO dispatcher;
 * the public method returns before that work is done. The list insert is the only write that hands
 * a completion listener to the DAO. Reads either return the DAO's LiveData or compute a value on
 * the calling thread.
 */
package com.drarenex.spikko_sdk.room_database_components.sms_message

import android.app.Application
import androidx.lifecycle.LiveData
import com.drarenex.spikko_sdk.api.models.SMSMessage
import com.drarenex.spikko_sdk.interfaces.OnCompletionListener
import com.drarenex.spikko_sdk.room_database_components.SpikkoDataBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class SMSMessageRepository(application: Application) : CoroutineScope {

    /**
     * This stays null if getInstance returns null. Every later use either skips the call with ?.
     * or throws a NullPointerException with !!.
     */
    private val smsMessageDao = SpikkoDataBase.getInstance(application)?.smsMessageDao()

    /**
     * Launched bodies start on the main thread, so each OnBG helper has to switch to IO itself
     * before calling the DAO.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * The listener goes to insertAllThen. If the DAO is null, nothing is inserted and the listener
     * is never called.
     */
    fun insert(smsMessages: List<SMSMessage>, listener: OnCompletionListener) {
        launch {
            insertOnBG(smsMessages, listener)
        }
    }

    fun insert(smsMessage: SMSMessage) {
        launch {
            insertOnBG(smsMessage)
        }
    }

    fun update(message: SMSMessage) {
        launch {
            updateOnBG(message)
        }
    }

    fun updateAll(smsMessages: ArrayList<SMSMessage>) {
        launch {
            updateOnBG(smsMessages)
        }
    }

    fun deleteAll() {
        launch {
            deleteOnBG()
        }
    }

    fun getAllSMSMessages(): LiveData<List<SMSMessage>> = smsMessageDao!!.getAllSMSMessages()

    fun getSmsMessagesForDIDAndNumber(did: String, number: String): LiveData<List<SMSMessage>> =
        smsMessageDao!!.getSmsMessagesForDIDAndNumber(did, number)

    /**
     * These synchronous reads run on the caller's thread with no dispatcher switch. They return
     * null when the DAO is null.
     */
    fun getMessageCountOf(did: String): Int? =
        smsMessageDao?.getMessageCountOf(did)

    fun getUnreadMessageCountOf(did: String, number: String): Int? =
        smsMessageDao?.getUnreadMessageCountOf(did, number)

    fun getDistinctUnreadSendersTo(did: String): List<String>? =
        smsMessageDao?.getDistinctUnreadSendersTo(did)

    fun getLiveDistinctUnreadSendersTo(did: String): LiveData<List<String>> =
        smsMessageDao!!.getLiveDistinctUnreadSendersTo(did)

    fun getSmsMessagesReceivedAt(did: String): List<SMSMessage> =
        smsMessageDao!!.smsMessagesReceivedAt(did)

    fun getSmsMessagesSentFrom(did: String): List<SMSMessage> =
        smsMessageDao!!.smsMessagesSentFrom(did)


    /**
     * DB Operations
     */

    private suspend fun insertOnBG(smsMessages: List<SMSMessage>, listener: OnCompletionListener) {
        // withContext suspends the launched coroutine until the DAO call returns on an IO thread.
        withContext(Dispatchers.IO) {
            smsMessageDao?.insertAllThen(smsMessages, listener)
        }
    }

    private suspend fun insertOnBG(smsMessage: SMSMessage) {
        withContext(Dispatchers.IO) {
            smsMessageDao?.insert(smsMessage)
        }
    }

    private suspend fun updateOnBG(message: SMSMessage) {
        withContext(Dispatchers.IO) {
            smsMessageDao?.update(message)
        }
    }

    private suspend fun updateOnBG(messages: List<SMSMessage>) {
        withContext(Dispatchers.IO) {
            smsMessageDao?.updateAll(messages)
        }
    }

    private suspend fun deleteOnBG() {
        withContext(Dispatchers.IO) {
            smsMessageDao?.deleteAll()
        }
    }
}
