/*
 * Runs SDK start-up from its constructor. It posts a splash bitmap, starts a 2800 ms dispatch
 * timer, initialises the API helpers and copies a seed info file. It then sets agent ids, login
 * state and event callbacks, checks for updates and fetches events. The callbacks share this
 * object's fields: dispatch makes them drop late replies, handler receives status messages for the
 * caller, and mHandler with view carry download progress. An update check either downloads
 * directly or first asks a second version endpoint. update then adds a progress bar and downloads
 * a patch jar.
 */
package com.calvivio.shuowan.sdk.patch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.calvivio.shuowan.sdk.account.AccountInfo;
import com.calvivio.shuowan.sdk.base.utils.Constants;
import com.calvivio.shuowan.sdk.base.utils.EventUtil;
import com.calvivio.shuowan.sdk.patch.callback.InitCallback;
import com.calvivio.shuowan.sdk.patch.callback.LogoutCallback;
import com.calvivio.shuowan.sdk.patch.net.HttpRequest;
import com.calvivio.shuowan.sdk.patch.net.RequestConfig;
import com.calvivio.shuowan.sdk.patch.utils.ApiClient;
import com.calvivio.shuowan.sdk.patch.utils.ApiUrls;
import com.calvivio.shuowan.sdk.patch.utils.DeviceUtils;
import com.calvivio.shuowan.sdk.patch.utils.FileUtil;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.patch.utils.ServerUrls;
import com.calvivio.shuowan.sdk.patch.utils.StringUtils;
import com.calvivio.shuowan.sdk.patch.view.GradientProgressView;
import com.calvivio.shuowan.sdk.res.ResUtil;
import com.calvivio.shuowan.sdk.yt.SdkConfig;

import java.io.File;
import java.util.List;
import java.util.Timer;

public class VersionTool {

    /**
     * Must be an Activity by the time update runs, because it is cast there to add the progress
     * bar.
     */
    Context context;
    /**
     * Optional caller handler, and every send is null-checked. It receives what 3 with the splash
     * bitmap, what 1 before a download, what 2 with progress text and what 4 on an unreadable
     * version reply.
     */
    Handler handler;
    /**
     * Set true in the constructor and read only by checkSDKUpdate.
     */
    private boolean updateSDK;
    /**
     * Created in update before the download starts, so every progress message finds it.
     */
    GradientProgressView view;
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * running this constructor, and progress updates run there.
     */
    Handler mHandler = new ProgressHandler(this);
    /**
     * False at start; DispatchTimeoutTask sets it after 2800 ms, and update and auto-login replies
     * are ignored from then on.
     */
    boolean dispatch;


    private static final String UPDATE_URL = "http://open.gamebox.example/web/sdk/update.php";
    /**
     * Endpoint queried by checkLiantiaoSDK with a GET request.
     */
    private static final String UPDATE_URL_DEBUG = "http://liantiao.gamebox.example/web/sdk/update.php";
    Timer timer;

    public VersionTool(Context context, Handler handler) {
        Log.e("gamebox", "VersionTool");
        this.context = context;
        this.handler = handler;

        Log.e("gameboxSDK", "base version:" + SDKVersion.VERSION_NAME());

        Bitmap bitmap = null;
        // Picks the splash image by orientation; nothing is sent if the image is missing or no
        // handler was given.
        if (ShuoWanUtils.isPortrait(context)) {
            bitmap = ResUtil.getBitmap("splash_v.jpg");
        } else {
            bitmap = ResUtil.getBitmap("splash_h.jpg");
        }
        if (bitmap != null && handler != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("bitmap", bitmap);
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.setData(bundle);
            Log.e("gameboxSDk", "show splash");
            handler.sendMessage(msg);
        }

        updateSDK = true;

        dispatch = false;
        // The timer starts before any network request below, so all of them share the same 2800 ms
        // window.
        timer = new Timer();
        timer.schedule(new DispatchTimeoutTask(this), 2800);

        Constants.debug = false;
        ShuoWanUtils.deleteUser(context);

        ApiUrls.runBackgroundTaskIfOnline(context);
        ApiClient.init(context);

        // data.txt is copied to info.dat only when info.dat is absent and data.txt exists, so an
        // existing info.dat is never overwritten.
        String path = ServerUrls.CONFIG_DIR + File.separator + "info.dat";
        File target = new File(path);
        if (!target.exists()) {
            String srcPath = context.getFilesDir().getAbsolutePath() + File.separator + "data.txt";
            File src = new File(srcPath);
            if (src.exists()) {
                FileUtil.copyFile(src, target);
            }
        }

        initAgent();
        initLogin();
        initEventCallback();
        checkSDKUpdate();
        checkEvent();
    }

    private void checkEvent() {
        Context ctx = context.getApplicationContext();
        ApiClient.fetchEvents(ctx, new EventListCallback(this));
    }

    private void initEventCallback() {
        // Callbacks are registered only when the SDK is available. An exception is logged as a
        // too-old SDK and skips the remaining registrations.
        if (ShuoWanUtils.isSdkAvailable()) {
            try {
                Context ctx = context.getApplicationContext();
                EventUtil.getInstance().addCallback("event.key.init", new InitCallback(ctx));
                // Existing logout callbacks are removed first, so only this LogoutCallback
                // remains; init callbacks are added without removal.
                EventUtil.getInstance().removeAllCallback("event.key.logout");
                EventUtil.getInstance().addCallback("event.key.logout", new LogoutCallback(ctx));
            } catch (Exception e) {
                Log.e("GameboxSDK", "SDK版本较低");
                e.printStackTrace();
            }
        }
    }

    private void checkSDKUpdate() {
        Log.e("gamebox", "checkSDKUpdate");
        // Skipped when dispatch is already set, updateSDK is false or no network is available; in
        // that case no update happens during this start-up.
        if (!dispatch && updateSDK && DeviceUtils.isNetworkAvailable(context)) {
            ApiClient.checkUpdate(context, new UpdateCheckCallback(this));
        }
    }

    final void checkLiantiaoSDK() {
        RequestConfig config = new RequestConfig();
        config.method = 0;
        HttpRequest request = new HttpRequest(config);
        RequestConfig.defaults.apply();
        request.get(UPDATE_URL_DEBUG, new VersionResponseCallback(this));
    }

    /**
     * Requires context to be an Activity, because the bar is added through addContentView. Sends
     * what 1 to the caller first.
     */
    final void update(String url) {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
        view = new GradientProgressView(context);
        view.setCornerRadius(ShuoWanUtils.dpToScreenPx(context, 5));
        view.setInnerPadding(ShuoWanUtils.dpToScreenPx(context, 5));
        view.resetStartColor(Color.TRANSPARENT);
        // The bar starts empty and DownloadCallback fills it through mHandler.
        view.resetProgress(0);
        view.setBackgroundDrawable(new BitmapDrawable(ResUtil.getBitmap("progress_bg.png")));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ShuoWanUtils.dpToScreenPx(context, 496), ShuoWanUtils.dpToScreenPx(context, 20));
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // The bottom margin is a 23rd of the dialog width plus 20 dp; for a 920 px dialog width
        // the first term is 40 px.
        params.bottomMargin = ShuoWanUtils.getDialogWidth(context) / 23 + ShuoWanUtils.dpToPx(context, 20.0f);
        Activity owner = (Activity) context;
        owner.addContentView(view, params);

        // getDir creates a private app_patch directory to hold the download. DownloadCallback then
        // copies it to files/patch/patch.jar.
        String dataDir = context.getDir("patch", Context.MODE_PRIVATE).getAbsolutePath();
        final String patchPath = dataDir + "/patch.jar";
        final String targetPath = (context.getFilesDir().getAbsolutePath() + "/patch/" + "patch.jar");
        RequestConfig config = new RequestConfig();
        config.method = 0;
        HttpRequest req = new HttpRequest(config);
        req.download(patchPath, url, new DownloadCallback(this, patchPath, targetPath));
    }

    private void initAgent() {
        SdkConfig.tuiAgentMeta = ShuoWanUtils.getTuiAgentMeta(context);

        String channel = ShuoWanUtils.getGameChannel(context);
        if (!TextUtils.isEmpty(channel)) {
            // agentId keeps its previous value when the channel is empty.
            SdkConfig.agentId = channel;
        }
    }

    private void reset() {
    }

    private void initLogin() {
        // login_type defaults to 1111, and 1112 skips all login set-up. The branches below store
        // 1112 in several cases, so later start-ups return here early.
        int loginType = ShuoWanUtils.getPrefInt(context, "shuowan_config", "login_type", 1111);
        if (loginType == 1112) {
            return;
        }

        String userName = ShuoWanUtils.getPrefString(context, "shuowan_config", "userName", "");
        boolean encrypt = ShuoWanUtils.getPrefFlag(context, "shuowan_config", "encrypt", false);
        // The decryption key is the same one AutoLoginCallback and the final branch use to
        // encrypt.
        if (encrypt && !TextUtils.isEmpty(userName)) {
            userName = ShuoWanUtils.decryptAes(new String(SdkConfig.aesKey), userName);
        }

        // With no saved name and no saved accounts, automatic login runs only when no phone number
        // is read and the device IMEI is known; otherwise 1112 is stored.
        if (TextUtils.isEmpty(userName)) {
            List<AccountInfo> accountList = ShuoWanUtils.loadAccounts();
            if (accountList == null || accountList.isEmpty()) {
                boolean isLiantiao = !TextUtils.isEmpty(ShuoWanUtils.getPhoneNumber(context));
                if (!isLiantiao) {
                    if (TextUtils.isEmpty(SdkConfig.deviceInfo.imei)) {
                        ShuoWanUtils.savePrefInt(context, "shuowan_config", "login_type", 1112);
                    } else {
                        ApiClient.autoLogin(context, new AutoLoginCallback(this));
                    }
                } else {
                    ShuoWanUtils.savePrefInt(context, "shuowan_config", "login_type", 1112);
                }
            }
        } else {
            if ("游盒账号".equals(userName)) {
                // Only the stored preference is cleared; the local userName keeps the literal for
                // the rest of the method.
                ShuoWanUtils.savePrefString(context, "shuowan_config", "userName", "");
            } else if (StringUtils.isPhoneNumber(userName) ||
                    (StringUtils.isBase36Integer(userName) &&
                            userName.length() == 11)) {

            } else {
                // Any other name is matched against saved accounts by name or phone, and the first
                // match wins.
                List<AccountInfo> list = ShuoWanUtils.loadAccounts();
                AccountInfo account = null;
                if (list != null && !list.isEmpty()) {
                    for (AccountInfo item : list) {
                        if (item.getName().equals(userName) || userName.equals(item.getPhone())) {
                            account = item;
                            break;
                        }
                    }
                }
                // Only a match flagged encrypted re-saves the name AES-encrypted with the encrypt
                // flag set; with no match, nothing is stored.
                if (account != null && account.isEncrypted()) {
                    ShuoWanUtils.savePrefBoolean(context, "shuowan_config", "encrypt", true);
                    userName = ShuoWanUtils.encryptAes(new String(SdkConfig.aesKey), userName);
                    ShuoWanUtils.savePrefString(context, "shuowan_config", "userName", userName);
                }
            }
        }
    }
}
