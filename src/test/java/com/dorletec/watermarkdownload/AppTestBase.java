/*
 * A Robolectric base class. Before each test it clears the static self-typed fields of a fixed
 * list of singleton classes, takes the test application, switches the stub server's config off and
 * prepares the app through AppHost. Subclasses read and write the app's string settings through
 * the two setting helpers.
 */
package com.dorletec.watermarkdownload;

import android.app.Application;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import stubserver.StubServer;

/**
 * Each test starts with the app's singletons forgotten (they outlive a test's application), the
 * server settings pointed at the stub server and the permissions the app asks for granted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    protected StubServer server;

    @Before
    public void setUpApp() throws Exception {
        Class<?>[] singletons = {DownLoadFragment.class, DownloadingFragment.class, DownloadedTaskFragment.class,
                VipFragment.class, CenterFragment.class, AppDatabaseManager.class, UIModelManager.class,
                NotificationDownloadManager.class, ParseWebUrlHelper.class, DeleteDialog.class, M3U8DownloandManager.class};
        for (Class<?> type : singletons) {
            for (Field field : type.getDeclaredFields()) {
                // Only static fields whose declared type is exactly the class itself are reset, so
                // constants and other statics keep their values; in DeleteDialog, for example,
                // this clears mInstance.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    // Needed because the instance fields are private.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        server = AppHost.server();
        server.setConfigDown(false);
        AppHost.prepare(app);
    }

    protected void setting(String key, String value) {
        SharePreferencesUtil.setStringSharePreferences(app, key, value);
    }

    /**
     * Returns null for a key never written, which the tests use to check that a setting is absent.
     */
    protected String setting(String key) {
        return SharePreferencesUtil.getStringSharePreferences(app, key, null);
    }
}
