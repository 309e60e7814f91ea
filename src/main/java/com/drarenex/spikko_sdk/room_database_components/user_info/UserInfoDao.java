/*
 * Room access to user_info_table. deleteAllAndInsert clears every stored row and inserts the given
 * record within one transaction, so the delete and the insert commit together or not at all.
 */
package com.drarenex.spikko_sdk.room_database_components.user_info;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import com.drarenex.spikko_sdk.api.models.user.UserInfo;

@Dao
public abstract class UserInfoDao
{
    @Query("SELECT * FROM user_info_table")
    abstract UserInfo getUserInfo();

    @Insert
    abstract void insertUserInfo(UserInfo userInfo);

    @Query("DELETE FROM user_info_table")
    public abstract void deleteAll();

    @Transaction
    public void deleteAllAndInsert(UserInfo userInfo) {
        deleteAll();
        insertUserInfo(userInfo);
    }

}
