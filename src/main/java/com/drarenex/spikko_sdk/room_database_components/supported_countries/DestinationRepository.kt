/*
 * Sends supported-destination writes to the shared database's DAO without blocking the caller:
 * each write is launched on the Main dispatcher and then moved to IO, while reads go straight to
 * the DAO.
 */
package com.drarenex.spikko_sdk.room_database_components.supported_countries

import android.app.Application
import com.drarenex.spikko_sdk.api.models.SupportedDest
import com.drarenex.spikko_sdk.room_database_components.SpikkoDataBase
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DestinationRepository(application: Application) : CoroutineScope {
    /**
     * Stays null if the database or DAO is null, so every call then does nothing and getAll
     * returns null.
     */
    private val destinationDao =  SpikkoDataBase.getInstance(application)?.destinationDao()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * Returns at once, and the insert finishes later.
     */
    fun insertAll(destinations: List<SupportedDest>) { launch { insertOnBG(destinations) } }
    fun deleteAll() { launch { deleteOnBG() } }
    fun getAll() = destinationDao?.getAllSupportedDestinations()

    private suspend fun insertOnBG(destinations: List<SupportedDest>) = withContext(Dispatchers.IO) {
        destinationDao?.insertAll(destinations)
    }

    private suspend fun deleteOnBG() = withContext(Dispatchers.IO) {
        destinationDao?.deleteAll()
    }


}
