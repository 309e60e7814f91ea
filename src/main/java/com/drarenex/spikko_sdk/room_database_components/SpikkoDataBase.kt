/*
 * Declares the Room database over eight entity tables and hands out one shared instance of it.
 * Callers get it through getInstance, then reach each table through its DAO accessor.
 * destroyDataBase drops the cached reference, so the next getInstance call builds a new one.
 */
package com.drarenex.spikko_sdk.room_database_components

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.drarenex.spikko_sdk.api.models.AccessCountry
import com.drarenex.spikko_sdk.room_database_components.access_numbers.AccessCountryDao
import com.drarenex.spikko_sdk.api.models.CallLog
import com.drarenex.spikko_sdk.room_database_components.call_history.CallHistoryDao
import com.drarenex.spikko_sdk.api.models.user.AvailableCallerId
import com.drarenex.spikko_sdk.room_database_components.cli_numbers.CliNumberDao
import com.drarenex.spikko_sdk.api.models.contact_models.Person
import com.drarenex.spikko_sdk.api.models.contact_models.PhoneNumber
import com.drarenex.spikko_sdk.room_database_components.contacts.ContactDao
import com.drarenex.spikko_sdk.api.models.SMSMessage
import com.drarenex.spikko_sdk.room_database_components.sms_message.SMSMessageDao
import com.drarenex.spikko_sdk.api.models.SupportedDest
import com.drarenex.spikko_sdk.room_database_components.supported_countries.DestinationDao
import com.drarenex.spikko_sdk.api.models.user.UserInfo
import com.drarenex.spikko_sdk.room_database_components.user_info.UserInfoDao

/**
 * Raising version without a matching migration makes Room drop and rebuild every table, because
 * the builder enables destructive fallback, so stored rows are lost.
 */
@Database(
    entities = [
        AccessCountry::class,
        CallLog::class,
        AvailableCallerId::class,
        Person::class,
        PhoneNumber::class,
        SupportedDest::class,
        UserInfo::class,
        SMSMessage::class,
    ], version = 5
)
abstract class SpikkoDataBase : RoomDatabase() {

    abstract fun accessCountryDao(): AccessCountryDao

    abstract fun callHistoryDao(): CallHistoryDao

    abstract fun cliNumberDao(): CliNumberDao

    abstract fun contactDao(): ContactDao

    abstract fun destinationDao(): DestinationDao

    abstract fun userInfoDao(): UserInfoDao

    abstract fun smsMessageDao(): SMSMessageDao

    companion object {

        /**
         * Volatile, so a thread that skips the lock in getInstance still sees an instance
         * published by another thread.
         */
        @Volatile
        private var instance: SpikkoDataBase? = null

        private const val SPIKKO_DATABASE = "SPIKKO_DATABASE"

        @JvmStatic
        fun getInstance(context: Context): SpikkoDataBase? {
            if (instance == null) {
                synchronized(SpikkoDataBase::class) {
                    // The re-check inside the lock stops two threads that both saw null from each
                    // building a database. allowMainThreadQueries lets DAO calls run on the main
                    // thread without Room throwing.
                    instance = instance ?: Room.databaseBuilder(
                        context.applicationContext,
                        SpikkoDataBase::class.java, SPIKKO_DATABASE
                    )
                        .fallbackToDestructiveMigration()  // recreate the database when no migration is found
                        .allowMainThreadQueries().build()
                }
            }
            return instance
        }

        fun destroyDataBase() {
            // Only the reference is cleared and the database is not closed.
            instance = null
        }
    }

}
