/*
 * A personal-centre style screen. onCreateView inflates the layout, initView looks up the text
 * views, and initData fills them and attaches click handlers. The download folder path is shown at
 * once. The folder's size and the free device space are worked out on a background Bolts task and
 * written back on the UI thread. Taps open other activities, an app-store page, an information
 * alert, or a scrollable help dialog built by showClauseDialog2. getInstance returns one shared
 * static instance.
 */
package com.dorletec.watermarkdownload;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import bolts.Task;

import java.io.File;
import java.io.IOException;

public class CenterFragment extends Fragment implements View.OnClickListener {
    private static final int INSTALL_APK_REQUESTCODE = 100;
    /**
     * Holds the single instance returned by getInstance. It is created on the first call and never
     * cleared here.
     */
    private static CenterFragment fragment;
    TextView tv_about;
    TextView tv_downing;
    TextView tv_help;
    TextView tv_setting;
    TextView tv_update;
    TextView tv_yinsi;
    TextView txtPath;
    TextView txtSize;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.center_frag_layout, null);
        initView(v);
        return v;
    }

    public static CenterFragment getInstance() {
        if (fragment == null) {
            fragment = new CenterFragment();
        }
        return fragment;
    }

    private void initView(View view) {
        this.tv_downing = view.findViewById(R.id.tv_downing);
        this.tv_about = view.findViewById(R.id.tv_about);
        this.tv_setting = view.findViewById(R.id.tv_setting);
        this.tv_update = view.findViewById(R.id.tv_update);
        this.txtSize = view.findViewById(R.id.txtSize);
        this.txtPath = view.findViewById(R.id.txtPath);
        this.tv_help = view.findViewById(R.id.tv_help);
        this.tv_yinsi = view.findViewById(R.id.tv_yinsi);
        // initData needs every view above to be assigned, because it sets text and listeners on
        // them.
        initData();
    }

    private void initData() {
        String downloadDir = Utils.getM3U8DIR(getContext());
        this.txtPath.setText("当前下载目录：" + downloadDir);
        // The first lambda runs on a background pool and builds one display string from the
        // directory size and element 0 of getSpaceSize. The continuation runs on the UI thread
        // because it writes to txtSize.
        Task.callInBackground(() ->
                "已下载文件" + FileUtils.getFileDirectorySize(downloadDir) + "，机身剩余可用" + FileUtils.getSpaceSize()[0]
        ).continueWith((task) -> {
            // A null or empty result leaves txtSize unchanged.
            if (task != null && !TextUtils.isEmpty(task.getResult())) {
                this.txtSize.setText(task.getResult());
                return null;
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
        this.tv_downing.setOnClickListener((view) -> {
            startActivity(new Intent(getContext(), PayMeActivity.class));
        });
        this.tv_about.setOnClickListener((view) -> {
            // The positive button's listener does nothing; pressing the button simply closes the
            // alert.
            new AlertDialog.Builder(getContext()).setTitle("温馨提示").setMessage("有任务问题或建议欢迎联系邮箱：\ncontact@mail.example \n您也可以关注公众号：晨光小站 获取更多内容噢").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        });
        this.tv_setting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Builds a market: link from this app's package name. resolveActivity first checks
                // that some installed app can handle it, and the catch shows a different toast if
                // starting the activity still throws.
                Uri uri = Uri.parse("market://details?id=" + CenterFragment.this.getContext().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The new-task flag is set because the intent is started through the context
                // rather than through the fragment.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    if (intent.resolveActivity(CenterFragment.this.getContext().getPackageManager()) != null) {
                        CenterFragment.this.getContext().startActivity(intent);
                    } else {
                        Toast.makeText(CenterFragment.this.getContext(), "未安装应用市场 !", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(CenterFragment.this.getContext(), "无法启动应用市场 !", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // tv_update opens TermsActivity, and tv_yinsi below opens PrivacyPolicyActivity.
        this.tv_update.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(CenterFragment.this.getContext(), TermsActivity.class);
                CenterFragment.this.startActivity(intent);
            }
        });
        this.tv_yinsi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(CenterFragment.this.getContext(), PrivacyPolicyActivity.class);
                CenterFragment.this.startActivity(intent);
            }
        });
        this.tv_help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CenterFragment.this.showClauseDialog2();
            }
        });
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the versionName of the named package, or an empty string if the lookup throws, for
     * example when the package is not installed.
     */
    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Keeps the text after the last slash, so "a/b/c.mp4" gives "c.mp4". With no slash,
     * lastIndexOf returns -1, so the whole string is returned.
     */
    private String getNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Resolves saveDir under external storage. If mkdirs creates the directory, each entry it
     * lists is deleted. Otherwise createNewFile is tried at that path. The absolute path is
     * returned in both cases.
     */
    private String isExistDir(String saveDir) throws IOException {
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        } else {
            File[] fileList = downloadFile.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                fileList[i].delete();
            }
        }
        return downloadFile.getAbsolutePath();
    }

    private void showClauseDialog2() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_clause, null);
        final Dialog clauseDialog = new AlertDialog.Builder(getContext()).setView(view).show();
        WindowManager.LayoutParams params = clauseDialog.getWindow().getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int height = dm.heightPixels;
        // Sets the dialog width to four fifths of the screen width, so a 1080 px screen gives 864
        // px. Integer division happens before Math.round, so a 1001 px screen gives 800.
        params.width = Math.round((screenWidth * 4) / 5);
        clauseDialog.getWindow().setAttributes(params);
        clauseDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        TextView textView = view.findViewById(R.id.txtView);
        // Lets the long help text scroll inside the TextView.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setText(R.string.shuoming);
        // The shared clause layout's checkbox and cancel button are hidden, which leaves only the
        // submit button, and that button dismisses the dialog.
        view.findViewById(R.id.checkBox).setVisibility(View.GONE);
        Button submit = view.findViewById(R.id.clause_submit);
        view.findViewById(R.id.clause_cancel).setVisibility(View.GONE);
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                clauseDialog.dismiss();
            }
        });
        clauseDialog.show();
    }

    /**
     * Required by View.OnClickListener. The views use their own listeners set in initData, so this
     * method stays empty.
     */
    public void onClick(View v) {
    }
}
