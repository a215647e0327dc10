// Replacement for the m3u8 download library's task bean, used by M3U8DownloandManager, DownloadingFragment
// and NotificationDownloadManager. M3U8Downloader fills it in while downloading.
package jaygoo.library.m3u8downloader.bean;

import java.util.Locale;

public class M3U8Task {
    public static final int WAITING = -1;
    public static final int PREPARE = 1;
    public static final int DOWNLOADING = 2;
    public static final int SUCCESS = 3;
    public static final int ERROR = 4;
    public static final int PAUSE = 5;
    public static final int ENOSPC = 6;

    private final String url;
    private volatile int state = WAITING;
    private volatile float progress;
    private volatile long speed;
    private volatile long totalSize;

    public M3U8Task(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Share of segments done, 0 to 1. */
    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /** Bytes per second, e.g. "12.3KB/s". */
    public String getFormatSpeed() {
        return formatSize(speed) + "/s";
    }

    public void setSpeed(long bytesPerSecond) {
        this.speed = bytesPerSecond;
    }

    /** Bytes of the segments on disk so far, e.g. "1.2MB". */
    public String getFormatTotalSize() {
        return formatSize(totalSize);
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long bytes) {
        this.totalSize = bytes;
    }

    private static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double v = bytes;
        int i = -1;
        while (v >= 1024 && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f%s", v, units[i]);
    }
}
