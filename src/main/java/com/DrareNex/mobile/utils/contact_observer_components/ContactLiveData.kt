/*
 * Reads the device contacts sorted by display name and turns each contact that has phone numbers
 * into a Person, a Contact and cleaned PhoneNumber records. The same pass rebuilds the shared
 * number-to-name map in ContactsUtils and saves all persons and phones through ContactRepository.
 * The resulting list is handed to the ContentProviderLiveData base through
 * getContentProviderValue, and the base is registered on the Contacts URI.
 */
package com.DrareNex.mobile.utils.contact_observer_components

import android.app.Application
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import com.DrareNex.mobile.utils.ContactsUtils
import com.drarenex.spikko_sdk.api.models.contact_models.Contact
import com.drarenex.spikko_sdk.api.models.contact_models.Person
import com.drarenex.spikko_sdk.api.models.contact_models.PhoneNumber
import com.drarenex.spikko_sdk.room_database_components.contacts.ContactRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class ContactLiveData(private val application: Application) :
    ContentProviderLiveData<List<Contact>>(
        application,
        URI
    ) {
    /**
     * Receives the persons and phones from every reload, written on the IO dispatcher before the
     * list is returned.
     */
    internal val contactRepository: ContactRepository = ContactRepository(application)

    companion object {
        // Used both as the URI the base class registers on and as the table for the main contacts
        // query.
        val URI: Uri = ContactsContract.Contacts.CONTENT_URI
    }


    /**
     * Does the whole query on the Default dispatcher. The inner async is awaited at once, so the
     * caller suspends until the cursors are read and the repository writes finish.
     */
    private suspend fun getContacts(context: Context): List<Contact> =
        withContext(Dispatchers.Default) {
            val asyncTask = async(Dispatchers.Default) {
                // The shared map is emptied first so that numbers from contacts deleted since the
                // last load do not survive the rebuild.
                ContactsUtils.clearHashMap()
                val contacts = mutableListOf<Contact>()
                val phoneNumbers = mutableListOf<PhoneNumber>()
                val persons = mutableListOf<Person>()
                val phones = mutableListOf<PhoneNumber>()

                val phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                // Sorts ascending and ignores case, so "alice" comes before "Bob".
                val order = ContactsContract.Contacts.DISPLAY_NAME.plus(" COLLATE NOCASE ASC")
                val cursor =
                    context.contentResolver.query(URI, null, null, null, order)
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            val id =
                                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                            val name =
                                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                            val photoUri =
                                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI))
                            val hasPhoneNumbers =
                                cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                            // Contacts with no numbers are skipped entirely and are not saved as
                            // persons.
                            if (hasPhoneNumbers > 0) {
                                val person = Person(
                                    id = id,
                                    name = name,
                                    photoUri = photoUri,
                                )
                                val contact = Contact(person)
                                // The person is saved even if all its numbers later turn out
                                // empty, so persons can hold entries that are missing from the
                                // returned contacts.
                                persons.add(person)

                                // Query contact phones
                                val phoneNumbersCursor = context.contentResolver.query(
                                    phoneUri,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    arrayOf(id),
                                    null
                                )
                                if (phoneNumbersCursor != null) {
                                    // The buffer is reused for each contact. The copy made below
                                    // gives each contact its own list.
                                    phoneNumbers.clear()
                                    while (phoneNumbersCursor.moveToNext()) {
                                        var phoneNumber =
                                            phoneNumbersCursor.getString(phoneNumbersCursor.getColumnIndex(
                                                ContactsContract.CommonDataKinds.Phone.NUMBER))
                                        if (phoneNumber != null) {
                                            // Null and empty numbers are both skipped.
                                            if (phoneNumber.isEmpty())
                                                continue

                                            // Removes quotes, commas, periods, slashes,
                                            // parentheses, backslashes, spaces, plus signs and
                                            // hyphens, so "+1 (555) 123-4567" becomes
                                            // "15551234567".
                                            phoneNumber =
                                                phoneNumber.replace("[',./(\\\\ )+-]+".toRegex(),
                                                    "")
                                            val type =
                                                phoneNumbersCursor.getInt(phoneNumbersCursor.getColumnIndex(
                                                    ContactsContract.CommonDataKinds.Phone.TYPE))
                                            val phoneId =
                                                phoneNumbersCursor.getString(phoneNumbersCursor.getColumnIndex(
                                                    ContactsContract.CommonDataKinds.Phone._ID))
                                            val phone =
                                                PhoneNumber(
                                                    phoneId,
                                                    id,
                                                    phoneNumber,
                                                    type,
                                                )
                                            phoneNumbers.add(
                                                phone
                                            )
                                            // Unlike the per-contact buffer, this list collects
                                            // the numbers of every contact for the repository.
                                            phones.add(phone)
                                            if (phoneNumber.startsWith("+")) {
                                                phoneNumber = phoneNumber.substring(1)
                                            }
                                            // Adds the cleaned number with the contact's display
                                            // name to the map that was cleared at the start.
                                            ContactsUtils.addPhoneToHashMap(phoneNumber, name)
                                        }
                                    }
                                }
                                phoneNumbersCursor?.close()
                                // A contact is returned only if at least one non-empty number
                                // survived.
                                if (phoneNumbers.isNotEmpty()) {
                                    contact.phoneNumbers = phoneNumbers.toMutableList()
                                    contacts.add(contact)
                                }
                            }
                        } while (cursor.moveToNext())
                    }
                }
                cursor?.close()
                // Runs once per reload, after both cursors are closed.
                withContext(Dispatchers.IO) {
                    contactRepository.updatePersons(persons)
                    contactRepository.updatePhones(phones)
                }
                contacts
            }
            return@withContext asyncTask.await()
        }

    /**
     * Hook for the base class, which uses the application context for the content resolver.
     */
    override suspend fun getContentProviderValue(): List<Contact> {
        return getContacts(application)
    }
}
