/*
 * Static helpers for the download screens. They build storage paths from a base directory saved in
 * preferences, pull the host or a query value out of a URL, and delete the cache tree recursively.
 * They also show a settings dialog that stores download options in preferences, and check for an
 * active network. Every path comes from getM3U8DIR, so a new value saved through setM3U8DIR moves
 * both the cache and the output files.
 */
package com.dorletec.watermarkdownload;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.net.URL;

import jaygoo.library.m3u8downloader.utils.MD5Utils;

public final class Utils {

    public static final String UPDATE_MEMERY_SIZE = "UPDATE_MEMERY_SIZE";
    public static final String TASK_COMMPLETE = "TASK_COMMPLETE";


    /**
     * Saved under the key "M3U8DIR", the same key getM3U8DIR reads.
     */
    public static void setM3U8DIR(Context context, String m3u8dir) {
        SharePreferencesUtil.setStringSharePreferences(context, "M3U8DIR", m3u8dir);
    }

    public static String getM3U8DIR(Context context) {
        // If nothing was saved, the default is the external storage root plus "/nowater_download";
        // for a root of /sdcard this gives /sdcard/nowater_download.
        return SharePreferencesUtil.getStringSharePreferences(context, "M3U8DIR", Environment.getExternalStorageDirectory() + "/nowater_download");
    }

    public static String getM3U8DOWNLOAD_DIR(Context context) {
        // The result ends with a slash, for example "<base>/m3u8_cache/".
        return getM3U8DIR(context) + "/" + "m3u8_cache/";
    }

    public static String getOutputMp4FileName(Context context, String fileName) {
        // fileName is used unchanged with the extension appended: "clip" becomes
        // "<base>/clip.mp4".
        return getM3U8DIR(context) + "/" + fileName + ".mp4";
    }

    public static String getOutputMp3FileName(Context context, String fileName) {
        return getM3U8DIR(context) + "/" + fileName + ".mp3";
    }

    public static String getSaveM3u8FileDir(Context context, String url) {
        // The cache path already ends in "/", so this adds a second separator, which file paths
        // read as one. The MD5 of the URL names the folder, so the same URL always maps to the
        // same cache folder.
        return getM3U8DOWNLOAD_DIR(context) + File.separator + MD5Utils.encode(url);
    }

    public static String getHostUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String hostUrl = null;
        try {
            URL netUrl = new URL(url);
            hostUrl = netUrl.getProtocol() + "://" + netUrl.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hostUrl;
    }

    public static String getUrlParams(String url, String key) {
        String value = null;
        // Returns null for an empty url or key, and also when the key is absent. The exception
        // catch covers getQueryParameter throwing on non-hierarchical URIs such as "mailto:x".
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url);
            value = uri.getQueryParameter(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void hideKeyboard(Context context) {
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // context must be an Activity, because the window token comes from its decor view through
        // this cast.
        mInputMethodManager.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void clearM3u8CacheFile(Context context) {
        // Removes the m3u8_cache folder itself, not only its contents; the boolean result is
        // ignored.
        Utils.deleteDirectory(getM3U8DOWNLOAD_DIR(context));
    }

    /**
     * Deletes depth-first: each file, then each subdirectory through recursion, then the directory
     * itself. It returns false if the path is missing, is not a directory, or any deletion fails.
     */
    public static boolean deleteDirectory(String filePath) {

        boolean flag = false;
        // Appending the separator makes "a/b" and "a/b/" resolve to the same File.
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        flag = true;
        // listFiles returns null on an I/O error; that counts as a failure.
        File[] files = dirFile.listFiles();
        if (files == null) {
            return false;
        }
        for (int i = 0; i < files.length; i++) {

            // Entries that are neither a file nor a directory are skipped and leave flag
            // unchanged; an empty directory goes straight to dirFile.delete().
            if (files[i].isFile()) {
                flag = delFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        // It stops at the first failure, but entries already deleted stay deleted.
        if (!flag)
            return false;

        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Counts a null path or a missing file as success; it returns false only when an existing file
     * cannot be deleted.
     */
    public static boolean delFile(String filePath) {
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                if (file.delete()) {
                    return true;
                } else {
                    return false;
                }

            }
        }
        return true;
    }

    public static void showSetting(final Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_dialog_setting, null);
        ((RadioButton) contentView.findViewById(R.id.rbmp4)).setChecked(true);
        final RadioButton rbmkv = contentView.findViewById(R.id.rbmkv);
        final RadioButton rbflv = contentView.findViewById(R.id.rbflv);
        final RadioButton rbts = contentView.findViewById(R.id.rbts);
        final EditText line_edit = contentView.findViewById(R.id.line_edit);
        // Each field is filled from preferences. "line" defaults to "5" and "count" to "2", and
        // the error toasts call these the download thread count and the failure count; agent and
        // cookie default to empty.
        line_edit.setText(SharePreferencesUtil.getStringSharePreferences(context, "line", "5"));
        final EditText count_edit = contentView.findViewById(R.id.count_edit);
        count_edit.setText(SharePreferencesUtil.getStringSharePreferences(context, "count", "2"));
        final EditText agent_edit = contentView.findViewById(R.id.agent_edit);
        agent_edit.setText(SharePreferencesUtil.getStringSharePreferences(context, "agent", ""));
        final EditText cookie_edit = contentView.findViewById(R.id.cookie_edit);
        cookie_edit.setText(SharePreferencesUtil.getStringSharePreferences(context, "cookie", ""));
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("设置")
                .setView(contentView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String line = line_edit.getText().toString();
                        String count = count_edit.getText().toString();
                        String agent = agent_edit.getText().toString();
                        String cookie = cookie_edit.getText().toString();
                        // Only line and count must be non-empty, and their text is saved without
                        // any check that it is a number. An early return skips all four saves,
                        // while the button's default handling still closes the dialog.
                        if (TextUtils.isEmpty(line)) {
                            Toast.makeText(context, "下载线程数不能为空", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (TextUtils.isEmpty(count)) {
                            Toast.makeText(context, "下载失败次数不能为空", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // All four values are written only after both checks pass, so a rejected
                        // entry changes none of the saved settings.
                        SharePreferencesUtil.setStringSharePreferences(context, "line", line);
                        SharePreferencesUtil.setStringSharePreferences(context, "count", count);
                        SharePreferencesUtil.setStringSharePreferences(context, "agent", agent);
                        SharePreferencesUtil.setStringSharePreferences(context, "cookie", cookie);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();

    }

    /**
     * Returns false for a null context or when no network is active; otherwise it reports whether
     * the active network is available.
     */
    public static boolean isNetworkConnected(Context context) {// 检测网络是否打开
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
