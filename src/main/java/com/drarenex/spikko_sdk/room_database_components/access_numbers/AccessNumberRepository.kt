/*
 * Keeps the stored access countries in step through the DAO of the shared SpikkoDataBase instance.
 * Each public write launches a coroutine on the main dispatcher that switches to the IO dispatcher
 * for the DAO call. Reads call the DAO directly on the caller's thread, and allCountries returns a
 * LiveData.
 */
package com.drarenex.spikko_sdk.room_database_components.access_numbers

import android.app.Application
import androidx.lifecycle.LiveData
import com.drarenex.spikko_sdk.api.models.AccessCountry
import com.drarenex.spikko_sdk.room_database_components.SpikkoDataBase
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccessNumberRepository(application: Application) : CoroutineScope {
    override val coroutineContext: CoroutineContext = Dispatchers.Main

    /**
     * If the database instance is null, writes do nothing, while allCountries and
     * getAccessCountriesByIso2 throw at the !! operator.
     */
    private val accessCountryDao: AccessCountryDao? = SpikkoDataBase.getInstance(application)?.accessCountryDao()

    fun deleteAndInsertAll(countries: List<AccessCountry>) {
        launch { deleteAndInsertOnBG(countries) }
    }

    fun update(country: AccessCountry) {
        launch { updateOnBG(country) }
    }

    fun deleteAll() {
        launch { deleteAllOnBG() }
    }

    val allCountries: LiveData<List<AccessCountry>>
        get() = accessCountryDao!!.getAllAccessCountries()

    fun getAccessCountriesByIso2(iso2: String): List<AccessCountry> {
        return accessCountryDao!!.getAccessCountriesByIso2(iso2)
    }

    /**
     * Null for an empty or null result, else the countryCode of the first matching row.
     */
    fun getCurrentAccessCountryIso3(accessNumber: String): String? {
        val list: List<AccessCountry>? = accessCountryDao?.getAccessCountriesByCurrentAccessNumber(accessNumber)

        return if (list?.size == 0) null else list?.get(0)?.countryCode
    }

    fun getCurrentAccessCountry(accessNumber: String): AccessCountry? {
        // The number is sent with a leading % character, unlike the lookup above.
        return accessCountryDao?.getAccessCountryByCurrentAccessNumber("%$accessNumber")
    }

    /**
     * Runs the whole replacement in one DAO call on the IO dispatcher.
     */
    private suspend fun deleteAndInsertOnBG(countries: List<AccessCountry>) {
        return withContext(Dispatchers.IO) {
            accessCountryDao?.deleteAndInsertAll(countries)
        }
    }

    private suspend fun updateOnBG(country: AccessCountry) {
        return withContext(Dispatchers.IO) {
            accessCountryDao?.update(country)
        }
    }

    private suspend fun deleteAllOnBG() {
        return withContext(Dispatchers.IO) {
            accessCountryDao?.deleteAll()
        }
    }
}
