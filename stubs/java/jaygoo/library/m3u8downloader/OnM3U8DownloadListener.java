// Replacement for the m3u8 download library's listener, used by M3U8DownloandManager and DownloadingFragment.
// M3U8Downloader calls it from its worker thread.
package jaygoo.library.m3u8downloader;

import jaygoo.library.m3u8downloader.bean.M3U8Task;

public interface OnM3U8DownloadListener {
    void onDownloadSuccess(M3U8Task task);

    void onDownloadProgress(M3U8Task task);

    void onDownloadPause(M3U8Task task);

    void onDownloadPrepare(M3U8Task task);

    void onDownloadError(M3U8Task task, Throwable errorMsg);
}
