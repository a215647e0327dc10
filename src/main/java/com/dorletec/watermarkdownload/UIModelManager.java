/*
 * Holds one shared instance that wraps a single Activity and shows that activity's dialogs: a
 * reusable progress dialog, an unsupported-device alert, and a storage-permission request made
 * through Dexter. init must run before any other method, because every dialog is built from
 * mActivity and initUI is what creates the progress dialog. Until then, the progress methods do
 * nothing because progressDialog is null. The permission request and its explanation dialog call
 * each other: a denial shows the dialog, and its positive button runs the request again.
 */
package com.dorletec.watermarkdownload;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class UIModelManager {

    private static UIModelManager mInstance;
    private ProgressDialog progressDialog;
    private Activity mActivity;
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    public static UIModelManager getInstance() {
        // Double-checked creation: the outer check skips locking once the instance exists, and the
        // inner check stops two threads that both passed the outer check from each building an
        // instance.
        if (mInstance == null) {

            synchronized (UIModelManager.class) {
                if (mInstance == null) {
                    mInstance = new UIModelManager();
                }
            }

        }
        return mInstance;
    }

    /**
     * Calling this again swaps in the new activity and builds a fresh progress dialog for it,
     * replacing the old one.
     */
    public void init(Activity mActivity) {
        this.mActivity = mActivity;
        initUI();
    }

    private void initUI() {
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setTitle(null);
        // The back key can cancel the dialog, but a touch outside it cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void showUnsupportedExceptionDialog() {
        // setCancelable(false) leaves the positive button as the only way out, and that button
        // finishes the activity.
        new AlertDialog.Builder(mActivity)
                .setTitle("不支持设备")
                .setMessage("视频转化过程中不支持此设备！")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> mActivity.finish())
                .create()
                .show();
    }


    public void requestAppPermissions() {
        Dexter.withActivity(mActivity)
                .withPermissions(PERMISSIONS)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Anything short of a full grant of both storage permissions leads to the
                        // explanation dialog, which offers a retry.
                        if (!report.areAllPermissionsGranted()) {
                            showPermissionDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                    }
                })
                .check();
    }

    public void showPermissionDialog() {
        new AlertDialog.Builder(mActivity)
                .setTitle("获取权限")
                .setMessage("因为要保存视频到本地，需要本地文件读写权限，如果拒绝将不能下载视频！")
                .setPositiveButton("重新获取", (dialog, which) -> {
                    dialog.dismiss();
                    // The retry starts the whole Dexter check again, so a second denial brings
                    // this dialog back.
                    requestAppPermissions();
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .show();
    }


    /**
     * 显示提示框
     */
    public void showProgressDialog(String msg) {
        // Nothing happens while the dialog is already visible, so a second call keeps the old
        // message; updateProgressDialog changes the text instead.
        if (progressDialog != null && !progressDialog.isShowing()) {
            // Concatenating with "" turns a null msg into the text "null" instead of passing null.
            progressDialog.setMessage("" + msg);
            progressDialog.show();
        }
    }

    /**
     * 更新提示框文本
     */
    public void updateProgressDialog(String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("" + msg);
        }
    }


    /**
     * 隐藏提示框
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


}
