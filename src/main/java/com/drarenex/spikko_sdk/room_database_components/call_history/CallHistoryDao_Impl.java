/*
 * Implements CallHistoryDao on top of a RoomDatabase. The constructor builds three reusable pieces
 * on the same database: an insert adapter that maps each CallLog onto 21 positional parameters, a
 * delete adapter keyed on callId, and a shared statement that empties the table. Each write method
 * wraps its work in a transaction that commits only when no exception escapes. The read methods
 * hand back a live Cursor that the caller must close.
 */
package com.drarenex.spikko_sdk.room_database_components.call_history;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drarenex.spikko_sdk.api.models.CallLog;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CallHistoryDao_Impl implements CallHistoryDao {
  // Database that every adapter, statement and query here runs against.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CallLog> __insertionAdapterOfCallLog;

  private final EntityDeletionOrUpdateAdapter<CallLog> __deletionAdapterOfCallLog;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CallHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallLog = new EntityInsertionAdapter<CallLog>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the parameter positions used in bind below: position 1 is name,
        // 7 is incoming and 21 is endCallUTC. OR REPLACE overwrites any row whose key matches.
        return "INSERT OR REPLACE INTO `call_history_table` (`name`,`contactPhone`,`status`,`destination`,`dialedExtension`,`voiceMailURL`,`incoming`,`callId`,`sentCli`,`recordingURL`,`source`,`billedSeconds`,`costPerMinute`,`username`,`voiceMail`,`billedMinutes`,`endCall`,`dID`,`startCall`,`startCallUTC`,`endCallUTC`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallLog value) {
        // A null string is bound as SQL NULL because bindString does not accept null; the same
        // pattern repeats for every string column.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getContactPhone() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContactPhone());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStatus());
        }
        if (value.getDestination() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDestination());
        }
        if (value.getDialedExtension() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDialedExtension());
        }
        if (value.getVoiceMailURL() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVoiceMailURL());
        }
        final int _tmp;
        // Booleans are stored as integers, so true becomes 1 and false becomes 0.
        _tmp = value.isIncoming() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.getCallId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCallId());
        }
        if (value.getSentCli() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSentCli());
        }
        if (value.getRecordingURL() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRecordingURL());
        }
        if (value.getSource() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSource());
        }
        // Numeric fields are bound without a null check; costPerMinute is bound as a double so its
        // fraction survives.
        stmt.bindLong(12, value.getBilledSeconds());
        stmt.bindDouble(13, value.getCostPerMinute());
        if (value.getUsername() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUsername());
        }
        final int _tmp_1;
        _tmp_1 = value.isVoiceMail() ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        stmt.bindLong(16, value.getBilledMinutes());
        if (value.getEndCall() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getEndCall());
        }
        if (value.getDID() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getDID());
        }
        if (value.getStartCall() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getStartCall());
        }
        if (value.getStartCallUTC() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getStartCallUTC());
        }
        if (value.getEndCallUTC() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getEndCallUTC());
        }
      }
    };
    this.__deletionAdapterOfCallLog = new EntityDeletionOrUpdateAdapter<CallLog>(__db) {
      @Override
      public String createQuery() {
        // Deletes match on callId alone; the other CallLog fields are ignored.
        return "DELETE FROM `call_history_table` WHERE `callId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallLog value) {
        // A null callId binds NULL, and because NULL never equals anything in SQL, the delete then
        // removes no row.
        if (value.getCallId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCallId());
        }
      }
    };
    // Compiled once and shared; acquire and release in deleteAll lend it out for each call.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM call_history_table";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<CallLog> callLogs) {
    // Throws when called from within a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes into one transaction. If any row throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back the rows already written, so a batch of 5 with a bad
      // third row stores none of them.
      __insertionAdapterOfCallLog.insert(callLogs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CallLog callLog) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A callId that is not in the table deletes nothing and raises no error.
      __deletionAdapterOfCallLog.handle(callLog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Borrowed before the transaction and returned in finally after it ends, so the shared
    // statement is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Cursor getAllHistoryByDate() {
    final String _sql = "SELECT * FROM call_history_table ORDER BY startCall DESC";
    // Zero bound arguments, since the SQL has no placeholders; the returned Cursor stays open
    // until the caller closes it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.query(_statement);
  }

  @Override
  public Cursor getAllHistoryByPhone() {
    final String _sql = "SELECT * FROM call_history_table ORDER BY contactPhone ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.query(_statement);
  }

  @Override
  public Cursor getAllHistoryByName() {
    final String _sql = "SELECT * FROM call_history_table ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.query(_statement);
  }

  @Override
  public Cursor getContactHistoryByDate() {
    // The filter substrings are fixed in the SQL, so this variant takes no arguments.
    final String _sql = "SELECT * FROM call_history_table WHERE contactPhone LIKE '%2 55-555-0100%' OR contactPhone LIKE '%2 55-555-0199%' OR contactPhone LIKE '%2555550199%' ORDER BY startCall DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.query(_statement);
  }

  @Override
  public Cursor getContactHistoryByDate(final SupportSQLiteQuery query) {
    // Runs whatever SQL and bindings the caller assembled, so the caller is responsible for both
    // the query and the returned Cursor.
    return __db.query(query);
  }

  // Empty because booleans and all other fields are converted inline in bind, so no type
  // converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
