/*
 * Robolectric tests of how the download page turns pasted text into a watermark-free video
 * address. Each test puts text on the clipboard, launches MainActivity, and then drives the
 * DownloadingFragment's view by typing and clicking. It checks the hint text, the latest toast,
 * what the web view was told to load and which player was started. The inherited app and server
 * fields are shared by every test. browse() plays the browser's part for pages the app must read
 * itself.
 */
package com.dorletec.watermarkdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

public class WatermarkParseTest extends AppTestBase {

    /**
     * Activity opened by open(); startNext and shadowOf(main) read the intents it started.
     */
    private Activity main;

    /**
     * Root view of the DownloadingFragment singleton, read after setup() has run the activity's
     * start-up.
     */
    private View page;

    private void open(String clipboard) {
        // The clipboard must be set before the activity is built, because the edit box is filled
        // from it on start (checked in the first two tests).
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(null, clipboard));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = DownloadingFragment.getInstance().getView();
    }

    private String hint() {
        return ((TextView) page.findViewById(R.id.hint_txt)).getText().toString();
    }

    private void click(int id) {
        page.findViewById(id).performClick();
    }

    /**
     * Replaces whatever open() pasted, then starts parsing as a tap on the download button would.
     */
    private void parse(String text) {
        ((EditText) page.findViewById(R.id.url_edit)).setText(text);
        click(R.id.download_btn);
    }

    @Test
    public void pastedShareTextGivesAddressToWatch() throws Exception {
        String link = server.baseUrl() + "/files/douyin/share.html";
        // The link sits between words, so parsing must first cut the URL out of the shared text.
        open("复制此链接 " + link + " 打开抖音看视频");
        assertEquals("复制此链接 " + link + " 打开抖音看视频", ((EditText) page.findViewById(R.id.url_edit)).getText().toString());
        click(R.id.buttonWatch);
        // Watching before any address is extracted is refused with a toast, and no player starts.
        assertEquals("您还没有提取出无水印视频地址吧", ShadowToast.getTextOfLatestToast());

        click(R.id.download_btn);
        String video = server.baseUrl() + "/files/play/demo.mp4";
        // Parsing finishes off the main looper; waitUntil pumps the looper until the hint ends in
        // "：" plus the address, and gives false after 20 seconds.
        assertTrue(AppHost.waitUntil(() -> hint().endsWith("：" + video)));
        assertEquals("正在解析地址...\n视频来自抖音\n已提取无水印视频地址：" + video, hint());
        // No load request means the address came from the server's answer without opening the
        // share page.
        assertNull(shadowOf((KWebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        click(R.id.buttonWatch);
        Activity player = AppHost.startNext(main);
        assertEquals(VideoPlayActivity.class, player.getClass());
        assertEquals(video, shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());
    }

    @Test
    public void emptyTextAndNoNetworkAreRefused() {
        open("没有链接的文字");
        EditText edit = page.findViewById(R.id.url_edit);
        // Text without a link leaves the box empty, so the next click hits the empty-address
        // check.
        assertEquals("", edit.getText().toString());
        click(R.id.download_btn);
        assertEquals("下载地址不能为空", ShadowToast.getTextOfLatestToast());
        // An ftp link is found but rejected with a different toast from the empty case.
        parse("分享 ftp://example.com/v 看看");
        assertEquals("视频下载地址有误", ShadowToast.getTextOfLatestToast());

        // A null active network imitates no connection; the empty hint afterwards shows that
        // parsing never began.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        parse(server.baseUrl() + "/files/douyin/share.html");
        assertEquals("请检查网络是否已连接", ShadowToast.getTextOfLatestToast());
        assertEquals("", hint());
    }

    @Test
    public void withoutServerAddressThePageRulesDecide() throws Exception {
        open("");
        KWebView web = page.findViewById(R.id.webView);
        String base = server.baseUrl() + "/files/no-such-page";
        String video = server.baseUrl() + "/files/play/demo.mp4";
        // The tag points at a playwm path behind a redirect; the expected result at the next check
        // is the /play/ address, video.
        String wm = server.baseUrl() + "/redirect?to=" + server.baseUrl() + "/files/playwm/demo.mp4";

        // The server finds no page there ({"code":"0"}), then answers 404 (an empty result).
        browse(web, base + "/douyin/1.html", "<video src=\"" + wm + "\"></video>");
        assertEquals("正在解析地址...\n视频来自抖音\n已提取无水印视频地址：" + video, hint());
        // From here, a douyin page with a plain video tag ends in the rules-changed failure
        // instead of an address.
        setting("jxurl", server.baseUrl() + "/no/jx.php");
        browse(web, base + "/douyin/2.html", "<video src=\"" + video + "\"></video>");
        assertEquals("正在解析地址...\n视频来自抖音\n抖音视频地址获取规则已改,失败！", hint());
        browse(web, base + "/kuaishou/3.html", "<p>playwm</p>");
        assertEquals("正在解析地址...\n视频来自快手\n视频标签获取失败！", hint());
        browse(web, base + "/other/4.html", "<video src=\"\"></video>");
        assertEquals("正在解析地址...\n视频来源未知\n视频地址获取失败！", hint());
        // The query "?v=5" is kept in the extracted address.
        browse(web, base + "/other/5.html", "<video src=\"" + video + "?v=5\"></video>");
        assertEquals("正在解析地址...\n视频来源未知\n已提取无水印视频地址：" + video + "?v=5", hint());

        click(R.id.buttonWatch);
        // The player gets the most recent address through the "video_url" extra, not an earlier
        // one.
        assertEquals(video + "?v=5", shadowOf(main).getNextStartedActivity().getStringExtra("video_url"));
    }

    /** The browser's part: the page finished loading, then its HTML arrives on the bridge thread. */
    private void browse(KWebView web, String link, String html) throws Exception {
        parse("看看 " + link + " 复制打开");
        // Waits until the app has asked the web view to load exactly this link.
        assertTrue(AppHost.waitUntil(() -> link.equals(shadowOf(web).getLastLoadedUrl())));
        // Robolectric's web view loads nothing, so the finished-page callback is called by hand;
        // the app must answer it by injecting a call to window.kwebview.onHtml.
        shadowOf(web).getWebViewClient().onPageFinished(web, link);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.kwebview.onHtml("));
        Object bridge = shadowOf(web).getJavascriptInterface("kwebview");
        Method onHtml = bridge.getClass().getDeclaredMethod("onHtml", String.class);
        // Needed because onHtml is found with getDeclaredMethod and might not be public.
        onHtml.setAccessible(true);
        // One-slot array so the lambda can hand back a failure; getCause unwraps the app's own
        // exception from InvocationTargetException.
        Throwable[] failure = new Throwable[1];
        // A separate thread stands in for the JavaScript bridge thread, so the app must move UI
        // work back to the main looper itself.
        Thread thread = new Thread(() -> {
            try {
                onHtml.invoke(bridge, "<html><body>" + html + "</body></html>");
            } catch (Exception e) {
                failure[0] = e.getCause();
            }
        });
        thread.start();
        // join makes failure[0] final before it is checked.
        thread.join();
        assertNull(failure[0]);
        // The hint has two lines until the result arrives, for example "正在解析地址...\n视频来自抖音" plus
        // the outcome. The result is not asserted, so a timeout shows up as a mismatch in the
        // caller's assertEquals.
        AppHost.waitUntil(() -> hint().split("\n").length > 2);
    }
}
