package com.drarenex.spikko_sdk.room_database_components.contacts;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Transaction;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.drarenex.spikko_sdk.api.models.contact_models.Contact;
import com.drarenex.spikko_sdk.api.models.contact_models.Person;
import com.drarenex.spikko_sdk.api.models.contact_models.PhoneNumber;

import java.util.List;

/**
 * Room DAO for the device contacts mirrored into person_table and phones_table.
 */
@Dao
public interface ContactDao {

    /**
     * Every person with its phones, sorted by name as the device list is.
     */
    @Transaction
    @Query("SELECT * FROM person_table ORDER BY name COLLATE NOCASE ASC")
    List<Contact> getAllContacts();

    /**
     * Upserts: a contact scanned again replaces its stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void updatePersons(List<Person> persons);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void updatePhones(List<PhoneNumber> phones);

    @Query("DELETE FROM person_table")
    void deleteAllPersons();

    @Query("DELETE FROM phones_table")
    void deleteAllPhones();

    /**
     * The first person the query selects, with its phones, or null.
     */
    @Transaction
    @RawQuery
    Contact getContactByPhone(SupportSQLiteQuery query);
}
