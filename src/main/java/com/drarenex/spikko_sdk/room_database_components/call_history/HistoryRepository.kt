/*
 * Wraps the call-history DAO for callers on the main thread. Inserts and deletes launch on the
 * main dispatcher, run the DAO call on the IO dispatcher, then optionally invoke a refresh
 * callback back on main. Reads return a Cursor synchronously on the caller's thread, with the DAO
 * query chosen by filter. The DAO is fetched once at construction and may be null; then writes do
 * nothing and getCursor returns null.
 */
package com.drarenex.spikko_sdk.room_database_components.call_history

import android.app.Application
import android.database.Cursor

import androidx.sqlite.db.SimpleSQLiteQuery

import com.drarenex.spikko_sdk.api.models.CallLog
import com.drarenex.spikko_sdk.api.models.contact_models.PhoneNumber
import com.drarenex.spikko_sdk.room_database_components.SpikkoDataBase

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HistoryRepository(application: Application) : CoroutineScope {
    private var callHistoryDao: CallHistoryDao?

    init {
        val spikkoDB: SpikkoDataBase? = SpikkoDataBase.getInstance(application)
        callHistoryDao = spikkoDB?.callHistoryDao()
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    fun insert(callLogs: List<CallLog>) {
        launch { insertOnBG(callLogs) }
    }

    fun insert(callLogs: List<CallLog>, callback: HistoryViewModel.InsertCallback) {
        // refreshData runs only after insertOnBG has finished, because that call suspends until
        // the IO work is done.
        launch { insertOnBG(callLogs); callback.refreshData() }
    }

    fun delete(callLog: CallLog) {
        launch { deleteOnBG(callLog) }
    }

    fun deleteAll() {
        launch { deleteAllOnBG() }
    }

    fun deleteAll(callback: HistoryViewModel.InsertCallback) {
        launch { deleteAllOnBG(); callback.refreshData() }
    }

    fun getCursor(
        contactPhones: List<PhoneNumber>?,
        filter: FilteredBy
    ): Cursor? {
        // The empty query is never run: a null phone list falls through to getAllHistoryByDate
        // below.
        val query = if (contactPhones != null) parseQuery(contactPhones) else SimpleSQLiteQuery("")

        return when (filter) {
            FilteredBy.Date -> {
                when {
                    contactPhones.isNullOrEmpty() ->
                        callHistoryDao?.getAllHistoryByDate()

                    else ->
                        callHistoryDao?.getContactHistoryByDate(query)
                }
            }
            // Name and PhoneNumber filters ignore contactPhones and always return the whole
            // history.
            FilteredBy.PhoneNumber -> callHistoryDao?.getAllHistoryByPhone()
            FilteredBy.Name -> callHistoryDao?.getAllHistoryByName()
        }
    }

    companion object {
        enum class FilteredBy {
            Date,
            Name,
            PhoneNumber
        }
    }

    //Private methods
    private fun parseQuery(
        phones: List<PhoneNumber>?
    ): SimpleSQLiteQuery {
        var query = ""
        if (phones != null) {
            query += "SELECT * FROM call_history_table WHERE "

            for ((index, phone) in phones.withIndex()) {
                var phoneNum = phone.phoneNum

                // Strips every character that is not a letter, digit or underscore, so only the
                // number's digits remain.
                val r = "[\\W-\\+]+".toRegex()

                phoneNum = r.replace(phoneNum, "")

                query += "contactPhone LIKE "
                // Numbers longer than six digits drop their first three digits and match as a
                // substring. For example, "+1 (555) 123-4567" becomes "15551234567", which gives
                // '%1234567%'.
                if (phoneNum.length > 6)
                    phoneNum = "\'%" + phoneNum.substring(3) + "%\'"
                else
                    phoneNum = "\'" + phoneNum + "\'"

                // Joins the terms with OR, so a row matching any one of the contact's numbers is
                // returned.
                query += phoneNum + if (index + 1 < phones.size) " OR " else " "
            }

            query += "ORDER BY startCall DESC;"
        }

        return SimpleSQLiteQuery(query)
    }

    /**
     * withContext keeps the blocking DAO write off the main thread.
     */
    private suspend fun insertOnBG(callLogs: List<CallLog>) =
        withContext(Dispatchers.IO) {
            callHistoryDao?.insertAll(callLogs)
        }

    private suspend fun deleteOnBG(callLog: CallLog) =
        withContext(Dispatchers.IO) {
            callHistoryDao?.delete(callLog)
        }

    private suspend fun deleteAllOnBG() =
        withContext(Dispatchers.IO) {
            callHistoryDao?.deleteAll()
        }
}
