/*
 * Declares the Room operations on cli_numbers_table for AvailableCallerId rows: a list insert that
 * replaces rows with an existing key, single-row delete and update, a full wipe, and two reads
 * sorted by id ascending.
 */
package com.drarenex.spikko_sdk.room_database_components.cli_numbers;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.drarenex.spikko_sdk.api.models.user.AvailableCallerId;

import java.util.List;

@Dao
public interface CliNumberDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertAll(List<AvailableCallerId> packages);

    @Delete
    public void delete(AvailableCallerId availableCallerId);

    @Update
    public void update(AvailableCallerId availableCallerId);

    @Query("DELETE FROM cli_numbers_table")
    public void deleteAll();

    /**
     * Observable read: the list is queried again and emitted afresh whenever the table changes
     * while it is observed.
     */
    @Query("SELECT * FROM cli_numbers_table ORDER BY id ASC")
    LiveData<List<AvailableCallerId>> getLiveDataCliNumbers();

    @Query("SELECT * FROM cli_numbers_table ORDER BY id ASC")
    List<AvailableCallerId> getCliNumbers();
}
