/*
 * Room contract for call_history_table: cursor reads sorted by date, phone or name, a
 * fixed-pattern contact filter, a raw-query variant, a replace-on-conflict bulk insert and
 * deletes. The caller owns each returned cursor and must close it.
 */
package com.drarenex.spikko_sdk.room_database_components.call_history;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.drarenex.spikko_sdk.api.models.CallLog;

import java.util.List;

@Dao
public interface CallHistoryDao {
	@Query("SELECT * FROM call_history_table ORDER BY startCall DESC")
	Cursor getAllHistoryByDate();


	@Query("SELECT * FROM call_history_table ORDER BY contactPhone ASC")
	Cursor getAllHistoryByPhone();

	@Query("SELECT * FROM call_history_table ORDER BY name ASC")
	Cursor getAllHistoryByName();

	/**
	 * Matches rows whose contactPhone contains any of three fixed substrings, newest first.
	 */
	@Query("SELECT * FROM call_history_table WHERE contactPhone LIKE '%2 55-555-0100%' OR contactPhone LIKE '%2 55-555-0199%' OR contactPhone LIKE '%2555550199%' ORDER BY startCall DESC")
	Cursor getContactHistoryByDate();

	@RawQuery
	Cursor getContactHistoryByDate(SupportSQLiteQuery query);

	/**
	 * A row whose key already exists is overwritten instead of failing the batch.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertAll(List<CallLog> callLogs);

	@Delete
	void delete(CallLog callLog);

	@Query("DELETE FROM call_history_table")
	void deleteAll();
}
