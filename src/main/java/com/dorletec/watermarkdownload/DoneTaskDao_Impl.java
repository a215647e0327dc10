/*
 * Maps DoneTaskInfo rows of table t_haveedtask to and from SQLite through Room. The constructor
 * builds one insert adapter and one delete adapter on the shared RoomDatabase, and insert and
 * delete run them inside a transaction. getAll and getById read rows back through a cursor into
 * new DoneTaskInfo objects, copying the twelve columns the same way, so a column added to the
 * insert must also be read in both loops. Apart from id, taskStatu is the only field bound as a
 * number; sizes, speed and paths are stored as text.
 */
package com.dorletec.watermarkdownload;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DoneTaskDao against one RoomDatabase; every method here runs synchronously on the
 * calling thread until SQLite returns.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DoneTaskDao_Impl implements DoneTaskDao {
  // Database that every statement and query runs on; it also supplies the transactions used by
  // insert and delete.
  private final RoomDatabase __db;

  // Built once per DAO instance, so repeated inserts reuse it; its bind order decides which value
  // lands in which placeholder.
  private final EntityInsertionAdapter __insertionAdapterOfDoneTaskInfo;

  // Deletes by primary key only: every other field of the passed DoneTaskInfo is ignored.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDoneTaskInfo;

  public DoneTaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDoneTaskInfo = new EntityInsertionAdapter<DoneTaskInfo>(__db) {
      @Override
      public String createQuery() {
        // Placeholders are positional, 1 to 12, in the column order listed here, and bind must
        // fill them in that same order. OR ABORT makes a row whose key already exists fail with a
        // constraint error instead of replacing it. nullif(?, 0) sends an id of 0 as NULL while id
        // 7 stays 7, so an object whose id is still 0 does not claim key 0 and the table's own key
        // rule applies.
        return "INSERT OR ABORT INTO `t_haveedtask`(`title`,`urlMd5`,`id`,`taskId`,`taskUrl`,`totalSize`,`receiveSize`,`localPath`,`taskStatu`,`postImgUrl`,`filePath`,`speed`) VALUES (?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DoneTaskInfo value) {
        // Each nullable String is bound as NULL explicitly, because bindString does not accept a
        // null value.
        if (value.getTitle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTitle());
        }
        if (value.getUrlMd5() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrlMd5());
        }
        stmt.bindLong(3, value.getId());
        if (value.getTaskId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTaskId());
        }
        if (value.getTaskUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTaskUrl());
        }
        if (value.getTotalSize() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTotalSize());
        }
        if (value.getReceiveSize() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getReceiveSize());
        }
        if (value.getLocalPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLocalPath());
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false; both
        // readers undo this with != 0, so any nonzero stored value reads as true.
        _tmp = value.isTaskStatu() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        if (value.getPostImgUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPostImgUrl());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFilePath());
        }
        if (value.getSpeed() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSpeed());
        }
      }
    };
    this.__deletionAdapterOfDoneTaskInfo = new EntityDeletionOrUpdateAdapter<DoneTaskInfo>(__db) {
      @Override
      public String createQuery() {
        // Only the id bound below selects the row; an id with no matching row deletes nothing and
        // raises no error.
        return "DELETE FROM `t_haveedtask` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DoneTaskInfo value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insert(DoneTaskInfo info) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls back, then the exception reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDoneTaskInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DoneTaskInfo info) {
    __db.beginTransaction();
    try {
      // handle binds the object's id and runs the DELETE once for it.
      __deletionAdapterOfDoneTaskInfo.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DoneTaskInfo> getAll() {
    // The table name is written in upper case here; SQLite matches identifiers regardless of case,
    // so this reaches t_haveedtask. Sorting by id DESC puts the highest id first, e.g. ids 3, 9, 5
    // come back as 9, 5, 3.
    final String _sql = "SELECT * FROM T_HAVEEDTASK ORDER BY id DESC";
    // No arguments to bind; the query object comes from Room's shared pool and must be released,
    // which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is absent, so renaming one breaks this read.
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfUrlMd5 = _cursor.getColumnIndexOrThrow("urlMd5");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfTaskUrl = _cursor.getColumnIndexOrThrow("taskUrl");
      final int _cursorIndexOfTotalSize = _cursor.getColumnIndexOrThrow("totalSize");
      final int _cursorIndexOfReceiveSize = _cursor.getColumnIndexOrThrow("receiveSize");
      final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("localPath");
      final int _cursorIndexOfTaskStatu = _cursor.getColumnIndexOrThrow("taskStatu");
      final int _cursorIndexOfPostImgUrl = _cursor.getColumnIndexOrThrow("postImgUrl");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
      // Sized to the row count so the list need not grow; an empty table gives an empty list,
      // never null.
      final List<DoneTaskInfo> _result = new ArrayList<DoneTaskInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DoneTaskInfo _item;
        _item = new DoneTaskInfo();
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpUrlMd5;
        _tmpUrlMd5 = _cursor.getString(_cursorIndexOfUrlMd5);
        _item.setUrlMd5(_tmpUrlMd5);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTaskId;
        _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        _item.setTaskId(_tmpTaskId);
        final String _tmpTaskUrl;
        _tmpTaskUrl = _cursor.getString(_cursorIndexOfTaskUrl);
        _item.setTaskUrl(_tmpTaskUrl);
        final String _tmpTotalSize;
        _tmpTotalSize = _cursor.getString(_cursorIndexOfTotalSize);
        _item.setTotalSize(_tmpTotalSize);
        final String _tmpReceiveSize;
        _tmpReceiveSize = _cursor.getString(_cursorIndexOfReceiveSize);
        _item.setReceiveSize(_tmpReceiveSize);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final boolean _tmpTaskStatu;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTaskStatu);
        _tmpTaskStatu = _tmp != 0;
        _item.setTaskStatu(_tmpTaskStatu);
        final String _tmpPostImgUrl;
        _tmpPostImgUrl = _cursor.getString(_cursorIndexOfPostImgUrl);
        _item.setPostImgUrl(_tmpPostImgUrl);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpSpeed;
        _tmpSpeed = _cursor.getString(_cursorIndexOfSpeed);
        _item.setSpeed(_tmpSpeed);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on both normal return and exception: the cursor is closed first, then the query goes
      // back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DoneTaskInfo> getById(String id) {
    // id is the task id, matched against the taskId column; a null binds NULL, and taskId = NULL
    // matches no row, giving an empty list.
    final String _sql = "SELECT * FROM T_HAVEEDTASK WHERE taskId=? ";
    // One argument slot, filled below at position 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Unlike insert and delete, the reads run without an explicit transaction.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfUrlMd5 = _cursor.getColumnIndexOrThrow("urlMd5");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfTaskUrl = _cursor.getColumnIndexOrThrow("taskUrl");
      final int _cursorIndexOfTotalSize = _cursor.getColumnIndexOrThrow("totalSize");
      final int _cursorIndexOfReceiveSize = _cursor.getColumnIndexOrThrow("receiveSize");
      final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("localPath");
      final int _cursorIndexOfTaskStatu = _cursor.getColumnIndexOrThrow("taskStatu");
      final int _cursorIndexOfPostImgUrl = _cursor.getColumnIndexOrThrow("postImgUrl");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
      // Several rows can share a taskId, so every match is returned; with no ORDER BY, their order
      // is whatever SQLite yields.
      final List<DoneTaskInfo> _result = new ArrayList<DoneTaskInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DoneTaskInfo _item;
        _item = new DoneTaskInfo();
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpUrlMd5;
        _tmpUrlMd5 = _cursor.getString(_cursorIndexOfUrlMd5);
        _item.setUrlMd5(_tmpUrlMd5);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTaskId;
        _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        _item.setTaskId(_tmpTaskId);
        final String _tmpTaskUrl;
        _tmpTaskUrl = _cursor.getString(_cursorIndexOfTaskUrl);
        _item.setTaskUrl(_tmpTaskUrl);
        final String _tmpTotalSize;
        _tmpTotalSize = _cursor.getString(_cursorIndexOfTotalSize);
        _item.setTotalSize(_tmpTotalSize);
        final String _tmpReceiveSize;
        _tmpReceiveSize = _cursor.getString(_cursorIndexOfReceiveSize);
        _item.setReceiveSize(_tmpReceiveSize);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final boolean _tmpTaskStatu;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTaskStatu);
        _tmpTaskStatu = _tmp != 0;
        _item.setTaskStatu(_tmpTaskStatu);
        final String _tmpPostImgUrl;
        _tmpPostImgUrl = _cursor.getString(_cursorIndexOfPostImgUrl);
        _item.setPostImgUrl(_tmpPostImgUrl);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpSpeed;
        _tmpSpeed = _cursor.getString(_cursorIndexOfSpeed);
        _item.setSpeed(_tmpSpeed);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
