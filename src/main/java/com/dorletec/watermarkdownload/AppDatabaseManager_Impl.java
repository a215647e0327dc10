/*
 * Room-style implementation of the app database, built around a single table, t_haveedtask.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates, drops and validates that table
 * at schema version 4, then passes it to the configured SQLite helper factory. onOpen keeps the
 * opened database and starts the invalidation tracker, which watches the same table.
 * clearAllTables empties the table inside a transaction. doneTaskDao lazily creates one DAO bound
 * to this database.
 */
package com.dorletec.watermarkdownload;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class AppDatabaseManager_Impl extends AppDatabaseManager {
    /**
     * Created on first use. It is volatile so that the unlocked read in doneTaskDao sees a fully
     * constructed instance.
     */
    private volatile DoneTaskDao _doneTaskDao;

    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // RoomOpenHelper uses the version 4 given here and the two identity hashes passed after
        // this delegate to check the stored schema when the database is opened.
        final RoomOpenHelper roomOpenHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Only id and taskStatu are NOT NULL. validateMigration below must list the same
                // columns, types and nullability, or opening after a migration throws.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `t_haveedtask` (`title` TEXT, `urlMd5` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taskId` TEXT, `taskUrl` TEXT, `totalSize` TEXT, `receiveSize` TEXT, `localPath` TEXT, `taskStatu` INTEGER NOT NULL, `postImgUrl` TEXT, `filePath` TEXT, `speed` TEXT)");
                // This non-unique index on title must match the Index entry built in
                // validateMigration.
                _db.execSQL("CREATE  INDEX `index_t_haveedtask_title` ON `t_haveedtask` (`title`)");
                // The row with id 42 stores the identity hash that is read back on later opens. It
                // must equal the first hash argument passed to RoomOpenHelper below.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f519bc741c49f1632e70a2165006f570\")");
            }

            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the data table and leaves room_master_table in place.
                _db.execSQL("DROP TABLE IF EXISTS `t_haveedtask`");
            }

            protected void onCreate(SupportSQLiteDatabase _db) {
                // The callback list is null-checked before it is looped over.
                if (AppDatabaseManager_Impl.this.mCallbacks != null) {
                    int size = AppDatabaseManager_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabaseManager_Impl.this.mCallbacks.get(i).onCreate(_db);
                    }
                }
            }

            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored and the invalidation tracker is set up on it before any
                // registered callback runs, so callbacks already see a working database.
                AppDatabaseManager_Impl.this.mDatabase = _db;
                AppDatabaseManager_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabaseManager_Impl.this.mCallbacks != null) {
                    int size = AppDatabaseManager_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabaseManager_Impl.this.mCallbacks.get(i).onOpen(_db);
                    }
                }
            }

            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Builds the expected schema by hand. The TableInfo.Column arguments are name,
                // type, not-null and primary-key position, so id is the only key column, at
                // position 1.
                HashMap<String, TableInfo.Column> _columnsTHaveedtask = new HashMap<>(12);
                _columnsTHaveedtask.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsTHaveedtask.put("urlMd5", new TableInfo.Column("urlMd5", "TEXT", false, 0));
                _columnsTHaveedtask.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsTHaveedtask.put("taskId", new TableInfo.Column("taskId", "TEXT", false, 0));
                _columnsTHaveedtask.put("taskUrl", new TableInfo.Column("taskUrl", "TEXT", false, 0));
                _columnsTHaveedtask.put("totalSize", new TableInfo.Column("totalSize", "TEXT", false, 0));
                _columnsTHaveedtask.put("receiveSize", new TableInfo.Column("receiveSize", "TEXT", false, 0));
                _columnsTHaveedtask.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0));
                _columnsTHaveedtask.put("taskStatu", new TableInfo.Column("taskStatu", "INTEGER", true, 0));
                _columnsTHaveedtask.put("postImgUrl", new TableInfo.Column("postImgUrl", "TEXT", false, 0));
                _columnsTHaveedtask.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0));
                _columnsTHaveedtask.put("speed", new TableInfo.Column("speed", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysTHaveedtask = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesTHaveedtask = new HashSet<>(1);
                _indicesTHaveedtask.add(new TableInfo.Index("index_t_haveedtask_title", false, Arrays.asList("title")));
                TableInfo _infoTHaveedtask = new TableInfo("t_haveedtask", _columnsTHaveedtask, _foreignKeysTHaveedtask, _indicesTHaveedtask);
                TableInfo _existingTHaveedtask = TableInfo.read(_db, "t_haveedtask");
                // Any difference in columns, index or foreign keys (none are expected) stops the
                // open, and the message includes both the expected and the found schema.
                if (!_infoTHaveedtask.equals(_existingTHaveedtask)) {
                    throw new IllegalStateException("Migration didn't properly handle t_haveedtask(com.dorletec.watermarkdownload.DoneTaskInfo).\n Expected:\n" + _infoTHaveedtask + "\n Found:\n" + _existingTHaveedtask);
                }
            }
        }, "f519bc741c49f1632e70a2165006f570", "6035e64b0a6d2e89762d698922e7d274");
        // Registers the Room helper as the SQLite callback, so its delegate runs when the database
        // is created, upgraded or opened.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(roomOpenHelper).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    protected InvalidationTracker createInvalidationTracker() {
        // Tracks only t_haveedtask. Any new table must be listed here too for observers to see its
        // changes.
        return new InvalidationTracker(this, "t_haveedtask");
    }

    public void clearAllTables() {
        // Runs blocking SQL, so it refuses to run on the main thread.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `t_haveedtask`");
            super.setTransactionSuccessful();
        } finally {
            // The transaction is ended in finally so it still ends if the delete throws. A full
            // WAL checkpoint follows, and VACUUM runs only when no outer transaction is still
            // open, because VACUUM cannot run inside one.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    public DoneTaskDao doneTaskDao() {
        // Double-checked locking: first a fast read without the lock, then a second check under
        // the lock, so at most one DoneTaskDao_Impl is created.
        if (this._doneTaskDao != null) {
            return this._doneTaskDao;
        }
        synchronized (this) {
            if (this._doneTaskDao == null) {
                this._doneTaskDao = new DoneTaskDao_Impl(this);
            }
            return this._doneTaskDao;
        }
    }
}
