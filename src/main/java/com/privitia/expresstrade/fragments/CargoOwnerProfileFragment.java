/*
 * Shows a cargo owner's profile: the name, account, four company fields, a verification state that
 * drives the apply button and badge, and four credential thumbnails plus an avatar. setData parses
 * the profile JSON, fills the text views and starts one background download per image path. Each
 * download thread hands its bitmap to the handler, which shrinks it and sets it as the background
 * of the matching view on the handler's looper. Taps on a thumbnail open a popup for that image's
 * path, the edit area opens the edit screen, and the button posts a certification request whose
 * reply also comes back through the handler. The image path fields set in setData are read later
 * by onClick, so thumbnails tapped before setData runs pass null paths to the popup.
 */
package com.privitia.expresstrade.fragments;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.EditProfileActivity;
import com.privitia.expresstrade.model.ConversionMoneyBean;
import com.privitia.expresstrade.model.MyProfileBean;
import com.privitia.expresstrade.utils.BitMapUtil;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.TextIsNullUtils;
import com.privitia.expresstrade.view.pupopwindow.ImagePupopWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps and JSON replies are produced on worker threads but reach views only through the
 * handler, so views are never touched off its looper.
 */
public class CargoOwnerProfileFragment extends BaseFragment implements View.OnClickListener{
    /**
     * The four credential images are numbered by position in the layout, not by document; the
     * handler decides which document lands in which slot.
     */
    protected ImageView imgFragmentCargoOwnerProfileUserPhotos,imgFragmentCargoOwnerProfileStatusOne,
            imgFragmentCargoOwnerProfileStatusTwo,imgFragmentCargoOwnerProfileStatusThree,
            imgFragmentCargoOwnerProfileStatusFour,imgFragmentCarGoOwnerProfileApplyVerify;
    protected TextView tvFragmentCargoOwnerProfileUserName,tvFragmentCargoOwnerProfileUserNumber,
            tvFragmentCargoOwnerProfileNameOne,tvFragmentCargoOwnerProfileNameTwo,
            tvFragmentCargoOwnerProfileNameThree,tvFragmentCargoOwnerProfileNameFour;
    protected LinearLayout imgFragmentCargoOwnerProfileUserEdit;
    protected Button btnFragmentCarGoOwnerProfile;
    /**
     * Base path that every relative image path is appended to; an empty value disables all
     * downloads in getPhotos.
     */
    protected String fileRoot;
    /**
     * Fragment arguments, passed on unchanged to the edit screen; when null the edit tap does
     * nothing.
     */
    private Bundle bundle;
    protected ImagePupopWindow imagePupopWindow;
    private String currentUrl;
    /**
     * Besides choosing the layout, captures the stored file root and the arguments once, so later
     * changes to either are not seen by this fragment.
     */
    @Override
    protected void setLayoutRes() {
        layoutRes=R.layout.fragment_cargo_owner_profile;
        fileRoot= SharedPreferencesUtils.getString(mActivity,"fileRoot","");
        bundle=getArguments();
    }
    /**
     * Only looks views up; each id must exist in the layout or the matching field stays null and
     * later calls on it throw.
     */
    @Override
    protected void findViews(View v) {
        imgFragmentCargoOwnerProfileUserPhotos=v.findViewById(R.id.img_fragment_cargo_owner_profile_user_photos);
        tvFragmentCargoOwnerProfileUserName=v.findViewById(R.id.tv_fragment_cargo_owner_profile_user_name);
        tvFragmentCargoOwnerProfileUserNumber=v.findViewById(R.id.tv_fragment_cargo_owner_profile_user_number);
        imgFragmentCargoOwnerProfileUserEdit=v.findViewById(R.id.img_fragment_cargo_owner_profile_edit);
        tvFragmentCargoOwnerProfileNameOne=v.findViewById(R.id.tv_fragment_cargo_owner_profile_status_one);
        tvFragmentCargoOwnerProfileNameTwo=v.findViewById(R.id.tv_fragment_cargo_owner_profile_status_two);
        tvFragmentCargoOwnerProfileNameThree=v.findViewById(R.id.tv_fragment_cargo_owner_profile_status_three);
        tvFragmentCargoOwnerProfileNameFour=v.findViewById(R.id.tv_fragment_cargo_owner_profile_status_four);
        btnFragmentCarGoOwnerProfile=v.findViewById(R.id.btn_fragment_car_go_owner_profile);

        imgFragmentCargoOwnerProfileStatusOne=v.findViewById(R.id.img_fragment_cargo_owner_profile_credentials_one);
        imgFragmentCargoOwnerProfileStatusTwo=v.findViewById(R.id.img_fragment_cargo_owner_profile_credentials_two);
        imgFragmentCargoOwnerProfileStatusThree=v.findViewById(R.id.img_fragment_cargo_owner_profile_credentials_three);
        imgFragmentCargoOwnerProfileStatusFour=v.findViewById(R.id.img_fragment_cargo_owner_profile_credentials_four);
        imgFragmentCarGoOwnerProfileApplyVerify=v.findViewById(R.id.img_fragment_car_go_owner_profile_apply_verify);
    }
    @Override
    protected void setupViews(View v) {

    }

    /**
     * Registers six click targets; the avatar and the verification badge get no listener.
     */
    @Override
    protected void setListener(View v) {
        imgFragmentCargoOwnerProfileStatusOne.setOnClickListener(this);
        imgFragmentCargoOwnerProfileStatusTwo.setOnClickListener(this);
        imgFragmentCargoOwnerProfileStatusThree.setOnClickListener(this);
        imgFragmentCargoOwnerProfileStatusFour.setOnClickListener(this);
        imgFragmentCargoOwnerProfileUserEdit.setOnClickListener(this);
        btnFragmentCarGoOwnerProfile.setOnClickListener(this);
    }

    @Override
    protected void fetchData(View v) {

    }
    /**
     * A null argument leaves every view unchanged; otherwise the JSON must parse to a profile, and
     * a malformed string makes Gson throw before any view is touched.
     */
    public void setData(String data){
        if (data!=null){
            Log.e("货主资料",data);
            Gson gson=new Gson();
            MyProfileBean myProfileBean=gson.fromJson(data,MyProfileBean.class);
            // Saves the state as a long under applicationState so other screens can read it
            // without reparsing the profile.
            SharedPreferencesUtils.setLong(mActivity,"applicationState",myProfileBean.getState());
            tvFragmentCargoOwnerProfileUserName.setText("货主："+ TextIsNullUtils.textWhetherNull(myProfileBean.getNickname()));
            tvFragmentCargoOwnerProfileUserNumber.setText("账号："+TextIsNullUtils.textWhetherNull(myProfileBean.getAccount()));
            // Each of the four company fields is written only when the check passes; when it fails
            // the view keeps whatever text it already had.
            if (TextIsNullUtils.textISNull(myProfileBean.getCompanyName())){
                tvFragmentCargoOwnerProfileNameOne.setText(TextIsNullUtils.textWhetherNull(myProfileBean.getCompanyName()));
            }
            // The company nature is an int, so it is turned into a string to go through the same
            // check; any int produces a non-empty string such as "0".
            if (TextIsNullUtils.textISNull(myProfileBean.getCompanyNature()+"")){
                tvFragmentCargoOwnerProfileNameTwo.setText(TextIsNullUtils.textWhetherNull(companyNature(myProfileBean.getCompanyNature())));
            }
            if (TextIsNullUtils.textISNull(myProfileBean.getRouteText())){
                tvFragmentCargoOwnerProfileNameThree.setText(TextIsNullUtils.textWhetherNull(myProfileBean.getRouteText()));
            }
            if (TextIsNullUtils.textISNull(myProfileBean.getCompanyAddress())){
                tvFragmentCargoOwnerProfileNameFour.setText(TextIsNullUtils.textWhetherNull(myProfileBean.getCompanyAddress()));
            }

            // 4 hides the button and shows the verified badge. 1 offers a clickable apply button.
            // 2 (waiting) and 3 (in review) show a non-clickable button with their own label. Any
            // other value hides the button.
            if (myProfileBean.getState()==4){
                btnFragmentCarGoOwnerProfile.setVisibility(View.GONE);
                imgFragmentCarGoOwnerProfileApplyVerify.setBackgroundResource(R.mipmap.ic_verified);
            }else if (myProfileBean.getState()==1){
                btnFragmentCarGoOwnerProfile.setText("申请认证");
                btnFragmentCarGoOwnerProfile.setClickable(true);
                btnFragmentCarGoOwnerProfile.setBackgroundResource(R.drawable.btn_login_rounded);
                btnFragmentCarGoOwnerProfile.setVisibility(View.VISIBLE);
                imgFragmentCarGoOwnerProfileApplyVerify.setBackgroundResource(R.mipmap.ic_apply_verify);
            }else if (myProfileBean.getState()==2){
                btnFragmentCarGoOwnerProfile.setVisibility(View.VISIBLE);
                btnFragmentCarGoOwnerProfile.setText("等待审核");
                btnFragmentCarGoOwnerProfile.setClickable(false);
                btnFragmentCarGoOwnerProfile.setBackgroundResource(R.drawable.btn_commit_rounded);
                imgFragmentCarGoOwnerProfileApplyVerify.setBackgroundResource(R.mipmap.ic_apply_verify);
            }else if (myProfileBean.getState()==3){
                btnFragmentCarGoOwnerProfile.setVisibility(View.VISIBLE);
                btnFragmentCarGoOwnerProfile.setText("正在审核");
                btnFragmentCarGoOwnerProfile.setClickable(false);
                btnFragmentCarGoOwnerProfile.setBackgroundResource(R.drawable.btn_commit_rounded);
                imgFragmentCarGoOwnerProfileApplyVerify.setBackgroundResource(R.mipmap.ic_apply_verify);
            }else {
                btnFragmentCarGoOwnerProfile.setVisibility(View.GONE);
                btnFragmentCarGoOwnerProfile.setClickable(true);
                imgFragmentCarGoOwnerProfileApplyVerify.setBackgroundResource(R.mipmap.ic_apply_verify);
            }
            // The five image paths are kept in fields because onClick later hands the same raw
            // paths to the popup.
            portrait=myProfileBean.getPortrait();
            companyOffice=myProfileBean.getCompanyOffice();
            businessLicence=myProfileBean.getBusinessLicence();
            businessCard=myProfileBean.getBusinessCard();
            idCardFront=myProfileBean.getIdCardFront();
            // Starts five independent threads; they may finish in any order, which is fine because
            // each result targets a different view.
            getPhotos(portrait,USERHEADPORTRAIT);
            getPhotos(companyOffice,COMPANYOFFICE);
            getPhotos(businessLicence,BUSINESSLICENCE);
            getPhotos(businessCard,BUSINESSCARD);
            getPhotos(idCardFront,IDCARDFRONT);
        }
    }
    /**
     * Maps the numeric nature 0 to 5 onto six fixed labels; for example 2 gives the third label
     * and any value outside 0 to 5 gives an empty string.
     */
    private String companyNature(int companyNature){
        return companyNature==0?"未设置":companyNature==1?"个人":companyNature==2?"企业":companyNature==3?"专线":companyNature==4?"三方":companyNature==5?"信息部":"";
    }
    /**
     * Relative paths from the last setData call; null until then.
     */
    String portrait,companyOffice,businessLicence,businessCard,idCardFront;
    /**
     * Message codes shared by getPhotos and the handler. The four document codes are ordered
     * differently from the thumbnail slots, so the handler maps them explicitly.
     */
    protected static final int COMPANYOFFICE=0;
    protected static final int BUSINESSLICENCE=1;
    protected static final int BUSINESSCARD=2;
    protected static final int IDCARDFRONT=3;
    protected static final int USERHEADPORTRAIT=4;
    protected static final int APPLYFORCERTIFICATION=5;
    /**
     * Built with no looper argument, so it dispatches on the looper of the thread that creates the
     * fragment.
     */
    protected Handler handler=new Handler(){
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case USERHEADPORTRAIT:
                    Bitmap userheadportrait=(Bitmap)msg.obj;
                    // Every image case shrinks the bitmap with the same factor 8 before wrapping
                    // it, and sets it as a view background rather than an image source.
                    Bitmap userheadportraitBitmap=BitMapUtil.compressionBitmap(userheadportrait,8);
                    Drawable userheadportraitDrawable=new BitmapDrawable(userheadportraitBitmap);
                    imgFragmentCargoOwnerProfileUserPhotos.setBackground(userheadportraitDrawable);
                    break;
                case COMPANYOFFICE:
                    Bitmap companyoffice=(Bitmap)msg.obj;
                    Bitmap companyofficeBitmap=BitMapUtil.compressionBitmap(companyoffice,8);
                    Drawable companyofficeDrawable=new BitmapDrawable(companyofficeBitmap);
                    // Office photo goes to the third slot, licence to the first, ID card to the
                    // second and business card to the fourth, matching the tap handlers in
                    // onClick.
                    imgFragmentCargoOwnerProfileStatusThree.setBackground(companyofficeDrawable);
                    break;
                case BUSINESSLICENCE:
                    Bitmap businesslicence=(Bitmap)msg.obj;
                    Bitmap businesslicenceBitmap=BitMapUtil.compressionBitmap(businesslicence,8);
                    Drawable businesslicenceDrawable=new BitmapDrawable(businesslicenceBitmap);
                    imgFragmentCargoOwnerProfileStatusOne.setBackground(businesslicenceDrawable);
                    break;
                case BUSINESSCARD:
                    Bitmap businesscard=(Bitmap)msg.obj;
                    Bitmap businesscardBitmap=BitMapUtil.compressionBitmap(businesscard,8);
                    Drawable businesscardDrawable=new BitmapDrawable(businesscardBitmap);
                    imgFragmentCargoOwnerProfileStatusFour.setBackground(businesscardDrawable);
                    break;
                case IDCARDFRONT:
                    Bitmap idcardfront=(Bitmap)msg.obj;
                    Bitmap idcardfrontBitmap=BitMapUtil.compressionBitmap(idcardfront,8);
                    Drawable idcardfrontDrawable=new BitmapDrawable(idcardfrontBitmap);
                    imgFragmentCargoOwnerProfileStatusTwo.setBackground(idcardfrontDrawable);
                    break;
                // The reply JSON is parsed into a bean that is only read for its code and message.
                case APPLYFORCERTIFICATION:
                    String applyforcertification=(String)msg.obj;
                    Gson gson=new Gson();
                    ConversionMoneyBean conversionMoneyBean=gson.fromJson(applyforcertification,ConversionMoneyBean.class);
                    // Code 0 means accepted: the button switches to the waiting look used for
                    // state 2 and stops taking taps, without a fresh profile load.
                    if (conversionMoneyBean.getCode()==0){
                        Toast.makeText(mActivity,"申请已提交",Toast.LENGTH_SHORT).show();
                        btnFragmentCarGoOwnerProfile.setText("等待审核");
                        btnFragmentCarGoOwnerProfile.setClickable(false);
                        btnFragmentCarGoOwnerProfile.setBackgroundResource(R.drawable.btn_commit_rounded);
                    }else {
                        Toast.makeText(mActivity,conversionMoneyBean.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Fire-and-forget download on a new thread; nothing is returned and nothing is reported when
     * it fails.
     */
    private void getPhotos(final String url, final int type){
        new Thread(){
            @Override
            public void run() {
                super.run();
                // A null path or an empty file root skips the request, so that slot keeps its
                // layout default.
                if (url!=null&&(!fileRoot.isEmpty())){
                    Log.e("获取图片路径",fileRoot+url);
                    // The full address is simple concatenation, for example root "/files/" and
                    // path "a.png" give "/files/a.png", so the separator must come from one of the
                    // two parts.
                    Bitmap bitmap=personalApi.downloadBitmap(fileRoot+url);
                    // A failed download sends no message, so the handler never sees a null bitmap.
                    if (bitmap!=null){
                        Message msg=new Message();
                        msg.what=type;
                        msg.obj=bitmap;
                        handler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }
    @Override
    public void onClick(View v) {
        // Cases switch on view ids; taps from any view without a case fall through and do nothing.
        switch (v.getId()){
            case R.id.img_fragment_cargo_owner_profile_edit:
                // With no arguments there is nothing to pass to the edit screen, so the tap is
                // ignored instead of opening an empty editor.
                if (bundle!=null){
                    toActivity(EditProfileActivity.class,bundle);
                    // The host activity is finished so returning from editing does not show this
                    // stale profile; the edit screen must rebuild it.
                    mActivity.finish();
                }
                break;
            case R.id.img_fragment_cargo_owner_profile_credentials_one:
                //查看营业执照
                currentUrl=businessLicence;
                // The popup receives the raw relative path, not fileRoot plus path as used for the
                // thumbnails.
                imagePupopWindow=new ImagePupopWindow(currentUrl,mActivity,1000);
                // The popup is anchored to a view looked up in the host activity, so that id must
                // exist in the activity's hierarchy or the cast view is null.
                imagePupopWindow.showAtLocation((View) mActivity.findViewById(R.id.fragment_cargo_owner_profile), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
                break;
            case R.id.img_fragment_cargo_owner_profile_credentials_two:
                //查看身份证图片
                currentUrl=idCardFront;
                imagePupopWindow=new ImagePupopWindow(currentUrl,mActivity,1000);
                imagePupopWindow.showAtLocation((View) mActivity.findViewById(R.id.fragment_cargo_owner_profile), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
                break;
            case R.id.img_fragment_cargo_owner_profile_credentials_three:
                //查看公司门头照
                currentUrl=companyOffice;
                imagePupopWindow=new ImagePupopWindow(currentUrl,mActivity,1000);
                imagePupopWindow.showAtLocation((View) mActivity.findViewById(R.id.fragment_cargo_owner_profile), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
                break;
            case R.id.img_fragment_cargo_owner_profile_credentials_four:
                //查看名片照
                currentUrl=businessCard;
                imagePupopWindow=new ImagePupopWindow(currentUrl,mActivity,1000);
                imagePupopWindow.showAtLocation((View) mActivity.findViewById(R.id.fragment_cargo_owner_profile), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
                break;
            case R.id.btn_fragment_car_go_owner_profile:
                //申请认证
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        // The request is sent with an empty parameter map.
                        Map<String,String> map=new HashMap<>();
                        String result=personalApi.applyForCertification(map);
                        // A null reply sends nothing, so the button keeps its current label and no
                        // toast is shown.
                        if (result!=null){
                            Message msg=new Message();
                            Log.e("申请认证结果",result);
                            msg.obj=result;
                            msg.what=APPLYFORCERTIFICATION;
                            handler.sendMessage(msg);
                        }
                    }
                }.start();
                break;
        }
    }
}
