/*
 * Stores and reads AvailableCallerId records through the DAO from SpikkoDataBase. Writes are
 * launched on the main dispatcher and switch to the IO dispatcher inside the private helpers.
 * Reads either return the DAO's LiveData or block the caller for a list.
 */
package com.drarenex.spikko_sdk.room_database_components.cli_numbers

import android.app.Application
import androidx.lifecycle.LiveData
import com.drarenex.spikko_sdk.api.models.user.AvailableCallerId
import com.drarenex.spikko_sdk.room_database_components.SpikkoDataBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class CliRepository(application: Application): CoroutineScope {
    /**
     * Nullable: when getInstance yields null, the writes do nothing and the casts in the read
     * methods throw.
     */
    private var cliNumberDao: CliNumberDao? = SpikkoDataBase.getInstance(application)?.cliNumberDao()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    fun insert(availableCallerIds: List<AvailableCallerId>) {
        // Returns at once, so a read made right after this call may not yet include these rows.
        launch {
            insertOnBG(availableCallerIds)
        }
    }

    fun update(availableCallerId: AvailableCallerId) {
        launch {
            updateOnBG(availableCallerId)
        }
    }

    fun getLiveDataCliNumbers(): LiveData<List<AvailableCallerId>> {
        return cliNumberDao?.getLiveDataCliNumbers() as LiveData<List<AvailableCallerId>>
    }

    // Blocks the calling thread until the numbers are read on the IO dispatcher.
    fun getAllCliNumbers(): List<AvailableCallerId> {
        return runBlocking {
            val deferredResult = async(Dispatchers.IO) {
                // The as-cast throws rather than returning an empty list when the DAO is null.
                return@async cliNumberDao?.getCliNumbers() as List<AvailableCallerId>
            }
            deferredResult.await()
        }
    }

    private suspend fun insertOnBG(availableCallerIds: List<AvailableCallerId>) = withContext(Dispatchers.IO) {
        cliNumberDao?.insertAll(availableCallerIds)
    }

    private suspend fun updateOnBG(availableCallerId: AvailableCallerId) = withContext(Dispatchers.IO) {
        cliNumberDao?.update(availableCallerId)
    }
}
