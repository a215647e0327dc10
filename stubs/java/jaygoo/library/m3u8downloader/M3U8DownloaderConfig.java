// Replacement for the m3u8 download library's config, used by M3U8DownloandManager; holds the save folder.
package jaygoo.library.m3u8downloader;

import android.content.Context;

public class M3U8DownloaderConfig {
    private static final M3U8DownloaderConfig INSTANCE = new M3U8DownloaderConfig();
    private static volatile String saveDir;

    private M3U8DownloaderConfig() {
    }

    /** The context is not used; there is one shared config. */
    public static M3U8DownloaderConfig build(Context context) {
        return INSTANCE;
    }

    public M3U8DownloaderConfig setSaveDir(String dir) {
        saveDir = dir;
        return this;
    }

    /** The folder set last with setSaveDir, or null before any. */
    public static String getSaveDir() {
        return saveDir;
    }
}
