/*
 * Wraps the shared M3U8Downloader singleton for one caller's listener at a time.
 * startDownloadVideo stores that listener, sets the downloader's save directory to the app's m3u8
 * folder, registers an inner listener and starts the download. Each downloader callback becomes a
 * Message carrying a status code and the task, and mainHandler replays it on the stored listener
 * on the handler's looper thread instead of the download thread. The listener field and the
 * downloader listener each hold one listener, so a later start replaces the earlier caller's
 * callbacks. The cancel, delete and state-label helpers act by URL on the same downloader.
 */
package com.dorletec.watermarkdownload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;

import jaygoo.library.m3u8downloader.M3U8Downloader;
import jaygoo.library.m3u8downloader.M3U8DownloaderConfig;
import jaygoo.library.m3u8downloader.OnM3U8DownloadListener;
import jaygoo.library.m3u8downloader.bean.M3U8Task;
import jaygoo.library.m3u8downloader.utils.MUtils;

public class M3U8DownloandManager {
    private static volatile M3U8DownloandManager mInstance;

    /**
     * Private message codes, meaningful only between sendDownloadMsg and mainHandler.
     */
    private static final int STATUS_PREAREDDOWNLOAD = 0x01;
    private static final int STATUS_DOWNLOADING = 0x02;
    private static final int STATUS_DOWNLOADED = 0x03;
    private static final int STATUS_DOWNLOAD_ERROR = 0x04;
    private static final int STATUS_DOWNLOAD_PAUSE = 0x05;


    public static M3U8DownloandManager getInstance() {
        if (mInstance == null) {
            synchronized (M3U8DownloandManager.class) {
                if (mInstance == null) {
                    mInstance = new M3U8DownloandManager();
                }
            }
        }
        return mInstance;
    }

    private OnM3U8DownloadListener downloadListener;


    // forwards downloader callbacks to the listener on the main thread
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages without an M3U8Task are ignored, and with no listener stored the callbacks
            // are dropped.
            if (msg != null && msg.obj instanceof M3U8Task) {

                M3U8Task task = (M3U8Task) msg.obj;
                if (msg.what == STATUS_PREAREDDOWNLOAD) {
                    if (downloadListener != null)
                        downloadListener.onDownloadPrepare(task);
                } else if (msg.what == STATUS_DOWNLOADING) {
                    if (downloadListener != null)
                        downloadListener.onDownloadProgress(task);
                } else if (msg.what == STATUS_DOWNLOAD_ERROR) {
                    // The error reaches the listener with a null Throwable, because only the task
                    // travels in the message.
                    if (downloadListener != null)
                        downloadListener.onDownloadError(task, null);
                } else if (msg.what == STATUS_DOWNLOADED) {
                    if (downloadListener != null)
                        downloadListener.onDownloadSuccess(task);
                } else if (msg.what == STATUS_DOWNLOAD_PAUSE) {
                    if (downloadListener != null)
                        downloadListener.onDownloadPause(task);
                }
            }
        }
    };


    public void cancel(String url) {
        M3U8Downloader.getInstance().cancel(url);
    }

    /**
     * Cancels the download, then clears the URL's save directory; returns true only if neither
     * step threw.
     */
    public Boolean cancelAndDelete(String url) {
        try {
            M3U8Downloader.getInstance().cancel(url);
            MUtils.clearDir(new File(MUtils.getSaveFileDir(url)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public boolean isRunning() {
        return M3U8Downloader.getInstance().isRunning();
    }


    public void startDownloadVideo(Context context, String videoUrl, final OnM3U8DownloadListener downloadListener) {
        // The listener is stored before the empty check, so the empty-URL error below reaches the
        // same listener synchronously on the calling thread.
        this.downloadListener = downloadListener;
        if (TextUtils.isEmpty(videoUrl)) {
            if (downloadListener != null)
                downloadListener.onDownloadError(null, new Exception("url is empty!"));
            return;
        }

        // The downloader configuration is rebuilt on every start.
        M3U8DownloaderConfig.build(context)
                .setSaveDir(Utils.getM3U8DOWNLOAD_DIR(context));

        // Replaces any listener registered by an earlier start.
        M3U8Downloader.getInstance().setOnM3U8DownloadListener(new OnM3U8DownloadListener() {
            @Override
            public void onDownloadSuccess(M3U8Task task) {
                sendDownloadMsg(STATUS_DOWNLOADED, task);
            }

            @Override
            public void onDownloadProgress(M3U8Task task) {
                sendDownloadMsg(STATUS_DOWNLOADING, task);
            }

            @Override
            public void onDownloadPause(M3U8Task task) {
                sendDownloadMsg(STATUS_DOWNLOAD_PAUSE, task);
            }

            @Override
            public void onDownloadPrepare(M3U8Task task) {
                sendDownloadMsg(STATUS_PREAREDDOWNLOAD, task);
            }

            @Override
            public void onDownloadError(M3U8Task task, Throwable errorMsg) {
                System.out.println("errorMsg===" + errorMsg.getMessage());
                sendDownloadMsg(STATUS_DOWNLOAD_ERROR, task);
            }
        });
        M3U8Downloader.getInstance().download(videoUrl);
    }

    private void sendDownloadMsg(int status, M3U8Task task) {
        // Callbacks without a task are dropped here, so they never reach the listener.
        if (task == null) {
            return;
        }
        Message msg = new Message();
        msg.what = status;
        msg.obj = task;
        mainHandler.sendMessage(msg);
    }


    /**
     * A finished file on disk takes precedence over the task's recorded state; any state not
     * listed reads as not downloaded.
     */
    public String getTaskStateString(M3U8Task mTask) {

        // mTask must be non-null; its URL is checked against the finished files first.
        if (M3U8Downloader.getInstance().checkM3U8IsExist(mTask.getUrl())) {
            return "已下载";
        }
        switch (mTask.getState()) {
            case M3U8Task.WAITING:
                return "等待中";
            case M3U8Task.PREPARE:
                return "准备中";
            case M3U8Task.DOWNLOADING:
                return "正在下载";
            case M3U8Task.SUCCESS:
                return "下载完成";
            case M3U8Task.ERROR:
                return "下载异常，点击重试";
            case M3U8Task.ENOSPC:
                return "存储空间不足";
            case M3U8Task.PAUSE:
                return "暂停中";
            default:
                return "未下载";
        }
    }
}
