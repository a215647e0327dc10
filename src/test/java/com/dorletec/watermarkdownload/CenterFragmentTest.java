/*
 * Robolectric tests of the third main tab. One checks the download folder label and the size line
 * against files written into that folder. The other clicks each menu item and checks the activity,
 * dialog, toast or market intent that follows.
 */
package com.dorletec.watermarkdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class CenterFragmentTest extends AppTestBase {

    private Activity showCenter() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        return main;
    }

    /**
     * Returns the class name of the activity the click asked to start; getNextStartedActivity also
     * takes that intent off the queue, so each call sees the next start.
     */
    private String started(Activity from, int id) {
        from.findViewById(id).performClick();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void sizesFollowTheFilesInTheFolder() throws Exception {
        File dir = new File(Utils.getM3U8DIR(app));
        // The nested folder makes the size walk recurse two levels below the download folder.
        new File(dir, "m3u8_cache/a").mkdirs();
        Files.write(new File(dir, "one.mp4").toPath(), new byte[1000]);
        // 1000 + 2072 = 3072 bytes, which formatSize shows as 3.00KB.
        Files.write(new File(dir, "m3u8_cache/a/0.ts").toPath(), new byte[2072]);
        // Free space is read both before and after the page fills in, since it can change in
        // between, and either value is accepted.
        String before = FileUtils.getSpaceSize()[0];
        Activity main = showCenter();
        TextView size = main.findViewById(R.id.txtSize);
        assertEquals("当前下载目录：" + dir, ((TextView) main.findViewById(R.id.txtPath)).getText().toString());
        // The size line is filled in asynchronously, so the test waits until it is non-empty.
        assertTrue(AppHost.waitUntil(() -> size.getText().length() > 0));
        String shown = size.getText().toString().replace("已下载文件3.00KB，机身剩余可用", "");
        assertTrue(shown, shown.equals(before) || shown.equals(FileUtils.getSpaceSize()[0]));
    }

    @Test
    public void itemsOpenTheirTargets() throws Exception {
        Activity main = showCenter();
        assertEquals(PayMeActivity.class.getName(), started(main, R.id.tv_downing));
        assertEquals(PrivacyPolicyActivity.class.getName(), started(main, R.id.tv_yinsi));
        main.findViewById(R.id.tv_update).performClick();
        Activity terms = AppHost.startNext(main);
        assertEquals(TermsActivity.class, terms.getClass());
        WebView web = (WebView) ((FrameLayout) terms.findViewById(R.id.web_view_container)).getChildAt(0);
        // The agreement item opens the terms page, which loads the user agreement from the app's
        // assets.
        assertEquals("file:///android_asset/user.html", shadowOf(web).getLastLoadedUrl());

        main.findViewById(R.id.tv_about).performClick();
        // The about item opens an alert whose message holds the contact address.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("contact@mail.example"));

        main.findViewById(R.id.tv_setting).performClick();
        // With no app registered for the market link, the click only shows a toast.
        assertEquals("未安装应用市场 !", ShadowToast.getTextOfLatestToast());
        Uri market = Uri.parse("market://details?id=com.dorletec.watermarkdownload");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.Store";
        // Registering a resolver for exactly this market intent lets the second click start it.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
        main.findViewById(R.id.tv_setting).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(market, opened.getData());

        main.findViewById(R.id.tv_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        // The help dialog shares a layout that also has a checkbox and a cancel button; both are
        // hidden here, and the confirm button closes the dialog.
        assertEquals(app.getString(R.string.shuoming), ((TextView) help.findViewById(R.id.txtView)).getText().toString());
        assertEquals(View.GONE, help.findViewById(R.id.checkBox).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.clause_cancel).getVisibility());
        help.findViewById(R.id.clause_submit).performClick();
        assertFalse(help.isShowing());
    }
}
