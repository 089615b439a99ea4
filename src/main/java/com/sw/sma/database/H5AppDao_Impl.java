/*
 * Keeps the h5app table in the database through Room. insertAll writes entities with INSERT OR
 * REPLACE inside one transaction, and deleteAll empties the table. Three query methods return
 * LiveData that re-runs its SQL whenever the table changes. The constructor builds the insertion
 * adapter and the shared delete statement once, and every later write call reuses them. Each query
 * instead takes its own pooled statement, binds its arguments at once, and keeps that statement
 * for the life of its LiveData. Rows are copied column by column into H5AppListBean or H5AppEntity
 * objects; the boolean flag is stored as 1 or 0, and the three timestamps pass through one
 * Converters instance in both directions.
 */
package com.sw.sma.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sw.sma.entity.H5AppListBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements H5AppDao against the RoomDatabase given to the constructor. Apart from the reusable
 * statements and the converter, an instance holds no state between calls, so every method on one
 * instance shares those same three helpers.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class H5AppDao_Impl implements H5AppDao {
    // Database used for every transaction, every query and every invalidation-tracker LiveData in
    // this class.
    private final RoomDatabase __db;

    // Built once in the constructor; it supplies the insert SQL and binds each entity's fields
    // through bind before each row is executed.
    private final EntityInsertionAdapter<H5AppEntity> __insertionAdapterOfH5AppEntity;

    // One compiled delete statement shared by all deleteAll calls; every acquire must be paired
    // with a release so the next call can reuse it.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    // Turns Calendar fields into the long stored in the three time columns and back again; the
    // same instance serves bind and all three query mappers, so the writing and reading directions
    // stay consistent.
    private final Converters __converters = new Converters();

    // Only builds the statement holders; no SQL runs here, so constructing the DAO does no
    // database work.
    public H5AppDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfH5AppEntity = new EntityInsertionAdapter<H5AppEntity>(__db) {
            @Override
            public String createQuery() {
                // The seventeen column names and placeholders line up with bind indexes 1 to 17
                // below, in order, so adding or moving a column means changing both. nullif(?, 0)
                // turns an id of 0 into NULL, so an entity left at id 0 is inserted without an
                // explicit id. With OR REPLACE, a row that clashes on a key is deleted and this
                // one written in its place: inserting two entities with id 5 leaves a single row
                // holding the second one's values.
                return "INSERT OR REPLACE INTO `h5app` (`id`,`appId`,`name`,`bizType`,`bizTypeName`,`bizTypeIndex`,`firstBizType`,`firstBizTypeName`,`firstBizTypeIndex`,`describe`,`icon`,`url`,`isH5`,`version`,`createTime`,`updateTime`,`receiptTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, H5AppEntity value) {
                // The id is bound as a plain long; the rule that 0 means no id lives in the SQL,
                // not here.
                stmt.bindLong(1, value.getId());
                // Each nullable string column binds SQL NULL when its getter returns null instead
                // of calling bindString; the same pattern repeats for every string field through
                // index 14.
                if (value.getAppId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAppId());
                }
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getBizType() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getBizType());
                }
                if (value.getBizTypeName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getBizTypeName());
                }
                if (value.getBizTypeIndex() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getBizTypeIndex());
                }
                if (value.getFirstBizType() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getFirstBizType());
                }
                if (value.getFirstBizTypeName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getFirstBizTypeName());
                }
                if (value.getFirstBizTypeIndex() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getFirstBizTypeIndex());
                }
                if (value.getDescribe() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getDescribe());
                }
                if (value.getIcon() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getIcon());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getUrl());
                }
                final int __tmp;
                // The flag is stored as an integer: true becomes 1 and false becomes 0. The
                // readers below treat any nonzero value as true.
                __tmp = value.isH5() ? 1 : 0;
                stmt.bindLong(13, __tmp);
                if (value.getVersion() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getVersion());
                }
                // Columns 15 to 17 hold the Calendar fields, converted to longs. They have no null
                // branch, so whatever calendarToDatestamp returns is bound directly as a long.
                stmt.bindLong(15, __converters.calendarToDatestamp(value.getCreateTime()));
                stmt.bindLong(16, __converters.calendarToDatestamp(value.getUpdateTime()));
                stmt.bindLong(17, __converters.calendarToDatestamp(value.getReceiptTime()));
            }
        };
        // The delete text is fixed and takes no arguments, so one compiled statement can serve
        // every deleteAll call.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row of h5app is removed.
                final String _query = "delete from h5app";
                return _query;
            }
        };
    }

    // Writes the whole list in one transaction. setTransactionSuccessful is reached only after
    // every entity has been inserted, so if any bind or insert throws, endTransaction rolls the
    // transaction back and no part of the list is kept. An empty list commits an empty
    // transaction.
    @Override
    public void insertAll(final List<? extends H5AppEntity> H5Apps) {
        // Fails fast if the calling thread is inside a suspending transaction, where this blocking
        // call must not run; the check comes before any transaction is opened.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfH5AppEntity.insert(H5Apps);
            __db.setTransactionSuccessful();
        } finally {
            // In finally, so the transaction always ends: it commits if setTransactionSuccessful
            // ran and rolls back otherwise.
            __db.endTransaction();
        }
    }

    // Removes every row of h5app in its own transaction. Observers of any query LiveData in this
    // class are then re-run and see an empty list or null.
    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released after endTransaction in the finally block,
        // so the shared statement is handed back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The returned count of deleted rows is ignored; on an already empty table this simply
            // deletes zero rows.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    // Emits every row whose name or firstBizTypeName contains the given text, and emits again
    // after each change to h5app.
    @Override
    public LiveData<List<H5AppListBean>> findAllLikeH5App(final String like) {
        // '%'||?||'%' wraps the argument as a substring pattern, so searching "map" matches a name
        // such as "Sitemap". SQLite LIKE ignores ASCII letter case by default, and a % or _ inside
        // the search text acts as a wildcard. A NULL argument makes the concatenation NULL, so no
        // row matches and the list is empty. desc applies only to bizTypeIndex: rows ascend by
        // bizType, then descend by bizTypeIndex within each bizType.
        final String _sql = "SELECT * FROM h5app WHERE ( (name like '%'||?||'%') OR (firstBizTypeName like '%'||?||'%'))  ORDER BY bizType,bizTypeIndex desc";
        // A pooled statement with two argument slots; it is bound once here and reused for every
        // re-run of the query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // The same search text is bound twice because the SQL has two placeholders, one for each
        // column tested.
        int _argIndex = 1;
        if (like == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, like);
        }
        _argIndex = 2;
        if (like == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, like);
        }
        // Watches only the h5app table. false means the query is not wrapped in a transaction. The
        // callable runs when the LiveData becomes active and again after each change Room records
        // on h5app.
        return __db.getInvalidationTracker().createLiveData(new String[]{"h5app"}, false, new Callable<List<H5AppListBean>>() {
            @Override
            public List<H5AppListBean> call() throws Exception {
                // Runs the already bound statement. The finally block closes the cursor even if
                // mapping a row throws.
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are found by name once per run, so the mapping does not
                    // depend on the column order of SELECT *. A column missing from the table
                    // throws here, before any row is read.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfBizType = CursorUtil.getColumnIndexOrThrow(_cursor, "bizType");
                    final int _cursorIndexOfBizTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "bizTypeName");
                    final int _cursorIndexOfBizTypeIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "bizTypeIndex");
                    final int _cursorIndexOfFirstBizType = CursorUtil.getColumnIndexOrThrow(_cursor, "firstBizType");
                    final int _cursorIndexOfFirstBizTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstBizTypeName");
                    final int _cursorIndexOfFirstBizTypeIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "firstBizTypeIndex");
                    final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "describe");
                    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
                    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    final int _cursorIndexOfIsH5 = CursorUtil.getColumnIndexOrThrow(_cursor, "isH5");
                    final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
                    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
                    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
                    final int _cursorIndexOfReceiptTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptTime");
                    // Sized to the row count. With no matching rows the LiveData receives an empty
                    // list, never null.
                    final List<H5AppListBean> _result = new ArrayList<H5AppListBean>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // Each row becomes a fresh H5AppListBean, filled through setters from the
                        // same seventeen columns the entity table holds.
                        final H5AppListBean _item = new H5AppListBean();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpAppId;
                        // getString returns null for a NULL column, and the setters receive that
                        // null as is.
                        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                        _item.setAppId(_tmpAppId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmpName);
                        final String _tmpBizType;
                        _tmpBizType = _cursor.getString(_cursorIndexOfBizType);
                        _item.setBizType(_tmpBizType);
                        final String _tmpBizTypeName;
                        _tmpBizTypeName = _cursor.getString(_cursorIndexOfBizTypeName);
                        _item.setBizTypeName(_tmpBizTypeName);
                        final String _tmpBizTypeIndex;
                        _tmpBizTypeIndex = _cursor.getString(_cursorIndexOfBizTypeIndex);
                        _item.setBizTypeIndex(_tmpBizTypeIndex);
                        final String _tmpFirstBizType;
                        _tmpFirstBizType = _cursor.getString(_cursorIndexOfFirstBizType);
                        _item.setFirstBizType(_tmpFirstBizType);
                        final String _tmpFirstBizTypeName;
                        _tmpFirstBizTypeName = _cursor.getString(_cursorIndexOfFirstBizTypeName);
                        _item.setFirstBizTypeName(_tmpFirstBizTypeName);
                        final String _tmpFirstBizTypeIndex;
                        _tmpFirstBizTypeIndex = _cursor.getString(_cursorIndexOfFirstBizTypeIndex);
                        _item.setFirstBizTypeIndex(_tmpFirstBizTypeIndex);
                        final String _tmpDescribe;
                        _tmpDescribe = _cursor.getString(_cursorIndexOfDescribe);
                        _item.setDescribe(_tmpDescribe);
                        final String _tmpIcon;
                        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                        _item.setIcon(_tmpIcon);
                        final String _tmpUrl;
                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        _item.setUrl(_tmpUrl);
                        final boolean _tmpIsH5;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsH5);
                        // Any nonzero stored value counts as true, which matches the 1 or 0 that
                        // bind writes.
                        _tmpIsH5 = _tmp != 0;
                        _item.setH5(_tmpIsH5);
                        final String _tmpVersion;
                        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                        _item.setVersion(_tmpVersion);
                        final Calendar _tmpCreateTime;
                        final long _tmp_1;
                        _tmp_1 = _cursor.getLong(_cursorIndexOfCreateTime);
                        // The stored long goes back through the same converter that wrote it, so
                        // the Calendar round-trips through datestampToCalendar.
                        _tmpCreateTime = __converters.datestampToCalendar(_tmp_1);
                        _item.setCreateTime(_tmpCreateTime);
                        final Calendar _tmpUpdateTime;
                        final long _tmp_2;
                        _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateTime);
                        _tmpUpdateTime = __converters.datestampToCalendar(_tmp_2);
                        _item.setUpdateTime(_tmpUpdateTime);
                        final Calendar _tmpReceiptTime;
                        final long _tmp_3;
                        _tmp_3 = _cursor.getLong(_cursorIndexOfReceiptTime);
                        _tmpReceiptTime = __converters.datestampToCalendar(_tmp_3);
                        _item.setReceiptTime(_tmpReceiptTime);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed; the statement stays bound so the next
                    // invalidation can run the same query again.
                    _cursor.close();
                }
            }

            // The statement goes back to Room's pool only when this callable is garbage-collected,
            // because the LiveData may re-run the query at any time until then.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Looks up one row by an id given as a String. A null id binds NULL, and id = NULL is never
    // true in SQL, so the LiveData then emits null.
    @Override
    public LiveData<H5AppEntity> loadH5AppById(final String id) {
        final String _sql = "SELECT * FROM h5app WHERE id = ?";
        // One argument slot, filled with the id text or NULL just below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        // Emits again after any change to h5app, including changes to other rows, and re-reads the
        // matching row each time.
        return __db.getInvalidationTracker().createLiveData(new String[]{"h5app"}, false, new Callable<H5AppEntity>() {
            @Override
            public H5AppEntity call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // The same by-name column lookup as the list query; a schema without one of
                    // these columns throws before mapping starts.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfBizType = CursorUtil.getColumnIndexOrThrow(_cursor, "bizType");
                    final int _cursorIndexOfBizTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "bizTypeName");
                    final int _cursorIndexOfBizTypeIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "bizTypeIndex");
                    final int _cursorIndexOfFirstBizType = CursorUtil.getColumnIndexOrThrow(_cursor, "firstBizType");
                    final int _cursorIndexOfFirstBizTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstBizTypeName");
                    final int _cursorIndexOfFirstBizTypeIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "firstBizTypeIndex");
                    final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "describe");
                    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
                    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    final int _cursorIndexOfIsH5 = CursorUtil.getColumnIndexOrThrow(_cursor, "isH5");
                    final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
                    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
                    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
                    final int _cursorIndexOfReceiptTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptTime");
                    final H5AppEntity _result;
                    // Only the first row is mapped. When the query finds nothing, the result is
                    // null rather than an empty entity.
                    if(_cursor.moveToFirst()) {
                        _result = new H5AppEntity();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final String _tmpAppId;
                        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                        _result.setAppId(_tmpAppId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _result.setName(_tmpName);
                        final String _tmpBizType;
                        _tmpBizType = _cursor.getString(_cursorIndexOfBizType);
                        _result.setBizType(_tmpBizType);
                        final String _tmpBizTypeName;
                        _tmpBizTypeName = _cursor.getString(_cursorIndexOfBizTypeName);
                        _result.setBizTypeName(_tmpBizTypeName);
                        final String _tmpBizTypeIndex;
                        _tmpBizTypeIndex = _cursor.getString(_cursorIndexOfBizTypeIndex);
                        _result.setBizTypeIndex(_tmpBizTypeIndex);
                        final String _tmpFirstBizType;
                        _tmpFirstBizType = _cursor.getString(_cursorIndexOfFirstBizType);
                        _result.setFirstBizType(_tmpFirstBizType);
                        final String _tmpFirstBizTypeName;
                        _tmpFirstBizTypeName = _cursor.getString(_cursorIndexOfFirstBizTypeName);
                        _result.setFirstBizTypeName(_tmpFirstBizTypeName);
                        final String _tmpFirstBizTypeIndex;
                        _tmpFirstBizTypeIndex = _cursor.getString(_cursorIndexOfFirstBizTypeIndex);
                        _result.setFirstBizTypeIndex(_tmpFirstBizTypeIndex);
                        final String _tmpDescribe;
                        _tmpDescribe = _cursor.getString(_cursorIndexOfDescribe);
                        _result.setDescribe(_tmpDescribe);
                        final String _tmpIcon;
                        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                        _result.setIcon(_tmpIcon);
                        final String _tmpUrl;
                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        _result.setUrl(_tmpUrl);
                        final boolean _tmpIsH5;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsH5);
                        // Nonzero means true, so a stored 1 restores isH5 as true.
                        _tmpIsH5 = _tmp != 0;
                        _result.setH5(_tmpIsH5);
                        final String _tmpVersion;
                        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                        _result.setVersion(_tmpVersion);
                        final Calendar _tmpCreateTime;
                        final long _tmp_1;
                        _tmp_1 = _cursor.getLong(_cursorIndexOfCreateTime);
                        // The time columns are read as longs and converted back to Calendar
                        // objects by the shared converter.
                        _tmpCreateTime = __converters.datestampToCalendar(_tmp_1);
                        _result.setCreateTime(_tmpCreateTime);
                        final Calendar _tmpUpdateTime;
                        final long _tmp_2;
                        _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateTime);
                        _tmpUpdateTime = __converters.datestampToCalendar(_tmp_2);
                        _result.setUpdateTime(_tmpUpdateTime);
                        final Calendar _tmpReceiptTime;
                        final long _tmp_3;
                        _tmp_3 = _cursor.getLong(_cursorIndexOfReceiptTime);
                        _tmpReceiptTime = __converters.datestampToCalendar(_tmp_3);
                        _result.setReceiptTime(_tmpReceiptTime);
                    } else {
                        // The LiveData emits this null for a missing row, so observers must handle
                        // a null value.
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Closed in finally, so a failed mapping does not leave the cursor open.
                    _cursor.close();
                }
            }

            // Returns the pooled statement only once the LiveData's callable is no longer
            // reachable.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Looks up one row by its integer id, bound with bindLong so the comparison is numeric.
    // Example: loadH5App(7) emits the entity whose id is 7, or null if there is none; inserting id
    // 7 later triggers a re-run that emits the new entity.
    @Override
    public LiveData<H5AppEntity> loadH5App(final int id) {
        final String _sql = "SELECT * FROM h5app WHERE id = ?";
        // One argument slot, bound right away and kept for every re-run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // Like the other queries, this watches the whole h5app table, so any insert or delete
        // re-runs the lookup.
        return __db.getInvalidationTracker().createLiveData(new String[]{"h5app"}, false, new Callable<H5AppEntity>() {
            @Override
            public H5AppEntity call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Positions are resolved by column name on each run, so a later column reorder
                    // in the table still maps correctly.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfBizType = CursorUtil.getColumnIndexOrThrow(_cursor, "bizType");
                    final int _cursorIndexOfBizTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "bizTypeName");
                    final int _cursorIndexOfBizTypeIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "bizTypeIndex");
                    final int _cursorIndexOfFirstBizType = CursorUtil.getColumnIndexOrThrow(_cursor, "firstBizType");
                    final int _cursorIndexOfFirstBizTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstBizTypeName");
                    final int _cursorIndexOfFirstBizTypeIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "firstBizTypeIndex");
                    final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "describe");
                    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
                    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    final int _cursorIndexOfIsH5 = CursorUtil.getColumnIndexOrThrow(_cursor, "isH5");
                    final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
                    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
                    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
                    final int _cursorIndexOfReceiptTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptTime");
                    final H5AppEntity _result;
                    // moveToFirst is false for an empty result, which selects the null branch
                    // below.
                    if(_cursor.moveToFirst()) {
                        _result = new H5AppEntity();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final String _tmpAppId;
                        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                        _result.setAppId(_tmpAppId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _result.setName(_tmpName);
                        final String _tmpBizType;
                        _tmpBizType = _cursor.getString(_cursorIndexOfBizType);
                        _result.setBizType(_tmpBizType);
                        final String _tmpBizTypeName;
                        _tmpBizTypeName = _cursor.getString(_cursorIndexOfBizTypeName);
                        _result.setBizTypeName(_tmpBizTypeName);
                        final String _tmpBizTypeIndex;
                        _tmpBizTypeIndex = _cursor.getString(_cursorIndexOfBizTypeIndex);
                        _result.setBizTypeIndex(_tmpBizTypeIndex);
                        final String _tmpFirstBizType;
                        _tmpFirstBizType = _cursor.getString(_cursorIndexOfFirstBizType);
                        _result.setFirstBizType(_tmpFirstBizType);
                        final String _tmpFirstBizTypeName;
                        _tmpFirstBizTypeName = _cursor.getString(_cursorIndexOfFirstBizTypeName);
                        _result.setFirstBizTypeName(_tmpFirstBizTypeName);
                        final String _tmpFirstBizTypeIndex;
                        _tmpFirstBizTypeIndex = _cursor.getString(_cursorIndexOfFirstBizTypeIndex);
                        _result.setFirstBizTypeIndex(_tmpFirstBizTypeIndex);
                        final String _tmpDescribe;
                        _tmpDescribe = _cursor.getString(_cursorIndexOfDescribe);
                        _result.setDescribe(_tmpDescribe);
                        final String _tmpIcon;
                        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                        _result.setIcon(_tmpIcon);
                        final String _tmpUrl;
                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        _result.setUrl(_tmpUrl);
                        final boolean _tmpIsH5;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsH5);
                        // Reads the flag back as a boolean; only a stored 0 gives false.
                        _tmpIsH5 = _tmp != 0;
                        _result.setH5(_tmpIsH5);
                        final String _tmpVersion;
                        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                        _result.setVersion(_tmpVersion);
                        final Calendar _tmpCreateTime;
                        final long _tmp_1;
                        _tmp_1 = _cursor.getLong(_cursorIndexOfCreateTime);
                        // Each timestamp column is a long turned back into a Calendar by the
                        // converter shared with bind.
                        _tmpCreateTime = __converters.datestampToCalendar(_tmp_1);
                        _result.setCreateTime(_tmpCreateTime);
                        final Calendar _tmpUpdateTime;
                        final long _tmp_2;
                        _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateTime);
                        _tmpUpdateTime = __converters.datestampToCalendar(_tmp_2);
                        _result.setUpdateTime(_tmpUpdateTime);
                        final Calendar _tmpReceiptTime;
                        final long _tmp_3;
                        _tmp_3 = _cursor.getLong(_cursorIndexOfReceiptTime);
                        _tmpReceiptTime = __converters.datestampToCalendar(_tmp_3);
                        _result.setReceiptTime(_tmpReceiptTime);
                    } else {
                        // No matching row, so the LiveData value is null.
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Always releases the cursor, whether mapping finished or threw.
                    _cursor.close();
                }
            }

            // Hands the statement back to the pool when the callable is collected, matching the
            // acquire at the top of loadH5App.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
