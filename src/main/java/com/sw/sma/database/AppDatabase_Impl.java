/*
 * Implements AppDatabase for Room by building an open helper whose callbacks create, drop, open
 * and validate the message and h5app tables. The same two tables are watched for change
 * notifications. createAllTables writes only the message DDL, then runs MIGRATION_1_2 against the
 * new database, because h5app has no DDL here. On open, validation compares each table's live
 * columns and indices with the expected layout and returns at the first mismatch. Each DAO is
 * built on first request and then reused.
 */
package com.sw.sma.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The database class Room's builder loads by name: schema version 3 as MessageEntity and H5AppEntity
 * declare it, the invalidation tracker the DAOs' LiveData watch, and the two checked-in DAOs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Identity of the schema below (MD5 of its DDL), kept in room_master_table.
  private static final String IDENTITY_HASH = "048a62ca76c55c22ac1b9f838544b425";

  // Must agree column for column with onValidateSchema below, or a newly created database fails
  // its own validation.
  static final String CREATE_MESSAGE = "CREATE TABLE IF NOT EXISTS `message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `accountName` TEXT, `msgTitle` TEXT, `msgContent` TEXT, `msgType` TEXT, `msgClass` TEXT, `msgUrl` TEXT, `msgId` TEXT, `isRead` INTEGER NOT NULL, `isDelete` INTEGER NOT NULL, `createTime` INTEGER, `updateTime` INTEGER, `receiptTime` INTEGER)";

  // volatile, so the double-checked locking in messageDao publishes a fully built DAO.
  private volatile MessageDao _messageDao;

  private volatile H5AppDao _h5AppDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 3 is the schema version this delegate describes.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL(CREATE_MESSAGE);
        // No two message rows can share a msgId, though SQLite still allows several NULL msgIds
        // under a unique index.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_message_msgId` ON `message` (`msgId`)");
        // Run on a brand-new database after message exists, so it ends with the same tables as an
        // upgraded one.
        AppDatabase.Companion.getMIGRATION_1_2().migrate(db);
        // The master table is written last with the identity hash, so later opens can detect a
        // schema that changed without a version bump.
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `message`");
        // Both tables go first. Registered callbacks then learn of the destructive migration.
        db.execSQL("DROP TABLE IF EXISTS `h5app`");
        if (mCallbacks != null) {
          for (int i = 0; i < mCallbacks.size(); i++) mCallbacks.get(i).onDestructiveMigration(db);
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int i = 0; i < mCallbacks.size(); i++) mCallbacks.get(i).onCreate(db);
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Stored before the tracker is set up and callbacks run, so both work with the open
        // database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int i = 0; i < mCallbacks.size(); i++) mCallbacks.get(i).onOpen(db);
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Room's FTS sync triggers are removed before any migration runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _message = new HashMap<>();
        // pk 1 makes id the first and only primary-key column. Every other column passes 0.
        column(_message, "id", "INTEGER", true, 1);
        // Seven nullable TEXT columns, matching the DDL above.
        for (String n : Arrays.asList("accountName", "msgTitle", "msgContent", "msgType", "msgClass", "msgUrl", "msgId")) {
          column(_message, n, "TEXT", false, 0);
        }
        column(_message, "isRead", "INTEGER", true, 0);
        column(_message, "isDelete", "INTEGER", true, 0);
        // Adds the three nullable INTEGER time columns that both tables share.
        times(_message);
        final HashSet<TableInfo.Index> _indices = new HashSet<>();
        // The index must match on name, unique flag, column and sort order.
        _indices.add(new TableInfo.Index("index_message_msgId", true, Collections.singletonList("msgId"), Collections.singletonList("ASC")));
        // No foreign keys are expected for message.
        final RoomOpenHelper.ValidationResult _m = check(db, new TableInfo("message", _message, new HashSet<>(), _indices));
        // Returns at the first failing table, so a bad message table is reported before h5app is
        // checked.
        if (!_m.isValid) return _m;
        final HashMap<String, TableInfo.Column> _h5app = new HashMap<>();
        column(_h5app, "id", "INTEGER", true, 1);
        // Twelve nullable TEXT columns.
        for (String n : Arrays.asList("appId", "name", "bizType", "bizTypeName", "bizTypeIndex", "firstBizType",
            "firstBizTypeName", "firstBizTypeIndex", "describe", "icon", "url", "version")) {
          column(_h5app, n, "TEXT", false, 0);
        }
        column(_h5app, "isH5", "INTEGER", true, 0);
        times(_h5app);
        return check(db, new TableInfo("h5app", _h5app, new HashSet<>(), new HashSet<>()));
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name).callback(_openCallback).build();
    // The configuration's factory decides which SQLite implementation backs the helper.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  private static void column(Map<String, TableInfo.Column> map, String name, String type, boolean notNull, int pk) {
    // No default value is expected for any column.
    map.put(name, new TableInfo.Column(name, type, notNull, pk, null, TableInfo.CREATED_FROM_ENTITY));
  }

  private static void times(Map<String, TableInfo.Column> map) {
    // createTime, updateTime and receiptTime are all nullable INTEGER.
    for (String n : Arrays.asList("createTime", "updateTime", "receiptTime")) column(map, n, "INTEGER", false, 0);
  }

  private static RoomOpenHelper.ValidationResult check(SupportSQLiteDatabase db, TableInfo expected) {
    final TableInfo found = TableInfo.read(db, expected.name);
    if (expected.equals(found)) return new RoomOpenHelper.ValidationResult(true, null);
    // The message names the table and prints the expected and found layouts so the difference can
    // be read off.
    return new RoomOpenHelper.ValidationResult(false, expected.name + "(" + AppDatabase_Impl.class.getName()
        + ").\n Expected:\n" + expected + "\n Found:\n" + found);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The maps for shadow tables and views are empty, so only these two tables are watched.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "message", "h5app");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the database was configured to allow main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `message`");
      _db.execSQL("DELETE FROM `h5app`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends, writing the log back into the main file.
      // SQLite refuses VACUUM inside a transaction, hence the check.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MessageDao messageDao() {
    // The unlocked check keeps the common path cheap. The check inside the lock ensures only one
    // DAO is built.
    if (_messageDao == null) {
      synchronized (this) {
        if (_messageDao == null) _messageDao = new MessageDao_Impl(this);
      }
    }
    // Returns the same instance on every later call.
    return _messageDao;
  }

  @Override
  public H5AppDao h5AppDao() {
    if (_h5AppDao == null) {
      synchronized (this) {
        if (_h5AppDao == null) _h5AppDao = new H5AppDao_Impl(this);
      }
    }
    return _h5AppDao;
  }
}
