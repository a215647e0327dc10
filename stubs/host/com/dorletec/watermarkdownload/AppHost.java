// Host program of the app here (a stand-in for a device): the README's start command; the tests share its helpers.
package com.dorletec.watermarkdownload;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The app's host here (a stand-in for a device): starts the stub server of stubs/server, points
 * the app's server settings at it, launches the manifest's launcher activity under Robolectric and
 * prints what each screen shows. Run it with the README's start command. The tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private static StubServer server;

    public static StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start(new File("stubs/data/www"));
        }
        return server;
    }

    /**
     * Readies the app as a device would and points it at the stub server: utilcodex is started
     * (on a device its manifest's provider does that; this build merges no library manifest), the
     * storage reports free space (2 GB of 4 GB) and the permissions the app asks for are granted.
     */
    public static void prepare(Application app) throws IOException {
        Utils.init(app);
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        pointAtStub(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /** Points every server address of the app at the stub server on 127.0.0.1. */
    public static void pointAtStub(Context context) throws IOException {
        String base = server().baseUrl();
        SharePreferencesUtil.setStringSharePreferences(context, "infourl", base + "/getwatermarkinfo.php?version=");
        SharePreferencesUtil.setStringSharePreferences(context, "jxurl", base + "/youku/watermark/jx.php");
        SharePreferencesUtil.setStringSharePreferences(context, "bgmurl", base + "/bgm/dym.php");
        SharePreferencesUtil.setStringSharePreferences(context, "eyunzhukw", base + "/api/vatfs/resource_site_collect/search?kw=");
        SharePreferencesUtil.setStringSharePreferences(context, "eyunzhuvid", base + "/api/vatfs/resource_site_collect/getVDetail?vid=");
    }

    /** Runs the main looper in small steps until the condition holds; false after twenty seconds. */
    public static boolean waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** Starts the activity that an activity asked for, as the system would. */
    public static Activity startNext(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    public static void printScreen(String title, View view) {
        System.out.println("== " + title);
        printTexts(view);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        prepare(app);
        System.out.println("stub server: " + server().baseUrl());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(type, launch).setup().get();
        printScreen(type.getSimpleName(), splash.getWindow().getDecorView());
        waitUntil(() -> ShadowDialog.getLatestDialog() != null || shadowOf(splash).peekNextStartedActivity() != null);
        for (String key : new String[]{"title", "istoutiao", "isbgm", "isquanwang", "eyunzhukw"}) {
            System.out.println("   config " + key + " = " + SharePreferencesUtil.getStringSharePreferences(app, key, ""));
        }
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null) {
            printScreen("PrivacyDialog", privacy.getWindow().getDecorView());
            privacy.findViewById(R.id.btn_enter).performClick();
            System.out.println("   (同意)");
        }
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity main = startNext(splash);
        shadowOf(Looper.getMainLooper()).idle();
        printScreen(main.getClass().getSimpleName(), main.getWindow().getDecorView());
        server.stop();
        server = null;
    }
}
