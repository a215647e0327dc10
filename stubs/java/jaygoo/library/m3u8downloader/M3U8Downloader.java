// Replacement for the m3u8 download library's downloader, used by M3U8DownloandManager.
// Downloads one playlist at a time on a worker thread into MUtils.getSaveFileDir(url), then writes
// "local.m3u8" there listing the local segment files; listener callbacks come from that thread.
package jaygoo.library.m3u8downloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jaygoo.library.m3u8downloader.bean.M3U8Task;
import jaygoo.library.m3u8downloader.utils.MUtils;

public class M3U8Downloader {
    private static final M3U8Downloader INSTANCE = new M3U8Downloader();
    private static final String LOCAL_PLAYLIST = "local.m3u8";

    private volatile OnM3U8DownloadListener listener;
    private Job current;

    public static M3U8Downloader getInstance() {
        return INSTANCE;
    }

    public void setOnM3U8DownloadListener(OnM3U8DownloadListener l) {
        listener = l;
    }

    /**
     * Starts downloading url on a new worker thread. If the same url is already running this does
     * nothing; a running download of another url is paused (as by cancel) first.
     */
    public synchronized void download(String url) {
        if (current != null) {
            if (String.valueOf(url).equals(current.task.getUrl())) {
                return;
            }
            current.stop = true;
        }
        current = new Job(new M3U8Task(url));
        Thread t = new Thread(current, "m3u8-download");
        t.setDaemon(true);
        t.start();
    }

    /** If url is running, it stops before its next segment and reports onDownloadPause. */
    public synchronized void cancel(String url) {
        if (current != null && String.valueOf(url).equals(current.task.getUrl())) {
            current.stop = true;
        }
    }

    /** True while a download thread runs (cleared just before its last callback). */
    public synchronized boolean isRunning() {
        return current != null;
    }

    /** True when the local playlist of url's folder exists, i.e. the download finished. */
    public boolean checkM3U8IsExist(String url) {
        return new File(MUtils.getSaveFileDir(url), LOCAL_PLAYLIST).exists();
    }

    private class Job implements Runnable {
        final M3U8Task task;
        volatile boolean stop;

        Job(M3U8Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                task.setState(M3U8Task.PREPARE);
                call(M3U8Task.PREPARE, null);
                if (M3U8DownloaderConfig.getSaveDir() == null) {
                    throw new IllegalStateException("save dir not set (M3U8DownloaderConfig.setSaveDir)");
                }
                List<String> lines = new ArrayList<>();
                URL base = readLines(new URL(task.getUrl()), lines);
                for (int depth = 0; depth < 3; depth++) {
                    String variant = variantOf(lines);
                    if (variant == null) {
                        break;
                    }
                    lines.clear();
                    base = readLines(new URL(base, variant), lines);
                }
                int total = 0;
                for (String line : lines) {
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        total++;
                    }
                }
                if (total == 0) {
                    throw new IOException("no segments in playlist " + base);
                }
                File dir = new File(MUtils.getSaveFileDir(task.getUrl()));
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create folder " + dir);
                }
                task.setState(M3U8Task.DOWNLOADING);
                StringBuilder local = new StringBuilder();
                Set<String> names = new HashSet<>();
                long start = System.currentTimeMillis();
                long fetched = 0;
                long size = 0;
                int done = 0;
                for (String line : lines) {
                    if (line.isEmpty() || line.startsWith("#EXT-X-ENDLIST")) {
                        continue;
                    }
                    if (line.startsWith("#")) {
                        local.append(line).append('\n');
                        continue;
                    }
                    if (stop) {
                        task.setState(M3U8Task.PAUSE);
                        finish(M3U8Task.PAUSE, null);
                        return;
                    }
                    URL seg = new URL(base, line);
                    String name = seg.getPath().substring(seg.getPath().lastIndexOf('/') + 1);
                    if (name.isEmpty() || !names.add(name)) {
                        name = done + ".ts";
                        names.add(name);
                    }
                    File f = new File(dir, name);
                    if (!f.isFile()) {
                        fetched += fetchTo(seg, f);
                    }
                    size += f.length();
                    done++;
                    task.setProgress(done / (float) total);
                    task.setTotalSize(size);
                    task.setSpeed(fetched * 1000 / Math.max(1, System.currentTimeMillis() - start));
                    local.append(f.getAbsolutePath()).append('\n');
                    call(M3U8Task.DOWNLOADING, null);
                }
                local.append("#EXT-X-ENDLIST\n");
                File tmp = new File(dir, LOCAL_PLAYLIST + ".tmp");
                try (OutputStream out = new FileOutputStream(tmp)) {
                    out.write(local.toString().getBytes(StandardCharsets.UTF_8));
                }
                if (!tmp.renameTo(new File(dir, LOCAL_PLAYLIST))) {
                    throw new IOException("cannot write " + LOCAL_PLAYLIST + " in " + dir);
                }
                task.setState(M3U8Task.SUCCESS);
                finish(M3U8Task.SUCCESS, null);
            } catch (Exception e) {
                String msg = String.valueOf(e.getMessage());
                boolean full = msg.contains("ENOSPC") || msg.contains("No space left");
                task.setState(full ? M3U8Task.ENOSPC : M3U8Task.ERROR);
                finish(M3U8Task.ERROR, e);
            }
        }

        private void finish(int what, Throwable error) {
            synchronized (M3U8Downloader.this) {
                if (current == this) {
                    current = null;
                }
            }
            call(what, error);
        }

        private void call(int what, Throwable error) {
            OnM3U8DownloadListener l = listener;
            if (l == null) {
                return;
            }
            try {
                switch (what) {
                    case M3U8Task.PREPARE:
                        l.onDownloadPrepare(task);
                        break;
                    case M3U8Task.DOWNLOADING:
                        l.onDownloadProgress(task);
                        break;
                    case M3U8Task.PAUSE:
                        l.onDownloadPause(task);
                        break;
                    case M3U8Task.SUCCESS:
                        l.onDownloadSuccess(task);
                        break;
                    default:
                        l.onDownloadError(task, error);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** The URI line after the first #EXT-X-STREAM-INF tag of a master playlist, else null. */
    private static String variantOf(List<String> lines) {
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).startsWith("#EXT-X-STREAM-INF")) {
                for (int j = i + 1; j < lines.size(); j++) {
                    if (!lines.get(j).isEmpty() && !lines.get(j).startsWith("#")) {
                        return lines.get(j);
                    }
                }
            }
        }
        return null;
    }

    /** Adds the trimmed lines of the playlist at url to out; returns the URL after redirects (the base for names). */
    private static URL readLines(URL url, List<String> out) throws IOException {
        HttpURLConnection c = open(url);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            copy(in, buf);
        }
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        if (!text.startsWith("#EXTM3U")) {
            throw new IOException("not an m3u8 playlist: " + url);
        }
        for (String s : text.split("\r?\n|\r")) {
            out.add(s.trim());
        }
        return c.getURL();
    }

    /** Downloads url into f (via a temporary file) and returns the byte count. */
    private static long fetchTo(URL url, File f) throws IOException {
        File tmp = new File(f.getPath() + ".tmp");
        long n;
        try (InputStream in = open(url).getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
            n = copy(in, out);
        }
        if (!tmp.renameTo(f)) {
            throw new IOException("cannot write " + f);
        }
        return n;
    }

    private static HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        int code = c.getResponseCode();
        if (code / 100 != 2) {
            c.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return c;
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[8192];
        long n = 0;
        for (int r; (r = in.read(b)) != -1; n += r) {
            out.write(b, 0, r);
        }
        return n;
    }
}
