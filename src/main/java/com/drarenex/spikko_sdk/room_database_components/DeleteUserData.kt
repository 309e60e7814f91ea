/*
 * Clears call history, caller-ID numbers, user info and SMS messages from the shared Room
 * database, then notifies the listener.
 */
package com.drarenex.spikko_sdk.room_database_components

import android.app.Application

import com.drarenex.spikko_sdk.interfaces.OnCompletionListener

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class DeleteUserData(application: Application) : CoroutineScope {
    val db : SpikkoDataBase? = SpikkoDataBase.getInstance(application)

    /**
     * override of [CoroutineScope]
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    /**
     * The deletes run on the calling thread. If getInstance returned null, every delete is skipped
     * but onCompletion is still called.
     */
    fun deleteUserData(listener :OnCompletionListener) {
        db?.callHistoryDao()?.deleteAll()
        db?.cliNumberDao()?.deleteAll()
        db?.userInfoDao()?.deleteAll()
        db?.smsMessageDao()?.deleteAll()
        listener.onCompletion()

    }
}
