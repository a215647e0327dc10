/*
 * Tests the VIP tab, which does keyword search and page parsing. A search fills the horizontal
 * gallery and tapping an entry fills the play list. Page parsing lists the links found in the
 * fetched HTML first, then the stream addresses the web view reports while loading. Each test
 * opens MainActivity, selects tab 1 and reaches the fragment's view through
 * VipFragment.getInstance(). Pages go into a per-instance folder served under /files/<folder>, and
 * the web view's client is called directly to play the browser.
 */
package com.dorletec.watermarkdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * shown() only reads rows that are laid out as children, so the screen height bounds what it can
 * see.
 */
@Config(qualifiers = "h800dp")
public class VipFragmentTest extends AppTestBase {

    /**
     * The nanoTime suffix gives each test instance a folder of its own.
     */
    private final File dir = new File("stubs/data/www/vip-" + System.nanoTime());

    private View vip;

    @After
    public void deletePages() {
        // listFiles returns null when the folder was never created, so that case falls back to an
        // empty array.
        for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    private void open() {
        TabLayout tabs = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_tabs);
        tabs.getTabAt(1).select();
        vip = VipFragment.getInstance().getView();
    }

    private void click(int id, String text) {
        if (text != null) {
            ((TextView) vip.findViewById(id == R.id.txtsearch ? R.id.et_search : R.id.jiexi_edit)).setText(text);
        }
        // Clearing old toasts means the latest toast can only come from this click.
        ShadowToast.reset();
        assertTrue(vip.findViewById(id).performClick());
    }

    /** The texts the rows of the gallery or the play list show, one view id of each row, joined by ";". */
    private String shown(int list, int text) {
        ViewGroup group = vip.findViewById(list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Rows showing "a" and "b" give "a;b". With no rows, the result is "".
            sb.append(i == 0 ? "" : ";").append(((TextView) group.getChildAt(i).findViewById(text)).getText());
        }
        return sb.toString();
    }

    private boolean shows(int list, int text, String expected) {
        return AppHost.waitUntil(() -> expected.equals(shown(list, text)));
    }

    private boolean toasted(String text) {
        return AppHost.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private boolean dialogShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    private String page(String name, String body) throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), body.getBytes("UTF-8"));
        return server.baseUrl() + "/files/" + dir.getName() + "/" + name;
    }

    /** The helper's web view, which Robolectric does not load: the test plays the browser through its client. */
    private WebView web() throws Exception {
        // Reads the private mWebView field of the ParseWebUrlHelper singleton by reflection.
        Field field = ParseWebUrlHelper.class.getDeclaredField("mWebView");
        field.setAccessible(true);
        return (WebView) field.get(ParseWebUrlHelper.getInstance());
    }

    @Test
    public void searchFillsGalleryAndTapFillsPlayList() {
        open();
        assertEquals(View.VISIBLE, vip.findViewById(R.id.rlsearch).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.rltips).getVisibility());
        click(R.id.txtsearch, "星");
        // A loading dialog shows during the search and must be gone once the results appear.
        assertTrue(dialogShowing());
        assertTrue(shows(R.id.id_recyclerview_horizontal, R.id.id_index_gallery_item_text,
                "周星驰喜剧之夜\n喜剧 2021;复仇者联盟：星港守望\n动作 2020"));
        assertFalse(dialogShowing());

        ViewGroup gallery = vip.findViewById(R.id.id_recyclerview_horizontal);
        // Tapping the second entry loads its episodes from the vod/1002 folder.
        assertTrue(gallery.getChildAt(1).findViewById(R.id.id_index_gallery_item_image).performClick());
        assertTrue(dialogShowing());
        assertTrue(shows(R.id.list_self, R.id.tv_info_title, "第1集;第2集"));
        String vod = server.baseUrl() + "/files/vod/1002/";
        assertEquals(vod + "1.m3u8;" + vod + "2.m3u8", shown(R.id.list_self, R.id.tv_info_url));
        assertFalse(dialogShowing());

        // another tap empties the play list and tells the list so at once, while its request runs
        int[] rows = {-1};
        ListAdapter playList = ((ListView) vip.findViewById(R.id.list_self)).getAdapter();
        playList.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                rows[0] = playList.getCount();
            }
        });
        gallery.getChildAt(0).findViewById(R.id.id_index_gallery_item_image).performClick();
        assertEquals(0, rows[0]);
        assertTrue(shows(R.id.list_self, R.id.tv_info_url, server.baseUrl() + "/files/vod/1001/1.m3u8;" + server.baseUrl() + "/files/vod/1001/2.m3u8"));
    }

    @Test
    public void searchRefusesEmptyKeywordAndToastsEmptyResults() {
        // Points episode lookups at a path with no resources, so tapping an entry finds nothing.
        setting("eyunzhuvid", server.baseUrl() + "/files/none?vid=");
        open();
        click(R.id.txtsearch, "");
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShowing());

        // The text1 button sets no field but still runs a search, which returns one entry.
        click(R.id.text1, null);
        assertTrue(shows(R.id.id_recyclerview_horizontal, R.id.id_index_gallery_item_text, "周星驰喜剧之夜\n喜剧 2021"));
        ViewGroup gallery = vip.findViewById(R.id.id_recyclerview_horizontal);
        ShadowToast.reset();
        gallery.getChildAt(0).findViewById(R.id.id_index_gallery_item_text).performClick();
        assertTrue(toasted("没有找到相关资源"));
        assertFalse(dialogShowing());
        assertEquals("", shown(R.id.list_self, R.id.tv_info_url));

        boolean[] refreshed = {false};
        ((RecyclerView) gallery).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });
        click(R.id.txtsearch, "无此片");
        assertTrue(toasted("没有找到相关资源"));
        assertFalse(dialogShowing());
        // An empty result still notifies the gallery adapter, and the gallery ends up with no
        // rows.
        assertTrue(refreshed[0]);
        assertTrue(AppHost.waitUntil(() -> gallery.getChildCount() == 0));
    }

    @Test
    public void pageParseListsThePageAndTheBrowserAddresses() throws Exception {
        open();
        // The link sits in script text with escaped slashes and must come back unescaped, with
        // {base} replaced by the server's base URL.
        String address = page("film.html", "<html><body><script>var player = {\"url\":\"{base}\\/files\\/vod\\/demo\\/index.m3u8\"};"
                + "</script></body></html>");
        click(R.id.jiexi_btn, address);
        assertTrue(dialogShowing());
        String found = server.baseUrl() + "/files/vod/demo/index.m3u8";
        assertTrue(shows(R.id.list_self, R.id.tv_info_url, found));

        WebView web = web();
        // The same address is also loaded into the helper's web view.
        assertEquals(address, shadowOf(web).getLastLoadedUrl());
        WebViewClient browser = shadowOf(web).getWebViewClient();
        // Of the two resources, only the m3u8 one is added, query included, once the page
        // finishes. The stylesheet is ignored.
        browser.onLoadResource(web, server.baseUrl() + "/files/vod/1001/1.m3u8?t=1");
        browser.onLoadResource(web, server.baseUrl() + "/files/style.css");
        browser.onPageFinished(web, address);
        assertFalse(dialogShowing());
        assertTrue(shows(R.id.list_self, R.id.tv_info_url, found + ";" + server.baseUrl() + "/files/vod/1001/1.m3u8?t=1"));
    }

    @Test
    public void pageParseRefusalsErrorsNothingFoundAndClear() throws Exception {
        // With isquanwang set to "0", the search row is hidden and the tips row is shown instead.
        setting("isquanwang", "0");
        open();
        assertEquals(View.GONE, vip.findViewById(R.id.rlsearch).getVisibility());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.rltips).getVisibility());
        click(R.id.jiexi_btn, "");
        assertEquals("请输入视频网址", ShadowToast.getTextOfLatestToast());
        // An address without a scheme is refused without opening the loading dialog.
        click(R.id.jiexi_btn, "www.example.com/a.m3u8");
        assertEquals("请输入正确的视频网址", ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShowing());

        String plain = page("plain.html", "<html><body>没有视频</body></html>");
        click(R.id.jiexi_btn, plain);
        assertTrue(dialogShowing());
        shadowOf(web()).getWebViewClient().onPageFinished(web(), plain);
        assertFalse(dialogShowing());
        // When nothing is found, the list shows a single placeholder row.
        assertTrue(shows(R.id.list_self, R.id.tv_info_url, "没有发现m3u8链接"));

        String missing = server.baseUrl() + "/files/" + dir.getName() + "/missing.html";
        click(R.id.jiexi_btn, missing);
        // A load error closes the dialog and lists the failed address itself.
        shadowOf(web()).getWebViewClient().onReceivedError(web(), -2, "net::ERR_NAME_NOT_RESOLVED", missing);
        assertFalse(dialogShowing());
        assertTrue(shows(R.id.list_self, R.id.tv_info_url, missing));

        setting("website", "http://example.com/");
        // Clearing empties the list and resets the stored website to "".
        click(R.id.txtclear, null);
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(R.id.list_self, R.id.tv_info_url, ""));
        assertEquals("", setting("website"));
    }
}
