// Replacement for the m3u8 download library's file helpers, used by M3U8DownloandManager,
// DownloadedTaskFragment and M3U8Downloader.
package jaygoo.library.m3u8downloader.utils;

import java.io.File;
import java.nio.file.Files;

import jaygoo.library.m3u8downloader.M3U8DownloaderConfig;

public class MUtils {
    /** The folder a url's files go to: saveDir + File.separator + md5(url). */
    public static String getSaveFileDir(String url) {
        return M3U8DownloaderConfig.getSaveDir() + File.separator + MD5Utils.encode(url);
    }

    /**
     * Deletes dir with its contents (symbolic links are removed, not followed).
     * Returns true when dir is gone now; a missing dir is already clear and gives true too.
     */
    public static boolean clearDir(File dir) {
        if (dir == null) {
            return false;
        }
        deleteTree(dir);
        return !dir.exists();
    }

    private static void deleteTree(File f) {
        File[] children = Files.isSymbolicLink(f.toPath()) ? null : f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
