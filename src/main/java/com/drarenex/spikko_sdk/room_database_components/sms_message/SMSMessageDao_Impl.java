/*
 * Stores and reads SMSMessage rows in sms_message_table through Room. Writes go through adapters
 * built in the constructor. Each write opens its own transaction and marks it successful only
 * after its statement ran, so an exception rolls it back. Reads go through private helpers that
 * bind the arguments, run the query and turn the cursor into messages or strings. LiveData reads
 * keep their statement and re-run it each time Room's invalidation tracker reports a change to
 * sms_message_table, releasing it only when the callable is finalized; one-shot reads release
 * theirs in a finally block.
 */
package com.drarenex.spikko_sdk.room_database_components.sms_message;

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

import com.drarenex.spikko_sdk.api.models.SMSMessage;
import com.drarenex.spikko_sdk.interfaces.OnCompletionListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps SMSMessage to sms_message_table. A conversation is keyed by the line's DID and the peer's
 * number in the `to` and `from` columns: a received message goes from the peer to the DID, a sent
 * one from the DID to the peer. Unread means isRead is not "true".
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SMSMessageDao_Impl extends SMSMessageDao {
  // Column order is the binding order: bindMessage fills placeholder 1 with accountId through
  // placeholder 20 with isRead, and the UPDATE statement repeats the same order before its WHERE
  // id.
  private static final String COLUMNS = "`accountId`,`to`,`from`,`direction`,`supplier`,`message`,`receiveTime`,`status`,`id`,`reference_Id`,`reference_Total`,`reference_Current`,`transactionId`,`supplierResult`,`visible`,`totalPrice`,`insertTime`,`DID`,`relatedIds`,`isRead`";

  // Twenty placeholders, one for each name in COLUMNS; adding a column means changing both strings
  // and bindMessage together.
  private static final String VALUES = "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

  // IFNULL makes a missing isRead count as unread: for NULL it compares 'false' <> 'true', which
  // is true. A bare NULL <> 'true' yields NULL and would drop the row from every unread query.
  private static final String UNREAD = "IFNULL(`isRead`,'false') <> 'true'";

  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE and serves insertAll, so a row that clashes on a unique key replaces
  // the stored one instead of failing.
  private final EntityInsertionAdapter<SMSMessage> __insertionAdapterOfSMSMessage;

  // Uses INSERT OR ABORT and serves insert, so a constraint clash throws instead of overwriting.
  private final EntityInsertionAdapter<SMSMessage> __insertionAdapterOfSMSMessage_1;

  // Binds only the id, so delete removes the row by id whatever the other fields of the passed
  // object hold.
  private final EntityDeletionOrUpdateAdapter<SMSMessage> __deletionAdapterOfSMSMessage;

  private final EntityDeletionOrUpdateAdapter<SMSMessage> __updateAdapterOfSMSMessage;

  // Reused by each deleteAll call; it must be released after each use so the next call can acquire
  // it again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SMSMessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSMSMessage = new EntityInsertionAdapter<SMSMessage>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `sms_message_table` (" + COLUMNS + ") VALUES " + VALUES;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SMSMessage value) {
        bindMessage(stmt, value);
      }
    };
    this.__insertionAdapterOfSMSMessage_1 = new EntityInsertionAdapter<SMSMessage>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `sms_message_table` (" + COLUMNS + ") VALUES " + VALUES;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SMSMessage value) {
        bindMessage(stmt, value);
      }
    };
    this.__deletionAdapterOfSMSMessage = new EntityDeletionOrUpdateAdapter<SMSMessage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `sms_message_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SMSMessage value) {
        bindString(stmt, 1, value.getId());
      }
    };
    this.__updateAdapterOfSMSMessage = new EntityDeletionOrUpdateAdapter<SMSMessage>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `sms_message_table` SET `accountId` = ?,`to` = ?,`from` = ?,`direction` = ?,`supplier` = ?,`message` = ?,`receiveTime` = ?,`status` = ?,`id` = ?,`reference_Id` = ?,`reference_Total` = ?,`reference_Current` = ?,`transactionId` = ?,`supplierResult` = ?,`visible` = ?,`totalPrice` = ?,`insertTime` = ?,`DID` = ?,`relatedIds` = ?,`isRead` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SMSMessage value) {
        // Binds SET values 1 to 20 from the message, then its id again as parameter 21 for WHERE,
        // so the row is found by the id it already carries. An id with no stored row updates
        // nothing.
        bindMessage(stmt, value);
        bindString(stmt, 21, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM sms_message_table";
      }
    };
  }

  // Null fields are bound as SQL NULL through bindNull, not passed to bindString.
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Binds the 20 columns in the order of COLUMNS; relatedIds is stored as a JSON array.
   */
  private static void bindMessage(SupportSQLiteStatement stmt, SMSMessage value) {
    bindString(stmt, 1, value.getAccountId());
    bindString(stmt, 2, value.getTo());
    bindString(stmt, 3, value.getFrom());
    bindString(stmt, 4, value.getDirection());
    // Integer and price fields are bound straight from the getters; only the String fields go
    // through the null check.
    stmt.bindLong(5, value.getSupplier());
    bindString(stmt, 6, value.getMessage());
    bindString(stmt, 7, value.getReceiveTime());
    stmt.bindLong(8, value.getStatus());
    bindString(stmt, 9, value.getId());
    stmt.bindLong(10, value.getReference_Id());
    stmt.bindLong(11, value.getReference_Total());
    stmt.bindLong(12, value.getReference_Current());
    bindString(stmt, 13, value.getTransactionId());
    bindString(stmt, 14, value.getSupplierResult());
    stmt.bindLong(15, value.getVisible());
    stmt.bindDouble(16, value.getTotalPrice());
    bindString(stmt, 17, value.getInsertTime());
    bindString(stmt, 18, value.getDID());
    // A list such as [3, 7] is stored as the text "[3,7]", and readMessages parses it back into a
    // List of Integer; a null list stays SQL NULL and reads back as null.
    bindString(stmt, 19, value.getRelatedIds() == null ? null : new Gson().toJson(value.getRelatedIds()));
    bindString(stmt, 20, value.getIsRead());
  }

  @Override
  void insertAll(final List<SMSMessage> sms_messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so a failure on any row leaves none of the batch
      // stored; an empty list commits nothing.
      __insertionAdapterOfSMSMessage.insert(sms_messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllThen(final List<SMSMessage> sms_messages, final OnCompletionListener listener) {
    // The listener runs inside the transaction, so its writes commit or roll back with the rows.
    __db.beginTransaction();
    try {
      super.insertAllThen(sms_messages, listener);
      // Reached only if the inherited body returned normally; on an exception endTransaction runs
      // without this mark and rolls everything back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insert(final SMSMessage sms_message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A clash on a unique key throws here before setTransactionSuccessful, so the transaction
      // ends rolled back and the exception reaches the caller.
      __insertionAdapterOfSMSMessage_1.insert(sms_message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void update(final SMSMessage smsMessage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfSMSMessage.handle(smsMessage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void updateAll(final List<SMSMessage> smsMessages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All messages are updated in one transaction; each matches its own stored row by id.
      __updateAdapterOfSMSMessage.handleMultiple(smsMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void delete(final SMSMessage sms_message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSMSMessage.handle(sms_message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even when the delete throws.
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
  LiveData<List<SMSMessage>> getAllSMSMessages() {
    // Newest first by receiveTime; the statement takes no arguments and lives as long as the
    // LiveData does.
    return liveMessages(RoomSQLiteQuery.acquire("SELECT * FROM sms_message_table ORDER BY receiveTime DESC", 0));
  }

  @Override
  LiveData<List<SMSMessage>> getSmsMessagesForDIDAndNumber(final String did, final String number) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sms_message_table WHERE ((`to` = ? AND `from` = ?) OR (`from` = ? AND `to` = ?)) ORDER BY receiveTime ASC", 4);
    // The four placeholders match (to = did AND from = number) for received messages and (from =
    // did AND to = number) for sent ones. For DID "A" and peer "B", rows A to B and B to A both
    // match and are listed oldest first.
    bindArgs(_statement, did, number, did, number);
    return liveMessages(_statement);
  }

  @Override
  int getMessageCountOf(final String did) {
    // Counts every message on the DID in either direction, across all peers.
    return count("SELECT COUNT(id) FROM sms_message_table WHERE `to` = ? OR `from` = ?", did, did);
  }

  @Override
  int getUnreadMessageCountOf(final String did, final String number) {
    // Only received messages count: `to` is the DID and `from` is the peer, so messages sent to
    // that peer never add to the unread number.
    return count("SELECT COUNT(id) FROM sms_message_table WHERE `to` = ? AND `from` = ? AND " + UNREAD, did, number);
  }

  @Override
  int getComplexUnreadMessageCountOf(final String did, final String number) {
    // Gives the same number as getUnreadMessageCountOf for the same arguments.
    return getUnreadMessageCountOf(did, number);
  }

  @Override
  List<String> getDistinctUnreadSendersTo(final String did) {
    final RoomSQLiteQuery _statement = unreadSendersQuery(did);
    try {
      // The statement is released right after the single read; the live variant below cannot do
      // this because it re-runs the query.
      return readStrings(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  LiveData<List<String>> getLiveDistinctUnreadSendersTo(final String did) {
    final RoomSQLiteQuery _statement = unreadSendersQuery(did);
    // The false flag runs the query outside a transaction. The statement stays bound to this DID
    // and is re-run each time sms_message_table changes while the LiveData is observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"sms_message_table"}, false, new Callable<List<String>>() {
      @Override
      public List<String> call() {
        return readStrings(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  List<SMSMessage> smsMessagesReceivedAt(final String did) {
    // Messages whose `to` is the given value, newest first.
    return messages("SELECT * FROM sms_message_table WHERE `to` = ? ORDER BY receiveTime DESC", did);
  }

  @Override
  List<SMSMessage> smsMessagesSentFrom(final String number) {
    // Messages whose `from` is the given value, newest first.
    return messages("SELECT * FROM sms_message_table WHERE `from` = ? ORDER BY receiveTime DESC", number);
  }

  private static void bindArgs(RoomSQLiteQuery statement, String... args) {
    for (int _i = 0; _i < args.length; _i++) {
      if (args[_i] == null) {
        // SQLite parameters are numbered from 1, so args[0] goes to placeholder 1.
        statement.bindNull(_i + 1);
      } else {
        statement.bindString(_i + 1, args[_i]);
      }
    }
  }

  private RoomSQLiteQuery unreadSendersQuery(String did) {
    // DISTINCT leaves one entry per sender, so three unread messages from the same number give one
    // element.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT DISTINCT `from` FROM sms_message_table WHERE `to` = ? AND " + UNREAD, 1);
    bindArgs(_statement, did);
    return _statement;
  }

  private int count(String sql, String... args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    bindArgs(_statement, args);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT returns one row even when nothing matches, giving 0; the check against moveToFirst
      // only covers a cursor with no rows.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private List<String> readStrings(RoomSQLiteQuery statement) {
    final Cursor _cursor = DBUtil.query(__db, statement, false, null);
    try {
      // The caller owns the statement and releases it, since the live query must reuse it after
      // this returns.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // A NULL in the first column is added as a null element rather than skipped.
        _result.add(_cursor.isNull(0) ? null : _cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  private List<SMSMessage> messages(String sql, String arg) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    bindArgs(_statement, arg);
    __db.assertNotSuspendingTransaction();
    try {
      // Releases the statement in finally whether the read returns or throws.
      return readMessages(_statement);
    } finally {
      _statement.release();
    }
  }

  private LiveData<List<SMSMessage>> liveMessages(final RoomSQLiteQuery statement) {
    return __db.getInvalidationTracker().createLiveData(new String[]{"sms_message_table"}, false, new Callable<List<SMSMessage>>() {
      @Override
      public List<SMSMessage> call() {
        // Re-runs the same bound statement on each invalidation, so it must not be released while
        // the LiveData can still call this.
        return readMessages(statement);
      }

      @Override
      protected void finalize() {
        statement.release();
      }
    });
  }

  /**
   * Reads every row of the query into an ArrayList, in the query's order.
   */
  private ArrayList<SMSMessage> readMessages(RoomSQLiteQuery statement) {
    final Cursor _cursor = DBUtil.query(__db, statement, false, null);
    try {
      // Column indexes are looked up once before the loop. A query that lacks any of these columns
      // throws here, so callers select every column.
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfSupplier = CursorUtil.getColumnIndexOrThrow(_cursor, "supplier");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "reference_Id");
      final int _cursorIndexOfReferenceTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "reference_Total");
      final int _cursorIndexOfReferenceCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "reference_Current");
      final int _cursorIndexOfTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionId");
      final int _cursorIndexOfSupplierResult = CursorUtil.getColumnIndexOrThrow(_cursor, "supplierResult");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfTotalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPrice");
      final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
      final int _cursorIndexOfDID = CursorUtil.getColumnIndexOrThrow(_cursor, "DID");
      final int _cursorIndexOfRelatedIds = CursorUtil.getColumnIndexOrThrow(_cursor, "relatedIds");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      // The list is sized from the row count, and rows are added in the order the query's ORDER BY
      // gives.
      final ArrayList<SMSMessage> _result = new ArrayList<SMSMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SMSMessage _item = new SMSMessage();
        _item.setAccountId(_cursor.getString(_cursorIndexOfAccountId));
        _item.setTo(_cursor.getString(_cursorIndexOfTo));
        _item.setFrom(_cursor.getString(_cursorIndexOfFrom));
        _item.setDirection(_cursor.getString(_cursorIndexOfDirection));
        _item.setSupplier(_cursor.getInt(_cursorIndexOfSupplier));
        _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
        _item.setReceiveTime(_cursor.getString(_cursorIndexOfReceiveTime));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setReference_Id(_cursor.getInt(_cursorIndexOfReferenceId));
        _item.setReference_Total(_cursor.getInt(_cursorIndexOfReferenceTotal));
        _item.setReference_Current(_cursor.getInt(_cursorIndexOfReferenceCurrent));
        _item.setTransactionId(_cursor.getString(_cursorIndexOfTransactionId));
        _item.setSupplierResult(_cursor.getString(_cursorIndexOfSupplierResult));
        _item.setVisible(_cursor.getInt(_cursorIndexOfVisible));
        _item.setTotalPrice(_cursor.getDouble(_cursorIndexOfTotalPrice));
        _item.setInsertTime(_cursor.getString(_cursorIndexOfInsertTime));
        _item.setDID(_cursor.getString(_cursorIndexOfDID));
        final String _tmpRelatedIds = _cursor.getString(_cursorIndexOfRelatedIds);
        _item.setRelatedIds(_tmpRelatedIds == null ? null : new Gson().<List<Integer>>fromJson(_tmpRelatedIds, new TypeToken<List<Integer>>() {
        }.getType()));
        _item.setIsRead(_cursor.getString(_cursorIndexOfIsRead));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No Room type converters are needed, because relatedIds is turned into JSON and back with
    // Gson in bindMessage and readMessages.
    return Collections.emptyList();
  }
}
