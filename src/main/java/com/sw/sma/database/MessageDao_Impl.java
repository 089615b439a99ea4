/*
 * Stores and reads rows of the message table through Room for one account at a time: two list
 * writers, two single-column flag updates, several queries that return LiveData and re-run
 * whenever the table changes, and one blocking lookup. Each write binds a MessageEntity into a
 * reusable statement inside a transaction, while each observable read binds its arguments once,
 * then maps every cursor row back into a MessageEntity or MessageListBean on each refresh.
 * Calendar fields pass through one shared Converters instance in both directions, and booleans are
 * stored as 1 and 0.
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
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sw.sma.entity.MessageListBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements every method of MessageDao with hand-bound SQL; each query lists its column positions
 * explicitly, so the column order in the statements and the bind indices must be kept in step.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDao_Impl implements MessageDao {
  // Database that owns all transactions, statement pools and the invalidation tracker used by the
  // LiveData queries below.
  private final RoomDatabase __db;

  // Reusable insert that replaces a row whose key or unique constraint collides with an incoming
  // one; used only by insertAll.
  private final EntityInsertionAdapter<MessageEntity> __insertionAdapterOfMessageEntity;

  // Same column list and binding as the replace adapter, but a colliding row is skipped and the
  // existing one kept; used only by insertAllRepeat.
  private final EntityInsertionAdapter<MessageEntity> __insertionAdapterOfMessageEntityIgnore;

  // One converter instance shared by every bind and every cursor read, so stored timestamps and
  // rebuilt Calendars always use the same mapping.
  private final Converters __converters = new Converters();

  // Shared compiled statement for setting isRead on one row; acquire and release must be paired
  // around each use.
  private final SharedSQLiteStatement __preparedStmtOfReadMessage;

  // Shared compiled statement for setting the isDelete flag on one row; the row itself stays in
  // the table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteMessage;

  // Only builds the four reusable statement holders; their SQL is compiled when a statement is
  // first acquired, not here.
  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessageEntity = new EntityInsertionAdapter<MessageEntity>(__db) {
      @Override
      public String createQuery() {
        // The id value goes through nullif(?, 0), so an entity whose id is 0 is written with a
        // NULL id instead of 0; with an integer primary key, SQLite then assigns a fresh key,
        // while a non-zero id targets that exact row.
        return "INSERT OR REPLACE INTO `message` (`id`,`accountName`,`msgTitle`,`msgContent`,`msgType`,`msgClass`,`msgUrl`,`msgId`,`isRead`,`isDelete`,`createTime`,`updateTime`,`receiptTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageEntity value) {
        // Bind indices 1 to 13 follow the column list in createQuery; adding or reordering a
        // column means changing both together.
        stmt.bindLong(1, value.getId());
        // Nullable strings are bound as SQL NULL explicitly, because the platform statement
        // rejects a null passed to bindString.
        if (value.getAccountName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountName());
        }
        if (value.getMsgTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMsgTitle());
        }
        if (value.getMsgContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMsgContent());
        }
        if (value.getMsgType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMsgType());
        }
        if (value.getMsgClass() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMsgClass());
        }
        if (value.getMsgUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMsgUrl());
        }
        if (value.getMsgId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMsgId());
        }
        final int _tmp;
        // Booleans are stored as integers: true becomes 1 and false becomes 0, matching the isRead
        // = 0 and isDelete = 0 filters in the queries.
        _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDelete() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        // The three Calendar fields are turned into long values by the shared converter; reads
        // apply datestampToCalendar to the same columns to reverse this.
        stmt.bindLong(11, __converters.calendarToDatestamp(value.getCreateTime()));
        stmt.bindLong(12, __converters.calendarToDatestamp(value.getUpdateTime()));
        stmt.bindLong(13, __converters.calendarToDatestamp(value.getReceiptTime()));
      }
    };
    this.__insertionAdapterOfMessageEntityIgnore = new EntityInsertionAdapter<MessageEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes SQLite skip any entity that would violate a key or unique constraint, so
        // rows already stored keep their current isRead and isDelete flags.
        return "INSERT OR IGNORE INTO `message` (`id`,`accountName`,`msgTitle`,`msgContent`,`msgType`,`msgClass`,`msgUrl`,`msgId`,`isRead`,`isDelete`,`createTime`,`updateTime`,`receiptTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageEntity value) {
        // Binding is kept identical to the replace adapter so both inserts write the same columns
        // in the same order.
        stmt.bindLong(1, value.getId());
        if (value.getAccountName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountName());
        }
        if (value.getMsgTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMsgTitle());
        }
        if (value.getMsgContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMsgContent());
        }
        if (value.getMsgType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMsgType());
        }
        if (value.getMsgClass() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMsgClass());
        }
        if (value.getMsgUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMsgUrl());
        }
        if (value.getMsgId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMsgId());
        }
        final int _tmp;
        _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDelete() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        stmt.bindLong(11, __converters.calendarToDatestamp(value.getCreateTime()));
        stmt.bindLong(12, __converters.calendarToDatestamp(value.getUpdateTime()));
        stmt.bindLong(13, __converters.calendarToDatestamp(value.getReceiptTime()));
      }
    };
    this.__preparedStmtOfReadMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // First placeholder is the new flag value and the second is the row id, so readMessage
        // binds the flag at index 1 and the id at index 2.
        final String _query = "update message set isRead = ?  where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets the soft-delete flag only; queries that filter on isDelete = 0 stop returning the
        // row, while loadMessage by id still finds it.
        final String _query = "update message set isDelete = ?  where id=?";
        return _query;
      }
    };
  }

  // Inserts the whole list in one transaction, so if any row fails the commit is skipped and none
  // of the list is kept; an empty list commits with nothing written.
  @Override
  public void insertAll(final List<? extends MessageEntity> messages) {
    // Refuses to run this blocking call from inside a Room suspending transaction, where it could
    // deadlock on the transaction thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds and executes each entity in turn on one reused statement; a row that
      // collides replaces the stored one.
      __insertionAdapterOfMessageEntity.insert(messages);
      __db.setTransactionSuccessful();
    } finally {
      // Runs even after an exception; without setTransactionSuccessful having been reached, ending
      // the transaction rolls it back.
      __db.endTransaction();
    }
  }

  // Same transaction pattern as insertAll, but duplicates are dropped instead of replacing stored
  // rows, which makes it usable for re-syncing a list without losing local read or delete state.
  @Override
  public void insertAllRepeat(final List<? extends MessageEntity> messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageEntityIgnore.insert(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Changes isRead for the row with this id; an id with no row updates nothing and raises no
  // error, and the affected-row count is not returned.
  @Override
  public void readMessage(final int id, final boolean isRead) {
    __db.assertNotSuspendingTransaction();
    // Acquire hands out the shared compiled statement, or a fresh one if another thread already
    // holds it, so the statement must be released afterwards.
    final SupportSQLiteStatement _stmt = __preparedStmtOfReadMessage.acquire();
    int _argIndex = 1;
    final int _tmp;
    // Example: isRead true binds 1, so the row later sorts after unread rows in loadAllMessage and
    // drops out of the unread count.
    _tmp = isRead ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    // A write inside a transaction lets Room's invalidation tracker notice the change to message
    // and refresh every observed query on that table.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after the transaction has ended, so the shared statement is never handed to
      // another caller while still in use.
      __preparedStmtOfReadMessage.release(_stmt);
    }
  }

  // Soft delete: passing true hides the row from the account-scoped queries, and passing false
  // restores it; nothing is removed from the table.
  @Override
  public void deleteMessage(final int id, final boolean isDelete) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessage.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isDelete ? 1 : 0;
    // Flag at index 1 and id at index 2, in the order of the placeholders in the update SQL.
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMessage.release(_stmt);
    }
  }

  // Returns an observable list of one account's rows with the given delete flag, re-queried
  // whenever the message table is written while the LiveData is active.
  @Override
  public LiveData<List<MessageListBean>> loadAllMessage(final String accountName,
      final boolean isDelete) {
    // Sorting is ascending by msgType, then unread (0) before read (1), then newest receiptTime
    // first; for example two unread rows of one type received at 10 and 20 come out as 20 then 10,
    // ahead of any read row of that type.
    final String _sql = "SELECT * FROM message WHERE accountName=? and isDelete = ? ORDER BY msgType,isRead,receiptTime desc";
    // The pooled query object holds two argument slots; it stays alive for the life of the
    // LiveData because every refresh rebinds nothing and just re-runs it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null account binds NULL, and accountName = NULL is never true in SQL, so a null account
    // always yields an empty list rather than every account.
    if (accountName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountName);
    }
    _argIndex = 2;
    final int _tmp;
    _tmp = isDelete ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // Only the message table is watched; the callable runs on Room's query executor, not the
    // calling thread, each time that table is invalidated while observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"message"}, false, new Callable<List<MessageListBean>>() {
      @Override
      public List<MessageListBean> call() throws Exception {
        // Reads outside a transaction and without a cancellation signal; the cursor is closed in
        // the finally block after every refresh.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Missing columns throw IllegalArgumentException here, so a table that lacks any of
          // these thirteen columns fails the refresh instead of leaving fields unset.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountName");
          final int _cursorIndexOfMsgTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "msgTitle");
          final int _cursorIndexOfMsgContent = CursorUtil.getColumnIndexOrThrow(_cursor, "msgContent");
          final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
          final int _cursorIndexOfMsgClass = CursorUtil.getColumnIndexOrThrow(_cursor, "msgClass");
          final int _cursorIndexOfMsgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "msgUrl");
          final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
          final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "isDelete");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfReceiptTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptTime");
          // Presized to the row count so adding items never reallocates; zero rows gives an empty
          // list, never null.
          final List<MessageListBean> _result = new ArrayList<MessageListBean>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MessageListBean _item;
            _item = new MessageListBean();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _item.setAccountName(_cursor.getString(_cursorIndexOfAccountName));
            _item.setMsgTitle(_cursor.getString(_cursorIndexOfMsgTitle));
            _item.setMsgContent(_cursor.getString(_cursorIndexOfMsgContent));
            _item.setMsgType(_cursor.getString(_cursorIndexOfMsgType));
            _item.setMsgClass(_cursor.getString(_cursorIndexOfMsgClass));
            _item.setMsgUrl(_cursor.getString(_cursorIndexOfMsgUrl));
            _item.setMsgId(_cursor.getString(_cursorIndexOfMsgId));
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
            // Any non-zero stored value maps to true, so a row written with 1 reads back as read.
            _item.setRead(_tmp_1 != 0);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsDelete);
            _item.setDelete(_tmp_2 != 0);
            final long _tmp_3;
            _tmp_3 = _cursor.getLong(_cursorIndexOfCreateTime);
            // Rebuilds the Calendar from the long written by calendarToDatestamp on insert.
            _item.setCreateTime(__converters.datestampToCalendar(_tmp_3));
            final long _tmp_4;
            _tmp_4 = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(__converters.datestampToCalendar(_tmp_4));
            final long _tmp_5;
            _tmp_5 = _cursor.getLong(_cursorIndexOfReceiptTime);
            _item.setReceiptTime(__converters.datestampToCalendar(_tmp_5));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query object to Room's pool only once the callable, and with it the
        // LiveData, is garbage collected, since each refresh needs the bound statement.
        _statement.release();
      }
    });
  }

  // Searches one account's rows with the given delete flag for a substring in any of four text
  // columns, newest receiptTime first.
  @Override
  public LiveData<List<MessageEntity>> findAllLikeMessage(final String accountName,
      final boolean isDelete, final String like) {
    // Each LIKE wraps the term as '%' || term || '%', so the term can appear anywhere; for example
    // a term of pay matches a title of Repayment due, since SQLite LIKE ignores ASCII case. Column
    // names in SQLite are case-insensitive, so MsgTitle resolves to msgTitle.
    final String _sql = "SELECT * FROM message WHERE accountName=? and isDelete = ? and ( (MsgTitle like '%'||?||'%') OR (MsgContent like '%'||?||'%') OR (MsgClass like '%'||?||'%') OR (MsgType like '%'||?||'%'))  ORDER BY receiptTime desc";
    // Six slots: account, delete flag, then the same search term once for each of the four LIKE
    // clauses.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    if (accountName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountName);
    }
    _argIndex = 2;
    final int _tmp;
    _tmp = isDelete ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    // A null term makes each concatenated pattern NULL, so no LIKE matches and the result is an
    // empty list.
    if (like == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, like);
    }
    _argIndex = 4;
    if (like == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, like);
    }
    _argIndex = 5;
    if (like == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, like);
    }
    _argIndex = 6;
    if (like == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, like);
    }
    // Observes the message table only; a new insert or flag change re-runs the search with the
    // same bound term.
    return __db.getInvalidationTracker().createLiveData(new String[]{"message"}, false, new Callable<List<MessageEntity>>() {
      @Override
      public List<MessageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountName");
          final int _cursorIndexOfMsgTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "msgTitle");
          final int _cursorIndexOfMsgContent = CursorUtil.getColumnIndexOrThrow(_cursor, "msgContent");
          final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
          final int _cursorIndexOfMsgClass = CursorUtil.getColumnIndexOrThrow(_cursor, "msgClass");
          final int _cursorIndexOfMsgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "msgUrl");
          final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
          final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "isDelete");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfReceiptTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptTime");
          // Maps into MessageEntity rather than MessageListBean, unlike loadAllMessage, though the
          // column mapping is the same.
          final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MessageEntity _item;
            _item = new MessageEntity();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _item.setAccountName(_cursor.getString(_cursorIndexOfAccountName));
            _item.setMsgTitle(_cursor.getString(_cursorIndexOfMsgTitle));
            _item.setMsgContent(_cursor.getString(_cursorIndexOfMsgContent));
            _item.setMsgType(_cursor.getString(_cursorIndexOfMsgType));
            _item.setMsgClass(_cursor.getString(_cursorIndexOfMsgClass));
            _item.setMsgUrl(_cursor.getString(_cursorIndexOfMsgUrl));
            _item.setMsgId(_cursor.getString(_cursorIndexOfMsgId));
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
            _item.setRead(_tmp_1 != 0);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsDelete);
            _item.setDelete(_tmp_2 != 0);
            final long _tmp_3;
            _tmp_3 = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(__converters.datestampToCalendar(_tmp_3));
            final long _tmp_4;
            _tmp_4 = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(__converters.datestampToCalendar(_tmp_4));
            final long _tmp_5;
            _tmp_5 = _cursor.getLong(_cursorIndexOfReceiptTime);
            _item.setReceiptTime(__converters.datestampToCalendar(_tmp_5));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releasing here rather than after the query keeps the six bound arguments available for
        // every later refresh.
        _statement.release();
      }
    });
  }

  // Lists one account's rows with the given delete flag whose msgType equals the fixed literal in
  // the SQL, newest receiptTime first.
  @Override
  public LiveData<List<MessageEntity>> loadSysMessage(final String accountName,
      final boolean isDelete) {
    // The msgType value is a literal in the SQL text, so only rows stored with exactly this string
    // match; a different spelling or extra whitespace excludes a row.
    final String _sql = "SELECT * FROM message WHERE accountName=? and isDelete = ? and msgType = '系统消息' ORDER BY receiptTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (accountName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountName);
    }
    _argIndex = 2;
    final int _tmp;
    _tmp = isDelete ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // Refreshes whenever any row of message changes, even rows of other types or accounts, because
    // invalidation is tracked per table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"message"}, false, new Callable<List<MessageEntity>>() {
      @Override
      public List<MessageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountName");
          final int _cursorIndexOfMsgTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "msgTitle");
          final int _cursorIndexOfMsgContent = CursorUtil.getColumnIndexOrThrow(_cursor, "msgContent");
          final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
          final int _cursorIndexOfMsgClass = CursorUtil.getColumnIndexOrThrow(_cursor, "msgClass");
          final int _cursorIndexOfMsgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "msgUrl");
          final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
          final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "isDelete");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfReceiptTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptTime");
          // An account with no matching rows gives an empty list.
          final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MessageEntity _item;
            _item = new MessageEntity();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _item.setAccountName(_cursor.getString(_cursorIndexOfAccountName));
            _item.setMsgTitle(_cursor.getString(_cursorIndexOfMsgTitle));
            _item.setMsgContent(_cursor.getString(_cursorIndexOfMsgContent));
            _item.setMsgType(_cursor.getString(_cursorIndexOfMsgType));
            _item.setMsgClass(_cursor.getString(_cursorIndexOfMsgClass));
            _item.setMsgUrl(_cursor.getString(_cursorIndexOfMsgUrl));
            _item.setMsgId(_cursor.getString(_cursorIndexOfMsgId));
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
            _item.setRead(_tmp_1 != 0);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsDelete);
            _item.setDelete(_tmp_2 != 0);
            final long _tmp_3;
            _tmp_3 = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(__converters.datestampToCalendar(_tmp_3));
            final long _tmp_4;
            _tmp_4 = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(__converters.datestampToCalendar(_tmp_4));
            final long _tmp_5;
            _tmp_5 = _cursor.getLong(_cursorIndexOfReceiptTime);
            _item.setReceiptTime(__converters.datestampToCalendar(_tmp_5));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Observes the number of one account's rows that are neither deleted nor read, for use as an
  // unread badge count.
  @Override
  public LiveData<Integer> loadUnReadMessage(final String accountName) {
    // Both flags are fixed to 0 in the SQL, so only the account is bound; marking a row read or
    // deleted lowers the next emitted count.
    final String _sql = "SELECT COUNT(*) FROM message WHERE accountName=? and isDelete = 0 and isRead = 0 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (accountName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountName);
    }
    // Each write to message re-runs the count and emits the new value.
    return __db.getInvalidationTracker().createLiveData(new String[]{"message"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always returns one row with a number, so an account with no unread rows
          // yields 0 and not null.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Looks up one live, non-deleted row by its msgId within an account; emits null when there is
  // none.
  @Override
  public LiveData<MessageEntity> loadMessageByMessageId(final String accountName,
      final String messageId) {
    // The msgId placeholder comes before the account placeholder, which is the reverse of the
    // method's parameter order.
    final String _sql = "select * from message where msgId = ? and accountName=? and isDelete = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Index 1 therefore takes messageId and index 2 takes accountName; swapping them would search
    // for the id in the account column.
    int _argIndex = 1;
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    _argIndex = 2;
    if (accountName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountName);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"message"}, false, new Callable<MessageEntity>() {
      @Override
      public MessageEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountName");
          final int _cursorIndexOfMsgTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "msgTitle");
          final int _cursorIndexOfMsgContent = CursorUtil.getColumnIndexOrThrow(_cursor, "msgContent");
          final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
          final int _cursorIndexOfMsgClass = CursorUtil.getColumnIndexOrThrow(_cursor, "msgClass");
          final int _cursorIndexOfMsgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "msgUrl");
          final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
          final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "isDelete");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfReceiptTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptTime");
          final MessageEntity _result;
          // Only the first matching row is read; if several rows share a msgId for this account,
          // the one SQLite returns first wins, since the query has no ORDER BY.
          if (_cursor.moveToFirst()) {
            _result = new MessageEntity();
            _result.setId(_cursor.getInt(_cursorIndexOfId));
            _result.setAccountName(_cursor.getString(_cursorIndexOfAccountName));
            _result.setMsgTitle(_cursor.getString(_cursorIndexOfMsgTitle));
            _result.setMsgContent(_cursor.getString(_cursorIndexOfMsgContent));
            _result.setMsgType(_cursor.getString(_cursorIndexOfMsgType));
            _result.setMsgClass(_cursor.getString(_cursorIndexOfMsgClass));
            _result.setMsgUrl(_cursor.getString(_cursorIndexOfMsgUrl));
            _result.setMsgId(_cursor.getString(_cursorIndexOfMsgId));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsRead);
            _result.setRead(_tmp != 0);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDelete);
            _result.setDelete(_tmp_1 != 0);
            final long _tmp_2;
            _tmp_2 = _cursor.getLong(_cursorIndexOfCreateTime);
            _result.setCreateTime(__converters.datestampToCalendar(_tmp_2));
            final long _tmp_3;
            _tmp_3 = _cursor.getLong(_cursorIndexOfUpdateTime);
            _result.setUpdateTime(__converters.datestampToCalendar(_tmp_3));
            final long _tmp_4;
            _tmp_4 = _cursor.getLong(_cursorIndexOfReceiptTime);
            _result.setReceiptTime(__converters.datestampToCalendar(_tmp_4));
          } else {
            // No row, including the case where the match has isDelete set, gives a null value to
            // observers.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Observes one row by its id with no account or delete filter, so soft-deleted rows are still
  // returned.
  @Override
  public LiveData<MessageEntity> loadMessage(final int id) {
    final String _sql = "select * from message where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound as a long; the row is looked up by exact key.
    _statement.bindLong(_argIndex, id);
    // Re-runs on every change to message, so a readMessage or deleteMessage call on this id pushes
    // the updated entity.
    return __db.getInvalidationTracker().createLiveData(new String[]{"message"}, false, new Callable<MessageEntity>() {
      @Override
      public MessageEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountName");
          final int _cursorIndexOfMsgTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "msgTitle");
          final int _cursorIndexOfMsgContent = CursorUtil.getColumnIndexOrThrow(_cursor, "msgContent");
          final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
          final int _cursorIndexOfMsgClass = CursorUtil.getColumnIndexOrThrow(_cursor, "msgClass");
          final int _cursorIndexOfMsgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "msgUrl");
          final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
          final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "isDelete");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfReceiptTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptTime");
          final MessageEntity _result;
          // At most one row can match a single id value; no row gives null.
          if (_cursor.moveToFirst()) {
            _result = new MessageEntity();
            _result.setId(_cursor.getInt(_cursorIndexOfId));
            _result.setAccountName(_cursor.getString(_cursorIndexOfAccountName));
            _result.setMsgTitle(_cursor.getString(_cursorIndexOfMsgTitle));
            _result.setMsgContent(_cursor.getString(_cursorIndexOfMsgContent));
            _result.setMsgType(_cursor.getString(_cursorIndexOfMsgType));
            _result.setMsgClass(_cursor.getString(_cursorIndexOfMsgClass));
            _result.setMsgUrl(_cursor.getString(_cursorIndexOfMsgUrl));
            _result.setMsgId(_cursor.getString(_cursorIndexOfMsgId));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsRead);
            _result.setRead(_tmp != 0);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDelete);
            _result.setDelete(_tmp_1 != 0);
            final long _tmp_2;
            _tmp_2 = _cursor.getLong(_cursorIndexOfCreateTime);
            _result.setCreateTime(__converters.datestampToCalendar(_tmp_2));
            final long _tmp_3;
            _tmp_3 = _cursor.getLong(_cursorIndexOfUpdateTime);
            _result.setUpdateTime(__converters.datestampToCalendar(_tmp_3));
            final long _tmp_4;
            _tmp_4 = _cursor.getLong(_cursorIndexOfReceiptTime);
            _result.setReceiptTime(__converters.datestampToCalendar(_tmp_4));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking version of loadMessage that runs on the calling thread and returns once; the caller
  // must not be on the main thread unless the database allows it.
  @Override
  public MessageEntity loadMessageSync(final int id) {
    final String _sql = "select * from message where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Checked before querying so this blocking read is not started from inside a Room suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    // A plain read with no transaction, so it sees only data already committed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountName");
      final int _cursorIndexOfMsgTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "msgTitle");
      final int _cursorIndexOfMsgContent = CursorUtil.getColumnIndexOrThrow(_cursor, "msgContent");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfMsgClass = CursorUtil.getColumnIndexOrThrow(_cursor, "msgClass");
      final int _cursorIndexOfMsgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "msgUrl");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "isDelete");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfReceiptTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptTime");
      final MessageEntity _result;
      // A missing id returns null, and the row is returned even when isDelete is set.
      if (_cursor.moveToFirst()) {
        _result = new MessageEntity();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setAccountName(_cursor.getString(_cursorIndexOfAccountName));
        _result.setMsgTitle(_cursor.getString(_cursorIndexOfMsgTitle));
        _result.setMsgContent(_cursor.getString(_cursorIndexOfMsgContent));
        _result.setMsgType(_cursor.getString(_cursorIndexOfMsgType));
        _result.setMsgClass(_cursor.getString(_cursorIndexOfMsgClass));
        _result.setMsgUrl(_cursor.getString(_cursorIndexOfMsgUrl));
        _result.setMsgId(_cursor.getString(_cursorIndexOfMsgId));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        _result.setRead(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDelete);
        _result.setDelete(_tmp_1 != 0);
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(__converters.datestampToCalendar(_tmp_2));
        final long _tmp_3;
        _tmp_3 = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(__converters.datestampToCalendar(_tmp_3));
        final long _tmp_4;
        _tmp_4 = _cursor.getLong(_cursorIndexOfReceiptTime);
        _result.setReceiptTime(__converters.datestampToCalendar(_tmp_4));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released immediately, unlike the LiveData queries, because nothing will run this statement
      // again.
      _statement.release();
    }
  }

  // Runs a query built by the caller and maps whatever columns it selects into MessageListBean,
  // re-running on each change to message.
  @Override
  public LiveData<List<MessageListBean>> findFilterMessage(final SupportSQLiteQuery query) {
    // Only the message table is tracked, so a caller query that also reads other tables is not
    // refreshed when only those tables change.
    return __db.getInvalidationTracker().createLiveData(new String[]{"message"}, false, new Callable<List<MessageListBean>>() {
      @Override
      public List<MessageListBean> call() throws Exception {
        // The caller owns the query object, so there is no finalize here and nothing is released
        // by this method.
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
          // getColumnIndex returns -1 for a column the query did not select, so every field below
          // is optional; isMerge is looked up because it is not a table column and appears only
          // when the query computes it.
          final int _cursorIndexOfIsMerge = CursorUtil.getColumnIndex(_cursor, "isMerge");
          final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
          final int _cursorIndexOfAccountName = CursorUtil.getColumnIndex(_cursor, "accountName");
          final int _cursorIndexOfMsgTitle = CursorUtil.getColumnIndex(_cursor, "msgTitle");
          final int _cursorIndexOfMsgContent = CursorUtil.getColumnIndex(_cursor, "msgContent");
          final int _cursorIndexOfMsgType = CursorUtil.getColumnIndex(_cursor, "msgType");
          final int _cursorIndexOfMsgClass = CursorUtil.getColumnIndex(_cursor, "msgClass");
          final int _cursorIndexOfMsgUrl = CursorUtil.getColumnIndex(_cursor, "msgUrl");
          final int _cursorIndexOfMsgId = CursorUtil.getColumnIndex(_cursor, "msgId");
          final int _cursorIndexOfIsRead = CursorUtil.getColumnIndex(_cursor, "isRead");
          final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndex(_cursor, "isDelete");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndex(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndex(_cursor, "updateTime");
          final int _cursorIndexOfReceiptTime = CursorUtil.getColumnIndex(_cursor, "receiptTime");
          final List<MessageListBean> _result = new ArrayList<MessageListBean>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MessageListBean _item;
            _item = new MessageListBean();
            // Each absent column leaves that field at the MessageListBean default, so a caller
            // selecting only id and msgTitle gets beans with every other field unset.
            if (_cursorIndexOfIsMerge != -1) {
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfIsMerge)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfIsMerge);
              }
              final Boolean _tmp_1;
              // isMerge keeps three states: NULL gives null, 0 gives false and any other value
              // gives true, for example 2 becomes true.
              _tmp_1 = _tmp == null ? null : _tmp != 0;
              _item.setMerge(_tmp_1);
            }
            // Unlike isMerge, id and the two flags are read as plain ints, so a NULL there reads
            // as 0 and a flag reads as false.
            if (_cursorIndexOfId != -1) {
              _item.setId(_cursor.getInt(_cursorIndexOfId));
            }
            if (_cursorIndexOfAccountName != -1) {
              _item.setAccountName(_cursor.getString(_cursorIndexOfAccountName));
            }
            if (_cursorIndexOfMsgTitle != -1) {
              _item.setMsgTitle(_cursor.getString(_cursorIndexOfMsgTitle));
            }
            if (_cursorIndexOfMsgContent != -1) {
              _item.setMsgContent(_cursor.getString(_cursorIndexOfMsgContent));
            }
            if (_cursorIndexOfMsgType != -1) {
              _item.setMsgType(_cursor.getString(_cursorIndexOfMsgType));
            }
            if (_cursorIndexOfMsgClass != -1) {
              _item.setMsgClass(_cursor.getString(_cursorIndexOfMsgClass));
            }
            if (_cursorIndexOfMsgUrl != -1) {
              _item.setMsgUrl(_cursor.getString(_cursorIndexOfMsgUrl));
            }
            if (_cursorIndexOfMsgId != -1) {
              _item.setMsgId(_cursor.getString(_cursorIndexOfMsgId));
            }
            if (_cursorIndexOfIsRead != -1) {
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsRead);
              _item.setRead(_tmp_2 != 0);
            }
            if (_cursorIndexOfIsDelete != -1) {
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsDelete);
              _item.setDelete(_tmp_3 != 0);
            }
            if (_cursorIndexOfCreateTime != -1) {
              final long _tmp_4;
              _tmp_4 = _cursor.getLong(_cursorIndexOfCreateTime);
              _item.setCreateTime(__converters.datestampToCalendar(_tmp_4));
            }
            if (_cursorIndexOfUpdateTime != -1) {
              final long _tmp_5;
              _tmp_5 = _cursor.getLong(_cursorIndexOfUpdateTime);
              _item.setUpdateTime(__converters.datestampToCalendar(_tmp_5));
            }
            // The time columns go through the shared converter exactly as in the fixed queries, so
            // stored longs rebuild the same Calendars.
            if (_cursorIndexOfReceiptTime != -1) {
              final long _tmp_6;
              _tmp_6 = _cursor.getLong(_cursorIndexOfReceiptTime);
              _item.setReceiptTime(__converters.datestampToCalendar(_tmp_6));
            }
            // Every cursor row becomes one bean, so the list size always equals the number of rows
            // the caller's query returned.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
