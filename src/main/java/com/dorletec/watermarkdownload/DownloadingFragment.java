/*
 * A screen for pasting a share link, resolving it to a direct video or audio address, then playing
 * or downloading that address. The parse path runs from a button to a background request to a
 * parse service. When that request yields no address, the page is loaded in the web view instead,
 * and the web view hands its HTML back through onHtmlGet, where a video tag is read. The resolved
 * address is kept in finalVideoUrl, which the watch and download buttons read and the status
 * helpers clear. Downloads go through FileDownloader, and on completion a record is stored and
 * broadcasts are sent.
 */
package com.dorletec.watermarkdownload;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import bolts.Continuation;
import bolts.Task;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jaygoo.library.m3u8downloader.bean.M3U8Task;
import jaygoo.library.m3u8downloader.utils.MD5Utils;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Serves as the screen's controller and as the web view's HTML callback, so one instance holds
 * both the parse request state and the page-scrape result.
 */
public class DownloadingFragment extends Fragment implements KWebView.HtmlCallback {

    private static final int IMPORT_REQUEST_CODE = 42;

    private EditText url_edit;

    private ProgressBar progressBar;
    private TextView mHintTextView;
    private TextView speedTxt;
    private TextView totalTxt;
    private Button JiexiShuiyin, download_bgm; //解析下载

    private Button buttonWatch, buttonDownload; //播放和下载


    /**
     * Holds the single instance that getInstance hands out and keeps for later calls.
     */
    private static DownloadingFragment fragment;

    private KWebView webView;
    /**
     * The link taken from the edit box by getCompleteUrl; set at the start of each parse and
     * cleared by the error, complete and clean helpers.
     */
    private String srcVideoUrl = "";
    /**
     * The resolved playable address shared by every parse path; empty means nothing has been
     * extracted yet, and the watch and download buttons refuse to act on it.
     */
    private String finalVideoUrl = "";

    /**
     * Creates the instance lazily on first call and returns the same object afterwards; the check
     * is not synchronized, so it relies on being called from one thread.
     */
    public static DownloadingFragment getInstance() {
        if (fragment == null) {
            fragment = new DownloadingFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so layout params from the container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.downloadfragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both managers are given the activity before any dialog or notification call below,
        // because showProgressDialog and notify are used later through the same instances.
        UIModelManager.getInstance().init(getActivity());
        NotificationDownloadManager.getInstance().init(getActivity());
        //请求相关权限
        UIModelManager.getInstance().requestAppPermissions();

        url_edit = view.findViewById(R.id.url_edit);
        webView = view.findViewById(R.id.webView);

        progressBar = view.findViewById(R.id.pb_progressbar);
        JiexiShuiyin = view.findViewById(R.id.download_btn);
        download_bgm = view.findViewById(R.id.download_bgm);
        mHintTextView = view.findViewById(R.id.hint_txt);
        speedTxt = view.findViewById(R.id.speed_txt);
        totalTxt = view.findViewById(R.id.total_txt);

        buttonWatch = view.findViewById(R.id.buttonWatch);
        buttonDownload = view.findViewById(R.id.buttonDownload);

        // The preference defaults to "1", so the audio button stays visible unless "0" has been
        // stored under "isbgm".
        if (SharePreferencesUtil.getStringSharePreferences(getContext(), "isbgm", "1").equals("0")){
            download_bgm.setVisibility(View.GONE);
        }

        // Registers this fragment so that pages loaded by startJiexiVideo's fallback come back to
        // onHtmlGet.
        webView.setHtmlCallback(this);

        buttonWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(finalVideoUrl)) {
                    Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                    intent.putExtra("video_url", finalVideoUrl);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "您还没有提取出无水印视频地址吧", Toast.LENGTH_LONG).show();
                }
            }
        });

        download_bgm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The audio extraction is gated on the "isJihuo" preference being "1"; otherwise
                // the activation dialog is shown, and it runs JiexiBgm itself on a correct code.
                if (SharePreferencesUtil.getStringSharePreferences(getContext(), "isJihuo", "0").equals("1")) {

                    // Runtime permission checks exist only from API 23; older versions got the
                    // permission at install, so the work runs directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            JiexiBgm();
                        } else {
                            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                            };
                            // Request code 123 is used by every button here; on this tap the work
                            // is not started, and the user has to tap again once the permission is
                            // granted.
                            requestPermissions(mPermissionList, 123);
                            Toast.makeText(getContext(), "请先授权读写权限", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        JiexiBgm();
                    }

                } else {
                    confimYuYue();
                }


            }
        });

        //解析无水印
        JiexiShuiyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same permission gate as the audio button, but with no activation check, so
                // watermark parsing is open to all users.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        JiexiShuiyin();
                    } else {
                        String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                        };
                        requestPermissions(mPermissionList, 123);
                        Toast.makeText(getContext(), "请先授权读写权限", Toast.LENGTH_LONG).show();
                    }
                } else {
                    JiexiShuiyin();
                }
            }
        });


        //点击下载按钮
        buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address must be resolved first; downloadVideo is handed finalVideoUrl as it
                // stands at the moment of the tap.
                if (!TextUtils.isEmpty(finalVideoUrl)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            downloadVideo(finalVideoUrl);
                        } else {
                            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                            };
                            requestPermissions(mPermissionList, 123);
                            Toast.makeText(getContext(), "请先授权读写权限", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        downloadVideo(finalVideoUrl);
                    }
                } else {
                    Toast.makeText(getContext(), "您还没有提取出无水印视频地址吧", Toast.LENGTH_LONG).show();
                }
            }
        });

    }
    /**
     * Builds an input dialog for the invitation code; the positive button only closes, the
     * negative button performs the activation, and the neutral one copies a contact name.
     */
    protected void confimYuYue() {
        EditText et = new EditText(getContext());
        et.setHint("输入邀请码");
        new AlertDialog.Builder(getContext()).setTitle("提示")
                .setMessage("关注公众号：示例助手， 获取邀请码")
                .setView(et)
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("激活", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty entry is rejected before comparing, so an empty stored code can never
                // activate.
                String input = et.getText().toString();
                if (input.equals("")) {
                    Toast.makeText(getContext(), "邀请码为空！" + input, Toast.LENGTH_LONG).show();
                } else {
                    // The entry is compared exactly, case and spaces included, with the code
                    // stored under "jihuoma", falling back to a built-in default when none is
                    // stored.
                    if (input.equals(SharePreferencesUtil.getStringSharePreferences(getContext(), "jihuoma", "9527"))) {
                        Toast.makeText(getContext(), "已激活！" + input, Toast.LENGTH_LONG).show();
                        SharePreferencesUtil.setStringSharePreferences(getContext(), "isJihuo", "1");
                        JiexiBgm();
                    } else {
                        Toast.makeText(getContext(), "邀请码错误!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        })
                .setNeutralButton("复制公众号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Copies the name stored under "wx" (with a built-in fallback) to the
                        // clipboard so the user can paste it elsewhere.
                        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText(null, SharePreferencesUtil.getStringSharePreferences(getActivity(), "wx", "示例助手")));
                        Toast.makeText(getActivity(), "已复制成功!请打开相关App使用", Toast.LENGTH_SHORT).show();

                        dialog.dismiss();
                    }
                })
                .setCancelable(true).show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results return at once; any OK result is only logged, whatever its
        // request code, and no file is read.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data != null && data.getData() != null) {
            Uri backupFileUri = data.getData();
            Log.d("Downloading", "Backup URI: " + backupFileUri.toString());
            Log.w("Downloading", "Unsupported request code: " + requestCode + ".");
            return;
        }
        Log.w("Downloading", "No result data.");

    }

    /**
     * Asks for every entry of PERMISSIONS through Dexter; if any is denied, the dialog below
     * offers to ask again, so the two methods call each other until the user cancels or grants.
     */
    private void requestAppPermissions() {
        Dexter.withActivity(getActivity())
                .withPermissions(PERMISSIONS)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (!report.areAllPermissionsGranted()) {
                            showPermissionDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                    }
                }).check();
    }

    /**
     * The retry button dismisses first and then calls requestAppPermissions again, which can
     * reopen this same dialog on another denial.
     */
    private void showPermissionDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle("获取权限")
                .setMessage("因为要保存视频到本地，需要本地文件读写权限，如果拒绝将不能下载视频！")
                .setPositiveButton("重新获取", (dialog, which) -> {
                    dialog.dismiss();
                    requestAppPermissions();
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .show();
    }

    // http 跳转
    private String getRealUrl(String urlPath) {
        // Resolves one redirect hop by hand; it makes a blocking network call, so it must run off
        // the UI thread.
        LogUtils.i("链接地址：" + urlPath);
        String redirectedUrl = "";
        try {
            URL url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("user-agent", "Mozilla/5.0.html (iPhone; U; CPU iPhone OS 4_3_3 like Mac OS X; en-us) AppleWebKit/533.17.9 (KHTML, like Gecko) Version/5.0.html.2 Mobile/8J2 Safari/6533.18.5 ");
            // Redirects are not followed automatically, so the Location header of the first
            // response can be read instead of the final body.
            conn.setInstanceFollowRedirects(false);
            // Only status 302 is read as a redirect; any other status, or a 302 with no Location,
            // leaves urlPath unchanged.
            if (302 == conn.getResponseCode()) {
                redirectedUrl = conn.getHeaderField("Location");
            }
            if (redirectedUrl != null && !redirectedUrl.equals("")) {
                urlPath = redirectedUrl;
            }
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns the redirect target when one was found, or else the input; after an IOException
        // the input comes back as given.
        return urlPath;
    }

    /**
     * 字符串转换到标准URL
     */
    public static String getCompleteUrl(String oldUrlStr) {
        String reg = "((http|ftp|https)://)(([a-zA-Z0-9._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9&%_./-~-]*)?";

        Pattern pa = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
        Matcher ma = pa.matcher(oldUrlStr);
        // find takes the first match anywhere in the text, so the surrounding words of a share
        // message are dropped; no match gives the empty string, which callers treat as an empty
        // address.
        if (ma.find()) {
            return ma.group();
        } else {
            return "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Whenever the screen comes back, clipboard text containing "http" replaces what is in the
        // edit box, so a freshly copied share link is picked up without pasting.
        String shareText = getShareText();
        if (!TextUtils.isEmpty(shareText) && shareText.contains("http")) {
            url_edit.setText(shareText);
        }
    }

    /**
     * Reads only the first clip item; returns null when there is no clipboard service, no clip or
     * no text in that item.
     */
    public String getShareText() {
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = null;
        if (cmb != null) {
            data = cmb.getPrimaryClip();
        }
        ClipData.Item item = null;
        if (data != null) {
            item = data.getItemAt(0);
        }

        // Text is converted with toString, so styled clipboard text arrives as plain characters.
        return item != null && item.getText() != null ? item.getText().toString() : null;
    }

    /**
     * Validates the link like JiexiShuiyin, then asks the audio service for a music address; the
     * result is stored in finalVideoUrl, so the download button then saves it.
     */
    private void JiexiBgm() {
        srcVideoUrl = getCompleteUrl(url_edit.getText().toString());
        if (TextUtils.isEmpty(srcVideoUrl)) {
            Toast.makeText(getContext(), "下载地址不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (!srcVideoUrl.toLowerCase().startsWith("http")) {
            Toast.makeText(getContext(), "视频下载地址有误", Toast.LENGTH_LONG).show();
            return;
        }

        if (Utils.isNetworkConnected(getContext())) {
            mHintTextView.setText("");
            updateHintTextMsg("正在解析mp3...");
            // Only links containing "douyin" are sent; any other link just gets a hint and no
            // request.
            if (!srcVideoUrl.toLowerCase().contains("douyin") ) {
                updateHintTextMsg("暂只支持提取抖音视频背景音乐...");

            } else {
                UIModelManager.getInstance().showProgressDialog("正在解析mp3...");

                Task.callInBackground(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        // The request is signed with the MD5 hex of the current millisecond time
                        // followed by "watermark", and the same time value is sent so that the
                        // signature can be recomputed.
                        String time = System.currentTimeMillis() + "";
                        String watermark = "watermark";
                        String sign = EncryptUtils.encryptMD5ToString(time + watermark);
                        // The service address comes from the "bgmurl" preference, so it can be
                        // changed without a new build; the built-in value is only the fallback.
                        String resultStr = HttpUtils.get(SharePreferencesUtil.getStringSharePreferences(getContext(), "bgmurl",
                                "http://dy.example/bgm/dym.php"), new HashMap<String, Object>() {{
                            put("url", srcVideoUrl);
                            put("time", time);
                            put("sign", sign);
                        }});
                        return resultStr;
                    }
                }).continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) throws Exception {
                        // The dialog is dismissed first, on the UI thread, so it closes whether
                        // the response parsed or not.
                        UIModelManager.getInstance().dismissProgressDialog();

                        if (task != null) {
                            try {
                                if (task.getResult() != null && !TextUtils.isEmpty(task.getResult())) {
                                    System.out.println("task.getResult()=" + task.getResult());
                                    JSONObject jsonObject = new JSONObject(task.getResult());
                                    // Only a code of "1" counts as success; any other code, a
                                    // missing field, or invalid JSON clears finalVideoUrl, and an
                                    // empty response leaves it as it was.
                                    if (jsonObject.optString("code").equals("1")) {
                                        finalVideoUrl = jsonObject.optString("music_url");
                                        updateHintTextMsg("已提取视频背景音乐：" + finalVideoUrl);

                                    } else {
                                        finalVideoUrl = "";
                                        updateHintTextMsg("提取视频背景音乐失败");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                finalVideoUrl = "";
                                updateHintTextMsg("提取视频背景音乐失败");
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

            }
        } else {
            Toast.makeText(getContext(), "请检查网络是否已连接", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the link and the network, clears the earlier hint and address, then hands off to
     * startJiexiVideo; nothing here waits for the result.
     */
    private void JiexiShuiyin() {
        srcVideoUrl = getCompleteUrl(url_edit.getText().toString());
        if (TextUtils.isEmpty(srcVideoUrl)) {
            Toast.makeText(getContext(), "下载地址不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (!srcVideoUrl.toLowerCase().startsWith("http")) {
            Toast.makeText(getContext(), "视频下载地址有误", Toast.LENGTH_LONG).show();
            return;
        }

        if (Utils.isNetworkConnected(getContext())) {
            mHintTextView.setText("");
            // Clearing the address first is what lets startJiexiVideo detect that its request
            // failed and fall back to loading the page.
            finalVideoUrl = "";
            updateHintTextMsg("正在解析地址...");

            startJiexiVideo(srcVideoUrl);

        } else {
            Toast.makeText(getContext(), "请检查网络是否已连接", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Stops an M3U8 task by its address and marks no download active; exceptions from the manager
     * are only logged.
     */
    private void pauseDownload(String url) {
        try {
            isDownloading = false;
            M3U8DownloandManager.getInstance().cancel(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects which branch of onHtmlGet scrapes the page; startJiexiVideo sets it before the page
     * can load, and it keeps its last value between parses.
     */
    String tag = "douyin";

    /**
     * Tags the link by substring ("douyin", "kuaishou", else "weizhi"), asks the parse service for
     * a clean address, and on failure loads the original page so onHtmlGet can scrape it.
     */
    private void startJiexiVideo(String videoUrl) {
        if (videoUrl.toLowerCase().contains("douyin") ) {
            updateHintTextMsg("视频来自抖音");
            tag = "douyin";
        }
        else if (videoUrl.toLowerCase().contains("kuaishou") ) {
            updateHintTextMsg("视频来自快手");

            tag = "kuaishou";
        }
        else {
            updateHintTextMsg("视频来源未知");

            tag = "weizhi";
        }

        UIModelManager.getInstance().showProgressDialog("正在解析地址...");


        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String time = System.currentTimeMillis() + "";
                String watermark = "watermark";
                // The signature is built as in JiexiBgm but lowercased before sending.
                String sign = EncryptUtils.encryptMD5ToString(time + watermark).toLowerCase();
                // The address comes from the "jxurl" preference with a built-in fallback, and the
                // "act" value "dsp" is sent along with the link, time and signature.
                String resultStr = HttpUtils.get(SharePreferencesUtil.getStringSharePreferences(getContext(), "jxurl",
                        "http://203.0.113.10:81/youku/watermark/jx.php"), new HashMap<String, Object>() {{
                    put("act", "dsp");
                    put("url", videoUrl);
                    put("time", time);
                    put("sign", sign);
                }}, new HashMap<String, Object>() {{
                    put("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
                    put("Origin", "https://www.tool22.com");
                    put("Sec-ch-ua", "\"Chromium\";v=\"88\", \"Google Chrome\";v=\"88\", \";Not A Brand\";v=\"99\"");
                    put("Sec-ch-ua-mobile", "?0");
                    put("Sec-fetch-dest", "empty");
                    put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/88.0.4324.150 Safari/537.36");
                    put("Sec-fetch-site", "same-origin");
                    put("Sec-fetch-mode", "cors");
                    put("X-requested-with", "XMLHttpRequest");
                    put("Referer", "https://www.tool22.com/Tools-DVideo.html");
                    put("Cookie", "X_CACHE_KEY=YOUR_X_CACHE_KEY; UM_distinctid=YOUR_UM_DISTINCTID; CNZZDATA1279022946=YOUR_CNZZDATA; timezone=8; night=1; PHPSESSID=YOUR_PHPSESSID; userid=YOUR_USERID");
                }});
                return resultStr;
            }
        }).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                UIModelManager.getInstance().dismissProgressDialog();

                // A null or empty result changes nothing here, so finalVideoUrl stays empty (it is
                // cleared when the parse starts) and the web view is loaded.
                if (task != null) {
                    try {
                        if (task.getResult() != null && !TextUtils.isEmpty(task.getResult())) {
                            System.out.println("task.getResult()=" + task.getResult());
                            JSONObject jsonObject = new JSONObject(task.getResult());
                            // On success the "url" field becomes the address; a code other than
                            // "1" or invalid JSON clears it, which leads into the web view
                            // fallback below.
                            if (jsonObject.optString("code").equals("1")) {
                                finalVideoUrl = jsonObject.optString("url");
                                updateHintTextMsg("已提取无水印视频地址：" + finalVideoUrl);

                            } else {
                                finalVideoUrl = "";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        finalVideoUrl = "";
                    }
                }
                // The web view fallback runs only when no address came back, so a successful parse
                // never triggers onHtmlGet for this link.
                if (TextUtils.isEmpty(finalVideoUrl)) {
                    webView.loadUrl(videoUrl);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);


    }


    /**
     * Set while FileDownloader is working and cleared on completion or by pauseDownload; the error
     * callback does not reset it.
     */
    private boolean isDownloading = false;

    /**
     * Disables the buttons, picks an output path named after the MD5 of the address, and starts a
     * FileDownloader task whose callbacks update the text views and record the finished file.
     */
    private void downloadVideo(final String videoUrl) {
        setDownloadingBtnStatus();
        isDownloading = true;
        String outPutFileName = "";
        // Any address containing ".mp3", such as the one JiexiBgm stores, is saved as an mp3;
        // every other address gets an mp4 name, and the same rule names the database record.
        if (videoUrl.toLowerCase().contains(".mp3")) {
            outPutFileName = Utils.getOutputMp3FileName(getContext(), EncryptUtils.encryptMD5ToString(videoUrl));
        } else {
            outPutFileName = Utils.getOutputMp4FileName(getContext(), EncryptUtils.encryptMD5ToString(videoUrl));
        }
                // FileDownloader is set up again before each download, since nothing else in this
                // screen prepares it.
                FileDownloader.setup(getContext());
        FileDownloader.getImpl().create(videoUrl)
                .setPath(outPutFileName)
                .setListener(new FileDownloadListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, int soFar, int total) {

                    }

                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);
                        updateHintTextMsg("视频开始下载...");
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        try {
                            System.out.println(soFarBytes / totalBytes * 100 + "===progress");

                            speedTxt.setText("速度：" + task.getSpeed() + "Kb/s");

                            // The size is shown in whole megabytes by integer division; for
                            // example, 5,500,000 bytes gives 5,500,000 / 1024 = 5371, and 5371 /
                            // 1024 = 5, so "5M".
                            totalTxt.setText("大小：" + totalBytes / 1024 / 1024 + "M" +
                                    " 已完成：" + toPercent(soFarBytes, totalBytes));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {

                    }

                    @Override
                    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

                    }

                    // Resets the screen state, then stores the file in the done-task table and
                    // sends broadcasts so that other screens and the media scanner pick up the new
                    // file.
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        isDownloading = false;

                        setCompleteStatus();
                        totalTxt.setText("已完成");

                        System.out.println("task.getPath()===" + task.getPath() + "task.gettargetPath()==" + task.getTargetFilePath());

                        // The insert runs inside the listener callback; the record uses the local
                        // path for the path, the task address and the URL hash fields.
                        DoneTaskDao doneTaskDao = AppDatabaseManager.getInstance(getContext()).doneTaskDao();
                        DoneTaskInfo taskEntity = new DoneTaskInfo();
                        if (videoUrl.toLowerCase().contains(".mp3")) {
                            taskEntity.setTitle(EncryptUtils.encryptMD5ToString(videoUrl) + ".mp3");

                        } else {
                            taskEntity.setTitle(EncryptUtils.encryptMD5ToString(videoUrl) + ".mp4");

                        }
                        taskEntity.setLocalPath(task.getPath());
                        // The hash is of the local path, not of the download address, so two saves
                        // to the same path share one hash.
                        taskEntity.setUrlMd5(MD5Utils.encode(task.getPath()));
                        taskEntity.setTaskUrl(task.getPath());
                        if (new File(task.getPath()).exists()) {
                            //存储下载的大小
                            taskEntity.setTotalSize(FileUtils.getFormatFileSize(task.getPath()));
                        }
                        taskEntity.setReceiveSize("0");
                        // The speed field holds the completion time as a formatted date string
                        // rather than a rate.
                        taskEntity.setSpeed(TimeUtils.date2String(new Date()));//增加时间
                        taskEntity.setFilePath(task.getPath());
                        doneTaskDao.insert(taskEntity);

                        Intent it = new Intent();
                        // Sends the "TASK_COMMPLETE" action so that listeners for finished tasks
                        // can refresh.
                        BroadCastUtils.sendIntentBroadCask(getContext(), it, "TASK_COMMPLETE");
                        try {
                            File file = new File(task.getPath());
                            Uri uri = Uri.parse("file://" + file.getAbsolutePath());
                            Intent intentBroadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intentBroadcast.setData(uri);
                            getContext().sendBroadcast(intentBroadcast);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    // Clears the address and link via setErrorBtnStatus, which also re-enables the
                    // buttons, then adds a download error line.
                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        e.printStackTrace();
                        setErrorBtnStatus();
                        updateHintTextMsg("视频下载出错");
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();

    }

    /**
     * Formats num out of total as a percentage with at most one decimal. toPercent(5, 5) takes the
     * exact branch: 5 / 5 * 100 = "100%". toPercent(1, 3) gives 0.3333, times 1000 rounds to 333,
     * and dividing by 10.0 gives "33.3%".
     */
    private static String toPercent(int num, int total) {
        // The exact branch avoids a trailing ".0", so whole multiples print as integers; total
        // must not be zero.
        if (num % total == 0) {
            return num / total * 100 + "%";
        } else {
            double dbNum = (double) num / total;
            dbNum = Math.round(dbNum * 1000) / 10.0;
            return dbNum + "%";
        }
    }

    /**
     * Adds an mp4 entry with the given display name to the shared video collection and returns its
     * content URI, or whatever insert returns if the row is not created.
     */
    private Uri createFile(String fileName) {
        // Fill information of the file to be created.
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");

        return getContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                values);
    }

    String realpath = "";

    /**
     * Shows an M3U8 task's fractional progress (0.0 to 1.0) as 0 to 100 on the bar and mirrors it
     * to the notification; a null task is ignored.
     */
    private void updateProgress(M3U8Task task) {
        if (task == null) return;
        progressBar.setProgress((int) (task.getProgress() * 100));
        speedTxt.setText("速度：" + task.getFormatSpeed());
        // Formats with the default locale and one decimal place; for example, a progress of 0.4567
        // shows as "45.7 %".
        totalTxt.setText("大小：" + task.getFormatTotalSize() + " 进度：" + String.format("%.1f ", task.getProgress() * 100) + "%");
        NotificationDownloadManager.getInstance().notify(task);
    }

    private void showError() {
        updateHintTextMsg("解析地址失败，请重试！");
        setErrorBtnStatus();
    }

    private void showM3u8Error() {
        updateHintTextMsg("未知错误,未找到M3U8切片视频！");
        setErrorBtnStatus();
    }

    private void showDownloadError() {
        updateHintTextMsg("下载视频失败，请确保m3u8地址正确可用！");
        setErrorBtnStatus();
    }

    private void showDownloadPause() {
        updateHintTextMsg("已暂停当前任务！");
    }


    /**
     * Resets the link, the address and the hint for a fresh attempt and re-enables the parse and
     * download buttons; the hint is cleared and left holding only the generic error line.
     */
    private void setErrorBtnStatus() {

        url_edit.setText("");
        srcVideoUrl = "";
        JiexiShuiyin.setClickable(true);
        buttonDownload.setClickable(true);
        finalVideoUrl = "";
        mHintTextView.setText("");
        updateHintTextMsg("解析发生未知错误！请坚持视频链接");
    }

    /**
     * Resets progress, speed, size text, the hint and the link to their idle values, but keeps
     * finalVideoUrl, so an already resolved address survives.
     */
    private void cleanBtnStatus() {

        JiexiShuiyin.setClickable(true);
        buttonDownload.setClickable(true);
        speedTxt.setText("速度：0kb");
        progressBar.setProgress(0);
        totalTxt.setText("");
        srcVideoUrl = "";
        mHintTextView.setText("");
        url_edit.setText("");
    }

    /**
     * Only re-enables the inputs and buttons; it changes no text or stored address.
     */
    private void setCancelStatus() {
        url_edit.setClickable(true);
        JiexiShuiyin.setClickable(true);
        buttonDownload.setClickable(true);
    }

    /**
     * After a download the address is cleared, so a further download or play needs a new parse.
     */
    private void setCompleteStatus() {
        url_edit.setText("");
        srcVideoUrl = "";
        JiexiShuiyin.setClickable(true);
        buttonDownload.setClickable(true);
        finalVideoUrl = "";
        mHintTextView.setText("");
        updateHintTextMsg("已下载完成！");
    }

    /**
     * Blocks a second parse or download while one runs; setCompleteStatus, setErrorBtnStatus,
     * cleanBtnStatus and setCancelStatus undo it.
     */
    private void setDownloadingBtnStatus() {
        JiexiShuiyin.setClickable(false);
        buttonDownload.setClickable(false);
        url_edit.setClickable(false);
    }

    /**
     * Appends each message on a new line, so the hint builds up as a log. Callers clear it with
     * setText("") to start over. Runs on the UI thread, since onHtmlGet calls it from the web
     * view's bridge thread.
     */
    private void updateHintTextMsg(String msg) {
        ViewUtils.runOnUiThread(() -> {
            String oldMsg = mHintTextView.getText().toString();
            if (TextUtils.isEmpty(oldMsg)) {
                mHintTextView.setText(msg);
            } else {
                mHintTextView.setText(oldMsg + "\n" + msg);
            }
        });
    }

    /**
     * The storage permissions passed to Dexter in requestAppPermissions.
     */
    private static final String[] PERMISSIONS = new String[]{
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
    };


    /**
     * Html获取成功的回调
     *
     * @param html
     */
    @Override
    public void onHtmlGet(String html) {

        // The branch follows the tag set by startJiexiVideo, so a page loaded by the fallback is
        // read with the rules for its own link.
        switch (tag) {
            case "weizhi": {

                final Document doc = Jsoup.parse(html);

                if (doc == null) {
                    ViewUtils.runOnUiThread(() -> ToastUtils.showShort("网页内容获取失败"));
                    updateHintTextMsg("网页内容获取失败！");
                    return;
                }

                final Elements video = doc.getElementsByTag("video");
                if (video == null || video.isEmpty()) {
                    ViewUtils.runOnUiThread(() -> ToastUtils.showShort("视频标签获取失败"));
                    updateHintTextMsg("视频标签获取失败！");
                    return;
                }
                // Only the first video tag is used, and its src attribute is taken as it stands,
                // without resolving it against the page address.
                String realUrl = video.get(0).attr("src");

                if (TextUtils.isEmpty(realUrl)) {
                    ViewUtils.runOnUiThread(() -> ToastUtils.showShort("视频地址获取失败"));
                    updateHintTextMsg("视频地址获取失败！");
                    return;
                }

                finalVideoUrl = realUrl;
                // The hint update runs on the UI thread because this callback may arrive on
                // another thread.
                ViewUtils.runOnUiThread(() -> {
                    updateHintTextMsg("已提取无水印视频地址：" + finalVideoUrl);

                });


            }

            break;
            case "douyin": {
                // Pages without "playwm" in the HTML are rejected before parsing, since the
                // watermark-free address is derived from that marker.
                if (!html.contains("playwm")) {
                    updateHintTextMsg("抖音视频地址获取规则已改,失败！");
                    return;
                }

                Document doc = Jsoup.parse(html);

                if (doc == null) {
                    ViewUtils.runOnUiThread(() -> ToastUtils.showShort("网页内容获取失败"));
                    updateHintTextMsg("网页内容获取失败！");
                    return;
                }

                Elements video = doc.getElementsByTag("video");
                if (video == null || video.isEmpty()) {
                    ViewUtils.runOnUiThread(() -> ToastUtils.showShort("视频标签获取失败"));
                    updateHintTextMsg("视频标签获取失败！");
                    return;
                }

                String realUrl = video.get(0).attr("src");
                if (TextUtils.isEmpty(realUrl)) {
                    ViewUtils.runOnUiThread(() -> ToastUtils.showShort("视频地址获取失败"));
                    updateHintTextMsg("视频地址获取失败！");

                    return;
                }

                // Replacing "playwm" with "play" turns the watermarked address into the plain one,
                // and every occurrence in the string is replaced.
                String newRealUrl = realUrl.replace("playwm", "play");
                // Follows one 302 redirect synchronously on the callback's thread; with no
                // redirect, the rewritten address itself is kept.
                finalVideoUrl = getRealUrl(newRealUrl);


                // getRealUrl returns its input when there is no redirect, so this check is reached
                // only when the src attribute gave an empty value.
                if (TextUtils.isEmpty(finalVideoUrl)) {
                    ViewUtils.runOnUiThread(() -> ToastUtils.showShort("重定向地址获取失败"));
                    updateHintTextMsg("重定向地址获取失败！");

                    return;
                }

                ViewUtils.runOnUiThread(() -> {
                    updateHintTextMsg("已提取无水印视频地址：" + finalVideoUrl);

                });

            }
            break;
            case "kuaishou": {

                final Document doc = Jsoup.parse(html);

                if (doc == null) {
                    ViewUtils.runOnUiThread(() -> ToastUtils.showShort("网页内容获取失败"));
                    updateHintTextMsg("网页内容获取失败！");
                    return;
                }

                final Elements video = doc.getElementsByTag("video");
                if (video == null || video.isEmpty()) {
                    ViewUtils.runOnUiThread(() -> ToastUtils.showShort("视频标签获取失败"));
                    updateHintTextMsg("视频标签获取失败！");
                    return;
                }
                String realUrl = video.get(0).attr("src");

                if (TextUtils.isEmpty(realUrl)) {
                    ViewUtils.runOnUiThread(() -> ToastUtils.showShort("视频地址获取失败"));
                    updateHintTextMsg("视频地址获取失败！");
                    return;
                }

                finalVideoUrl = realUrl;
                ViewUtils.runOnUiThread(() -> {
                    updateHintTextMsg("已提取无水印视频地址：" + finalVideoUrl);

                });

            }

            break;

            default:
                break;

        }

    }
}
