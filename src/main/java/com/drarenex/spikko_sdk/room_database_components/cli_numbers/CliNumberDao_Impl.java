/*
 * Maps AvailableCallerId objects to rows of cli_numbers_table and back, carrying out each
 * CliNumberDao operation against the RoomDatabase passed to the constructor. The constructor
 * builds reusable statement helpers for insert, delete, update and delete-all. Each write method
 * wraps its helper in a transaction that commits only if the helper returns without throwing. Both
 * reads run the same id-ordered SELECT and convert each cursor row with identical code. One read
 * runs on demand; the other runs through the invalidation tracker, so observers get a fresh list
 * after table changes.
 */
package com.drarenex.spikko_sdk.room_database_components.cli_numbers;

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

import com.drarenex.spikko_sdk.api.models.user.AvailableCallerId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CliNumberDao_Impl implements CliNumberDao {
  // Database shared by every helper below; all transactions begin and end on it.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement, built once and reused for every insertAll call.
  private final EntityInsertionAdapter<AvailableCallerId> __insertionAdapterOfAvailableCallerId;

  // Removes rows by id alone, so the other fields of the object passed in play no part.
  private final EntityDeletionOrUpdateAdapter<AvailableCallerId> __deletionAdapterOfAvailableCallerId;

  // Rewrites every column of the row whose id matches the object's id.
  private final EntityDeletionOrUpdateAdapter<AvailableCallerId> __updateAdapterOfAvailableCallerId;

  // Pooled statement for deleteAll; it is acquired before each use and released after it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CliNumberDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAvailableCallerId = new EntityInsertionAdapter<AvailableCallerId>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes below: 1 title, 2 acitve, 3 id, and so on
        // through 10 belongToPackageId. Adding or reordering a column therefore means renumbering
        // every bind call. OR REPLACE follows from the REPLACE conflict strategy: a row with an
        // existing key is replaced by the new values.
        return "INSERT OR REPLACE INTO `cli_numbers_table` (`title`,`acitve`,`id`,`prefix`,`iso3`,`cLINumber`,`iso2`,`isSelected`,`isSelectedForOffline`,`belongToPackageId`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AvailableCallerId value) {
        // Nullable text is bound as SQL NULL, and the readers turn NULL back into null, so a null
        // title round-trips as null rather than as text; the same pattern repeats for each
        // nullable text column.
        if (value.getTitle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTitle());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0; the readers treat any nonzero value as true.
        _tmp = value.isAcitve() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        // id is bound directly as a number with no null check, unlike the text columns.
        stmt.bindLong(3, value.getId());
        if (value.getPrefix() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPrefix());
        }
        if (value.getIso3() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIso3());
        }
        if (value.getCLINumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCLINumber());
        }
        if (value.getIso2() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getIso2());
        }
        final int _tmp_1;
        _tmp_1 = value.isSelected() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSelectedForOffline() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        if (value.getBelongToPackageId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBelongToPackageId());
        }
      }
    };
    this.__deletionAdapterOfAvailableCallerId = new EntityDeletionOrUpdateAdapter<AvailableCallerId>(__db) {
      @Override
      public String createQuery() {
        // Only the id identifies the row; if no row has that id, nothing is removed and the
        // statement still succeeds.
        return "DELETE FROM `cli_numbers_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AvailableCallerId value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfAvailableCallerId = new EntityDeletionOrUpdateAdapter<AvailableCallerId>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement; the failure throws out of
        // update(), which then skips the commit so its transaction rolls back.
        return "UPDATE OR ABORT `cli_numbers_table` SET `title` = ?,`acitve` = ?,`id` = ?,`prefix` = ?,`iso3` = ?,`cLINumber` = ?,`iso2` = ?,`isSelected` = ?,`isSelectedForOffline` = ?,`belongToPackageId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AvailableCallerId value) {
        if (value.getTitle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTitle());
        }
        final int _tmp;
        _tmp = value.isAcitve() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getId());
        if (value.getPrefix() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPrefix());
        }
        if (value.getIso3() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIso3());
        }
        if (value.getCLINumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCLINumber());
        }
        if (value.getIso2() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getIso2());
        }
        final int _tmp_1;
        _tmp_1 = value.isSelected() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSelectedForOffline() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        if (value.getBelongToPackageId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBelongToPackageId());
        }
        // Index 11 is the WHERE id and is bound to the same id as column 3, so the row keeps its
        // key. An object whose id is absent from the table updates nothing.
        stmt.bindLong(11, value.getId());
      }
    };
    // A single compiled DELETE is reused across calls through acquire and release, rather than a
    // new statement being built each time.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cli_numbers_table";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<AvailableCallerId> packages) {
    // Checks that the caller is not inside a suspending transaction before this blocking write
    // starts its own.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction. If any row fails, setTransactionSuccessful is
      // skipped and endTransaction rolls back every row of the batch. An empty list commits with
      // no change.
      __insertionAdapterOfAvailableCallerId.insert(packages);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is always closed, committing on success
      // and rolling back otherwise.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AvailableCallerId availableCallerId) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAvailableCallerId.handle(availableCallerId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AvailableCallerId availableCallerId) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE for this one object; a missing id leaves the table unchanged but the
      // transaction still commits.
      __updateAdapterOfAvailableCallerId.handle(availableCallerId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it returns to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row in one statement; on an empty table it simply affects zero rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<AvailableCallerId>> getLiveDataCliNumbers() {
    final String _sql = "SELECT * FROM cli_numbers_table ORDER BY id ASC";
    // The query takes no parameters, hence zero bind arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The tracker watches cli_numbers_table and re-runs call() whenever the table is invalidated
    // while the LiveData is active. Observers therefore receive a new list after any insert,
    // update or delete through this database. The false argument means the query is not wrapped in
    // a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"cli_numbers_table"}, false, new Callable<List<AvailableCallerId>>() {
      @Override
      public List<AvailableCallerId> call() throws Exception {
        // Each run opens a fresh cursor and closes it in finally, while the shared _statement
        // stays alive across runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run; a renamed or missing column
          // throws here before any row is read.
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfAcitve = CursorUtil.getColumnIndexOrThrow(_cursor, "acitve");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "prefix");
          final int _cursorIndexOfIso3 = CursorUtil.getColumnIndexOrThrow(_cursor, "iso3");
          final int _cursorIndexOfCLINumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cLINumber");
          final int _cursorIndexOfIso2 = CursorUtil.getColumnIndexOrThrow(_cursor, "iso2");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          final int _cursorIndexOfIsSelectedForOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelectedForOffline");
          final int _cursorIndexOfBelongToPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "belongToPackageId");
          // Presizing to the row count avoids regrowth; an empty table yields an empty list, never
          // null.
          final List<AvailableCallerId> _result = new ArrayList<AvailableCallerId>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AvailableCallerId _item;
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final boolean _tmpAcitve;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAcitve);
            // Any nonzero stored value maps to true: for example, 1 or 2 both give true and only 0
            // gives false.
            _tmpAcitve = _tmp != 0;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpPrefix;
            if (_cursor.isNull(_cursorIndexOfPrefix)) {
              _tmpPrefix = null;
            } else {
              _tmpPrefix = _cursor.getString(_cursorIndexOfPrefix);
            }
            final String _tmpIso3;
            if (_cursor.isNull(_cursorIndexOfIso3)) {
              _tmpIso3 = null;
            } else {
              _tmpIso3 = _cursor.getString(_cursorIndexOfIso3);
            }
            final String _tmpCLINumber;
            if (_cursor.isNull(_cursorIndexOfCLINumber)) {
              _tmpCLINumber = null;
            } else {
              _tmpCLINumber = _cursor.getString(_cursorIndexOfCLINumber);
            }
            final String _tmpIso2;
            if (_cursor.isNull(_cursorIndexOfIso2)) {
              _tmpIso2 = null;
            } else {
              _tmpIso2 = _cursor.getString(_cursorIndexOfIso2);
            }
            // The constructor takes only the first seven columns. isSelected, isSelectedForOffline
            // and belongToPackageId are set afterwards through setters, so those three fields
            // depend on the setters rather than the constructor.
            _item = new AvailableCallerId(_tmpTitle,_tmpAcitve,_tmpId,_tmpPrefix,_tmpIso3,_tmpCLINumber,_tmpIso2);
            final boolean _tmpIsSelected;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelected);
            _tmpIsSelected = _tmp_1 != 0;
            _item.setSelected(_tmpIsSelected);
            final boolean _tmpIsSelectedForOffline;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsSelectedForOffline);
            _tmpIsSelectedForOffline = _tmp_2 != 0;
            _item.setSelectedForOffline(_tmpIsSelectedForOffline);
            final String _tmpBelongToPackageId;
            if (_cursor.isNull(_cursorIndexOfBelongToPackageId)) {
              _tmpBelongToPackageId = null;
            } else {
              _tmpBelongToPackageId = _cursor.getString(_cursorIndexOfBelongToPackageId);
            }
            _item.setBelongToPackageId(_tmpBelongToPackageId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query object is returned to the pool only when this callable is finalized by the
        // garbage collector, because it must stay usable for every re-run.
        _statement.release();
      }
    });
  }

  @Override
  public List<AvailableCallerId> getCliNumbers() {
    final String _sql = "SELECT * FROM cli_numbers_table ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs on the calling thread and blocks until the whole result has been read.
    __db.assertNotSuspendingTransaction();
    // Same mapping as the observable read, but executed once; the list is a snapshot that later
    // table changes do not touch.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfAcitve = CursorUtil.getColumnIndexOrThrow(_cursor, "acitve");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "prefix");
      final int _cursorIndexOfIso3 = CursorUtil.getColumnIndexOrThrow(_cursor, "iso3");
      final int _cursorIndexOfCLINumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cLINumber");
      final int _cursorIndexOfIso2 = CursorUtil.getColumnIndexOrThrow(_cursor, "iso2");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfIsSelectedForOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelectedForOffline");
      final int _cursorIndexOfBelongToPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "belongToPackageId");
      final List<AvailableCallerId> _result = new ArrayList<AvailableCallerId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AvailableCallerId _item;
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final boolean _tmpAcitve;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAcitve);
        _tmpAcitve = _tmp != 0;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpPrefix;
        if (_cursor.isNull(_cursorIndexOfPrefix)) {
          _tmpPrefix = null;
        } else {
          _tmpPrefix = _cursor.getString(_cursorIndexOfPrefix);
        }
        final String _tmpIso3;
        if (_cursor.isNull(_cursorIndexOfIso3)) {
          _tmpIso3 = null;
        } else {
          _tmpIso3 = _cursor.getString(_cursorIndexOfIso3);
        }
        final String _tmpCLINumber;
        if (_cursor.isNull(_cursorIndexOfCLINumber)) {
          _tmpCLINumber = null;
        } else {
          _tmpCLINumber = _cursor.getString(_cursorIndexOfCLINumber);
        }
        final String _tmpIso2;
        if (_cursor.isNull(_cursorIndexOfIso2)) {
          _tmpIso2 = null;
        } else {
          _tmpIso2 = _cursor.getString(_cursorIndexOfIso2);
        }
        // As in the observable read, the last three columns are applied through setters after
        // construction.
        _item = new AvailableCallerId(_tmpTitle,_tmpAcitve,_tmpId,_tmpPrefix,_tmpIso3,_tmpCLINumber,_tmpIso2);
        final boolean _tmpIsSelected;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp_1 != 0;
        _item.setSelected(_tmpIsSelected);
        final boolean _tmpIsSelectedForOffline;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSelectedForOffline);
        _tmpIsSelectedForOffline = _tmp_2 != 0;
        _item.setSelectedForOffline(_tmpIsSelectedForOffline);
        final String _tmpBelongToPackageId;
        if (_cursor.isNull(_cursorIndexOfBelongToPackageId)) {
          _tmpBelongToPackageId = null;
        } else {
          _tmpBelongToPackageId = _cursor.getString(_cursorIndexOfBelongToPackageId);
        }
        _item.setBelongToPackageId(_tmpBelongToPackageId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the observable read, the statement is released right after its single use.
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed because every column is text, a number or a 0/1 boolean.
    return Collections.emptyList();
  }
}
