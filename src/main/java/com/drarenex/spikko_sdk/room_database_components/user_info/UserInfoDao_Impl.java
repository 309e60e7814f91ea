/*
 * Stores one UserInfo record in the Room table user_info_table, reads it back, and clears the
 * table. The constructor builds two reusable statements on the shared RoomDatabase: an insertion
 * adapter that binds all 27 UserInfo fields by position into an INSERT OR REPLACE, and a DELETE
 * statement that is acquired and released on each deleteAll call. Each write runs inside a
 * transaction begun and ended on __db, so a failure rolls back what that call wrote. getUserInfo
 * rebuilds the object from the first row, using the same converter classes that turn nested
 * objects and the package list into strings and back. The column list, the bind positions and the
 * constructor argument order must therefore stay in step with one another.
 */
package com.drarenex.spikko_sdk.room_database_components.user_info;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drarenex.spikko_sdk.api.models.user.CustomAccessNumber;
import com.drarenex.spikko_sdk.api.models.user.CustomAuthNumber;
import com.drarenex.spikko_sdk.api.models.user.CustomFields;
import com.drarenex.spikko_sdk.api.models.user.Features;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.spikko_sdk.room_database_components.user_info.converters.CustomAuthNumberConverter;
import com.drarenex.spikko_sdk.room_database_components.user_info.converters.CustomFieldsConverter;
import com.drarenex.spikko_sdk.room_database_components.user_info.converters.CustumeAccessNumberConverter;
import com.drarenex.spikko_sdk.room_database_components.user_info.converters.FeaturesConverter;
import com.drarenex.spikko_sdk.room_database_components.user_info.converters.PackagesConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserInfoDao_Impl extends UserInfoDao {
    // Shared by every method here for transactions and queries, and handed to both statement
    // helpers so they compile against the same database.
    private final RoomDatabase __db;

    // Built once in the constructor and reused by every insertUserInfo call; its query text and
    // bind method fix the column-to-parameter mapping.
    private final EntityInsertionAdapter<UserInfo> __insertionAdapterOfUserInfo;

    // Holds the compiled DELETE so deleteAll can reuse it; acquire hands out the cached statement,
    // and release must follow each use so later calls can reuse it.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public UserInfoDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUserInfo = new EntityInsertionAdapter<UserInfo>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes a row that conflicts on a unique constraint replace the
                // stored row instead of failing. Placeholder N is filled by the bind call with
                // index N below, so the 27 columns here and the 27 bind indexes must change
                // together.
                return "INSERT OR REPLACE INTO `user_info_table` (`accountId`,`registrationDate`,`customAccessNumber`,`logoURL`,`currentBalance`,`aPPAlwaysUseDTMF`,`pinCode`,`customAuthNumber`,`language`,`packages`,`currency`,`features`,`allowTopUp`,`useParentCredit`,`userName`,`homeCountry`,`firstName`,`accountBank`,`currencyName`,`customFields`,`sitePassword`,`userId`,`paymentMethod`,`lastName`,`promotionCodeUsed`,`paymentMethodDetails`,`passwordExpired`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserInfo value) {
                // Nullable strings take this two-way pattern: a null value is bound as SQL NULL
                // and bindString only ever receives a non-null value.
                if (value.getAccountId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getAccountId());
                }
                if (value.getRegistrationDate() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getRegistrationDate());
                }
                final String _tmp;
                // Nested objects are stored as a single text column; the converter's string is
                // bound, and a null result from it is stored as NULL.
                _tmp = CustumeAccessNumberConverter.fromObject(value.getCustomAccessNumber());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                if (value.getLogoURL() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLogoURL());
                }
                // Primitive doubles cannot be null, so they are bound directly with no null
                // branch.
                stmt.bindDouble(5, value.getCurrentBalance());
                final int _tmp_1;
                // SQLite has no boolean type, so flags are stored as integers, for example true
                // becomes 1 and false becomes 0; getUserInfo maps any nonzero value back to true.
                _tmp_1 = value.isAPPAlwaysUseDTMF() ? 1 : 0;
                stmt.bindLong(6, _tmp_1);
                if (value.getPinCode() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPinCode());
                }
                final String _tmp_2;
                _tmp_2 = CustomAuthNumberConverter.fromObject(value.getCustomAuthNumber());
                if (_tmp_2 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp_2);
                }
                if (value.getLanguage() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getLanguage());
                }
                final String _tmp_3;
                // The whole package list is serialized by PackagesConverter into one string for
                // column 10, not spread over several rows or tables.
                _tmp_3 = PackagesConverter.fromArrayList(value.getPackages());
                if (_tmp_3 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, _tmp_3);
                }
                if (value.getCurrency() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getCurrency());
                }
                final String _tmp_4;
                _tmp_4 = FeaturesConverter.fromObject(value.getFeatures());
                if (_tmp_4 == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, _tmp_4);
                }
                final int _tmp_5;
                _tmp_5 = value.isAllowTopUp() ? 1 : 0;
                stmt.bindLong(13, _tmp_5);
                final int _tmp_6;
                _tmp_6 = value.isUseParentCredit() ? 1 : 0;
                stmt.bindLong(14, _tmp_6);
                if (value.getUserName() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getUserName());
                }
                if (value.getHomeCountry() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getHomeCountry());
                }
                if (value.getFirstName() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getFirstName());
                }
                // Column 18 is a double like column 5 and is bound without a null check.
                stmt.bindDouble(18, value.getAccountBank());
                if (value.getCurrencyName() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getCurrencyName());
                }
                final String _tmp_7;
                _tmp_7 = CustomFieldsConverter.fromObject(value.getCustomFields());
                if (_tmp_7 == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, _tmp_7);
                }
                if (value.getSitePassword() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getSitePassword());
                }
                // The int user id is widened to long for bindLong; getUserInfo reads it back with
                // getInt.
                stmt.bindLong(22, value.getUserId());
                if (value.getPaymentMethod() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getPaymentMethod());
                }
                if (value.getLastName() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getLastName());
                }
                final int _tmp_8;
                _tmp_8 = value.isPromotionCodeUsed() ? 1 : 0;
                stmt.bindLong(25, _tmp_8);
                if (value.getPaymentMethodDetails() == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.getPaymentMethodDetails());
                }
                final int _tmp_9;
                _tmp_9 = value.isPasswordExpired() ? 1 : 0;
                stmt.bindLong(27, _tmp_9);
            }
        };
        // Deletes every row, with no WHERE clause and no parameters, so the same compiled
        // statement serves each call unchanged.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM user_info_table";
                return _query;
            }
        };
    }

    // Runs a single insert in its own transaction after asserting it is not called from a
    // suspending transaction. setTransactionSuccessful comes after the insert, so if the insert
    // throws, endTransaction runs without it and the insert is rolled back.
    @Override
    void insertUserInfo(final UserInfo userInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfUserInfo.insert(userInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Runs the inherited delete-then-insert logic inside a single transaction.
    @Override
    public void deleteAllAndInsert(final UserInfo userInfo) {
        // If the inherited call throws, setTransactionSuccessful is skipped and endTransaction
        // rolls back everything written during the call, leaving the table as it was before
        // instead of half-updated.
        __db.beginTransaction();
        try {
            super.deleteAllAndInsert(userInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Empties the table in its own transaction; on an already empty table the delete removes
    // nothing and still succeeds.
    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction starts and released in the finally
        // block after endTransaction, so it goes back for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The number of rows removed is returned by executeUpdateDelete but not used.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    UserInfo getUserInfo() {
        // The query has no WHERE or ORDER BY, so which row comes first is not fixed by this code;
        // only that row is used below.
        final String _sql = "SELECT * FROM user_info_table";
        // The 0 means no bind arguments; the pooled statement is released in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // The false argument asks for the cursor as is rather than a copy, and the null argument
        // gives no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before any row is read, so reading does
            // not depend on the column order SELECT * returns; a missing column throws here before
            // any field is read.
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfRegistrationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationDate");
            final int _cursorIndexOfCustomAccessNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "customAccessNumber");
            final int _cursorIndexOfLogoURL = CursorUtil.getColumnIndexOrThrow(_cursor, "logoURL");
            final int _cursorIndexOfCurrentBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "currentBalance");
            final int _cursorIndexOfAPPAlwaysUseDTMF = CursorUtil.getColumnIndexOrThrow(_cursor, "aPPAlwaysUseDTMF");
            final int _cursorIndexOfPinCode = CursorUtil.getColumnIndexOrThrow(_cursor, "pinCode");
            final int _cursorIndexOfCustomAuthNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "customAuthNumber");
            final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
            final int _cursorIndexOfPackages = CursorUtil.getColumnIndexOrThrow(_cursor, "packages");
            final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
            final int _cursorIndexOfFeatures = CursorUtil.getColumnIndexOrThrow(_cursor, "features");
            final int _cursorIndexOfAllowTopUp = CursorUtil.getColumnIndexOrThrow(_cursor, "allowTopUp");
            final int _cursorIndexOfUseParentCredit = CursorUtil.getColumnIndexOrThrow(_cursor, "useParentCredit");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
            final int _cursorIndexOfHomeCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "homeCountry");
            final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
            final int _cursorIndexOfAccountBank = CursorUtil.getColumnIndexOrThrow(_cursor, "accountBank");
            final int _cursorIndexOfCurrencyName = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyName");
            final int _cursorIndexOfCustomFields = CursorUtil.getColumnIndexOrThrow(_cursor, "customFields");
            final int _cursorIndexOfSitePassword = CursorUtil.getColumnIndexOrThrow(_cursor, "sitePassword");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPaymentMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentMethod");
            final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
            final int _cursorIndexOfPromotionCodeUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "promotionCodeUsed");
            final int _cursorIndexOfPaymentMethodDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentMethodDetails");
            final int _cursorIndexOfPasswordExpired = CursorUtil.getColumnIndexOrThrow(_cursor, "passwordExpired");
            final UserInfo _result;
            // moveToFirst is false on an empty table, which makes the method return null; any rows
            // after the first are ignored.
            if (_cursor.moveToFirst()) {
                final String _tmpAccountId;
                // Each nullable text column is checked with isNull first, so a stored NULL comes
                // back as a Java null and not as a string read from an empty cell.
                if (_cursor.isNull(_cursorIndexOfAccountId)) {
                    _tmpAccountId = null;
                } else {
                    _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
                }
                final String _tmpRegistrationDate;
                if (_cursor.isNull(_cursorIndexOfRegistrationDate)) {
                    _tmpRegistrationDate = null;
                } else {
                    _tmpRegistrationDate = _cursor.getString(_cursorIndexOfRegistrationDate);
                }
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfCustomAccessNumber)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfCustomAccessNumber);
                }
                final CustomAccessNumber _tmpCustomAccessNumber;
                // The raw string, possibly null, goes straight to the converter, so what a missing
                // nested object becomes is decided by CustumeAccessNumberConverter.fromString.
                _tmpCustomAccessNumber = CustumeAccessNumberConverter.fromString(_tmp);
                final String _tmpLogoURL;
                if (_cursor.isNull(_cursorIndexOfLogoURL)) {
                    _tmpLogoURL = null;
                } else {
                    _tmpLogoURL = _cursor.getString(_cursorIndexOfLogoURL);
                }
                final double _tmpCurrentBalance;
                // Read as a primitive with no null branch, matching the unconditional bindDouble
                // on write.
                _tmpCurrentBalance = _cursor.getDouble(_cursorIndexOfCurrentBalance);
                final boolean _tmpAPPAlwaysUseDTMF;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfAPPAlwaysUseDTMF);
                // Any nonzero integer counts as true, for example a stored 1 or 2 both give true
                // and only 0 gives false, mirroring the 1 or 0 written by bind.
                _tmpAPPAlwaysUseDTMF = _tmp_1 != 0;
                final String _tmpPinCode;
                if (_cursor.isNull(_cursorIndexOfPinCode)) {
                    _tmpPinCode = null;
                } else {
                    _tmpPinCode = _cursor.getString(_cursorIndexOfPinCode);
                }
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfCustomAuthNumber)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfCustomAuthNumber);
                }
                final CustomAuthNumber _tmpCustomAuthNumber;
                // The same string-to-object pattern as the access number, using the auth number
                // converter that wrote column 8.
                _tmpCustomAuthNumber = CustomAuthNumberConverter.fromString(_tmp_2);
                final String _tmpLanguage;
                if (_cursor.isNull(_cursorIndexOfLanguage)) {
                    _tmpLanguage = null;
                } else {
                    _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                }
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfPackages)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getString(_cursorIndexOfPackages);
                }
                final ArrayList<PackagesItem> _tmpPackages;
                // Turns the one stored string back into the package list; the converter alone
                // decides the result for a NULL column.
                _tmpPackages = PackagesConverter.fromString(_tmp_3);
                final String _tmpCurrency;
                if (_cursor.isNull(_cursorIndexOfCurrency)) {
                    _tmpCurrency = null;
                } else {
                    _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
                }
                final String _tmp_4;
                if (_cursor.isNull(_cursorIndexOfFeatures)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = _cursor.getString(_cursorIndexOfFeatures);
                }
                final Features _tmpFeatures;
                // Features are decoded from column 12 by the same converter that encoded them on
                // insert.
                _tmpFeatures = FeaturesConverter.fromString(_tmp_4);
                final boolean _tmpAllowTopUp;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfAllowTopUp);
                _tmpAllowTopUp = _tmp_5 != 0;
                final boolean _tmpUseParentCredit;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfUseParentCredit);
                _tmpUseParentCredit = _tmp_6 != 0;
                final String _tmpUserName;
                if (_cursor.isNull(_cursorIndexOfUserName)) {
                    _tmpUserName = null;
                } else {
                    _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                }
                final String _tmpHomeCountry;
                if (_cursor.isNull(_cursorIndexOfHomeCountry)) {
                    _tmpHomeCountry = null;
                } else {
                    _tmpHomeCountry = _cursor.getString(_cursorIndexOfHomeCountry);
                }
                final String _tmpFirstName;
                if (_cursor.isNull(_cursorIndexOfFirstName)) {
                    _tmpFirstName = null;
                } else {
                    _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                }
                final double _tmpAccountBank;
                _tmpAccountBank = _cursor.getDouble(_cursorIndexOfAccountBank);
                final String _tmpCurrencyName;
                if (_cursor.isNull(_cursorIndexOfCurrencyName)) {
                    _tmpCurrencyName = null;
                } else {
                    _tmpCurrencyName = _cursor.getString(_cursorIndexOfCurrencyName);
                }
                final String _tmp_7;
                if (_cursor.isNull(_cursorIndexOfCustomFields)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getString(_cursorIndexOfCustomFields);
                }
                final CustomFields _tmpCustomFields;
                // Custom fields follow the same converter round trip as the other nested objects.
                _tmpCustomFields = CustomFieldsConverter.fromString(_tmp_7);
                final String _tmpSitePassword;
                if (_cursor.isNull(_cursorIndexOfSitePassword)) {
                    _tmpSitePassword = null;
                } else {
                    _tmpSitePassword = _cursor.getString(_cursorIndexOfSitePassword);
                }
                final int _tmpUserId;
                // Read with getInt, the counterpart of the widened bindLong on write.
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                final String _tmpPaymentMethod;
                if (_cursor.isNull(_cursorIndexOfPaymentMethod)) {
                    _tmpPaymentMethod = null;
                } else {
                    _tmpPaymentMethod = _cursor.getString(_cursorIndexOfPaymentMethod);
                }
                final String _tmpLastName;
                if (_cursor.isNull(_cursorIndexOfLastName)) {
                    _tmpLastName = null;
                } else {
                    _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                }
                final boolean _tmpPromotionCodeUsed;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfPromotionCodeUsed);
                _tmpPromotionCodeUsed = _tmp_8 != 0;
                final String _tmpPaymentMethodDetails;
                if (_cursor.isNull(_cursorIndexOfPaymentMethodDetails)) {
                    _tmpPaymentMethodDetails = null;
                } else {
                    _tmpPaymentMethodDetails = _cursor.getString(_cursorIndexOfPaymentMethodDetails);
                }
                final boolean _tmpPasswordExpired;
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfPasswordExpired);
                _tmpPasswordExpired = _tmp_9 != 0;
                // The arguments are matched to the UserInfo constructor by position, not by name,
                // so they must follow its parameter order; it matches the INSERT column order.
                _result = new UserInfo(_tmpAccountId,_tmpRegistrationDate,_tmpCustomAccessNumber,_tmpLogoURL,_tmpCurrentBalance,_tmpAPPAlwaysUseDTMF,_tmpPinCode,_tmpCustomAuthNumber,_tmpLanguage,_tmpPackages,_tmpCurrency,_tmpFeatures,_tmpAllowTopUp,_tmpUseParentCredit,_tmpUserName,_tmpHomeCountry,_tmpFirstName,_tmpAccountBank,_tmpCurrencyName,_tmpCustomFields,_tmpSitePassword,_tmpUserId,_tmpPaymentMethod,_tmpLastName,_tmpPromotionCodeUsed,_tmpPaymentMethodDetails,_tmpPasswordExpired);
            } else {
                // An empty table yields null, so callers must handle the absent case.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the statement returned to its pool in finally, even when a
            // converter or constructor throws while the row is being built.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns an empty list, so the database needs no converter instances supplied for this class;
    // the converters above are called through static methods.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
