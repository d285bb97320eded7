/*
 * A base for fragments. onCreateView sets the host activity and the API objects, then calls five
 * abstract hooks in a fixed order: layout id, view lookup, view setup, listeners, then data fetch.
 * Subclasses can therefore rely on views being found before setup and on listeners being attached
 * before any fetched data is applied. The remaining methods start activities with an optional
 * bundle or request code, and show a network-error toast once per stored flag.
 */
package com.privitia.expresstrade.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.privitia.expresstrade.activitys.base.BaseActivity;
import com.privitia.expresstrade.api.url.PersonalApi;
import com.privitia.expresstrade.api.urlImpl.PersonalApiImpl;
import com.privitia.expresstrade.api.urlImpl.TradeApiImpl;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;

public abstract class BaseFragment extends Fragment {


    @LayoutRes
    protected int layoutRes;

    /**
     * The cast requires the host to be a BaseActivity, or it throws ClassCastException. The field
     * is set only in onCreateView and is null before then.
     */
    protected BaseActivity mActivity;
    protected TradeApiImpl tradeApi;
    protected PersonalApi personalApi;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (BaseActivity) getActivity();
        tradeApi = new TradeApiImpl(mActivity);
        personalApi = new PersonalApiImpl(mActivity);
        // setLayoutRes must assign layoutRes before inflate reads it, and inflating with an unset
        // 0 fails.
        setLayoutRes();
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View v = LayoutInflater.from(getActivity()).inflate(layoutRes, container, false);
        findViews(v);
        setupViews(v);
        setListener(v);
        // fetchData comes last, so results delivered later find their views and listeners already
        // in place.
        fetchData(v);
        return v;
    }

    protected abstract void setLayoutRes();

    protected abstract void findViews(View v);

    protected abstract void setupViews(View v);

    protected abstract void setListener(View v);

    protected abstract void fetchData(View v);


    /**
     * 跳转界面
     *
     * @param targetActivity 跳转至的界面
     */
    public void toActivity(@NonNull Class<?> targetActivity) {
        toActivity(targetActivity, null);
    }


    /**
     * 跳转界面
     *
     * @param targetActivity 跳转至的界面
     * @param bundle         携带的数据
     */
    public void toActivity(@NonNull Class<?> targetActivity, Bundle bundle) {
        Intent intent = new Intent(getActivity(), targetActivity);

        // A null bundle simply starts the activity with no extras.
        if (bundle != null)
            intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * 跳转界面
     *
     * @param targetActivity 跳转至的界面
     * @param requestCode    跳转标记
     */
    public void toActivityForResult(@NonNull Class<?> targetActivity, int requestCode) {
        toActivityForResult(targetActivity, requestCode, null);
    }

    /**
     * 跳转界面
     *
     * @param targetActivity 跳转至的界面
     * @param requestCode    跳转标记
     * @param bundle         携带的数据
     */
    public void toActivityForResult(@NonNull Class<?> targetActivity, int requestCode, Bundle bundle) {
        Intent intent = new Intent(getActivity(), targetActivity);

        if (bundle != null)
            intent.putExtras(bundle);

        startActivityForResult(intent, requestCode);
    }

    public void toActivityWithClearTop(@NonNull Class<?> targetActivity) {
        Intent intent = new Intent(getActivity(), targetActivity);
        // Together these flags start the target as the root of a fresh task and finish the
        // activities already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 是否提示连接服务器失败
     */
    protected void tipsMessage() {
        // The flag is written elsewhere and cleared here after the toast, so each setting produces
        // a single message.
        boolean netError = SharedPreferencesUtils.getBoolean(mActivity, "netError", false);
        if (netError) {
            Toast.makeText(mActivity, "服务器连接失败，请重试", Toast.LENGTH_SHORT).show();
            SharedPreferencesUtils.setBoolean(mActivity, "netError", false);
        }
    }
}
