/*
 * Keeps contact persons and phone numbers in the Room database behind a ContactDao taken from the
 * SpikkoDataBase singleton; if that DAO is null, reads give null and writes do nothing. Reads
 * block the calling thread until an IO-dispatcher query finishes. Updates start on the Main
 * context, switch to IO and return before the write ends. Phone lookups run a hand-built SQL query
 * on the caller's thread.
 */
package com.drarenex.spikko_sdk.room_database_components.contacts

import android.app.Application
import androidx.sqlite.db.SimpleSQLiteQuery
import com.drarenex.spikko_sdk.api.models.contact_models.Contact
import com.drarenex.spikko_sdk.api.models.contact_models.Person
import com.drarenex.spikko_sdk.api.models.contact_models.PhoneNumber
import com.drarenex.spikko_sdk.room_database_components.SpikkoDataBase
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class ContactRepository(application: Application) : CoroutineScope{
    private var contactDao: ContactDao?
    init {
        val db = SpikkoDataBase.getInstance(application)
        contactDao = db?.contactDao()
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    val allContacts: List<Contact>?
        get() {
            // Blocks the caller, even the main thread, until the IO query returns.
            return runBlocking {
                val deferredContacts = async(Dispatchers.IO) { contactDao?.getAllContacts() }
                deferredContacts.await()
            }
        }

    fun updatePersons(persons: List<Person>) {
        launch { updatePersonsOnBG(persons) }
    }


    fun updatePhones(phones: List<PhoneNumber>) {
        launch { updatePhonesOnBG(phones) }
    }

    fun deleteAll() {
        // runBlocking waits for its child launch, so this returns only after both tables are
        // cleared.
        runBlocking { launch { deleteOnBG()} }
    }

    fun getContactByPhone(phone: String): Contact? {
        val query = parseQuery(phone)
        // An input that is null or only separators gives an empty query, which is never run.
        if (query.sql.isEmpty()) return null
        return contactDao?.getContactByPhone(query)
    }

    // Numbers longer than 6 characters are matched on everything after their first three characters
    private fun parseQuery(phone: String?): SimpleSQLiteQuery {
        var queryStr = ""
        var args = emptyArray<Any?>()
        if(phone != null){
            // The example "+1 (555) 123-4567" becomes "15551234567".
            var cleanPhone = phone.replace("[\\W-+()]+".toRegex(), "")
            if(cleanPhone.isNotEmpty()) {
                queryStr = "SELECT * FROM person_table WHERE personId = " +
                           "(SELECT personId FROM phones_table WHERE phoneNum LIKE ?)"
                // That 11-character number gives the pattern "%51234567%", while "12345" must
                // match exactly, with no wildcards.
                args = arrayOf(if (cleanPhone.length > 6) "%" + cleanPhone.substring(3) + "%" else cleanPhone)
            }
        }
        return SimpleSQLiteQuery(queryStr, args)
    }

    // * * * * * * * * * * * * * * * * * * * * * *
    // * * * * * *   Store Methods  * * * * * * *
    // * * * * * * * * * * * * * * * * * * * * * *
    internal suspend fun deleteOnBG(){
        // Persons are deleted before phones, one after the other.
        withContext(Dispatchers.IO) { contactDao?.deleteAllPersons()}
        withContext(Dispatchers.IO) { contactDao?.deleteAllPhones()}
    }

    private suspend fun updatePersonsOnBG(persons: List<Person>){
        withContext(Dispatchers.IO) { contactDao?.updatePersons(persons)}
    }

    private suspend fun updatePhonesOnBG(phones: List<PhoneNumber>){
        withContext(Dispatchers.IO) { contactDao?.updatePhones(phones)}
    }
}
