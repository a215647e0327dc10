/*
 * Robolectric tests of background-music extraction on the download tab. They type into the main
 * screen's link field and press its extract button, using pages served by the stub server. One
 * test runs the activated path through a failing page, a finished download, its database record
 * and the player intent. The other checks that, without activation, the button opens an
 * invitation-code dialog that rejects empty and wrong codes and can copy a configured name to the
 * clipboard.
 */
package com.dorletec.watermarkdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.EncryptUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class BgmExtractTest extends AppTestBase {

    private Activity main;

    private void open() {
        VideoDownloadTest.bindDownloader(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String hint() {
        return ((TextView) main.findViewById(R.id.hint_txt)).getText().toString();
    }

    private void extract(String link) {
        ((EditText) main.findViewById(R.id.url_edit)).setText(link);
        main.findViewById(R.id.download_bgm).performClick();
    }

    @Test
    public void extractsTheMusicOfADouyinPageAndDownloadsIt() throws Exception {
        // With isJihuo set to "1" extraction runs straight away; the other test leaves it unset
        // and gets the code dialog instead.
        setting("isJihuo", "1");
        open();
        extract(server.baseUrl() + "/files/music/page.html");
        // The hint is checked right after the click, before any background work finishes, so this
        // is the text shown while parsing begins.
        assertEquals("正在解析mp3...\n暂只支持提取抖音视频背景音乐...", hint());
        extract(server.baseUrl() + "/files/douyin/none.html");
        // A page with no music entry ends in a failure line at the end of the hint rather than in
        // an exception.
        assertTrue(AppHost.waitUntil(() -> hint().endsWith("提取视频背景音乐失败")));

        String music = server.baseUrl() + "/files/music/demo.mp3";
        // The link sits after other text, so extraction has to find the address inside shared
        // text.
        extract("分享 " + server.baseUrl() + "/files/douyin/share.html");
        assertTrue(AppHost.waitUntil(() -> hint().endsWith("已提取视频背景音乐：" + music)));
        main.findViewById(R.id.buttonDownload).performClick();
        assertTrue(AppHost.waitUntil(() -> hint().equals("已下载完成！")));

        // The saved file is named from the MD5 of the music address, and its bytes must equal the
        // stub server's source file.
        String path = Utils.getOutputMp3FileName(app, EncryptUtils.encryptMD5ToString(music));
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/www/music/demo.mp3").toPath()), Files.readAllBytes(new File(path).toPath()));
        List<DoneTaskInfo> records = AppDatabaseManager.getInstance(app).doneTaskDao().getAll();
        assertEquals(path, records.get(0).getLocalPath());
        RecyclerView list = main.findViewById(R.id.rv_downed_task);
        // Measuring and laying out the list by hand creates the holder for row 0, so the click
        // below has a view to act on.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the row plays the file: the started intent carries the local path under
        // video_url.
        assertEquals(path, shadowOf(main).getNextStartedActivity().getStringExtra("video_url"));
    }

    /** Opens the invitation dialog with the code typed and presses one of its buttons. */
    private void press(String code, int button) {
        main.findViewById(R.id.download_bgm).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(code);
        dialog.getButton(button).performClick();
        // Idling the main looper runs the queued dismissal and toast before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gateRefusesEmptyAndWrongCodes() {
        // wx holds the text that the dialog's neutral button copies to the clipboard.
        setting("wx", "测试公众号");
        open();
        extract(server.baseUrl() + "/files/douyin/share.html");
        // Each attempt presses the extract button again, because pressing a dialog button closes
        // the dialog.
        press("", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("邀请码为空！", ShadowToast.getTextOfLatestToast());
        press("1234", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("邀请码错误!", ShadowToast.getTextOfLatestToast());
        // Wrong codes neither store activation nor start extraction, so the hint stays empty.
        assertNull(setting("isJihuo"));
        assertEquals("", hint());

        press("", DialogInterface.BUTTON_NEUTRAL);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("测试公众号", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
