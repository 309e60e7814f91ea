/*
 * Implements ContactDao on a RoomDatabase. Writes insert or replace rows through insertion
 * adapters, or clear a whole table through shared statements, each inside its own transaction.
 * Reads run a person query, build one Contact per row, then load the phones of all those persons
 * by id and attach them, all in one transaction so both queries see the same data.
 * getContactByPhone accepts any query whose columns include personId and returns the first person
 * it selects.
 */
package com.drarenex.spikko_sdk.room_database_components.contacts;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drarenex.spikko_sdk.api.models.contact_models.Contact;
import com.drarenex.spikko_sdk.api.models.contact_models.Person;
import com.drarenex.spikko_sdk.api.models.contact_models.PhoneNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Maps Person to person_table and PhoneNumber to phones_table, and joins them into Contacts on
 * read. Each write runs in its own transaction, and each read runs its two queries in one.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDao_Impl implements ContactDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Person> __insertionAdapterOfPerson;

  private final EntityInsertionAdapter<PhoneNumber> __insertionAdapterOfPhoneNumber;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllPersons;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllPhones;

  public ContactDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds id, name and photo uri in the column order of the INSERT; a row with an existing
    // personId is replaced.
    this.__insertionAdapterOfPerson = new EntityInsertionAdapter<Person>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `person_table` (`personId`,`name`,`imageUri`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Person value) {
        // personId is NOT NULL: a person without an id fails the insert.
        bindString(stmt, 1, value.getId());
        bindString(stmt, 2, value.getName());
        bindString(stmt, 3, value.getImageUri());
      }
    };
    this.__insertionAdapterOfPhoneNumber = new EntityInsertionAdapter<PhoneNumber>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `phones_table` (`id`,`personId`,`phoneNum`,`type`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PhoneNumber value) {
        bindString(stmt, 1, value.getId());
        bindString(stmt, 2, value.getPersonId());
        bindString(stmt, 3, value.getPhoneNum());
        // The type is bound as an integer and read back with getInt in fetchPhones.
        stmt.bindLong(4, value.getType());
      }
    };
    // Shared delete statements: executeShared acquires one, runs it and releases it.
    this.__preparedStmtOfDeleteAllPersons = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM person_table";
      }
    };
    this.__preparedStmtOfDeleteAllPhones = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM phones_table";
      }
    };
  }

  // Maps a null value to bindNull, so each nullable column can be bound through one call.
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void updatePersons(final List<Person> persons) {
    // Throws when called inside a suspending transaction. The whole list is inserted in one
    // transaction, so a row that fails rolls back every row of the call.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPerson.insert(persons);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePhones(final List<PhoneNumber> phones) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPhoneNumber.insert(phones);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllPersons() {
    executeShared(__preparedStmtOfDeleteAllPersons);
  }

  @Override
  public void deleteAllPhones() {
    executeShared(__preparedStmtOfDeleteAllPhones);
  }

  // The statement is released in finally, even when the delete fails, so later calls can acquire
  // it again.
  private void executeShared(SharedSQLiteStatement shared) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = shared.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      shared.release(_stmt);
    }
  }

  @Override
  public List<Contact> getAllContacts() {
    // The SQL matches the @Query of the interface and has no bind arguments; the statement is
    // released once the contacts are read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM person_table ORDER BY name COLLATE NOCASE ASC", 0);
    try {
      return readContacts(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public Contact getContactByPhone(final SupportSQLiteQuery query) {
    // Every matching person and its phones are read before the first is taken; an empty result
    // gives null.
    final List<Contact> _contacts = readContacts(query);
    return _contacts.isEmpty() ? null : _contacts.get(0);
  }

  /**
   * Reads the persons the query selects, then their phones, in one transaction. The result is an
   * ArrayList, in the order of the query.
   */
  private ArrayList<Contact> readContacts(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final ArrayList<Contact> _result = new ArrayList<Contact>();
      final HashMap<String, Contact> _byPersonId = new HashMap<String, Contact>();
      // Runs the query without copying the cursor and without a cancellation signal.
      final Cursor _cursor = DBUtil.query(__db, query, false, null);
      try {
        // personId must be among the columns or this throws. name and imageUri may be missing from
        // a raw query's columns; their index is then -1 and stringOrNull gives null.
        final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "personId");
        final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
        final int _cursorIndexOfImageUri = CursorUtil.getColumnIndex(_cursor, "imageUri");
        while (_cursor.moveToNext()) {
          final String _tmpId = _cursor.getString(_cursorIndexOfPersonId);
          final Person _person = new Person(_tmpId, stringOrNull(_cursor, _cursorIndexOfName), stringOrNull(_cursor, _cursorIndexOfImageUri));
          final Contact _item = new Contact(_person);
          // Indexed by id so that fetchPhones can find each contact. If two rows share an id, the
          // map keeps only the last, so both stay in the result but only the last gets phones.
          _byPersonId.put(_tmpId, _item);
          _result.add(_item);
        }
      } finally {
        _cursor.close();
      }
      // With no persons, the phone query is skipped.
      if (!_result.isEmpty()) {
        fetchPhones(_byPersonId);
      }
      // Marked successful only after both reads, which the one transaction keeps consistent with
      // each other.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  private static String stringOrNull(Cursor cursor, int index) {
    // An index of -1 means the column is missing from the cursor.
    return index == -1 || cursor.isNull(index) ? null : cursor.getString(index);
  }

  /**
   * Adds to each contact its rows of phones_table, selected by personId in batches of at most
   * RoomDatabase.MAX_BIND_PARAMETER_CNT ids.
   */
  private void fetchPhones(final HashMap<String, Contact> byPersonId) {
    final List<String> _ids = new ArrayList<String>(byPersonId.keySet());
    // With a limit of 999 and 2,100 ids, the batches hold 999, 999 and 102 ids.
    for (int _from = 0; _from < _ids.size(); _from += RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      final List<String> _batch = _ids.subList(_from, Math.min(_ids.size(), _from + RoomDatabase.MAX_BIND_PARAMETER_CNT));
      // The IN list gets one placeholder per id in the batch, so three ids give IN (?,?,?).
      final StringBuilder _sql = new StringBuilder("SELECT `id`,`personId`,`phoneNum`,`type` FROM `phones_table` WHERE `personId` IN (");
      for (int _i = 0; _i < _batch.size(); _i++) {
        _sql.append(_i == 0 ? "?" : ",?");
      }
      _sql.append(")");
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql.toString(), _batch.size());
      for (int _i = 0; _i < _batch.size(); _i++) {
        _statement.bindString(_i + 1, _batch.get(_i));
      }
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        while (_cursor.moveToNext()) {
          // Columns are read by position, in the SELECT order id, personId, phoneNum, type; only
          // phoneNum is read as possibly null.
          final PhoneNumber _phone = new PhoneNumber(_cursor.getString(0), _cursor.getString(1), stringOrNull(_cursor, 2), _cursor.getInt(3));
          // Each row's personId is one of the bound ids, so the lookup finds its contact; phones
          // are appended in cursor order.
          byPersonId.get(_phone.getPersonId()).getPhoneNumbers().add(_phone);
        }
      } finally {
        _cursor.close();
        // The cursor and the statement are freed after each batch, even when reading fails.
        _statement.release();
      }
    }
  }

  // These tables need no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
