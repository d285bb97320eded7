/*
 * Shows the user's personal page. A worker thread fetches the user summary as JSON, and the
 * fragment's Handler parses it with Gson into userHomeBean and fills the name, route, rise, price
 * and promoter views. A second thread downloads the avatar and hands the bitmap to the same
 * Handler, which tells the two results apart by msg.what: 1 for JSON and USERHEADPORTRAIT for a
 * bitmap. Identity and promoter status are cached in SharedPreferences, and the click handlers
 * read that cache while userHomeBean is still null.
 */
package com.privitia.expresstrade.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.ApplyForAPartnerctivity;
import com.privitia.expresstrade.activitys.MyDismensionalCodeActivity;
import com.privitia.expresstrade.activitys.MyProfileActivity;
import com.privitia.expresstrade.activitys.PartenerManagerActivity;
import com.privitia.expresstrade.activitys.SellerPromotionActivity;
import com.privitia.expresstrade.activitys.SettingActivity;
import com.privitia.expresstrade.activitys.WalletActivity;
import com.privitia.expresstrade.api.net.ResponseCodeException;
import com.privitia.expresstrade.model.UserHomeBean;
import com.privitia.expresstrade.utils.BitMapUtil;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.TextIsNullUtils;
import com.privitia.expresstrade.utils.YUtils;
import com.privitia.expresstrade.view.pupopwindow.ImagePupopWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is its own click listener, so every view registered in setListener ends up in the
 * single onClick switch, which picks a branch by view id.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 用户个人资料
     */
    protected LinearLayout llFragmentMeMyProfile;
    /**
     * 钱包
     */
    protected LinearLayout llFragmentMeWallet;
    /**
     * 设置
     */
    protected LinearLayout llFragmentMeSetting;
    /**
     * 物流订单管理
     */
    protected LinearLayout llFragmentMeLogisticsOrderManagement;
    /**
     * 我的二维码
     */
    protected LinearLayout llFragmentMeMyDismensionalCode;
    /**
     * 合伙人管理
     */
    protected LinearLayout llFragmentMePartenerManager;
    /**
     * 联系客服
     */
    protected LinearLayout llFragmentMeContactCustomerService;
    /**
     * 用户头像
     */
    protected ImageView imgFragmentMeUserPhotos;
    /**
     * 名字
     */
    protected TextView tvFragmentMeUserName;
    /**
     * 路线
     */
    protected TextView tvFragmentMeUserLine;
    /**
     * 路线涨跌
     */
    protected TextView tvFragmentMeUserLineChange;
    /**
     * 路线现价
     */
    protected TextView tvFragmentMeUserLineId;
    /**
     * 个人头像
     */
    protected String userPhotos;
    /**
     * 标题
     */
    protected TextView tvToolbarTitle;

    /**
     * 服务器地址
     * 图片地址
     */
    protected String fileRoot;
    /**
     * 个人信息
     */
    protected UserHomeBean userHomeBean;
    /**
     * 头像弹出框
     */
    protected ImagePupopWindow imagePupopWindow;
    /**
     * Only declared and initialised here; nothing in this class reads or writes it.
     */
    protected boolean flag = false;
    /**
     * 区分头像
     */
    public static final int USERHEADPORTRAIT = 0;
    /**
     * 为"ok"时弹出身份选择框
     */
    protected String meType;
    /**
     * 合伙人
     */
    protected TextView tvFragmentMePartenerManager;
    /**
     * 销售推广
     */
    protected LinearLayout llFragmentMeSellerPromotion;


    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_me;
        // Read once, when the layout is chosen. getPhotos prefixes avatar paths with it and
        // downloads nothing while it is empty, which is also the default when the key is absent.
        fileRoot = SharedPreferencesUtils.getString(mActivity, "fileRoot", "");
    }

    /**
     * 1,给所有控件find itemid
     */
    @Override
    protected void findViews(View v) {
        tvToolbarTitle = (TextView) v.findViewById(R.id.tv_toolbar_title);
        imgFragmentMeUserPhotos = (ImageView) v.findViewById(R.id.img_fragment_me_user_photos);

        llFragmentMeMyDismensionalCode = (LinearLayout) v.findViewById(R.id.ll_fragment_me_my_dismensional_code);

        llFragmentMeMyProfile = (LinearLayout) v.findViewById(R.id.ll_fragment_me_my_profile);
        llFragmentMePartenerManager = (LinearLayout) v.findViewById(R.id.ll_fragment_me_partener_manager);
        tvFragmentMePartenerManager = (TextView) v.findViewById(R.id.tv_fragment_me_partener_manager);
        llFragmentMeWallet = (LinearLayout) v.findViewById(R.id.ll_fragment_me_wallet);
        llFragmentMeLogisticsOrderManagement = (LinearLayout) v.findViewById(R.id.ll_fragment_me_logistics_order_management);
        llFragmentMeSetting = (LinearLayout) v.findViewById(R.id.ll_fragment_me_setting);
        tvFragmentMeUserName = (TextView) v.findViewById(R.id.tv_fragment_me_user_name);
        tvFragmentMeUserLine = (TextView) v.findViewById(R.id.tv_fragment_me_user_line);
        tvFragmentMeUserLineChange = (TextView) v.findViewById(R.id.tv_fragment_me_user_line_change);
        tvFragmentMeUserLineId = (TextView) v.findViewById(R.id.tv_fragment_me_user_line_id);
        llFragmentMeContactCustomerService = (LinearLayout) v.findViewById(R.id.ll_fragment_me_contact_customer_service);

        llFragmentMeSellerPromotion = (LinearLayout) v.findViewById(R.id.ll_fragment_me_seller_promotion);
    }

    /**
     * 2,初始化各种View所要显示的内容
     */
    @Override
    protected void setupViews(View v) {
        tvToolbarTitle.setText("我的资料");
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored value of "ok" opens the identity dialog once. It is then overwritten with "no",
        // so later resumes skip the dialog until something stores "ok" again.
        meType = SharedPreferencesUtils.getString(mActivity, "meType", "");
        Log.e("我的身份", meType);
        if (meType.equals("ok")) {
            showMyProfileDialog();
            SharedPreferencesUtils.setString(mActivity, "meType", "no");
        }
        // The summary is fetched on every resume as well as from fetchData, so the labels and
        // cached identity are refreshed each time the page comes back.
        getData();
    }

    /**
     * 3,给各种控件绑定点击事件
     */
    @Override
    protected void setListener(View v) {
        llFragmentMeMyDismensionalCode.setOnClickListener(this);
        llFragmentMeMyProfile.setOnClickListener(this);
        llFragmentMePartenerManager.setOnClickListener(this);
        llFragmentMeWallet.setOnClickListener(this);
        llFragmentMeLogisticsOrderManagement.setOnClickListener(this);
        llFragmentMeSetting.setOnClickListener(this);
        llFragmentMeContactCustomerService.setOnClickListener(this);
        imgFragmentMeUserPhotos.setOnClickListener(this);
        llFragmentMeSellerPromotion.setOnClickListener(this);
    }

    /**
     * 4,根据需求，给出不同的内容
     */
    @Override
    protected void fetchData(View v) {
        getData();
    }

    /**
     * 获取用户的信息
     */
    private void getData() {
        // The network call runs off the calling thread, and the result goes through the Handler so
        // that views are only touched in handleMessage. A null response or a ResponseCodeException
        // sends no message, so the previous contents stay on screen.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Map<String, String> map = new HashMap<>();
                    //获取到我的信息
                    String userData = personalApi.individualUsers(map);
                    if (userData != null) {
                        Log.e("获取到的货主信息", userData);
                        Message msg = new Message();
                        msg.obj = userData;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                } catch (ResponseCodeException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 控件点击时候的处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
//            我的二维码
            case R.id.ll_fragment_me_my_dismensional_code:
                Log.e("ssss","我的二维码");
                Bundle dismensionalCodebundle = new Bundle();
                // The bundle is filled only when the summary has loaded and has a sociality value.
                // Otherwise MyDismensionalCodeActivity still opens, with an empty bundle.
                if (userHomeBean != null) {
                    if (userHomeBean.getSociality() != null) {
                        dismensionalCodebundle.putString("url", userHomeBean.getSociality());
                        dismensionalCodebundle.putString("userName", userHomeBean.getNickname());
                        dismensionalCodebundle.putString("route", userHomeBean.getRoute());
                        dismensionalCodebundle.putString("userPhotos", userHomeBean.getPortrait());
                    }
                }
                toActivity(MyDismensionalCodeActivity.class, dismensionalCodebundle);
                break;
            //            我的资料
            case R.id.ll_fragment_me_my_profile:
//                判断身份

                Log.e("ssss", "我的资料");
                if (userHomeBean != null) {
                    // The loaded identity and promoter flag are cached first, so the else branch
                    // below can still route taps before the next fetch completes.
                    SharedPreferencesUtils.setLong(mActivity, "idenyity", userHomeBean.getIdentity());

                    SharedPreferencesUtils.setLong(mActivity, "isPromoter", userHomeBean.getIsPromoter());
                    Log.e("ssssssssss", userHomeBean.getIsPromoter() + "");
                    // isPromoter is read back from preferences rather than taken from the bean. It
                    // is then passed as text, so a stored 1L reaches MyProfileActivity as "1".
                    Long isPromoter = SharedPreferencesUtils.getLong(mActivity, "isPromoter", 0L);

                    // Identity codes: 0 opens the choice dialog, 1 and 2 open MyProfileActivity
                    // with that code, and any other value does nothing.
                    if (userHomeBean.getIdentity() == 0) {//没有身份跳转到点击事件
                        showMyProfileDialog();
                    } else if (userHomeBean.getIdentity() == 1) {//车主
                        Bundle bundle = new Bundle();
                        bundle.putInt("identity", userHomeBean.getIdentity());
                        bundle.putString("isPromoter", isPromoter + "");
                        toActivity(MyProfileActivity.class, bundle);
                    } else if (userHomeBean.getIdentity() == 2) {//货主
                        Bundle bundle = new Bundle();
                        bundle.putInt("identity", userHomeBean.getIdentity());
                        bundle.putString("isPromoter", isPromoter + "");
                        toActivity(MyProfileActivity.class, bundle);
                    }
                } else {
                    //先从本地找身份不行返回动态的id
                    Long identity = SharedPreferencesUtils.getLong(mActivity, "idenyity", 0L);
                    Long isPromoter = SharedPreferencesUtils.getLong(mActivity, "isPromoter", 0L);

                    if (identity == 0) {
                        showMyProfileDialog();
                    } else if (identity == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("identity", 1);
                        bundle.putString("isPromoter", isPromoter + "");
                        toActivity(MyProfileActivity.class, bundle);
                    } else if (identity == 2) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("identity", 2);
                        bundle.putString("isPromoter", isPromoter + "");
                        toActivity(MyProfileActivity.class, bundle);
                    }
                }
                break;
            //            合伙人管理
            case R.id.ll_fragment_me_partener_manager:
                if (userHomeBean != null) {
                    SharedPreferencesUtils.setLong(mActivity, "isPromoter", userHomeBean.getIsPromoter());
                    // The label is set before navigating so it matches the chosen screen: 1 gives
                    // the management screen, 0 the application screen, and any other value
                    // neither.
                    if (userHomeBean.getIsPromoter() == 1) {//是加盟商
                        tvFragmentMePartenerManager.setText("加盟商管理");
                        toActivity(PartenerManagerActivity.class);
                    } else if (userHomeBean.getIsPromoter() == 0) {//不是加盟商
                        tvFragmentMePartenerManager.setText("申请加盟");
                        toActivity(ApplyForAPartnerctivity.class);
                    }
                } else {
                    Long isPromoter = SharedPreferencesUtils.getLong(mActivity, "isPromoter", 0L);
                    if (isPromoter==1) {//是加盟商
                        tvFragmentMePartenerManager.setText("加盟商管理");
                        toActivity(PartenerManagerActivity.class);
                    } else if (isPromoter==0) {//不是加盟商
                        tvFragmentMePartenerManager.setText("申请加盟");
                        toActivity(ApplyForAPartnerctivity.class);
                    }
                }
                Log.e("ssss", "合伙人管理");
                break;
            //            钱包
            case R.id.ll_fragment_me_wallet:
                toActivity(WalletActivity.class);
                Log.e("ssss", "钱包");
                break;
            case R.id.img_fragment_me_user_photos:
                // One popup is reused once it exists. Before the summary loads, it is created with
                // an empty path and 1000. setUserParam later replaces it with one built from the
                // real portrait path.
                if (imagePupopWindow != null) {
                    // Anchored to the activity's me_fragment view and shown at the bottom centre,
                    // with no offset.
                    imagePupopWindow.showAtLocation((View) mActivity.findViewById(R.id.me_fragment), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    imagePupopWindow = new ImagePupopWindow("", mActivity, 1000);
                    imagePupopWindow.showAtLocation((View) mActivity.findViewById(R.id.me_fragment), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            //            物流订单管理
            case R.id.ll_fragment_me_logistics_order_management:
                // This row only logs; it opens no screen.
                Log.e("ssss", "物流订单管理");
                break;
            //            设置
            case R.id.ll_fragment_me_setting:
                Log.e("ssss", "设置");
                toActivity(SettingActivity.class);
                break;
            //销售推广
            case R.id.ll_fragment_me_seller_promotion:

                sellerPromotion();
                break;
            // 联系客服
            case R.id.ll_fragment_me_contact_customer_service:
                Log.e("ssss", "拨打电话");
                // ACTION_CALL starts the call directly rather than showing the dialer first.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                startActivity(intent);
                break;
        }
    }

    //销售推广
    private void sellerPromotion() {
        toActivity(SellerPromotionActivity.class);
    }


    /**
     * handler(线程)
     */
    Handler handler = new Handler() {
        // setBackground needs API 16, hence the JELLY_BEAN target annotation.
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //                用户头像
                case USERHEADPORTRAIT:
                    Bitmap userHeadPortraitBitmap = (Bitmap) msg.obj;
                    // The bitmap goes through BitMapUtil.compressionBitmap with 8 before display.
                    // It is set as the view background, not the image source.
                    Bitmap bitmapUserheadportraitBitmap = BitMapUtil.compressionBitmap(userHeadPortraitBitmap, 8);
                    Drawable drawableUserheadportrait = new BitmapDrawable(bitmapUserheadportraitBitmap);
                    imgFragmentMeUserPhotos.setBackground(drawableUserheadportrait);
                    break;

//                获取用户信息的参数
                case 1:
                    String userData = (String) msg.obj;
                    if (userData != null) {
                        // Parsing happens here, on the Handler's thread, so setUserParam can
                        // update views directly.
                        setUserParam(userData);
                    }
                    break;
            }
        }
    };

    /**
     * 设置用户数据
     *
     * @param userData
     */
    private void setUserParam(String userData) {
        Gson gson = new Gson();
        // userHomeBean is replaced on every successful fetch. Until the first one, the click
        // handlers fall back to SharedPreferences.
        userHomeBean = gson.fromJson(userData, UserHomeBean.class);
        Log.e("userHomeBean", String.valueOf(userHomeBean));
        if (userHomeBean != null) {
            // Stored as soon as the summary arrives: ContractDetailsFragment and WalletActivity read them.
            SharedPreferencesUtils.setLong(mActivity, "idenyity", userHomeBean.getIdentity());
            SharedPreferencesUtils.setLong(mActivity, "isPromoter", userHomeBean.getIsPromoter());
            if (userHomeBean.getIsPromoter() == 1) {
                tvFragmentMePartenerManager.setText("加盟商管理");
            } else if (userHomeBean.getIsPromoter() == 0) {
                tvFragmentMePartenerManager.setText("申请加盟");
            }
            // Name, route, rise, price and avatar are updated only when both nickname and route
            // are non-null. Otherwise the old texts stay, though the promoter label above and the
            // salesman row below are still updated.
            if (userHomeBean.getNickname() != null && userHomeBean.getRoute() != null) {
                //                名称
                tvFragmentMeUserName.setText(TextIsNullUtils.textWhetherNull(userHomeBean.getNickname()));
                //                路线
                String route = userHomeBean.getRoute();
                if (TextIsNullUtils.textISNull(route)) {
                    tvFragmentMeUserLine.setText(userHomeBean.getRoute());
                }
                //                路线涨跌
                String routeRise = userHomeBean.getRouteRise();
                if (TextIsNullUtils.textISNull(routeRise)) {
                    // routeRise must parse as a double once this branch is reached. A value >= 0
                    // is shown in rgb(244, 65, 54) and a negative one in rgb(0, 102, 0); for
                    // example, "-1.5" takes the second colour.
                    if (Double.parseDouble(routeRise) >= 0) {
                        String rise = YUtils.amputatedString(userHomeBean.getRouteRise(), 2);
                        tvFragmentMeUserLineChange.setText("涨跌:" + rise + "%");
                        tvFragmentMeUserLineChange.setTextColor(Color.rgb(244, 65, 54));
                    } else {
                        String rise = YUtils.amputatedString(userHomeBean.getRouteRise(), 2);
                        tvFragmentMeUserLineChange.setText("涨跌:" + rise + "%");

                        tvFragmentMeUserLineChange.setTextColor(Color.rgb(0, 102, 0));
                    }
                } else {
                    tvFragmentMeUserLineChange.setText("");
                }
                //                价格
                String routePrice = userHomeBean.getRoutePrice();
                if (TextIsNullUtils.textISNull(routePrice)) {
                    // The colour of the price line follows the sign of routeRise, not routePrice;
                    // with no rise given it takes the rising colour.
                    if (!TextIsNullUtils.textISNull(routeRise) || Double.parseDouble(routeRise) >= 0) {
                        String price = YUtils.amputatedString(userHomeBean.getRoutePrice(), 2);
                        // Only the part before the first dot of amputatedString's result is shown.
                        // For example, a result of "123.45" displays as 现价￥123, and a result with
                        // no dot is shown whole.
                        tvFragmentMeUserLineId.setText("现价￥" + price.split("\\.")[0]);
                        tvFragmentMeUserLineId.setTextColor(Color.rgb(244, 65, 54));
                    } else {
                        String price = YUtils.amputatedString(userHomeBean.getRoutePrice(), 2);
                        tvFragmentMeUserLineId.setText("现价￥" + price.split("\\.")[0]);
                        tvFragmentMeUserLineId.setTextColor(Color.rgb(0, 102, 0));
                    }
                } else {
                    tvFragmentMeUserLineId.setText("");
                }
                //                头像
                String portrait = userHomeBean.getPortrait();
                // The popup is rebuilt with the portrait path and 0 on every summary, replacing
                // any earlier instance used by the avatar click.
                imagePupopWindow = new ImagePupopWindow(portrait, mActivity, 0);
                // The download result comes back to the Handler under USERHEADPORTRAIT, which sets
                // the avatar background.
                getPhotos(portrait, USERHEADPORTRAIT);

            }
            // Runs whenever the bean parsed, even when the name block above was skipped. 0 hides
            // the seller-promotion row, 1 shows it, and other values leave it as it was.
            int salesman = userHomeBean.getIsSalesman();
            if (salesman == 0) {
                llFragmentMeSellerPromotion.setVisibility(View.GONE);
            } else if (salesman == 1) {
                llFragmentMeSellerPromotion.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 下载头像，type 为发给 handler 的消息类型
     */
    private void getPhotos(final String url, final int type) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                // Nothing is downloaded for a null path or an empty fileRoot. The request URL is
                // fileRoot followed by the path, so "img/" and "a.png" give "img/a.png".
                if (url != null && !fileRoot.isEmpty()) {

                    Bitmap bitmap = personalApi.downloadBitmap(fileRoot + url);

                    // A failed download sends no message, so the current avatar background stays.
                    if (bitmap != null) {
                        Message msg = new Message();
                        msg.what = type;
                        msg.obj = bitmap;
                        handler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    //    更改个人资料的选择框
    public void showMyProfileDialog() {
        // Identity is chosen by list position.
        new AlertDialog.Builder(mActivity).setTitle("请选择身份")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(new String[]{"车主", "货主"}, 2,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle bundle = new Bundle();
                                // Position 0 (车主) becomes identity 1 and position 1 (货主) becomes
                                // identity 2, matching the codes onClick checks. The choice is
                                // passed to MyProfileActivity but not stored here.
                                bundle.putInt("identity", which + 1);
                                toActivity(MyProfileActivity.class, bundle);
                                Log.e("ssss", which + "");
                                dialog.dismiss();
                            }
                        }).show();
    }

}
