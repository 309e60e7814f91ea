/*
 * Stores AccessCountry objects in the access_countries_table SQLite table through Room and reads
 * them back as lists, as a single object or as an observable LiveData list. Writes go through
 * three entity adapters and one shared DELETE statement, and the calling method wraps each in its
 * own transaction on the shared RoomDatabase. Reads take a pooled RoomSQLiteQuery, bind any
 * argument, walk a Cursor and build one AccessCountry per row, setting the id after construction.
 * deleteAndInsertAll runs the superclass logic inside one enclosing transaction, so its steps
 * commit or roll back together.
 */
package com.drarenex.spikko_sdk.room_database_components.access_numbers;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drarenex.spikko_sdk.api.models.AccessCountry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements the abstract DAO against one RoomDatabase. It keeps no row data itself, only
 * statement helpers that build their SQL when first used and reuse it on later calls.
 */
public final class AccessCountryDao_Impl extends AccessCountryDao {
  /**
   * Every adapter and query here uses this database. Its transaction methods and invalidation
   * tracker are what the insert, delete, update and LiveData paths rely on.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole AccessCountry objects with INSERT OR REPLACE. insertAll hands it the full list,
   * so every element goes through the same compiled statement.
   */
  private final EntityInsertionAdapter<AccessCountry> __insertionAdapterOfAccessCountry;

  /**
   * Deletes by primary key only, so the other fields of the passed object play no part in choosing
   * which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<AccessCountry> __deletionAdapterOfAccessCountry;

  /**
   * Rewrites all fourteen columns of the row whose id matches the object's id.
   */
  private final EntityDeletionOrUpdateAdapter<AccessCountry> __updateAdapterOfAccessCountry;

  /**
   * Empties the table. acquire and release must be paired so the compiled statement can be handed
   * out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only stores the database and creates the adapters; no SQL runs here.
   */
  public AccessCountryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapters capture __db, so they run on the same database as the transactions
    // that the DAO methods open.
    this.__insertionAdapterOfAccessCountry = new EntityInsertionAdapter<AccessCountry>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an object whose id was never set lets the
        // table's key column assign a value, as SQLite does for a NULL integer primary key. Any
        // other id is written as is, and OR REPLACE then overwrites an existing row with that id
        // instead of failing. The column order fixes the bind positions below: id is 1, dIDNumber
        // is 2, and so on up to countryCode at 14.
        return "INSERT OR REPLACE INTO `access_countries_table` (`id`,`dIDNumber`,`countryDialCode`,`priority`,`subSupplierID`,`latitude`,`longitude`,`localProvider`,`dIDShortNumber`,`regionName`,`localAreaCode`,`countryName`,`countryCode2`,`countryCode`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccessCountry value) {
        // id is always bound. The nullif in the SQL, not this code, decides that 0 means a key
        // should be assigned.
        stmt.bindLong(1, value.getId());
        // A null field is bound as SQL NULL because bindString does not accept null.
        if (value.getDIDNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDIDNumber());
        }
        if (value.getCountryDialCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCountryDialCode());
        }
        // priority and subSupplierID are bound without a null check, so they are treated as always
        // present.
        stmt.bindLong(4, value.getPriority());
        stmt.bindLong(5, value.getSubSupplierID());
        if (value.getLatitude() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLongitude());
        }
        if (value.getLocalProvider() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLocalProvider());
        }
        if (value.getDIDShortNumber() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDIDShortNumber());
        }
        if (value.getRegionName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRegionName());
        }
        if (value.getLocalAreaCode() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLocalAreaCode());
        }
        if (value.getCountryName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCountryName());
        }
        if (value.getCountryCode2() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCountryCode2());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCountryCode());
        }
      }
    };
    this.__deletionAdapterOfAccessCountry = new EntityDeletionOrUpdateAdapter<AccessCountry>(__db) {
      @Override
      public String createQuery() {
        // Only the id is matched. If no row has that id, the delete changes nothing and raises no
        // error.
        return "DELETE FROM `access_countries_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccessCountry value) {
        // Binds the key for the WHERE clause. Nothing else from the object reaches the SQL.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfAccessCountry = new EntityDeletionOrUpdateAdapter<AccessCountry>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement and throw, and the caller's
        // transaction then rolls back. The WHERE clause uses the fifteenth parameter, which is
        // separate from the id in SET.
        return "UPDATE OR ABORT `access_countries_table` SET `id` = ?,`dIDNumber` = ?,`countryDialCode` = ?,`priority` = ?,`subSupplierID` = ?,`latitude` = ?,`longitude` = ?,`localProvider` = ?,`dIDShortNumber` = ?,`regionName` = ?,`localAreaCode` = ?,`countryName` = ?,`countryCode2` = ?,`countryCode` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccessCountry value) {
        // Position 1 writes id into the SET clause with the same value used in the WHERE clause,
        // so the key itself stays unchanged.
        stmt.bindLong(1, value.getId());
        if (value.getDIDNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDIDNumber());
        }
        if (value.getCountryDialCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCountryDialCode());
        }
        stmt.bindLong(4, value.getPriority());
        stmt.bindLong(5, value.getSubSupplierID());
        if (value.getLatitude() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLongitude());
        }
        if (value.getLocalProvider() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLocalProvider());
        }
        if (value.getDIDShortNumber() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDIDShortNumber());
        }
        if (value.getRegionName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRegionName());
        }
        if (value.getLocalAreaCode() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLocalAreaCode());
        }
        if (value.getCountryName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCountryName());
        }
        if (value.getCountryCode2() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCountryCode2());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCountryCode());
        }
        // Binds the id for the WHERE clause. For an object with id 7, positions 1 and 15 both get
        // 7, so row 7 is overwritten in place; if there is no row 7, nothing is updated.
        stmt.bindLong(15, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row goes regardless of id, priority or country.
        final String _query = "DELETE FROM access_countries_table";
        return _query;
      }
    };
  }

  @Override
  void insertAll(final List<AccessCountry> countries) {
    // Room's guard against calling this blocking method from inside a suspending transaction on
    // this database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAccessCountry.insert(countries);
      // Success is marked only after every insert has returned. endTransaction in finally commits
      // if this line was reached and rolls back otherwise.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void delete(final AccessCountry accessCountry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and runs the DELETE inside this transaction.
      __deletionAdapterOfAccessCountry.handle(accessCountry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void update(final AccessCountry accessCountry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same transaction pattern as delete. An object whose id is not in the table leaves the
      // table untouched and raises no exception.
      __updateAdapterOfAccessCountry.handle(accessCountry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAndInsertAll(final List<AccessCountry> countries) {
    // Runs the superclass implementation inside one transaction. If that code calls this class's
    // write methods, their own transactions nest inside this one, and if it throws,
    // setTransactionSuccessful is skipped and all its changes roll back together. Unlike the other
    // write methods, this one does not assert against suspending transactions.
    __db.beginTransaction();
    try {
      super.deleteAndInsertAll(countries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released only after
    // endTransaction. It is held for the whole write and handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of removed rows, which is discarded here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  LiveData<List<AccessCountry>> getAllAccessCountries() {
    // Sorted by regionName in ascending order, and SQLite places rows with a NULL regionName
    // first.
    final String _sql = "SELECT * FROM access_countries_table ORDER BY regionName ASC";
    // Takes zero bind arguments. The same statement object is reused every time the LiveData
    // reruns the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The invalidation tracker reruns the Callable whenever access_countries_table changes, for
    // example after insertAll or deleteAll commits, and posts the new list to active observers.
    // false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"access_countries_table"}, false, new Callable<List<AccessCountry>>() {
      @Override
      public List<AccessCountry> call() throws Exception {
        // Runs on each refresh of the LiveData. The cursor is closed in finally after every run,
        // whether or not mapping succeeds.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Looking columns up by name rather than by position keeps the mapping right whatever
          // order SELECT * returns. A missing column throws IllegalArgumentException before any
          // row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDIDNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "dIDNumber");
          final int _cursorIndexOfCountryDialCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryDialCode");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfSubSupplierID = CursorUtil.getColumnIndexOrThrow(_cursor, "subSupplierID");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfLocalProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "localProvider");
          final int _cursorIndexOfDIDShortNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "dIDShortNumber");
          final int _cursorIndexOfRegionName = CursorUtil.getColumnIndexOrThrow(_cursor, "regionName");
          final int _cursorIndexOfLocalAreaCode = CursorUtil.getColumnIndexOrThrow(_cursor, "localAreaCode");
          final int _cursorIndexOfCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "countryName");
          final int _cursorIndexOfCountryCode2 = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode2");
          final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
          // getCount sizes the list up front. An empty table gives an empty list, never null.
          final List<AccessCountry> _result = new ArrayList<AccessCountry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpDIDNumber;
            // Each text column is checked for NULL first, so a NULL in the table stays a Java
            // null.
            if (_cursor.isNull(_cursorIndexOfDIDNumber)) {
              _tmpDIDNumber = null;
            } else {
              _tmpDIDNumber = _cursor.getString(_cursorIndexOfDIDNumber);
            }
            final String _tmpCountryDialCode;
            if (_cursor.isNull(_cursorIndexOfCountryDialCode)) {
              _tmpCountryDialCode = null;
            } else {
              _tmpCountryDialCode = _cursor.getString(_cursorIndexOfCountryDialCode);
            }
            final int _tmpPriority;
            // priority and subSupplierID are read with getInt and have no NULL check.
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpSubSupplierID;
            _tmpSubSupplierID = _cursor.getInt(_cursorIndexOfSubSupplierID);
            final String _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
            }
            final String _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
            }
            final String _tmpLocalProvider;
            if (_cursor.isNull(_cursorIndexOfLocalProvider)) {
              _tmpLocalProvider = null;
            } else {
              _tmpLocalProvider = _cursor.getString(_cursorIndexOfLocalProvider);
            }
            final String _tmpDIDShortNumber;
            if (_cursor.isNull(_cursorIndexOfDIDShortNumber)) {
              _tmpDIDShortNumber = null;
            } else {
              _tmpDIDShortNumber = _cursor.getString(_cursorIndexOfDIDShortNumber);
            }
            final String _tmpRegionName;
            if (_cursor.isNull(_cursorIndexOfRegionName)) {
              _tmpRegionName = null;
            } else {
              _tmpRegionName = _cursor.getString(_cursorIndexOfRegionName);
            }
            final String _tmpLocalAreaCode;
            if (_cursor.isNull(_cursorIndexOfLocalAreaCode)) {
              _tmpLocalAreaCode = null;
            } else {
              _tmpLocalAreaCode = _cursor.getString(_cursorIndexOfLocalAreaCode);
            }
            final String _tmpCountryName;
            if (_cursor.isNull(_cursorIndexOfCountryName)) {
              _tmpCountryName = null;
            } else {
              _tmpCountryName = _cursor.getString(_cursorIndexOfCountryName);
            }
            final String _tmpCountryCode2;
            if (_cursor.isNull(_cursorIndexOfCountryCode2)) {
              _tmpCountryCode2 = null;
            } else {
              _tmpCountryCode2 = _cursor.getString(_cursorIndexOfCountryCode2);
            }
            final String _tmpCountryCode;
            if (_cursor.isNull(_cursorIndexOfCountryCode)) {
              _tmpCountryCode = null;
            } else {
              _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
            }
            // The constructor takes the fields in a different order from the table's columns and
            // has no id parameter, so the id is applied afterwards through setId.
            final AccessCountry _item = new AccessCountry(_tmpCountryName,_tmpCountryCode2,_tmpCountryCode,_tmpDIDNumber,_tmpCountryDialCode,_tmpPriority,_tmpSubSupplierID,_tmpLatitude,_tmpLongitude,_tmpLocalProvider,_tmpDIDShortNumber,_tmpRegionName,_tmpLocalAreaCode);
            final int _tmpId;
            // id is read into an int, although the insert and delete paths bind it as a long.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  List<AccessCountry> getAccessCountriesByIso2(final String iso2) {
    // Two filters apply: countryCode2 must equal the argument exactly, and priority must be above
    // zero. A row with priority 0 or below is never returned here, though getAllAccessCountries
    // includes it.
    final String _sql = "SELECT * FROM access_countries_table WHERE countryCode2=? AND priority > 0 ORDER BY regionName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null iso2 binds SQL NULL, and countryCode2 = NULL is never true in SQL. The result is then
    // an empty list, not the rows whose countryCode2 is NULL.
    if (iso2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, iso2);
    }
    // The check comes after binding but before the query runs, so a call from a suspending
    // transaction fails before any cursor is opened.
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDIDNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "dIDNumber");
      final int _cursorIndexOfCountryDialCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryDialCode");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfSubSupplierID = CursorUtil.getColumnIndexOrThrow(_cursor, "subSupplierID");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLocalProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "localProvider");
      final int _cursorIndexOfDIDShortNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "dIDShortNumber");
      final int _cursorIndexOfRegionName = CursorUtil.getColumnIndexOrThrow(_cursor, "regionName");
      final int _cursorIndexOfLocalAreaCode = CursorUtil.getColumnIndexOrThrow(_cursor, "localAreaCode");
      final int _cursorIndexOfCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "countryName");
      final int _cursorIndexOfCountryCode2 = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode2");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
      // Each matching row becomes one AccessCountry, in regionName order. For iso2 "DE" with rows
      // of priority 2, 0 and 1, only the two rows with priority above zero come back.
      final List<AccessCountry> _result = new ArrayList<AccessCountry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpDIDNumber;
        if (_cursor.isNull(_cursorIndexOfDIDNumber)) {
          _tmpDIDNumber = null;
        } else {
          _tmpDIDNumber = _cursor.getString(_cursorIndexOfDIDNumber);
        }
        final String _tmpCountryDialCode;
        if (_cursor.isNull(_cursorIndexOfCountryDialCode)) {
          _tmpCountryDialCode = null;
        } else {
          _tmpCountryDialCode = _cursor.getString(_cursorIndexOfCountryDialCode);
        }
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        final int _tmpSubSupplierID;
        _tmpSubSupplierID = _cursor.getInt(_cursorIndexOfSubSupplierID);
        final String _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        final String _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        final String _tmpLocalProvider;
        if (_cursor.isNull(_cursorIndexOfLocalProvider)) {
          _tmpLocalProvider = null;
        } else {
          _tmpLocalProvider = _cursor.getString(_cursorIndexOfLocalProvider);
        }
        final String _tmpDIDShortNumber;
        if (_cursor.isNull(_cursorIndexOfDIDShortNumber)) {
          _tmpDIDShortNumber = null;
        } else {
          _tmpDIDShortNumber = _cursor.getString(_cursorIndexOfDIDShortNumber);
        }
        final String _tmpRegionName;
        if (_cursor.isNull(_cursorIndexOfRegionName)) {
          _tmpRegionName = null;
        } else {
          _tmpRegionName = _cursor.getString(_cursorIndexOfRegionName);
        }
        final String _tmpLocalAreaCode;
        if (_cursor.isNull(_cursorIndexOfLocalAreaCode)) {
          _tmpLocalAreaCode = null;
        } else {
          _tmpLocalAreaCode = _cursor.getString(_cursorIndexOfLocalAreaCode);
        }
        final String _tmpCountryName;
        if (_cursor.isNull(_cursorIndexOfCountryName)) {
          _tmpCountryName = null;
        } else {
          _tmpCountryName = _cursor.getString(_cursorIndexOfCountryName);
        }
        final String _tmpCountryCode2;
        if (_cursor.isNull(_cursorIndexOfCountryCode2)) {
          _tmpCountryCode2 = null;
        } else {
          _tmpCountryCode2 = _cursor.getString(_cursorIndexOfCountryCode2);
        }
        final String _tmpCountryCode;
        if (_cursor.isNull(_cursorIndexOfCountryCode)) {
          _tmpCountryCode = null;
        } else {
          _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        }
        final AccessCountry _item = new AccessCountry(_tmpCountryName,_tmpCountryCode2,_tmpCountryCode,_tmpDIDNumber,_tmpCountryDialCode,_tmpPriority,_tmpSubSupplierID,_tmpLatitude,_tmpLongitude,_tmpLocalProvider,_tmpDIDShortNumber,_tmpRegionName,_tmpLocalAreaCode);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the pooled query is released, and both steps happen even if
      // reading a row throws.
      _statement.release();
    }
  }

  @Override
  List<AccessCountry> getAccessCountriesByCurrentAccessNumber(final String currentAccessNumber) {
    // Uses exact equality on dIDShortNumber, unlike getAccessCountryByCurrentAccessNumber, which
    // uses LIKE. All matching rows come back in regionName order.
    final String _sql = "SELECT * FROM access_countries_table WHERE dIDShortNumber=? ORDER BY regionName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, which matches no row and gives an empty list.
    if (currentAccessNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentAccessNumber);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDIDNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "dIDNumber");
      final int _cursorIndexOfCountryDialCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryDialCode");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfSubSupplierID = CursorUtil.getColumnIndexOrThrow(_cursor, "subSupplierID");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLocalProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "localProvider");
      final int _cursorIndexOfDIDShortNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "dIDShortNumber");
      final int _cursorIndexOfRegionName = CursorUtil.getColumnIndexOrThrow(_cursor, "regionName");
      final int _cursorIndexOfLocalAreaCode = CursorUtil.getColumnIndexOrThrow(_cursor, "localAreaCode");
      final int _cursorIndexOfCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "countryName");
      final int _cursorIndexOfCountryCode2 = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode2");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
      // Rows are mapped the same way as in the other list queries: nullable text is checked with
      // isNull, ints are read directly, and the id is set after construction.
      final List<AccessCountry> _result = new ArrayList<AccessCountry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpDIDNumber;
        if (_cursor.isNull(_cursorIndexOfDIDNumber)) {
          _tmpDIDNumber = null;
        } else {
          _tmpDIDNumber = _cursor.getString(_cursorIndexOfDIDNumber);
        }
        final String _tmpCountryDialCode;
        if (_cursor.isNull(_cursorIndexOfCountryDialCode)) {
          _tmpCountryDialCode = null;
        } else {
          _tmpCountryDialCode = _cursor.getString(_cursorIndexOfCountryDialCode);
        }
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        final int _tmpSubSupplierID;
        _tmpSubSupplierID = _cursor.getInt(_cursorIndexOfSubSupplierID);
        final String _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        final String _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        final String _tmpLocalProvider;
        if (_cursor.isNull(_cursorIndexOfLocalProvider)) {
          _tmpLocalProvider = null;
        } else {
          _tmpLocalProvider = _cursor.getString(_cursorIndexOfLocalProvider);
        }
        final String _tmpDIDShortNumber;
        if (_cursor.isNull(_cursorIndexOfDIDShortNumber)) {
          _tmpDIDShortNumber = null;
        } else {
          _tmpDIDShortNumber = _cursor.getString(_cursorIndexOfDIDShortNumber);
        }
        final String _tmpRegionName;
        if (_cursor.isNull(_cursorIndexOfRegionName)) {
          _tmpRegionName = null;
        } else {
          _tmpRegionName = _cursor.getString(_cursorIndexOfRegionName);
        }
        final String _tmpLocalAreaCode;
        if (_cursor.isNull(_cursorIndexOfLocalAreaCode)) {
          _tmpLocalAreaCode = null;
        } else {
          _tmpLocalAreaCode = _cursor.getString(_cursorIndexOfLocalAreaCode);
        }
        final String _tmpCountryName;
        if (_cursor.isNull(_cursorIndexOfCountryName)) {
          _tmpCountryName = null;
        } else {
          _tmpCountryName = _cursor.getString(_cursorIndexOfCountryName);
        }
        final String _tmpCountryCode2;
        if (_cursor.isNull(_cursorIndexOfCountryCode2)) {
          _tmpCountryCode2 = null;
        } else {
          _tmpCountryCode2 = _cursor.getString(_cursorIndexOfCountryCode2);
        }
        final String _tmpCountryCode;
        if (_cursor.isNull(_cursorIndexOfCountryCode)) {
          _tmpCountryCode = null;
        } else {
          _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        }
        final AccessCountry _item = new AccessCountry(_tmpCountryName,_tmpCountryCode2,_tmpCountryCode,_tmpDIDNumber,_tmpCountryDialCode,_tmpPriority,_tmpSubSupplierID,_tmpLatitude,_tmpLongitude,_tmpLocalProvider,_tmpDIDShortNumber,_tmpRegionName,_tmpLocalAreaCode);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  AccessCountry getAccessCountryByCurrentAccessNumber(final String currentAccessNumber) {
    // LIKE treats % and _ in the argument as wildcards and, by SQLite's default, ignores ASCII
    // case, so "12%" matches any short number starting with 12. There is no ORDER BY, so which of
    // several matches comes back is not fixed.
    final String _sql = "SELECT * FROM access_countries_table WHERE dIDShortNumber LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument makes LIKE yield NULL for every row, so no row matches and the method
    // returns null.
    if (currentAccessNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentAccessNumber);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDIDNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "dIDNumber");
      final int _cursorIndexOfCountryDialCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryDialCode");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfSubSupplierID = CursorUtil.getColumnIndexOrThrow(_cursor, "subSupplierID");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLocalProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "localProvider");
      final int _cursorIndexOfDIDShortNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "dIDShortNumber");
      final int _cursorIndexOfRegionName = CursorUtil.getColumnIndexOrThrow(_cursor, "regionName");
      final int _cursorIndexOfLocalAreaCode = CursorUtil.getColumnIndexOrThrow(_cursor, "localAreaCode");
      final int _cursorIndexOfCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "countryName");
      final int _cursorIndexOfCountryCode2 = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode2");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
      final AccessCountry _result;
      // moveToFirst is false on an empty cursor, which turns the no-match case into a null return
      // instead of an exception.
      if(_cursor.moveToFirst()) {
        final String _tmpDIDNumber;
        if (_cursor.isNull(_cursorIndexOfDIDNumber)) {
          _tmpDIDNumber = null;
        } else {
          _tmpDIDNumber = _cursor.getString(_cursorIndexOfDIDNumber);
        }
        final String _tmpCountryDialCode;
        if (_cursor.isNull(_cursorIndexOfCountryDialCode)) {
          _tmpCountryDialCode = null;
        } else {
          _tmpCountryDialCode = _cursor.getString(_cursorIndexOfCountryDialCode);
        }
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        final int _tmpSubSupplierID;
        _tmpSubSupplierID = _cursor.getInt(_cursorIndexOfSubSupplierID);
        final String _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        final String _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        final String _tmpLocalProvider;
        if (_cursor.isNull(_cursorIndexOfLocalProvider)) {
          _tmpLocalProvider = null;
        } else {
          _tmpLocalProvider = _cursor.getString(_cursorIndexOfLocalProvider);
        }
        final String _tmpDIDShortNumber;
        if (_cursor.isNull(_cursorIndexOfDIDShortNumber)) {
          _tmpDIDShortNumber = null;
        } else {
          _tmpDIDShortNumber = _cursor.getString(_cursorIndexOfDIDShortNumber);
        }
        final String _tmpRegionName;
        if (_cursor.isNull(_cursorIndexOfRegionName)) {
          _tmpRegionName = null;
        } else {
          _tmpRegionName = _cursor.getString(_cursorIndexOfRegionName);
        }
        final String _tmpLocalAreaCode;
        if (_cursor.isNull(_cursorIndexOfLocalAreaCode)) {
          _tmpLocalAreaCode = null;
        } else {
          _tmpLocalAreaCode = _cursor.getString(_cursorIndexOfLocalAreaCode);
        }
        final String _tmpCountryName;
        if (_cursor.isNull(_cursorIndexOfCountryName)) {
          _tmpCountryName = null;
        } else {
          _tmpCountryName = _cursor.getString(_cursorIndexOfCountryName);
        }
        final String _tmpCountryCode2;
        if (_cursor.isNull(_cursorIndexOfCountryCode2)) {
          _tmpCountryCode2 = null;
        } else {
          _tmpCountryCode2 = _cursor.getString(_cursorIndexOfCountryCode2);
        }
        final String _tmpCountryCode;
        if (_cursor.isNull(_cursorIndexOfCountryCode)) {
          _tmpCountryCode = null;
        } else {
          _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        }
        // Built from the single row that LIMIT 1 allows; no further rows are read.
        _result = new AccessCountry(_tmpCountryName,_tmpCountryCode2,_tmpCountryCode,_tmpDIDNumber,_tmpCountryDialCode,_tmpPriority,_tmpSubSupplierID,_tmpLatitude,_tmpLongitude,_tmpLocalProvider,_tmpDIDShortNumber,_tmpRegionName,_tmpLocalAreaCode);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        // Callers must handle null when no dIDShortNumber matches.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor closes, including when mapping throws.
      _statement.release();
    }
  }

  /**
   * Lists the type converter classes this DAO depends on. The list is empty because every column
   * maps directly to a String or an int.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
