/*
 * Runs the launch screen. onCreate resolves a device id and the version name, then fetches a JSON
 * config on a background thread. The thread posts its outcome to mHandler as code 200, 404 or 405.
 * On 200 the handler first copies the fields of the first array element into shared preferences.
 * For every code the flow then shows the privacy dialog until "ischecked" is "1", runs the runtime
 * permission check on API 23+, or goes straight on. It ends by loading a splash ad when
 * isTOUTIAOAD is "1", or by posting code 555 after 2 s. Code 555 opens MainActivity and finishes
 * this screen, and onDestroy clears mHandler's queue.
 */
package com.dorletec.watermarkdownload;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    private TTAdNative mTTAdNative;
    ImageView splash_holder;
    FrameLayout mSplashContainer;
    TextView txt_version;
    //开屏广告加载超时时间
    private static final int AD_TIME_OUT = 5000;
    /**
     * Becomes true in onStop and is read in onResume. Once the screen has been stopped and comes
     * back, a shown ad lets it jump straight to the main screen.
     */
    private boolean mForceGoMain;
    /**
     * Set in onCreate before the fetch thread starts, then appended to the config URL. It stays ""
     * if the package lookup fails.
     */
    String versionName = "";
    /**
     * Written by the worker thread and parsed on the main thread in case 200. The write happens
     * before sendEmptyMessage, so the handler sees the full body.
     */
    String jsoninfo = "";
    /**
     * Only case 200 reassigns this, from the stored "istoutiao" key. After a 404 or 405 it still
     * holds "1", so the ad path is taken.
     */
    String isTOUTIAOAD = "1";
    /**
     * Runs on its own thread because network calls are not allowed on the main thread. An empty
     * body or any exception maps to 404, and a body of exactly "[]" maps to 405. Any other body
     * maps to 200. The base URL comes from the "infourl" preference, falling back to a built-in
     * default, and the version name is appended to its end.
     */
    Runnable loadinfo = new Runnable() {

        @Override
        public void run() {
            try {
                jsoninfo = HttpUtils.get(SharePreferencesUtil.getStringSharePreferences(SplashActivity.this, "infourl",
                        "http://203.0.113.10:88/getwatermarkinfo.php?version=") + versionName);
                System.out.println("jsoninfo==" + jsoninfo);
                if (!TextUtils.isEmpty(jsoninfo)) {
                    // An empty array gets its own code so that case 200 never calls
                    // getJSONObject(0) on an empty array.
                    if (jsoninfo.equals("[]")) {
                        mHandler.sendEmptyMessage(405);
                    } else {
                        mHandler.sendEmptyMessage(200);
                    }
                } else {
                    mHandler.sendEmptyMessage(404);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(404);
            }
        }
    };

    /**
     * Created during field initialisation on the main thread with no Looper argument, so it binds
     * to the main looper. UI work such as startActivity and showing the dialog is therefore done
     * here. Overriding dispatchMessage routes every message through the switch.
     */
    Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    // Reads only the first element. optString returns "" for a missing key instead
                    // of throwing, so every listed key is stored even when the server omits it. A
                    // malformed body throws and is caught, leaving any keys written before the
                    // failure in place.
                    try {
                        JSONArray array = new JSONArray(jsoninfo);
                        JSONObject object = array.getJSONObject(0);
                        String title = object.optString("title");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "title", title);
                        String content = object.optString("content");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "content", content);
                        String downurl = object.optString("downurl");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "downurl", downurl);
                        String isup = object.optString("isup");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "isup", isup);
                        String rectitle = object.optString("rectitle");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "rectitle", rectitle);
                        String recontent = object.optString("recontent");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "recontent", recontent);
                        String redownurl = object.optString("redownurl");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "redownurl", redownurl);
                        String reisup = object.optString("reisup");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "reisup", reisup);
                        String isad = object.optString("isad");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "isad", isad);
                        String gonggaotitle = object.optString("gonggaotitle");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "gonggaotitle", gonggaotitle);
                        String gonggao = object.optString("gonggao");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "gonggao", gonggao);
                        String isgonggao = object.optString("isgonggao");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "isgonggao", isgonggao);
                        String qqgroup = object.optString("qqgroup");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "qqgroup", qqgroup);

                        String authorization = object.optString("authorization");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "authorization", authorization);
                        String taokouling = object.optString("taokouling");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "taokouling", taokouling);
                        String iskouling = object.optString("iskouling");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "iskouling", iskouling);
                        String repkg = object.optString("repkg");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "repkg", repkg);
                        String istoutiao = object.optString("istoutiao");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "istoutiao", istoutiao);
                        String ismeiju = object.optString("ismeiju");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "ismeiju", ismeiju);
                        String ispinjia = object.optString("ispinjia");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "ispinjia", ispinjia);
                        String eyunzhukw = object.optString("eyunzhukw");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "eyunzhukw", eyunzhukw);
                        String isquanwang = object.optString("isquanwang");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "isquanwang", isquanwang);
                        String isbgm = object.optString("isbgm");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "isbgm", isbgm);
                        String alicode = object.optString("alicode");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "alicode", alicode);

                        String eyunzhuvid = object.optString("eyunzhuvid");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "eyunzhuvid", eyunzhuvid);
                        String jihuoma = object.optString("jihuoma");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "jihuoma", jihuoma);
                        String wx = object.optString("wx");
                        SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "wx", wx);

                    } catch (Exception e) {
                        System.out.println("error==" + e.toString());
                    }
                    // Reads back the value just stored. If parsing failed before that key, this
                    // falls back to the value saved on an earlier launch, or to "1".
                    isTOUTIAOAD = SharePreferencesUtil.getStringSharePreferences(SplashActivity.this, "istoutiao", "1");
                    String ischecked = SharePreferencesUtil.getStringSharePreferences(SplashActivity.this, "ischecked", "0");
                    // From API 23 (M) on, dangerous permissions must be requested at run time, so
                    // the path goes through checkAndRequestPermission. Older versions grant them
                    // at install and go straight to the ad or the delay.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // 如果没有隐私权限
                        if (ischecked.equals("0")) {
                            showPrivacy();
                        } else {
                            checkAndRequestPermission();
                        }
                    } else {
                        // 如果没有隐私权限
                        if (ischecked.equals("0")) {
                            showPrivacy();
                        } else {
                            if (isTOUTIAOAD.equals("1")) {
                                loadSplashAd();
                            } else {
                                // Keeps the placeholder splash on screen for 2000 ms before code
                                // 555 moves on.
                                mHandler.sendEmptyMessageDelayed(555, 2000);
                            }
                        }
                    }
                    break;
                // The config fetch failed. Stored prefs are left untouched, and the same consent,
                // permission and ad steps run as for 200.
                case 404:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // 如果没有隐私权限
                        if (SharePreferencesUtil.getStringSharePreferences(SplashActivity.this, "ischecked", "0").equals("0")) {
                            showPrivacy();
                        } else {
                            checkAndRequestPermission();
                        }
                    } else {
                        // 如果没有隐私权限
                        if (SharePreferencesUtil.getStringSharePreferences(SplashActivity.this, "ischecked", "0").equals("0")) {
                            showPrivacy();
                        } else {
                            if (isTOUTIAOAD.equals("1")) {
                                loadSplashAd();
                            } else {
                                mHandler.sendEmptyMessageDelayed(555, 2000);
                            }
                        }
                    }
                    break;
                // The server returned an empty array. The flow is the same as for 404.
                case 405:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // 如果没有隐私权限
                        if (SharePreferencesUtil.getStringSharePreferences(SplashActivity.this, "ischecked", "0").equals("0")) {
                            showPrivacy();
                        } else {
                            checkAndRequestPermission();
                        }
                    } else {
                        // 如果没有隐私权限
                        if (SharePreferencesUtil.getStringSharePreferences(SplashActivity.this, "ischecked", "0").equals("0")) {
                            showPrivacy();
                        } else {
                            if (isTOUTIAOAD.equals("1")) {
                                loadSplashAd();
                            } else {
                                mHandler.sendEmptyMessageDelayed(555, 2000);
                            }
                        }
                    }
                    break;
                // Single exit of the splash flow. finish() removes this screen from the back
                // stack, and overridePendingTransition after it swaps the default animation for a
                // fade.
                case 555:
                    Intent in = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(in);
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        splash_holder = findViewById(R.id.splash_holder);
        mSplashContainer = findViewById(R.id.splash_container);
        txt_version = findViewById(R.id.txt_version);
        // Id order: the stored value first, then ANDROID_ID, then the fixed "123" when that is
        // empty or the text "null". The catch still saves whatever imei holds at the moment of
        // failure.
        String imei = SharePreferencesUtil.getStringSharePreferences(this, "imei", "");
        /* 初始化ad */
        try {
            mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
            if (TextUtils.isEmpty(imei)) {
                imei = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                System.out.println("deviceId==============" + imei);
                if (TextUtils.isEmpty(imei) || imei.toLowerCase().equals("null")) {
                    System.out.println("md5 uuid==============" + "123");
                    imei = "123";
                }
            }
            SharePreferencesUtil.setStringSharePreferences(this, "imei", imei);
        } catch (Exception ex) {
            ex.printStackTrace();
            SharePreferencesUtil.setStringSharePreferences(this, "imei", imei);
        }
        try {
            // Shown as "V" plus the name, e.g. "V1.0" for version name 1.0.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txt_version.setText("V" + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Started last so that versionName is already set when loadinfo builds the URL.
        new Thread(loadinfo).start();
    }

    /**
     * Storage permissions are always checked; location and phone state are only checked when the
     * ad flag is "1". If nothing is missing the flow continues at once. Otherwise the missing set
     * is requested with code 1024, and the flow resumes in onRequestPermissionsResult.
     */
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        //头条sdk权限
        if (isTOUTIAOAD.equals("1")) {
            if (!(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
            }
        }

        if (lackedPermission.size() == 0) {
            if (isTOUTIAOAD.equals("1")) {
                loadSplashAd();
            } else {
                mHandler.sendEmptyMessageDelayed(555, 2000);
            }
        } else {
            // 请求所缺少的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Stops at the first PERMISSION_DENIED. An empty array, as when a request is cancelled, counts
     * as all granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both branches continue the flow the same way, so a denial or a foreign request code does not
     * block startup. Only the log lines differ.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        System.out.println("permissions.length==" + permissions.length);
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            System.out.println("1024 同意了==grantResults.length" + grantResults.length);
            for (int i = 0; i < permissions.length; i++) {
                System.out.println("1024 同意了==permissions===" + permissions[i]);
            }
            if (isTOUTIAOAD.equals("1")) {
                loadSplashAd();
            } else {
                mHandler.sendEmptyMessageDelayed(555, 2000);
            }
        } else {
            System.out.println("1024 拒绝了==grantResults.length" + grantResults.length);
            for (int i = 0; i < permissions.length; i++) {
                System.out.println("1024 拒绝了==permissions===" + permissions[i]);
            }
            if (isTOUTIAOAD.equals("1")) {
                loadSplashAd();
            } else {
                mHandler.sendEmptyMessageDelayed(555, 2000);
            }
        }
    }

    /**
     * Asks the ad SDK for a splash ad with a 1080x1920 image size and deep links allowed. An
     * error, a timeout, a skip or the end of the ad's time each post 555 after 1 s. A loaded ad
     * replaces the placeholder inside mSplashContainer.
     */
    private void loadSplashAd() {
        //创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID") //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        //加载开屏广告
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                mHandler.sendEmptyMessageDelayed(555, 1000);
            }

            @Override
            public void onTimeout() {
                mHandler.sendEmptyMessageDelayed(555, 1000);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The isFinishing check keeps the ad view out of an activity that is already
                // closing. If the view cannot be shown, the flow moves on to 555.
                if (view != null && mSplashContainer != null && !isFinishing()) {
                    splash_holder.setVisibility(View.INVISIBLE);
                    // Clears the container first so only one ad view is ever attached.
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                } else {
                    mHandler.sendEmptyMessageDelayed(555, 1000);
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onAdSkip() {
                        mHandler.sendEmptyMessageDelayed(555, 1000);
                    }

                    @Override
                    public void onAdTimeOver() {
                        mHandler.sendEmptyMessageDelayed(555, 1000);
                    }
                });
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }
                    });
                }

            }
        }, AD_TIME_OUT);
    }

    /**
     * Both conditions must hold: the screen has been stopped once, and an ad view is in the
     * container. The first resume after onCreate therefore does nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Back from a tapped splash ad: go on to the main screen.
        if (mForceGoMain && mSplashContainer.getChildCount() > 0) {
            mHandler.sendEmptyMessage(555);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mForceGoMain = true;
    }

    /**
     * Drops pending messages so a delayed 555 cannot start MainActivity after this screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Consumes back and home presses so the splash flow cannot be left halfway; other keys go to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the consent dialog. Two key phrases in the tips text are coloured, enlarged and made
     * clickable to open the terms and privacy pages. Exit closes the app screen. Enter saves
     * "ischecked" as "1", so later runs skip the dialog, then continues the startup flow as in the
     * handler.
     */
    private void showPrivacy() {
        final PrivacyDialog dialog = new PrivacyDialog(this);
        final TextView privacy_tips = dialog.findViewById(R.id.tv_privacy_tips);
        final TextView btn_exit = dialog.findViewById(R.id.btn_exit);
        final TextView btn_enter = dialog.findViewById(R.id.btn_enter);
        dialog.show();
        String getprivacy_tips = getResources().getString(R.string.privacy_tips);
        String getprivacy_tips_key1 = getResources().getString(R.string.privacy_tips_key1);
        String getprivacy_tips_key2 = getResources().getString(R.string.privacy_tips_key2);
        // Each key phrase must occur inside privacy_tips. indexOf returns -1 otherwise, and
        // setSpan rejects a negative start.
        int key1 = getprivacy_tips.indexOf(getprivacy_tips_key1);
        int key2 = getprivacy_tips.indexOf(getprivacy_tips_key2);
        SpannableString spannableString = new SpannableString(getprivacy_tips);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), key1, key1 + getprivacy_tips_key1.length(),
                spannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), key2, key2 + getprivacy_tips_key2.length(),
                spannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        // The true flag makes 18 a dip value, so the phrases scale with screen density.
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), key1, key1 + getprivacy_tips_key1.length(),
                spannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), key2, key2 + getprivacy_tips_key2.length(),
                spannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent in = new Intent(SplashActivity.this, TermsActivity.class);
                startActivity(in);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false); //去掉下划线
            }
        }, key1, key1 + getprivacy_tips_key1.length(),
                spannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent in = new Intent(SplashActivity.this, PrivacyPolicyActivity.class);
                startActivity(in);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false); //去掉下划线
            }
        }, key2, key2 + getprivacy_tips_key2.length(),
                spannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        // A highlight colour of 0 stops a tapped link from flashing a background.
        // LinkMovementMethod is what lets the ClickableSpans receive taps at all.
        privacy_tips.setHighlightColor(0);
        privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        privacy_tips.setText(spannableString);
        //获取屏幕尺寸,按照比例设置Dialog大小
        Display display = this.getWindowManager().getDefaultDisplay();
        // The window exists once show() has run, so its attributes can be changed here.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Dialog width is 80% of the screen, e.g. 1080 px becomes 864 px.
        lp.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(lp);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Saved before continuing so that a later launch, or any handler path that reads
                // it, skips the dialog.
                SharePreferencesUtil.setStringSharePreferences(SplashActivity.this, "ischecked", "1");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkAndRequestPermission();
                } else if (isTOUTIAOAD.equals("1")) {
                    loadSplashAd();
                } else {
                    mHandler.sendEmptyMessageDelayed(555, 2000);
                }
            }
        });
    }
}
