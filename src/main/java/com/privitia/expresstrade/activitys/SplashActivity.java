/*
 * Runs the launch screen. It registers this device as a client once, then fetches startup
 * parameters, stores the resource root and token interval, and starts UpdateUserTokenService. It
 * compares app versions to offer an update, and fetches a user or anonymous token when none is
 * stored. Network steps run in a chain on worker threads: registration, then initialization, then
 * the version check and the token request, each only after the previous reply is non-null. Two
 * separate one-second timer threads, started from setListener and fetchData, decide the
 * navigation. A main-thread handler takes message 1 with an update URL and message 3 from a timer,
 * and shares updateUrl between them.
 */
package com.privitia.expresstrade.activitys;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.api.net.ResponseCodeException;
import com.privitia.expresstrade.model.AnonymousBean;
import com.privitia.expresstrade.model.ClientIDBean;
import com.privitia.expresstrade.model.InitParameterBean;
import com.privitia.expresstrade.service.UpdateUserTokenService;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends MobClickAgentActivity {

    private ImageView imageSplashShow;
    private DownloadManager downloadManager;

    private String currentVersionName;
    private boolean jumpStatus;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_splash);
        //百度统计
        //设置自定义的发送策略
        StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // The installed version name, for example "1.2.3", compared later with the server's
        // versionCode in downloadVersion.
        currentVersionName = Utils.getLocalVersionName(this);
        Log.e("当前版本号", Utils.getLocalVersion(this) + ":" + Utils.getLocalVersionName(this));
    }

    @Override
    protected void findViews() {
        imageSplashShow = (ImageView) findViewById(R.id.image_splash_show);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        imageSplashShow.setBackgroundResource(R.mipmap.ic_splash);
        String clientId = SharedPreferencesUtils.getString(SplashActivity.this, "clientId", "");

        String clientCode = SharedPreferencesUtils.getString(SplashActivity.this, "clientCode", "");
        // Both stored values are needed to skip registration; if either is empty the app goes
        // through getClient.
        if (!clientId.isEmpty() && !clientCode.isEmpty()) {
            Log.e("setupViews", clientId + ":" + clientCode);
            initParameter(clientId, clientCode);
        } else {
            getClient();
        }
    }
    //获取clientID和clientCode

    public void getClient() {
        // Only clientId decides whether to register; with an id already stored, the stored pair is
        // passed on as it is.
        if (SharedPreferencesUtils.getString(SplashActivity.this, "clientId", "").isEmpty()) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The device information from Utils.getHandSetInfo is the registration request
                    // body.
                    Map<String, String> map = Utils.getHandSetInfo(SplashActivity.this);
                    String clientData;
                    try {
                        clientData = personalApi.registeredClients(map);
                        if (clientData != null) {
                            Gson gson = new Gson();
                            ClientIDBean clientIDBean = gson.fromJson(clientData, ClientIDBean.class);
                            Log.e("client", clientIDBean.getValue().toString());
                            // The numeric key is turned into a string by concatenating it with an
                            // empty string, then stored as clientId; the value becomes clientCode.
                            SharedPreferencesUtils.setString(SplashActivity.this, "clientId", "" + clientIDBean.getValue().getKey());
                            SharedPreferencesUtils.setString(SplashActivity.this, "clientCode", "" + clientIDBean.getValue().getValue());
                            Log.e("getClient", clientIDBean.getValue().getKey() + ":" + clientIDBean.getValue().getValue());

                            String clientId = "" + clientIDBean.getValue().getKey();
                            String clientCode = clientIDBean.getValue().getValue();
                            // Called from this worker thread; initParameter starts another thread
                            // of its own.
                            initParameter(clientId, clientCode);

                        }
                    } catch (ResponseCodeException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            initParameter(SharedPreferencesUtils.getString(SplashActivity.this, "clientId", ""), SharedPreferencesUtils.getString(SplashActivity.this, "clientCode", ""));
        }
    }

    //初始化数据
    private void initParameter(final String clientId, final String clientCode) {

        new Thread() {
            @Override
            public void run() {
                super.run();
                Map<String, String> map = new HashMap<String, String>();
                map.put("clientId", clientId);
                map.put("clientCode", clientCode);
                map.put("systemType", "Android");
                // A blocking call on the worker thread; a null reply skips storing, the service
                // start, the version check and the token request.
                String initData = personalApi.initializationParameters(map);
                Gson gson = new Gson();
                if (initData != null) {
                    Log.e("初始化数据", initData);
                    InitParameterBean initParameterBean = gson.fromJson(initData, InitParameterBean.class);
                    // The resource file root URL is stored under "fileRoot".
                    SharedPreferencesUtils.setString(SplashActivity.this, "fileRoot", initParameterBean.getResourceFileUrl());
                    Log.e("ssss", initParameterBean.toString());
                    // The interval is stored as text by appending an empty string.
                    SharedPreferencesUtils.setString(SplashActivity.this, "updateTokenInterval", initParameterBean.getUpdateTokenInterval() + "");
                    // With the interval stored, the service sets the alarm that keeps the token fresh.
                    startService(new Intent(SplashActivity.this, UpdateUserTokenService.class));
                    String serviceVersion = initParameterBean.getVersionCode();
                    Log.e("当前版本号:服务器返回版本号", currentVersionName + ":" + serviceVersion);
                    // Both calls run in order on this worker thread, so the token request waits
                    // for the version check to post its message.
                    downloadVersion(currentVersionName, serviceVersion, initParameterBean);
                    getUserToken();
                }

            }
        }.start();
    }

    private void downloadVersion(String currentVersionName, String serverVersionName, InitParameterBean initParameterBean) {
        // The dot is escaped because split takes a regular expression.
        String[] splitOne = currentVersionName.split("\\.");
        String[] splitTwo = serverVersionName.split("\\.");
        // For example, a current name of "1.2.3" maps to 1002003 and a server name of "1.3.0" to
        // 1003000, so message 1 is posted. Equal versions post nothing.
        if (arrayToVersion(splitTwo) > arrayToVersion(splitOne)) {
            // android服务器版本版本号更大，apk更新
            Message msg = new Message();
            // No navigation while the update dialog is showing: message 3 sees its URL.
            jumpStatus = false;
            msg.what = 1;
            msg.obj = initParameterBean.getUpdateUrl();
            handler.sendMessage(msg);

        } else {
            jumpStatus = true;

        }
    }

    private String updateUrl;

    /**
     * Built on the main thread as a field, so dialogs and navigation started here run on the UI
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The URL is kept even when no dialog is shown, which stops message 3 from
                    // navigating.
                    updateUrl = (String) msg.obj;
                    // A screen the timer has already left shows no dialog; a later start offers it.
                    if (!isFinishing()) {
                        notForceUpdate(updateUrl);
                    }
                    break;
                case 3:
                    // Message 3 comes from the one-second timer in setListener. On a later run it
                    // navigates, unless an update URL has been handled by then; a first run is
                    // fetchData's, which opens the guide pages.
                    if (updateUrl == null && SharedPreferencesUtils.getBoolean(SplashActivity.this, "guidePages", false)) {
                        jumpActivity();
                    }
                    break;
            }
        }
    };

    /**
     * Packs major, minor and patch into one number, for example 2.10.5 → 2010005. It needs at
     * least three numeric parts, ignores any after the third and keeps the right order only while
     * minor and patch stay below 1000.
     */
    private long arrayToVersion(String[] versionName) {
        return Long.parseLong(versionName[0]) * 1000 * 1000 + Long.parseLong(versionName[1]) * 1000 + Long.parseLong(versionName[2]);
    }

    // 非强制更新
    private void notForceUpdate(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("更新");
        builder.setMessage("运价宝有新的更新，是否立即更新？");
        // The URL opens in whatever app handles ACTION_VIEW. Any exception is swallowed, and the
        // splash stays open without navigating.
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } catch (Exception e) {

                }
            }
        });

        // Declining the update navigates the same way as a launch without one.
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                jumpActivity();
            }
        });
        builder.show();
    }

    /**
     * Runs on the caller's thread; from initParameter that is a worker, which matters because the
     * request blocks.
     */
    public void getUserToken() {
        Map<String, String> map = new HashMap<String, String>();
        String anonymousData = SharedPreferencesUtils.getString(SplashActivity.this, "anonymous", "");
        // The stored password goes into the request with an empty default.
        map.put("password", SharedPreferencesUtils.getString(this, "password", ""));
        map.put("anonymous", anonymousData);
        String login = SharedPreferencesUtils.getString(SplashActivity.this, "loginStatus", "");
        Log.e("登录状态", login);
        // A token is requested only when no anonymous token is stored; with one present the method
        // returns without contacting the server.
        if (anonymousData.isEmpty()) {
            String anonymous;
            try {
                anonymous = personalApi.getUserToken(map);
                if (anonymous != null) {
                    Log.e("首次获取用户标记Splash", anonymous);
                    Gson gson = new Gson();
                    AnonymousBean anonymousBean = gson.fromJson(anonymous, AnonymousBean.class);
                    Log.e("Splash:anonymousBean", anonymousBean.getValue().getKey());
                    // A value of 0 means an anonymous token and 1 a user token. Each is stored
                    // with its own timestamp, and the value is saved as loginStatus, which
                    // jumpActivity reads. Any other value stores nothing.
                    if (anonymousBean.getValue().getValue() == 0) {
                        SharedPreferencesUtils.setString(SplashActivity.this, "anonymous", anonymousBean.getValue().getKey());
                        SharedPreferencesUtils.setLong(this, "anonymousLastTime", System.currentTimeMillis());
                        SharedPreferencesUtils.setString(SplashActivity.this, "loginStatus", anonymousBean.getValue().getValue() + "");
                    } else if (anonymousBean.getValue().getValue() == 1) {
                        SharedPreferencesUtils.setString(SplashActivity.this, "userToken", anonymousBean.getValue().getKey());
                        SharedPreferencesUtils.setLong(this, "lastTime", System.currentTimeMillis());
                        SharedPreferencesUtils.setString(SplashActivity.this, "loginStatus", anonymousBean.getValue().getValue() + "");
                    }
                } else {
                    Log.e("Splash:ssss", "anonymous是空的");
                }
            } catch (ResponseCodeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void setListener() {

        // Timer for message 3. It runs alongside the fetchData timer, so both fire about one
        // second after start.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    //休眠1s
                    Thread.sleep(1000);

                    //发送消息
                    handler.sendEmptyMessage(3);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();


    }

    @Override
    protected void fetchData() {

        // After one second, a first run goes to the guide pages. Later runs are left to message 3.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    //休眠1s
                    Thread.sleep(1000);

                    // A missing flag counts as false, so every launch before the flag is set goes
                    // to the guide pages.
                    boolean guidePages = SharedPreferencesUtils.getBoolean(SplashActivity.this, "guidePages", false);
                    if (!guidePages) {
                        toActivity(GuidePagesActivity.class);
                        finish();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();


    }

    /**
     * loginStatus must be exactly "1" to open MainActivity. A missing value defaults to "0" and
     * opens LoginActivity. finish removes the splash, so back does not return to it.
     */
    private void jumpActivity() {
        if (SharedPreferencesUtils.getString(SplashActivity.this, "loginStatus", "0").equals("1")) {
            toActivity(MainActivity.class);
        } else {
            toActivity(LoginActivity.class);
        }
        finish();
    }
}
