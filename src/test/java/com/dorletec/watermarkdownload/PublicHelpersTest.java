/*
 * Exercises helpers that other screens call: the settings dialog opened by Utils.showSetting,
 * M3U8DownloandManager's start, cancel and delete, NotificationDownloadManager's progress
 * notification, and HtmlParser's player-link lookup. Every download callback goes through one
 * listener. It logs the event name into events, tagging any callback that is not on the main
 * looper, and keeps the last task for the state-string checks. Files written under www are served
 * by the test server under /files/helpers and are removed after each test.
 */
package com.dorletec.watermarkdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jaygoo.library.m3u8downloader.OnM3U8DownloadListener;
import jaygoo.library.m3u8downloader.bean.M3U8Task;

public class PublicHelpersTest extends AppTestBase {

    /**
     * Served by the test server as /files/helpers/..., as the URLs built below show.
     */
    private final File www = new File("stubs/data/www/helpers");
    /**
     * Callbacks may arrive on download threads while the test thread polls the list, so a
     * concurrent list is used.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private M3U8Task last;

    private final OnM3U8DownloadListener listener = new OnM3U8DownloadListener() {
        public void onDownloadSuccess(M3U8Task task) { on("success", task); }
        public void onDownloadProgress(M3U8Task task) { on("progress", task); }
        public void onDownloadPause(M3U8Task task) { on("pause", task); }
        public void onDownloadPrepare(M3U8Task task) { on("prepare", task); }
        public void onDownloadError(M3U8Task task, Throwable e) { on("error " + e.getMessage(), task); }
    };

    private void on(String event, M3U8Task task) {
        // Any callback delivered off the main thread changes its logged text, so the exact
        // event-list assertions fail for it.
        events.add(Looper.myLooper() == Looper.getMainLooper() ? event : event + " off main");
        last = task;
    }

    @After
    public void removeFiles() {
        // Deletes the whole folder, so each test that writes files calls mkdirs first.
        Utils.deleteDirectory(www.getPath());
    }

    private Dialog showSetting(Activity main) {
        Utils.showSetting(main);
        return ShadowDialog.getLatestDialog();
    }

    private EditText field(Dialog d, int id) {
        return d.findViewById(id);
    }

    private void confirm(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper, such as the dismissal and the stored values,
        // before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingDialogStoresItsValues() {
        setting("agent", "UA/1");
        setting("cookie", "sid=1");
        Dialog d = showSetting(Robolectric.buildActivity(MainActivity.class).setup().get());
        // With no stored values, the dialog shows the mp4 option checked, 5 threads and 2 retries.
        // Agent and cookie are filled from the stored settings.
        assertTrue(((RadioButton) d.findViewById(R.id.rbmp4)).isChecked());
        assertEquals("5", field(d, R.id.line_edit).getText().toString());
        assertEquals("2", field(d, R.id.count_edit).getText().toString());
        assertEquals("UA/1", field(d, R.id.agent_edit).getText().toString());
        assertEquals("sid=1", field(d, R.id.cookie_edit).getText().toString());
        field(d, R.id.line_edit).setText("8");
        field(d, R.id.agent_edit).setText("UA/2");
        confirm(d);
        assertFalse(d.isShowing());
        // Confirming stores all four fields, including those left unchanged: count keeps "2" and
        // cookie keeps "sid=1".
        assertEquals("8", setting("line"));
        assertEquals("2", setting("count"));
        assertEquals("UA/2", setting("agent"));
        assertEquals("sid=1", setting("cookie"));
    }

    @Test
    public void emptyFieldsAndUrlsAreRefused() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog d = showSetting(main);
        field(d, R.id.line_edit).setText("");
        confirm(d);
        assertEquals("下载线程数不能为空", ShadowToast.getTextOfLatestToast());
        // A freshly opened dialog has the thread count back at its default, so only the empty
        // retry count is refused this time.
        d = showSetting(main);
        field(d, R.id.count_edit).setText("");
        confirm(d);
        assertEquals("下载失败次数不能为空", ShadowToast.getTextOfLatestToast());
        // Neither refusal stores anything, not even the field that was valid.
        assertNull(setting("line"));
        assertNull(setting("count"));

        // An empty URL is reported straight away through onDownloadError on the main thread, with
        // no task, so last stays null.
        M3U8DownloandManager.getInstance().startDownloadVideo(app, "", listener);
        assertEquals("[error url is empty!]", events.toString());
        assertNull(last);
        // An empty page address yields null instead of a link.
        assertNull(HtmlParser.getInstance().parseContentFindPlayerUrl(""));
    }

    @Test
    public void m3u8DownloadReportsOnTheMainThreadAndCancels() throws Exception {
        M3U8DownloandManager manager = M3U8DownloandManager.getInstance();
        String url = server.baseUrl() + "/files/vod/demo/index.m3u8";
        manager.startDownloadVideo(app, url, listener);
        // isRunning is already true when startDownloadVideo returns, before any callback.
        assertTrue(manager.isRunning());
        assertTrue(AppHost.waitUntil(() -> events.contains("success")));
        // The exact order is prepare, three progress reports, then success, each delivered on the
        // main thread.
        assertEquals("[prepare, progress, progress, progress, success]", events.toString());
        assertFalse(manager.isRunning());
        // Segments are saved by index under the folder Utils.getSaveM3u8FileDir derives from the
        // playlist URL.
        assertEquals(188, new File(Utils.getSaveM3u8FileDir(app, url), "2.ts").length());
        assertEquals("已下载", manager.getTaskStateString(last));

        www.mkdirs();
        String slowUrl = server.baseUrl() + "/files/helpers/slow.m3u8";
        // Port 0 picks a free port. That port's segment is listed first, so the download blocks on
        // a socket the test answers by hand.
        try (ServerSocket slow = new ServerSocket(0)) {
            Files.write(new File(www, "slow.m3u8").toPath(), ("#EXTM3U\nhttp://127.0.0.1:" + slow.getLocalPort()
                    + "/0.ts\n" + server.baseUrl() + "/files/vod/demo/1.ts\n").getBytes());
            manager.startDownloadVideo(app, slowUrl, listener);
            // Makes accept fail instead of hanging forever if the manager never requests the slow
            // segment.
            slow.setSoTimeout(20000);
            try (Socket segment = slow.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(segment.getInputStream()));
                // Reads the request headers up to the blank line, so the download is known to be
                // mid-request before it is cancelled.
                while (!request.readLine().isEmpty()) {
                    continue;
                }
                // Cancelling before the 3-byte reply is sent means the expected outcome is a pause
                // callback, not success or an error.
                manager.cancel(slowUrl);
                segment.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 3\r\n\r\nabc".getBytes());
            }
        }
        assertTrue(AppHost.waitUntil(() -> events.contains("pause")));
        assertFalse(manager.isRunning());
        assertEquals("暂停中", manager.getTaskStateString(last));
        // A cancel keeps the partial segment folder. cancelAndDelete returns true and removes it.
        File part = new File(Utils.getSaveM3u8FileDir(app, slowUrl));
        assertTrue(part.isDirectory());
        assertTrue(manager.cancelAndDelete(slowUrl));
        assertFalse(part.exists());
    }

    @Test
    public void notifyShowsTheTaskProgress() {
        NotificationDownloadManager.getInstance().init(Robolectric.buildActivity(MainActivity.class).setup().get());
        M3U8Task task = new M3U8Task("http://127.0.0.1/v.m3u8");
        task.setProgress(0.5f);
        NotificationDownloadManager.getInstance().notify(task);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification id is the task URL's hashCode. A progress of 0.5f is shown as 50 both
        // in the title and in the progress extra.
        Notification shown = shadowOf(nm).getNotification(task.getUrl().hashCode());
        assertEquals("正在下载 50%", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(50, shown.extras.getInt(Notification.EXTRA_PROGRESS));
    }

    @Test
    public void playerUrlIsTheLastLinkOfThePlaylist() throws Exception {
        www.mkdirs();
        // Links come before, inside and after the playlist list. Only those inside count, and the
        // last of them is returned, with {base} expected back as the server's base URL.
        Files.write(new File(www, "film.html").toPath(), ("<a href=\"/0\">0</a><ul class=\"stui-content__playlist clearfix\"><li><a href=\"/1\">1</a>"
                + "<li><a href=\"{base}/play/2\">2</a></ul><a href=\"/3\">3</a>").getBytes("UTF-8"));
        HtmlParser parser = HtmlParser.getInstance();
        assertEquals(server.baseUrl() + "/play/2", parser.parseContentFindPlayerUrl(server.baseUrl() + "/files/helpers/film.html"));
        // A page with no playlist gives null.
        assertNull(parser.parseContentFindPlayerUrl(server.baseUrl() + "/files/douyin/share.html"));
    }
}
