package com.dorletec.watermarkdownload;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's Room database; Room finds AppDatabaseManager_Impl by name. The fragments read it on
 * the main thread, so main-thread queries are allowed.
 */
@Database(entities = {DoneTaskInfo.class}, version = 4, exportSchema = false)
public abstract class AppDatabaseManager extends RoomDatabase {

    // volatile so a thread that skips the lock never sees a half-built database.
    private static volatile AppDatabaseManager mInstance;

    public abstract DoneTaskDao doneTaskDao();

    public static AppDatabaseManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AppDatabaseManager.class) {
                if (mInstance == null) {
                    // The application context keeps the database from holding on to a finished
                    // activity.
                    mInstance = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabaseManager.class, "watermark_download.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return mInstance;
    }
}
