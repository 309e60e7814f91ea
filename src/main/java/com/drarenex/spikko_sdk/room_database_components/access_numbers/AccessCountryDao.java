/*
 * Room data access for access_countries_table: one observable list sorted by country, synchronous
 * lookups by country_iso or currentAccessNumber, and bulk writes. deleteAndInsertAll swaps the
 * whole table by running deleteAll and then insertAll inside one transaction.
 */
package com.drarenex.spikko_sdk.room_database_components.access_numbers;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.drarenex.spikko_sdk.api.models.AccessCountry;

import java.util.List;

@Dao
public abstract class AccessCountryDao {

    @Query("SELECT * FROM access_countries_table ORDER BY country ASC")
    abstract LiveData<List<AccessCountry>> getAllAccessCountries();

    @Query("SELECT * FROM access_countries_table where country_iso = :countryIso3")
    abstract List<AccessCountry> getAccessCountriesByIso2(String countryIso3);

    /**
     * Room returns the first matching row, or null when no row has this currentAccessNumber.
     */
    @Query("SELECT * FROM access_countries_table where currentAccessNumber = :accessNumber")
    abstract AccessCountry getAccessCountryByCurrentAccessNumber(String accessNumber);

    @Query("SELECT * FROM access_countries_table where currentAccessNumber = :AccessNumber")
    abstract List<AccessCountry> getAccessCountriesByCurrentAccessNumber(String AccessNumber);

    /**
     * Uses the default abort strategy, so a row that clashes with an existing key throws.
     */
    @Insert
    abstract void insertAll(List<AccessCountry> accessCountries);

    @Update
    abstract void update(AccessCountry accessCountry);

    @Delete
    abstract void delete(AccessCountry accessCountry);

    @Query("DELETE FROM access_countries_table")
    abstract void deleteAll();

    /**
     * Because of the transaction, an insert that throws also rolls back the delete, so the
     * previous rows stay in place.
     */
    @Transaction
    public void deleteAndInsertAll(List<AccessCountry> accessCountries) {
        deleteAll();
        insertAll(accessCountries);
    }
}
