/*
 * Drives the app from its launcher entry: the splash screen shows its version and a privacy
 * dialog, stores the config it reads from the test server, and then opens the tab screen. launch()
 * builds the splash from the package's own launch intent, and nextActivity() waits for whatever
 * the splash starts next. The tests cover four paths: accepting the dialog, refusing it, the
 * config server being down, and a config address with an unknown version.
 */
package com.dorletec.watermarkdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AppTestBase {

    /**
     * Fails early if the manifest's launcher entry stops pointing at SplashActivity, before any
     * splash behaviour is tested.
     */
    private Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private String nextActivity(Activity from) {
        // The splash starts the next screen asynchronously, so this waits for it. It peeks rather
        // than takes, so the caller can still take the same intent with getNextStartedActivity, as
        // the first test does when it builds MainActivity.
        assertTrue(AppHost.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        return shadowOf(from).peekNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchAsksForPrivacyThenOpensTheTabs() throws Exception {
        Activity splash = launch();
        assertEquals("V21.04.15", ((TextView) splash.findViewById(R.id.txt_version)).getText().toString());
        // The settings below are read as soon as the dialog shows, so the config values must
        // already be stored by the time it appears.
        assertTrue(AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals("1", setting("istoutiao"));
        assertEquals(server.baseUrl() + "/api/vatfs/resource_site_collect/search?kw=", setting("eyunzhukw"));
        assertEquals("", setting("jihuoma"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView tips = dialog.findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Two links, in text order: the first opens the terms screen and the second opens the
        // privacy policy. Only the colour of the first coloured span is checked.
        assertEquals(2, links.length);
        ForegroundColorSpan[] colours = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(app.getResources().getColor(R.color.colorBlue), colours[0].getForegroundColor());
        links[0].onClick(tips);
        // getNextStartedActivity consumes the intent, so the next assertion sees only the launch
        // made by the second link.
        assertEquals(TermsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        links[1].onClick(tips);
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        dialog.findViewById(R.id.btn_enter).performClick();
        // The stored "1" is what serverDownStillReachesTheApp sets up front so that the dialog is
        // skipped.
        assertEquals("1", setting("ischecked"));
        assertEquals(MainActivity.class.getName(), nextActivity(splash));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        TabLayout tabs = main.get().findViewById(R.id.main_tabs);
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(1).select();
        tabs.getTabAt(2).select();
        // After tabs 1 and 2 are selected, all three pages have been added. A landscape
        // configuration change must keep them, with only the selected one visible.
        RuntimeEnvironment.setQualifiers("+land");
        main.configurationChange();
        assertEquals("--+", pages(main)); // 下载 and 影视 hidden, 我的 (the selected tab) shown
        main.recreate();
        assertEquals("+", pages(main)); // as on a first start: 下载 only, once
    }

    /**
     * Gives one character per fragment, in fragment-manager order: "+" for shown and "-" for
     * hidden. For example, "--+" means three pages with only the third visible.
     */
    private static String pages(ActivityController<MainActivity> main) {
        StringBuilder pages = new StringBuilder();
        for (Fragment page : main.get().getSupportFragmentManager().getFragments()) {
            pages.append(page.isHidden() ? "-" : "+");
        }
        return pages.toString();
    }

    @Test
    public void refusingPrivacyClosesTheApp() {
        Activity splash = launch();
        assertTrue(AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(splash.isFinishing());
        // The default "0" makes a missing value and a stored "0" both pass, so refusing must not
        // store "1".
        assertEquals("0", SharePreferencesUtil.getStringSharePreferences(app, "ischecked", "0"));
    }

    @Test
    public void serverDownStillReachesTheApp() {
        // With privacy already accepted, the splash must still reach MainActivity when the config
        // cannot be fetched. Nothing from the config is stored, so istoutiao stays null.
        server.setConfigDown(true);
        setting("ischecked", "1");
        Activity splash = launch();
        assertEquals(MainActivity.class.getName(), nextActivity(splash));
        assertNull(setting("istoutiao"));
    }

    @Test
    public void unknownVersionStillAsksForPrivacy() {
        // Points the config request at a version the server does not know. The dialog still shows,
        // but no config values are stored.
        setting("infourl", server.baseUrl() + "/getwatermarkinfo.php?version=0.");
        launch();
        assertTrue(AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null));
        assertNull(setting("istoutiao"));
    }
}
