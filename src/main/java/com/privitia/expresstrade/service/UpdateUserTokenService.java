/*
 * Registers the device as a client and fetches the server's update interval, using
 * SharedPreferences as the state it shares with the rest of the app. Each start runs initParams
 * first, which loads stored values and broadcasts to NetWorkReceiver when either stored timestamp
 * is older than the interval. An interval of exactly "1" leads to getClient, which registers when
 * no clientCode is stored and then calls initParameter to save the server's interval. Any other
 * value arms a one-shot alarm that broadcasts to UpdateUserTokenReceiver after that many seconds.
 * Network calls run on new threads.
 */
package com.privitia.expresstrade.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.privitia.expresstrade.api.net.ResponseCodeException;
import com.privitia.expresstrade.api.url.PersonalApi;
import com.privitia.expresstrade.api.urlImpl.PersonalApiImpl;
import com.privitia.expresstrade.broadcastreceiver.NetWorkReceiver;
import com.privitia.expresstrade.broadcastreceiver.UpdateUserTokenReceiver;
import com.privitia.expresstrade.model.ClientIDBean;
import com.privitia.expresstrade.model.InitParameterBean;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class UpdateUserTokenService extends Service {
    private String updateTokenInterval;
    private Context context;

    private String anonymous;

    private String userToken;
    private long anonymousLastTime;
    private long lastTime;
    private String clientId;
    private String password;
    private int updateIntervalMillis;
    private String loginStatus;//登录状态
    private PersonalApi personalApi;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e("ssss", "服务已启动");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initParams();
        Log.e("ssss", "服务广播已启动");
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        personalApi = new PersonalApiImpl(this);

        // Only the exact string "1", which is also the default, takes this branch; once
        // initParameter saves a different server interval, later starts use the alarm instead.
        if (updateTokenInterval.equals("1")) {
            getClient();//进行过客户注册就无需进行客户端注册获取
        } else {
            Log.e("长期运行服务", updateTokenInterval);
            // Example: "30" gives 30000 ms, so the alarm fires 30 s later on the elapsed-time
            // clock, which counts sleep and ignores wall-clock changes.
            int intervalMillis = Integer.parseInt(updateTokenInterval) * 1000;
            long triggerAtTime = SystemClock.elapsedRealtime() + intervalMillis;
            Intent i = new Intent(this, UpdateUserTokenReceiver.class);
            // Request code 0 and a fixed target make this the same PendingIntent on every start,
            // so set() replaces any earlier pending alarm rather than adding another.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
            manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Must run before the branch in onStartCommand, since that branch reads the
     * updateTokenInterval set here; parseInt throws if the stored value is not an integer.
     */
    private void initParams() {
        personalApi = new PersonalApiImpl(this);
        anonymous = SharedPreferencesUtils.getString(this, "anonymous", "");
        userToken = SharedPreferencesUtils.getString(this, "userToken", "");
        // Missing timestamps default to 1 ms after the epoch, so on first run both age checks
        // exceed any interval and the broadcast below is sent.
        anonymousLastTime = SharedPreferencesUtils.getLong(this, "anonymousLastTime", 1);
        lastTime = SharedPreferencesUtils.getLong(this, "lastTime", 1);

        clientId = SharedPreferencesUtils.getString(this, "clientId", "");
        password = SharedPreferencesUtils.getString(this, "password", "");
        updateTokenInterval = SharedPreferencesUtils.getString(this, "updateTokenInterval", "1");

        updateIntervalMillis = Integer.parseInt(updateTokenInterval) * 1000;

        loginStatus = SharedPreferencesUtils.getString(this, "loginStatus", "");
        long current = System.currentTimeMillis();
        if (current - lastTime > updateIntervalMillis || current - anonymousLastTime > updateIntervalMillis) {
            Log.e("服务类中时间已超过", "需要获取最新标记");
            Intent i = new Intent(this, NetWorkReceiver.class);
            sendBroadcast(i);
        }
    }

    //获取客户端注册的clientid  和 key
    private void getClient() {
        String clientId = SharedPreferencesUtils.getString(this, "clientId", "");
        String clientCode = SharedPreferencesUtils.getString(this, "clientCode", "");
        //没有客户端注册信息时先注册，否则直接获取服务器的初始化参数
        if (clientCode.isEmpty()) {
            // On a non-null reply the credentials are saved, and initParameter is called from this
            // same background thread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Map<String, String> map = Utils.getHandSetInfo(UpdateUserTokenService.this);
                    try {
                        String clientReply = personalApi.registeredClients(map);
                        if (clientReply != null) {
                            Gson gson = new Gson();
                            ClientIDBean clientIDBean = gson.fromJson(clientReply, ClientIDBean.class);

                            // The saved clientCode is the value the emptiness check above tests,
                            // so later starts go straight to initParameter.
                            SharedPreferencesUtils.setString(UpdateUserTokenService.this, "clientId", clientIDBean.getValue().getKey() + "");
                            SharedPreferencesUtils.setString(UpdateUserTokenService.this, "clientCode", clientIDBean.getValue().getValue() + "");

                            Log.e("客户端", clientIDBean.getValue().getKey() + "");
                            initParameter(clientIDBean.getValue().getKey() + "", clientIDBean.getValue().getValue());
                        } else {
                            Log.e("ssss", "客户端注册获取失败");
                        }
                    } catch (ResponseCodeException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            initParameter(clientId, clientCode);
        }
    }

    //获取服务器的初始化参数
    private void initParameter(final String clientId, final String clientCode) {
        // Reads the stored interval with an empty default, unlike the "1" default in initParams;
        // when no value is stored, no init request is made.
        String updateTokenInterval = SharedPreferencesUtils.getString(this, "updateTokenInterval", "");
        if (!updateTokenInterval.isEmpty()) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("clientId", clientId);
                    map.put("clientCode", clientCode);
                    map.put("systemType", "Android");
                    //初始化参数回调至服务器
                    String initData = personalApi.initializationParameters(map);
                    Gson gson = new Gson();
                    // A null reply is ignored, so the stored interval stays as it was.
                    if (initData != null) {
                        Log.e("initData", initData);
                        InitParameterBean initParameterBean = gson.fromJson(initData, InitParameterBean.class);
                        Log.e("ssss", initParameterBean.toString());
                        SharedPreferencesUtils.setString(UpdateUserTokenService.this, "updateTokenInterval", "" + initParameterBean.getUpdateTokenInterval());
                    }
                }
            }.start();
        }
    }
}
