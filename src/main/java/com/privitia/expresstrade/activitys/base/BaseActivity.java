/*
 * Abstract base for the app's screens: onCreate hides the title bar, makes the status bar
 * translucent and coloured, warns by toast when no mobile or Wi-Fi link is up, builds the personal
 * and payment API objects, and then calls the subclass hooks in a fixed order. Each instance is
 * added to ActivityCollector when created and removed when destroyed. Lifecycle callbacks report
 * page start, end, resume and pause to Baidu Mobile Stats (StatService). On every resume a screen
 * listener is started that sends a broadcast to NetWorkReceiver once the user unlocks the device.
 * The helper methods start other activities, optionally with extras or by replacing the whole
 * task.
 */
package com.privitia.expresstrade.activitys.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.api.url.PaymentApi;
import com.privitia.expresstrade.api.url.PersonalApi;
import com.privitia.expresstrade.api.urlImpl.PaymentApiImpl;
import com.privitia.expresstrade.api.urlImpl.PersonalApiImpl;
import com.privitia.expresstrade.broadcastreceiver.NetWorkReceiver;
import com.privitia.expresstrade.utils.ActivityCollector;
import com.privitia.expresstrade.utils.ScreenListener;
import com.privitia.expresstrade.utils.StatusBarUtil;

public abstract class BaseActivity extends AppCompatActivity {
    protected BaseActivity mContext;
    protected PaymentApi paymentApi;
    protected PersonalApi personalApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only takes effect before content is added to the window, so it
        // comes before setLayout, which runs further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setStatusBar();
        StatusBarUtil.setColor(this, getResources().getColor(R.color.tv_in_sign_new_user));

        // The API objects and mContext are set before any subclass hook runs, so setLayout,
        // findViews, setupViews, setListener and fetchData can all use them.
        personalApi = new PersonalApiImpl(this);
        paymentApi = new PaymentApiImpl(this);
        mContext = this;
        setLayout();
        ActivityCollector.addActivity(this);

        // The hooks run in order: views can only be found after setLayout has built them,
        // setupViews receives the saved state, and fetchData runs last, once listeners are
        // attached.
        findViews();
        setupViews(savedInstanceState);
        setListener();
        fetchData();
    }

    /**
     * 设置statusBar
     */
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.tv_in_sign_new_user));
        // The toast appears only when both networks are missing or disconnected; with Wi-Fi
        // connected and no mobile network, for example, nothing is shown.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // 设备不支持某种网络时返回null
        if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())) {
            Toast.makeText(this, "网络连接失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置布局
     */
    protected abstract void setLayout();

    /**
     * 查找、设置view等
     */
    protected abstract void findViews();

    /**
     * 设置view基本信息
     */
    protected abstract void setupViews(Bundle savedInstanceState);

    /**
     * 设置监听
     */
    protected abstract void setListener();

    /**
     * 获取数据
     */
    protected abstract void fetchData();

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // A new ScreenListener is created and started on every resume, so the unlock callback is
        // wired up again each time the screen returns to the foreground.
        getWindowMessage();
    }

    /**
     * 获取屏幕锁屏状态
     */
    private void getWindowMessage() {
        ScreenListener screenListener = new ScreenListener(this);

        screenListener.begin(new ScreenListener.ScreenStateListener()//实现ScreenListener中的ScreenStateListener接口
        {
            @Override
            public void onScreenOn() {
                Log.e("打开", "on");
            }

            @Override
            public void onScreenOff() {
                Log.e("关闭", "offf");
            }

            @Override
            public void onUserPresent() {
                Log.e("解锁", "解锁");//这里是解锁后的回调函数
                // The explicit Intent names NetWorkReceiver as its target, so after an unlock the
                // broadcast is delivered to that receiver class.
                Intent i = new Intent(BaseActivity.this, NetWorkReceiver.class);
                sendBroadcast(i);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        StatService.onPageStart(this, "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The page end is reported under the class name of the task's top activity, whereas
        // onStart reports the page start with an empty name.
        StatService.onPageEnd(this, getRunningActivityName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    //  启动Activity
    protected void toActivity(@NonNull Class<?> activity) {
        // Passes a null bundle, so the started activity receives no extras.
        toActivity(activity, null);
    }

    //  启动Activity
    protected void toActivity(@NonNull Class<?> activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, activity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 跳转activity并且清除目前activity
     * @param targetActivity
     */
    public void toActivityWithClearTop(@NonNull Class<?> targetActivity) {
        Intent intent = new Intent(this, targetActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK // 在新任务中启动目标activity
                | Intent.FLAG_ACTIVITY_CLEAR_TASK); // 清除任务中已有的activity

        startActivity(intent);
    }

    /**
     * 返回正在运行的activity的类名
     */
    private String getRunningActivityName() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one running task and returns the class name of that task's top
        // activity.
        return activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
    }
}
