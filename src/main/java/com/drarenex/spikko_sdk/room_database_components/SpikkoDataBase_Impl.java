/*
 * Defines the SQLite schema of the SDK's local store and hands out the data-access objects that
 * read and write it. createOpenHelper wires a RoomOpenHelper delegate into a
 * SupportSQLiteOpenHelper: the delegate creates the eight tables on a fresh database, drops them
 * when a migration is destructive, checks the live table layout against the expected one, and
 * forwards each lifecycle step to the registered callbacks. createInvalidationTracker lists the
 * same eight tables so observers can be told when they change, and clearAllTables empties them in
 * one transaction. The seven DAO accessors each build their implementation once, on first call,
 * and then return that instance, sharing it across threads through volatile fields.
 */
package com.drarenex.spikko_sdk.room_database_components;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.drarenex.spikko_sdk.room_database_components.access_numbers.AccessCountryDao;
import com.drarenex.spikko_sdk.room_database_components.access_numbers.AccessCountryDao_Impl;
import com.drarenex.spikko_sdk.room_database_components.call_history.CallHistoryDao;
import com.drarenex.spikko_sdk.room_database_components.call_history.CallHistoryDao_Impl;
import com.drarenex.spikko_sdk.room_database_components.cli_numbers.CliNumberDao;
import com.drarenex.spikko_sdk.room_database_components.cli_numbers.CliNumberDao_Impl;
import com.drarenex.spikko_sdk.room_database_components.contacts.ContactDao;
import com.drarenex.spikko_sdk.room_database_components.contacts.ContactDao_Impl;
import com.drarenex.spikko_sdk.room_database_components.sms_message.SMSMessageDao;
import com.drarenex.spikko_sdk.room_database_components.sms_message.SMSMessageDao_Impl;
import com.drarenex.spikko_sdk.room_database_components.supported_countries.DestinationDao;
import com.drarenex.spikko_sdk.room_database_components.supported_countries.DestinationDao_Impl;
import com.drarenex.spikko_sdk.room_database_components.user_info.UserInfoDao;
import com.drarenex.spikko_sdk.room_database_components.user_info.UserInfoDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database: every table name below appears in four places (create, drop, validate,
 * invalidation tracking) plus clearAllTables, so adding or renaming a table means changing all of
 * them together, and the identity hash with them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SpikkoDataBase_Impl extends SpikkoDataBase {
  // Lazily built DAO instances, each null until its accessor runs for the first time. They are
  // volatile so that a thread taking the unlocked fast path in an accessor sees a fully
  // constructed object rather than a partly initialised one.
  private volatile AccessCountryDao _accessCountryDao;

  private volatile CallHistoryDao _callHistoryDao;

  private volatile CliNumberDao _cliNumberDao;

  private volatile ContactDao _contactDao;

  private volatile DestinationDao _destinationDao;

  private volatile SMSMessageDao _sMSMessageDao;

  private volatile UserInfoDao _userInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 is the schema version RoomOpenHelper compares with the version stored in the file
    // to decide whether to create, migrate or just open. The first hash string passed after the
    // delegate must equal the one written into room_master_table by createAllTables, because
    // RoomOpenHelper checks the stored value against it on open; the second string is accepted as
    // an alternative match.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id uses AUTOINCREMENT, so SQLite assigns increasing ids and does not reuse an id after
        // its row is deleted; countryName is the only NOT NULL text column here, and the INTEGER
        // NOT NULL columns must always be given a value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `access_countries_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dIDNumber` TEXT, `countryDialCode` TEXT, `priority` INTEGER NOT NULL, `subSupplierID` INTEGER NOT NULL, `latitude` TEXT, `longitude` TEXT, `localProvider` TEXT, `dIDShortNumber` TEXT, `regionName` TEXT, `localAreaCode` TEXT, `countryName` TEXT NOT NULL, `countryCode2` TEXT, `countryCode` TEXT)");
        // Unlike the access countries table, id here is a plain primary key with no AUTOINCREMENT,
        // so the caller supplies it and a second row with the same id clashes with the first. The
        // INTEGER NOT NULL flag columns each hold 0 or 1 when written from booleans.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cli_numbers_table` (`title` TEXT, `acitve` INTEGER NOT NULL, `id` INTEGER NOT NULL, `prefix` TEXT, `iso3` TEXT, `cLINumber` TEXT, `iso2` TEXT, `isSelected` INTEGER NOT NULL, `isSelectedForOffline` INTEGER NOT NULL, `belongToPackageId` TEXT, PRIMARY KEY(`id`))");
        // Rows are keyed by callId, a NOT NULL text value, so a call record inserted twice with
        // the same callId clashes rather than producing two rows. Billing figures (billedSeconds,
        // billedMinutes, costPerMinute) are NOT NULL; the call times are kept as text in both
        // local and UTC forms.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `call_history_table` (`name` TEXT, `contactPhone` TEXT, `status` TEXT, `destination` TEXT, `dialedExtension` TEXT, `voiceMailURL` TEXT, `incoming` INTEGER NOT NULL, `callId` TEXT NOT NULL, `sentCli` TEXT, `recordingURL` TEXT, `source` TEXT, `billedSeconds` INTEGER NOT NULL, `costPerMinute` REAL NOT NULL, `username` TEXT, `voiceMail` INTEGER NOT NULL, `billedMinutes` INTEGER NOT NULL, `endCall` TEXT, `dID` TEXT, `startCall` TEXT, `startCallUTC` TEXT, `endCallUTC` TEXT, PRIMARY KEY(`callId`))");
        // One row per personId; name and imageUri may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `person_table` (`personId` TEXT NOT NULL, `name` TEXT, `imageUri` TEXT, PRIMARY KEY(`personId`))");
        // phones_table carries personId as a NOT NULL column but declares no foreign key or index
        // on it, so the database neither checks that the person row exists nor removes phones when
        // a person is deleted; any such link is kept by the DAO code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `phones_table` (`id` TEXT NOT NULL, `personId` TEXT NOT NULL, `phoneNum` TEXT, `type` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Backticks let SQL keywords such as from and to be used as column names. Messages are
        // keyed by the text id; the three reference_ counters and the price are NOT NULL, while
        // isRead is stored as text, not as an integer flag.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sms_message_table` (`accountId` TEXT, `to` TEXT, `from` TEXT, `direction` TEXT, `supplier` INTEGER NOT NULL, `message` TEXT, `receiveTime` TEXT, `status` INTEGER NOT NULL, `id` TEXT NOT NULL, `reference_Id` INTEGER NOT NULL, `reference_Total` INTEGER NOT NULL, `reference_Current` INTEGER NOT NULL, `transactionId` TEXT, `supplierResult` TEXT, `visible` INTEGER NOT NULL, `totalPrice` REAL NOT NULL, `insertTime` TEXT, `DID` TEXT, `relatedIds` TEXT, `isRead` TEXT, PRIMARY KEY(`id`))");
        // Keyed by countryName, so each country name can appear once; latitude and longitude are
        // REAL here, whereas access_countries_table stores its coordinates as TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `supported_destinations_table` (`intlPrefix` TEXT, `zoomLevel` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `countryName` TEXT NOT NULL, `countryCode2` TEXT, `countryCode` TEXT, PRIMARY KEY(`countryName`))");
        // Holds account details keyed by accountId; numeric balances are REAL NOT NULL and the
        // flag and id columns are INTEGER NOT NULL, so a row can never carry a null in any of
        // them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_info_table` (`accountId` TEXT NOT NULL, `registrationDate` TEXT, `customAccessNumber` TEXT, `logoURL` TEXT, `currentBalance` REAL NOT NULL, `aPPAlwaysUseDTMF` INTEGER NOT NULL, `pinCode` TEXT, `customAuthNumber` TEXT, `language` TEXT, `packages` TEXT, `currency` TEXT, `features` TEXT, `allowTopUp` INTEGER NOT NULL, `useParentCredit` INTEGER NOT NULL, `userName` TEXT, `homeCountry` TEXT, `firstName` TEXT, `accountBank` REAL NOT NULL, `currencyName` TEXT, `customFields` TEXT, `sitePassword` TEXT, `userId` INTEGER NOT NULL, `paymentMethod` TEXT, `lastName` TEXT, `promotionCodeUsed` INTEGER NOT NULL, `paymentMethodDetails` TEXT, `passwordExpired` INTEGER NOT NULL, PRIMARY KEY(`accountId`))");
        // Bookkeeping table read by RoomOpenHelper on later opens to confirm that the file was
        // built for this schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under the fixed id, overwriting any earlier hash;
        // the value must match the hash handed to RoomOpenHelper in createOpenHelper, or later
        // opens fail the identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4e293c3f62032c633d660a1e5fadf578')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS keeps the drop from failing on a table that an older schema never had.
        _db.execSQL("DROP TABLE IF EXISTS `access_countries_table`");
        _db.execSQL("DROP TABLE IF EXISTS `cli_numbers_table`");
        _db.execSQL("DROP TABLE IF EXISTS `call_history_table`");
        _db.execSQL("DROP TABLE IF EXISTS `person_table`");
        _db.execSQL("DROP TABLE IF EXISTS `phones_table`");
        _db.execSQL("DROP TABLE IF EXISTS `sms_message_table`");
        _db.execSQL("DROP TABLE IF EXISTS `supported_destinations_table`");
        _db.execSQL("DROP TABLE IF EXISTS `user_info_table`");
        // mCallbacks is null when no callbacks were registered, so it is checked before use; an
        // indexed loop over the captured size visits each callback once, in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Map sized to the table's 14 columns; id is marked as primary key position 1 and NOT
        // NULL, matching the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsAccessCountriesTable = new HashMap<String, TableInfo.Column>(14);
        _columnsAccessCountriesTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessCountriesTable.put("dIDNumber", new TableInfo.Column("dIDNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessCountriesTable.put("countryDialCode", new TableInfo.Column("countryDialCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessCountriesTable.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessCountriesTable.put("subSupplierID", new TableInfo.Column("subSupplierID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessCountriesTable.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessCountriesTable.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessCountriesTable.put("localProvider", new TableInfo.Column("localProvider", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessCountriesTable.put("dIDShortNumber", new TableInfo.Column("dIDShortNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessCountriesTable.put("regionName", new TableInfo.Column("regionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessCountriesTable.put("localAreaCode", new TableInfo.Column("localAreaCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessCountriesTable.put("countryName", new TableInfo.Column("countryName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessCountriesTable.put("countryCode2", new TableInfo.Column("countryCode2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessCountriesTable.put("countryCode", new TableInfo.Column("countryCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign-key and index sets mean the table on disk must also have none; a table
        // that has gained an index fails the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccessCountriesTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccessCountriesTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccessCountriesTable = new TableInfo("access_countries_table", _columnsAccessCountriesTable, _foreignKeysAccessCountriesTable, _indicesAccessCountriesTable);
        // Reads the live column, foreign-key and index information for the table; a table missing
        // from the file yields an empty description, which never equals the expected one.
        final TableInfo _existingAccessCountriesTable = TableInfo.read(_db, "access_countries_table");
        // For example, if the file's access_countries_table lacked countryCode, the found column
        // set would have 13 entries against 14 expected, equals would be false, and the message
        // would print both layouts for comparison.
        if (!_infoAccessCountriesTable.equals(_existingAccessCountriesTable)) {
          return new RoomOpenHelper.ValidationResult(false, "access_countries_table(com.drarenex.spikko_sdk.api.models.AccessCountry).\n"
                  + " Expected:\n" + _infoAccessCountriesTable + "\n"
                  + " Found:\n" + _existingAccessCountriesTable);
        }
        // Ten columns; id is INTEGER NOT NULL and the sole primary key column, and the spelling
        // acitve must match the column in the CREATE statement exactly or validation fails.
        final HashMap<String, TableInfo.Column> _columnsCliNumbersTable = new HashMap<String, TableInfo.Column>(10);
        _columnsCliNumbersTable.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCliNumbersTable.put("acitve", new TableInfo.Column("acitve", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCliNumbersTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCliNumbersTable.put("prefix", new TableInfo.Column("prefix", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCliNumbersTable.put("iso3", new TableInfo.Column("iso3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCliNumbersTable.put("cLINumber", new TableInfo.Column("cLINumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCliNumbersTable.put("iso2", new TableInfo.Column("iso2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCliNumbersTable.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCliNumbersTable.put("isSelectedForOffline", new TableInfo.Column("isSelectedForOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCliNumbersTable.put("belongToPackageId", new TableInfo.Column("belongToPackageId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCliNumbersTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCliNumbersTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCliNumbersTable = new TableInfo("cli_numbers_table", _columnsCliNumbersTable, _foreignKeysCliNumbersTable, _indicesCliNumbersTable);
        final TableInfo _existingCliNumbersTable = TableInfo.read(_db, "cli_numbers_table");
        if (!_infoCliNumbersTable.equals(_existingCliNumbersTable)) {
          return new RoomOpenHelper.ValidationResult(false, "cli_numbers_table(com.drarenex.spikko_sdk.api.models.user.AvailableCallerId).\n"
                  + " Expected:\n" + _infoCliNumbersTable + "\n"
                  + " Found:\n" + _existingCliNumbersTable);
        }
        // Twenty-one columns; callId is the primary key (position 1), and every column that is NOT
        // NULL in the CREATE statement is flagged true here, since a mismatch in that flag alone
        // fails validation.
        final HashMap<String, TableInfo.Column> _columnsCallHistoryTable = new HashMap<String, TableInfo.Column>(21);
        _columnsCallHistoryTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallHistoryTable.put("contactPhone", new TableInfo.Column("contactPhone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallHistoryTable.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallHistoryTable.put("destination", new TableInfo.Column("destination", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallHistoryTable.put("dialedExtension", new TableInfo.Column("dialedExtension", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallHistoryTable.put("voiceMailURL", new TableInfo.Column("voiceMailURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallHistoryTable.put("incoming", new TableInfo.Column("incoming", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallHistoryTable.put("callId", new TableInfo.Column("callId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallHistoryTable.put("sentCli", new TableInfo.Column("sentCli", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallHistoryTable.put("recordingURL", new TableInfo.Column("recordingURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallHistoryTable.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallHistoryTable.put("billedSeconds", new TableInfo.Column("billedSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // costPerMinute is REAL and NOT NULL; the type string has to agree with the type stored on
        // disk, so a column stored as INTEGER would not match.
        _columnsCallHistoryTable.put("costPerMinute", new TableInfo.Column("costPerMinute", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallHistoryTable.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallHistoryTable.put("voiceMail", new TableInfo.Column("voiceMail", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallHistoryTable.put("billedMinutes", new TableInfo.Column("billedMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallHistoryTable.put("endCall", new TableInfo.Column("endCall", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallHistoryTable.put("dID", new TableInfo.Column("dID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallHistoryTable.put("startCall", new TableInfo.Column("startCall", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallHistoryTable.put("startCallUTC", new TableInfo.Column("startCallUTC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallHistoryTable.put("endCallUTC", new TableInfo.Column("endCallUTC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCallHistoryTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCallHistoryTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCallHistoryTable = new TableInfo("call_history_table", _columnsCallHistoryTable, _foreignKeysCallHistoryTable, _indicesCallHistoryTable);
        final TableInfo _existingCallHistoryTable = TableInfo.read(_db, "call_history_table");
        if (!_infoCallHistoryTable.equals(_existingCallHistoryTable)) {
          return new RoomOpenHelper.ValidationResult(false, "call_history_table(com.drarenex.spikko_sdk.api.models.CallLog).\n"
                  + " Expected:\n" + _infoCallHistoryTable + "\n"
                  + " Found:\n" + _existingCallHistoryTable);
        }
        // Three columns keyed by personId, which must match both the TEXT type and the NOT NULL
        // flag in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsPersonTable = new HashMap<String, TableInfo.Column>(3);
        _columnsPersonTable.put("personId", new TableInfo.Column("personId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonTable.put("imageUri", new TableInfo.Column("imageUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPersonTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPersonTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPersonTable = new TableInfo("person_table", _columnsPersonTable, _foreignKeysPersonTable, _indicesPersonTable);
        final TableInfo _existingPersonTable = TableInfo.read(_db, "person_table");
        if (!_infoPersonTable.equals(_existingPersonTable)) {
          return new RoomOpenHelper.ValidationResult(false, "person_table(com.drarenex.spikko_sdk.api.models.contact_models.Person).\n"
                  + " Expected:\n" + _infoPersonTable + "\n"
                  + " Found:\n" + _existingPersonTable);
        }
        // personId here is NOT NULL but has primary key position 0, since only id forms the key of
        // phones_table.
        final HashMap<String, TableInfo.Column> _columnsPhonesTable = new HashMap<String, TableInfo.Column>(4);
        _columnsPhonesTable.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonesTable.put("personId", new TableInfo.Column("personId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonesTable.put("phoneNum", new TableInfo.Column("phoneNum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonesTable.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhonesTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhonesTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhonesTable = new TableInfo("phones_table", _columnsPhonesTable, _foreignKeysPhonesTable, _indicesPhonesTable);
        final TableInfo _existingPhonesTable = TableInfo.read(_db, "phones_table");
        if (!_infoPhonesTable.equals(_existingPhonesTable)) {
          return new RoomOpenHelper.ValidationResult(false, "phones_table(com.drarenex.spikko_sdk.api.models.contact_models.PhoneNumber).\n"
                  + " Expected:\n" + _infoPhonesTable + "\n"
                  + " Found:\n" + _existingPhonesTable);
        }
        // Twenty columns; id is the text primary key, and the keyword-named columns to and from
        // are looked up by their plain names, without backticks.
        final HashMap<String, TableInfo.Column> _columnsSmsMessageTable = new HashMap<String, TableInfo.Column>(20);
        _columnsSmsMessageTable.put("accountId", new TableInfo.Column("accountId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmsMessageTable.put("to", new TableInfo.Column("to", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmsMessageTable.put("from", new TableInfo.Column("from", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmsMessageTable.put("direction", new TableInfo.Column("direction", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmsMessageTable.put("supplier", new TableInfo.Column("supplier", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmsMessageTable.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmsMessageTable.put("receiveTime", new TableInfo.Column("receiveTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmsMessageTable.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmsMessageTable.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmsMessageTable.put("reference_Id", new TableInfo.Column("reference_Id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmsMessageTable.put("reference_Total", new TableInfo.Column("reference_Total", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmsMessageTable.put("reference_Current", new TableInfo.Column("reference_Current", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmsMessageTable.put("transactionId", new TableInfo.Column("transactionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmsMessageTable.put("supplierResult", new TableInfo.Column("supplierResult", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmsMessageTable.put("visible", new TableInfo.Column("visible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmsMessageTable.put("totalPrice", new TableInfo.Column("totalPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmsMessageTable.put("insertTime", new TableInfo.Column("insertTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmsMessageTable.put("DID", new TableInfo.Column("DID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmsMessageTable.put("relatedIds", new TableInfo.Column("relatedIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isRead is expected as nullable TEXT, matching how it is created; changing its type on
        // the model side would make existing files fail this check.
        _columnsSmsMessageTable.put("isRead", new TableInfo.Column("isRead", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSmsMessageTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSmsMessageTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSmsMessageTable = new TableInfo("sms_message_table", _columnsSmsMessageTable, _foreignKeysSmsMessageTable, _indicesSmsMessageTable);
        final TableInfo _existingSmsMessageTable = TableInfo.read(_db, "sms_message_table");
        if (!_infoSmsMessageTable.equals(_existingSmsMessageTable)) {
          return new RoomOpenHelper.ValidationResult(false, "sms_message_table(com.drarenex.spikko_sdk.api.models.SMSMessage).\n"
                  + " Expected:\n" + _infoSmsMessageTable + "\n"
                  + " Found:\n" + _existingSmsMessageTable);
        }
        // Seven columns with countryName as primary key; latitude and longitude are expected as
        // REAL NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsSupportedDestinationsTable = new HashMap<String, TableInfo.Column>(7);
        _columnsSupportedDestinationsTable.put("intlPrefix", new TableInfo.Column("intlPrefix", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSupportedDestinationsTable.put("zoomLevel", new TableInfo.Column("zoomLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSupportedDestinationsTable.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSupportedDestinationsTable.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSupportedDestinationsTable.put("countryName", new TableInfo.Column("countryName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSupportedDestinationsTable.put("countryCode2", new TableInfo.Column("countryCode2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSupportedDestinationsTable.put("countryCode", new TableInfo.Column("countryCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSupportedDestinationsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSupportedDestinationsTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSupportedDestinationsTable = new TableInfo("supported_destinations_table", _columnsSupportedDestinationsTable, _foreignKeysSupportedDestinationsTable, _indicesSupportedDestinationsTable);
        final TableInfo _existingSupportedDestinationsTable = TableInfo.read(_db, "supported_destinations_table");
        if (!_infoSupportedDestinationsTable.equals(_existingSupportedDestinationsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "supported_destinations_table(com.drarenex.spikko_sdk.api.models.SupportedDest).\n"
                  + " Expected:\n" + _infoSupportedDestinationsTable + "\n"
                  + " Found:\n" + _existingSupportedDestinationsTable);
        }
        // Twenty-seven columns keyed by accountId; this is the last table checked, so reaching its
        // comparison means all earlier tables matched.
        final HashMap<String, TableInfo.Column> _columnsUserInfoTable = new HashMap<String, TableInfo.Column>(27);
        _columnsUserInfoTable.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("registrationDate", new TableInfo.Column("registrationDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("customAccessNumber", new TableInfo.Column("customAccessNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("logoURL", new TableInfo.Column("logoURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("currentBalance", new TableInfo.Column("currentBalance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("aPPAlwaysUseDTMF", new TableInfo.Column("aPPAlwaysUseDTMF", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("pinCode", new TableInfo.Column("pinCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("customAuthNumber", new TableInfo.Column("customAuthNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("packages", new TableInfo.Column("packages", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("currency", new TableInfo.Column("currency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("features", new TableInfo.Column("features", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("allowTopUp", new TableInfo.Column("allowTopUp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("useParentCredit", new TableInfo.Column("useParentCredit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("homeCountry", new TableInfo.Column("homeCountry", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("accountBank", new TableInfo.Column("accountBank", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("currencyName", new TableInfo.Column("currencyName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("customFields", new TableInfo.Column("customFields", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("sitePassword", new TableInfo.Column("sitePassword", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("paymentMethod", new TableInfo.Column("paymentMethod", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("promotionCodeUsed", new TableInfo.Column("promotionCodeUsed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("paymentMethodDetails", new TableInfo.Column("paymentMethodDetails", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoTable.put("passwordExpired", new TableInfo.Column("passwordExpired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfoTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInfoTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserInfoTable = new TableInfo("user_info_table", _columnsUserInfoTable, _foreignKeysUserInfoTable, _indicesUserInfoTable);
        final TableInfo _existingUserInfoTable = TableInfo.read(_db, "user_info_table");
        if (!_infoUserInfoTable.equals(_existingUserInfoTable)) {
          return new RoomOpenHelper.ValidationResult(false, "user_info_table(com.drarenex.spikko_sdk.api.models.user.UserInfo).\n"
                  + " Expected:\n" + _infoUserInfoTable + "\n"
                  + " Found:\n" + _existingUserInfoTable);
        }
        // Reached only when all eight tables matched their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4e293c3f62032c633d660a1e5fadf578", "f29ce9e38ba3f96a970a884650f044a3");
    // The open helper is given the context, the database name and the callback that drives
    // creation, migration and validation; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the SQLite implementation used underneath is
    // whatever the database builder supplied.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "access_countries_table","cli_numbers_table","call_history_table","person_table","phones_table","sms_message_table","supported_destinations_table","user_info_table");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes and VACUUM below are blocking disk
    // work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction: if any statement throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back every delete, so the tables are never left partly
      // cleared.
      super.beginTransaction();
      // Deletion order does not matter here, because none of these tables declares a foreign key.
      _db.execSQL("DELETE FROM `access_countries_table`");
      _db.execSQL("DELETE FROM `cli_numbers_table`");
      _db.execSQL("DELETE FROM `call_history_table`");
      _db.execSQL("DELETE FROM `person_table`");
      _db.execSQL("DELETE FROM `phones_table`");
      _db.execSQL("DELETE FROM `sms_message_table`");
      _db.execSQL("DELETE FROM `supported_destinations_table`");
      _db.execSQL("DELETE FROM `user_info_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even after a failed delete; a full checkpoint copies pending write-ahead-log pages
      // into the main file before VACUUM rewrites it, and the returned cursor is closed at once
      // because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when this call happened within an
      // outer transaction that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AccessCountryDao.class, AccessCountryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CliNumberDao.class, CliNumberDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CallHistoryDao.class, CallHistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SMSMessageDao.class, SMSMessageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ContactDao.class, ContactDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DestinationDao.class, DestinationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserInfoDao.class, UserInfoDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public AccessCountryDao accessCountryDao() {
    if (_accessCountryDao != null) {
      return _accessCountryDao;
    } else {
      synchronized(this) {
        if(_accessCountryDao == null) {
          _accessCountryDao = new AccessCountryDao_Impl(this);
        }
        return _accessCountryDao;
      }
    }
  }

  @Override
  public CliNumberDao cliNumberDao() {
    if (_cliNumberDao != null) {
      return _cliNumberDao;
    } else {
      synchronized(this) {
        if(_cliNumberDao == null) {
          _cliNumberDao = new CliNumberDao_Impl(this);
        }
        return _cliNumberDao;
      }
    }
  }

  @Override
  public CallHistoryDao callHistoryDao() {
    if (_callHistoryDao != null) {
      return _callHistoryDao;
    } else {
      synchronized(this) {
        if(_callHistoryDao == null) {
          _callHistoryDao = new CallHistoryDao_Impl(this);
        }
        return _callHistoryDao;
      }
    }
  }

  @Override
  public SMSMessageDao smsMessageDao() {
    if (_sMSMessageDao != null) {
      return _sMSMessageDao;
    } else {
      synchronized(this) {
        if(_sMSMessageDao == null) {
          _sMSMessageDao = new SMSMessageDao_Impl(this);
        }
        return _sMSMessageDao;
      }
    }
  }

  @Override
  public ContactDao contactDao() {
    if (_contactDao != null) {
      return _contactDao;
    } else {
      synchronized(this) {
        if(_contactDao == null) {
          _contactDao = new ContactDao_Impl(this);
        }
        return _contactDao;
      }
    }
  }

  @Override
  public DestinationDao destinationDao() {
    if (_destinationDao != null) {
      return _destinationDao;
    } else {
      synchronized(this) {
        if(_destinationDao == null) {
          _destinationDao = new DestinationDao_Impl(this);
        }
        return _destinationDao;
      }
    }
  }

  @Override
  public UserInfoDao userInfoDao() {
    if (_userInfoDao != null) {
      return _userInfoDao;
    } else {
      synchronized(this) {
        if(_userInfoDao == null) {
          _userInfoDao = new UserInfoDao_Impl(this);
        }
        return _userInfoDao;
      }
    }
  }
}
