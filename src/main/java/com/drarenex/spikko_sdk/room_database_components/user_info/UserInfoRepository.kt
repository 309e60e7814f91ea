/*
 * Gives access to the user-info DAO of the shared database. Writes are launched from a
 * Main-dispatcher scope and run on IO without the caller waiting, while getUserInfo blocks its
 * caller until the IO read returns. A separate helper searches a given UserInfo's packages by
 * registration ID.
 */
package com.drarenex.spikko_sdk.room_database_components.user_info

import android.app.Application
import com.drarenex.spikko_sdk.api.models.user.PackagesItem
import com.drarenex.spikko_sdk.api.models.user.UserInfo
import com.drarenex.spikko_sdk.room_database_components.SpikkoDataBase
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class UserInfoRepository(application: Application) : CoroutineScope {

    /**
     * Null when the database or DAO is null, in which case writes do nothing and getUserInfo
     * returns null.
     */
    private val userInfoDao: UserInfoDao? = SpikkoDataBase.getInstance(application)?.userInfoDao()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    fun insertUserInfo(userInfo: UserInfo) { launch { insertOnBG(userInfo) } }
    fun deleteAllAndInsert(userInfo: UserInfo) { launch { deleteAllAndInsertOnBG(userInfo) } }

    private suspend fun insertOnBG(userInfo: UserInfo) = withContext(Dispatchers.IO) {
        userInfoDao?.insertUserInfo(userInfo)
    }

    private suspend fun deleteAllAndInsertOnBG(userInfo: UserInfo) = withContext(Dispatchers.IO) {
        userInfoDao?.deleteAllAndInsert(userInfo)
    }

    // Blocks the calling thread until the read on the IO dispatcher finishes.
    fun getUserInfo(): UserInfo? = runBlocking{
        return@runBlocking async(Dispatchers.IO) {
            userInfoDao?.getUserInfo()
        }.await()
    }

    /**
     * Returns null for a null UserInfo, for null or empty packages, or when no ID matches; if
     * several packages share the ID, the first one in list order wins.
     */
    fun getUserInfoPackageById(userInfo: UserInfo?, id: String): PackagesItem? {
        userInfo?.packages?.let { packages ->
            if (packages.size > 0) {
                return packages.firstOrNull { it.packageRegistrationID == id }
            }
        }
        return null
    }
}
