/*
 * Runs the main screen's watermark-free download flow end to end. A share link is put on the
 * clipboard, the app extracts the video address from the served share page, and FileDownloader
 * fetches it. The finished task is recorded in the database and listed in the downloaded list,
 * whose rows open, play or delete tasks. bindDownloader wires FileDownloader's service into each
 * test's application, and open() sets the clipboard before the activity is built. record() inserts
 * a DoneTaskInfo whose id, title and path fields all come from one file.
 */
package com.dorletec.watermarkdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.EncryptUtils;
import com.google.android.material.tabs.TabLayout;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import jaygoo.library.m3u8downloader.M3U8DownloaderConfig;
import jaygoo.library.m3u8downloader.utils.MUtils;

public class VideoDownloadTest extends AppTestBase {

    private Activity main;

    /**
     * FileDownloader's singletons outlive a test's application, and its service would run in a
     * process of its own: the last test's connection and database are dropped, the service is
     * bound as the system would, and its messages go to the app's side as they would by IPC.
     */
    static void bindDownloader(Application app) {
        // Only unbinds when an earlier test left an application context behind.
        if (FileDownloadHelper.getAppContext() != null) {
            FileDownloader.getImpl().unBindService();
        }
        FileDownloader.setupOnApplicationOnCreate(app);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        // Routes message snapshots to the app-side receiver, as they would arrive by IPC.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // Makes binding to the separate-process service return this in-process service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
    }

    private void open(String link) {
        bindDownloader(app);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, link));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private View row(int position) {
        RecyclerView list = main.findViewById(R.id.rv_downed_task);
        // Measures and lays out the list at 1000x2000, so a view holder exists for each position
        // the tests ask for.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void record(File file) {
        DoneTaskInfo info = new DoneTaskInfo();
        info.setTitle(file.getName());
        info.setTaskId(file.getName());
        info.setLocalPath(file.getPath());
        info.setFilePath(file.getPath());
        info.setTaskUrl(file.getPath());
        AppDatabaseManager.getInstance(app).doneTaskDao().insert(info);
    }

    @Test
    public void downloadsTheParsedVideoAndListsItNewestFirst() throws Exception {
        // The record points at a file that is never created. Its row is used later to check the
        // missing-file case.
        record(new File(Utils.getM3U8DIR(app), "gone.mp4"));
        File dir = new File("stubs/data/www/big");
        new File(dir, "douyin").mkdirs();
        new File(dir, "play").mkdirs();
        Files.write(new File(dir, "douyin/share.html").toPath(), "<video src=\"{base}/files/big/playwm/v.mp4\">".getBytes("UTF-8"));
        // 3 << 20 is 3,145,728 bytes, which the size label shows as "3M". Seeding Random with 1
        // gives the same content on every run, and the saved file is compared byte for byte.
        byte[] video = new byte[3 << 20];
        new Random(1).nextBytes(video);
        Files.write(new File(dir, "play/v.mp4").toPath(), video);
        // The link sits inside other text, so the app must pick the URL out of the clipboard text.
        open("看看 " + server.baseUrl() + "/files/big/douyin/share.html 复制此链接");
        assertEquals(4, ((Banner) main.findViewById(R.id.banner)).getRealCount());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("已下载", tabs.getTabAt(1).getText().toString());

        main.findViewById(R.id.download_btn).performClick();
        // The share page points at "playwm", but the download comes from "play", as the file name
        // derived below shows.
        assertTrue(AppHost.waitUntil(() -> text(R.id.hint_txt).contains("已提取无水印视频地址：")));
        main.findViewById(R.id.buttonDownload).performClick();
        Set<String> shown = new HashSet<>();
        // Records each label seen while polling, until the label reads "已完成". A repeated label
        // makes add return false, so that poll simply continues.
        assertTrue(AppHost.waitUntil(() -> shown.add(text(R.id.total_txt)) && text(R.id.total_txt).equals("已完成")));
        assertTrue(shown.stream().anyMatch(s -> s.matches("大小：3M 已完成：[0-9.]+%")));
        assertTrue(text(R.id.speed_txt).matches("速度：\\d+Kb/s"));
        assertEquals("已下载完成！", text(R.id.hint_txt));

        // The saved file is named after the MD5 hex of the video URL.
        String name = EncryptUtils.encryptMD5ToString(server.baseUrl() + "/files/big/play/v.mp4");
        String path = Utils.getOutputMp4FileName(app, name);
        assertArrayEquals(video, Files.readAllBytes(new File(path).toPath()));
        // The empty name deletes the folder itself last, after its children, since File.delete
        // only removes empty folders.
        for (String f : new String[]{"douyin/share.html", "douyin", "play/v.mp4", "play", ""}) {
            new File(dir, f).delete();
        }
        List<DoneTaskInfo> records = AppDatabaseManager.getInstance(app).doneTaskDao().getAll();
        // The old record plus the new one, with the new download first.
        assertEquals(2, records.size());
        assertEquals(path, records.get(0).getLocalPath());
        Intent scan = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertEquals("file://" + path, scan.getDataString());

        assertEquals(name + ".mp4", ((TextView) row(0).findViewById(R.id.tv_task_title)).getText());
        // Row 1 is the record whose file is missing: it shows a toast and starts no activity.
        row(1).performClick();
        assertEquals("本地文件不存在，可能已被删除", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        row(0).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(path, play.getStringExtra("video_url"));

        // This delete option removes only the record. The downloaded file stays on disk.
        row(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteTask).performClick();
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(path).exists());
    }

    @Test
    public void longPressOffersPlayAndDeletes() throws Exception {
        File file = new File(Utils.getM3U8DIR(app), "clip.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        record(file);
        assertEquals(file.getPath(), AppDatabaseManager.getInstance(app).doneTaskDao().getById("clip.mp4").get(0).getLocalPath());
        // the task's cache folder lies in the m3u8 save folder, set as the app sets it
        M3U8DownloaderConfig.build(app).setSaveDir(Utils.getM3U8DOWNLOAD_DIR(app));
        File cache = new File(MUtils.getSaveFileDir(file.getPath()));
        cache.mkdirs();
        Files.write(new File(cache, "0.ts").toPath(), new byte[]{4});
        open("");

        // A long press is consumed and shows a DeleteDialog.
        assertTrue(row(0).performLongClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeleteDialog && dialog.isShowing());
        dialog.findViewById(R.id.playbt).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(file.getPath(), play.getStringExtra("M3U8_URL"));
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());

        // Later long presses reuse the same dialog object, so its buttons are clicked without
        // fetching the latest dialog.
        row(0).performLongClick();
        dialog.findViewById(R.id.deleteTask).performClick();
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        // This delete removes the cache folder but keeps both the file and its record.
        assertFalse(cache.exists());
        assertTrue(file.exists());
        assertEquals(1, AppDatabaseManager.getInstance(app).doneTaskDao().getAll().size());

        row(0).performLongClick();
        // Deleting with the file removes the file, the record and the row, then closes the dialog.
        dialog.findViewById(R.id.deleteTaskAndFile).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        assertTrue(AppDatabaseManager.getInstance(app).doneTaskDao().getAll().isEmpty());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv_downed_task)).getAdapter().getItemCount());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void missingVideoShowsTheDownloadError() throws Exception {
        File dir = new File("stubs/data/www/missing");
        new File(dir, "douyin").mkdirs();
        Files.write(new File(dir, "douyin/share.html").toPath(),
                "<video src=\"{base}/files/missing/playwm/none.mp4\"></video>".getBytes("UTF-8"));
        // With isbgm set to "0", the music download button is hidden.
        setting("isbgm", "0"); // the config can hide the music button
        try {
            open(server.baseUrl() + "/files/missing/douyin/share.html");
            assertEquals(View.GONE, main.findViewById(R.id.download_bgm).getVisibility());
            main.findViewById(R.id.download_btn).performClick();
            // The extracted address uses "play" in place of "playwm", and that file does not exist
            // on the server.
            assertTrue(AppHost.waitUntil(() -> text(R.id.hint_txt).contains("/files/missing/play/none.mp4")));
            main.findViewById(R.id.buttonDownload).performClick();
            assertTrue(AppHost.waitUntil(() -> text(R.id.hint_txt).endsWith("视频下载出错")));
        } finally {
            new File(dir, "douyin/share.html").delete();
            new File(dir, "douyin").delete();
            dir.delete();
        }
        // A failed download adds no record.
        assertTrue(AppDatabaseManager.getInstance(app).doneTaskDao().getAll().isEmpty());
        // After the error, a second press finds no extracted address, so the extracted address has
        // been cleared.
        main.findViewById(R.id.buttonDownload).performClick();
        assertEquals("您还没有提取出无水印视频地址吧", ShadowToast.getTextOfLatestToast());
    }
}
