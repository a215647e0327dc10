/*
 * A process-wide holder that needs init before notify. init stores the application context and the
 * notification service and, on Android 8 and later, creates a low-importance channel. notify
 * builds a progress notification from a task. The id is the hash of the task address, so later
 * updates replace the earlier notification for the same task.
 */
package com.dorletec.watermarkdownload;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import jaygoo.library.m3u8downloader.bean.M3U8Task;

/**
 * Shows the progress of an m3u8 download as a notification, one per task address.
 */
public class NotificationDownloadManager {

    private static final String CHANNEL_ID = "m3u8_download";

    private static volatile NotificationDownloadManager mInstance;

    private Context mContext;

    private NotificationManager notificationManager;

    public static NotificationDownloadManager getInstance() {
        if (mInstance == null) {
            synchronized (NotificationDownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new NotificationDownloadManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Keeps the application context rather than the activity, so the holder does not pin a
     * finished screen. Creating a channel that already exists changes nothing, so init may run
     * more than once.
     */
    public void init(Activity activity) {
        mContext = activity.getApplicationContext();
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "下载进度", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void notify(M3U8Task task) {
        // Progress is treated as a fraction of 1, and the cast truncates: 0.456 becomes 45.
        int progress = (int) (task.getProgress() * 100);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("正在下载 " + progress + "%")
                .setContentText(task.getUrl())
                .setProgress(100, progress, false)
                .setOnlyAlertOnce(true);
        // Two addresses whose hashes are equal would update the same notification.
        notificationManager.notify(task.getUrl().hashCode(), builder.build());
    }
}
