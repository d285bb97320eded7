/*
 * Loads, shows and saves a driver's profile: nickname, avatar, plate number, vehicle type, length,
 * width, height, route start and end, and three document photos. Setup reads stored preferences
 * (application state, route ids, car type id, file root). Background threads fetch car types, the
 * profile and address data, and each result returns to the one Handler as a Message whose what
 * code picks the view update. applicationState decides the save path: uploadConsignor then
 * uploadData sends everything, while editUserName sends only nickname and avatar; both post code 5
 * and then 20. The shared field entry marks which image slot a camera, crop or gallery result
 * fills and under which classify it is uploaded.
 */
package com.privitia.expresstrade.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.MyProfileActivity;
import com.privitia.expresstrade.api.net.ResponseCodeException;
import com.privitia.expresstrade.core.activitycore.SaveImageCore;
import com.privitia.expresstrade.model.MyProfileBean;
import com.privitia.expresstrade.utils.AddressUtils;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.TextIsNullUtils;
import com.privitia.expresstrade.utils.YUtils;
import com.privitia.expresstrade.view.pupopwindow.AddressPopupWindow;
import com.privitia.expresstrade.view.pupopwindow.SelectPicPopupWindow;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditCarProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Handler message codes for downloaded profile bitmaps. getPhotos posts each bitmap with one
     * of these as what, and handleMessage picks the image view from it. The values 7 to 10 keep
     * them apart from the other codes the handler reads (1 to 6 and 20).
     */
    protected static final int DRIVINGLICENCEFRONT = 9;
    protected static final int IDENTITYCARDFRONT = 8;
    protected static final int USERHEADPORTRAIT = 7;
    protected static final int VEHICLELICENCEFRONT = 10;

    /**
     * Used only when the route end is tapped, where its select-address popup is shown as well.
     */
    protected AddressUtils addressUtils;
    protected ImageView imageView;
    LinearLayout chechang;
    LinearLayout chekuan;
    LinearLayout chepai;
    LinearLayout chexing;
    LinearLayout luxian;
    LinearLayout ll_activity_my_credentials_one;
    LinearLayout ll_activity_my_credentials_two;
    LinearLayout ll_activity_my_credentials_three;
    /**
     * Route ids sent as routeStart and routeEnd. They start from the "startAddress" and
     * "endAddress" preferences and are replaced by handler messages 1 and 2. A full save requires
     * both to pass textISNull.
     */
    private String startId;
    private String endId;

    protected ImageView imgFragmentEditMyProfileUserPhotos;

    protected EditText etFragmentEditMyProfileUserName;
    protected EditText etFragmentEditMyProfileCarNumber;
    protected TextView tvFragmentEditMyProfileCarType;
    protected TextView tvFragmentEditMyProfileCarLength;
    protected EditText tvFragmentEditMyProfileCarWidth;
    protected EditText tvFragmentEditMyProfileCarHeight;
    protected TextView tvFragmentEditMyProfileCarMarathonRoute;
    protected TextView tvFragmentEditMyProfileCarMarathonRouteOver;
    protected LinearLayout llFragmentEditMyProfileHeight;
    protected ImageView imgFragmentEditMyProfileOne;
    protected ImageView imgFragmentEditMyProfileTwo;
    protected ImageView imgFragmentEditMyProfileThree;
    protected Button btnFragmentEditMyProfile;
    /**
     * Loaded from preferences with default 0. Values 3 and 4 lock the vehicle fields and send the
     * save button to editUserName; every other value allows full editing.
     */
    protected long applicationState;

    @Override
    protected void setLayoutRes() {
        // Besides the layout, this creates the photo popup, the image store and the address
        // helper, and reads the stored ids that later calls use.
        layoutRes = R.layout.fragment_edit_my_profile;
        addressUtils = AddressUtils.getAddressUtils(mActivity);
        menuWindow = new SelectPicPopupWindow(mActivity, itemsOnClick);
        saveImageCore = SaveImageCore.getSaveImageCoer();
    // The default "" makes getPhotos skip every download until a file root has been stored.
    fileRoot = SharedPreferencesUtils.getString(mActivity, "fileRoot", "");

        // Stored ids let a save succeed without picking the route again, because uploadConsignor
        // checks startId and endId rather than the route text.
        startId=SharedPreferencesUtils.getString(mActivity,"startAddress","");
        endId=SharedPreferencesUtils.getString(mActivity,"endAddress","");
        // Sent as vehicleType. It is replaced when the profile loads or when a type is picked in
        // the dialog.
        currentCarTypeId=SharedPreferencesUtils.getString(mActivity,"carTypeId","");

        applicationState=SharedPreferencesUtils.getLong(mActivity,"applicationState",0L);
        // Starts loading address data so that the route popups, which need addressData, can open.
        initData();
    }

    @Override
    protected void findViews(View v) {
        // Each cast must match the layout. Width and height are typed into EditTexts, while type
        // and length are TextViews filled from dialogs.
        imgFragmentEditMyProfileUserPhotos = (ImageView) v.findViewById(R.id.img_fragment_edit_my_profile_user_photos);
        etFragmentEditMyProfileUserName = (EditText) v.findViewById(R.id.et_fragment_edit_my_profile_user_name);
        etFragmentEditMyProfileCarNumber = (EditText) v.findViewById(R.id.et_fragment_edit_my_profile_car_number);
        tvFragmentEditMyProfileCarType = (TextView) v.findViewById(R.id.tv_fragment_edit_my_profile_car_type);
        tvFragmentEditMyProfileCarLength = (TextView) v.findViewById(R.id.tv_fragment_edit_my_profile_lenght);
        tvFragmentEditMyProfileCarWidth = (EditText) v.findViewById(R.id.tv_fragment_edit_my_profile_width);
        tvFragmentEditMyProfileCarHeight = (EditText) v.findViewById(R.id.tv_fragment_edit_my_profile_height);
        tvFragmentEditMyProfileCarMarathonRoute = (TextView) v.findViewById(R.id.tv_fragment_edit_my_profile_marathon_route);
        tvFragmentEditMyProfileCarMarathonRouteOver = (TextView) v.findViewById(R.id.tv_fragment_edit_my_profile_marathon_route_over);
        llFragmentEditMyProfileHeight = (LinearLayout) v.findViewById(R.id.ll_fragment_edit_my_profile_height);
        imgFragmentEditMyProfileOne = (ImageView) v.findViewById(R.id.img_fragment_edit_my_profile_one);
        imgFragmentEditMyProfileTwo = (ImageView) v.findViewById(R.id.img_fragment_edit_my_profile_two);
        imgFragmentEditMyProfileThree = (ImageView) v.findViewById(R.id.img_fragment_edit_my_profile_three);
        btnFragmentEditMyProfile= (Button) v.findViewById(R.id.btn_fragment_edit_my_profile);
        // The unit labels are made visible only when setData fills the matching measurement.
        carHeightUnit = (TextView) v.findViewById(R.id.car_height_unit);
        carLengthUnit = (TextView) v.findViewById(R.id.car_lenght_unit);
        carWidthUnit = (TextView) v.findViewById(R.id.car_width_unit);
    }

    TextView carHeightUnit;
    TextView carLengthUnit;
    TextView carWidthUnit;



    @Override
    protected void setupViews(View v) {
        // 3、4 状态下只能修改昵称和头像，其余状态可编辑车辆信息
        if (applicationState != 3 && applicationState != 4) {
            // Editable states: the button reads "保存", the plate, width and height fields accept
            // input, and type, length, route and document images get click listeners. All vehicle
            // text is drawn black.
            btnFragmentEditMyProfile.setText("保存");
            etFragmentEditMyProfileCarNumber.setFocusable(true);
            etFragmentEditMyProfileCarNumber.setEnabled(true);
            tvFragmentEditMyProfileCarWidth.setFocusable(true);
            tvFragmentEditMyProfileCarWidth.setEnabled(true);
            tvFragmentEditMyProfileCarHeight.setFocusable(true);
            tvFragmentEditMyProfileCarHeight.setEnabled(true);
            tvFragmentEditMyProfileCarMarathonRouteOver.setOnClickListener(this);
            tvFragmentEditMyProfileCarType.setOnClickListener(this);
            tvFragmentEditMyProfileCarLength.setOnClickListener(this);
            tvFragmentEditMyProfileCarMarathonRoute.setOnClickListener(this);
            imgFragmentEditMyProfileOne.setOnClickListener(this);
            imgFragmentEditMyProfileTwo.setOnClickListener(this);
            imgFragmentEditMyProfileThree.setOnClickListener(this);
            etFragmentEditMyProfileCarNumber.setTextColor(Color.rgb(0,0,0));
            tvFragmentEditMyProfileCarType.setTextColor(Color.rgb(0,0,0));
            tvFragmentEditMyProfileCarLength.setTextColor(Color.rgb(0,0,0));

            tvFragmentEditMyProfileCarWidth.setTextColor(Color.rgb(0,0,0));
            tvFragmentEditMyProfileCarHeight.setTextColor(Color.rgb(0,0,0));
            tvFragmentEditMyProfileCarMarathonRoute.setTextColor(Color.rgb(0,0,0));
            tvFragmentEditMyProfileCarMarathonRouteOver.setTextColor(Color.rgb(0,0,0));

        } else {

            // Locked states: type, length, route and document images get no listeners, so tapping
            // them does nothing. The text fields are disabled and the vehicle text is drawn gray
            // (150,151,151).
            btnFragmentEditMyProfile.setText("修改");
            imgFragmentEditMyProfileUserPhotos.setOnClickListener(this);

            etFragmentEditMyProfileCarNumber.setFocusable(false);
            etFragmentEditMyProfileCarNumber.setEnabled(false);
            tvFragmentEditMyProfileCarWidth.setFocusable(false);
            tvFragmentEditMyProfileCarWidth.setEnabled(false);
            tvFragmentEditMyProfileCarHeight.setFocusable(false);
            tvFragmentEditMyProfileCarHeight.setEnabled(false);
            etFragmentEditMyProfileCarNumber.setTextColor(Color.rgb(150,151,151));
            tvFragmentEditMyProfileCarType.setTextColor(Color.rgb(150,151,151));
            tvFragmentEditMyProfileCarType.setTextColor(Color.rgb(150,151,151));
            tvFragmentEditMyProfileCarLength.setTextColor(Color.rgb(150,151,151));
            tvFragmentEditMyProfileCarWidth.setTextColor(Color.rgb(150,151,151));
            tvFragmentEditMyProfileCarHeight.setTextColor(Color.rgb(150,151,151));
            tvFragmentEditMyProfileCarMarathonRoute.setTextColor(Color.rgb(150,151,151));
            tvFragmentEditMyProfileCarMarathonRouteOver.setTextColor(Color.rgb(150,151,151));
        }
    }

    @Override
    protected void setListener(View v) {
        // The avatar and the save button are clickable in every state, so the nickname and avatar
        // can always be changed.
        imgFragmentEditMyProfileUserPhotos.setOnClickListener(this);
        btnFragmentEditMyProfile.setOnClickListener(this);

        // When the empty plate field gains focus, the province picker opens so the plate starts
        // with a province prefix. A field that already has text is left alone.
        etFragmentEditMyProfileCarNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String carNumber = etFragmentEditMyProfileCarNumber.getText().toString();
                    if (carNumber.isEmpty()) {
                        showProvincesLicensePlates();
                    }
                }
            }
        });

    }

    @Override
    protected void fetchData(View v) {

        // Car types load before the profile on the same thread, so message 3 reaches the handler
        // before 6 and setData can show the profile's type.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Map<String, String> map = new HashMap<>();
                // The map is empty, so the request carries no parameters.
                String carType = personalApi.getCarType(map);
                if (carType != null) {
                    // The message is posted only for a non-null reply. The raw JSON is also cached
                    // under the "carType" preference.
                    Message msg = new Message();
                    if (carType != null) {
                        msg.obj = carType;
                        msg.what = 3;
                        handler.sendMessage(msg);
                        SharedPreferencesUtils.setString(mActivity, "carType", carType);
                        Log.e("carType", carType);
                    }
                }
                // The profile is fetched even when the car types failed. setData then leaves the
                // type name unset because carType is still null.
                String profile = personalApi.getProfile(map);
                Message msg = new Message();
                if(profile!=null){
                msg.obj = profile;
                msg.what = 6;
                handler.sendMessage(msg);}
            }
        }.start();

    }


    /**
     * Parallel arrays filled by pullJson. Index i in both describes the same type, so a dialog
     * position maps a name to its id. Both stay null until message 3 is handled.
     */
    String[] carType;
    String[] carTypeKey;


    /**
     * Province prefixes shown in the plate dialog. The grid position indexes this array directly.
     */
    String[] carNumber = {"京", "沪", "津", "渝", "冀", "晋", "辽", "吉", "黑", "苏", "浙", "皖",
            "闽", "赣", "鲁", "豫", "鄂", "湘", "粤", "琼", "川", "贵", "云", "陕", "甘", "青", "蒙",
            "桂", "藏", "宁", "新", "港", "澳", "台"};
    /**
     * Fixed length choices shown in the length dialog. The chosen string is sent unchanged as
     * specLong.
     */
    String[] carLength = {"3.2", "4.2", "5.2", "6.8", "7.2", "8.2", "9.6", "12.5", "13", "14.5", "17.5"};
    Map<Integer, String> carTypeMap = new HashMap<>();
    private String currentCarTypeId;

    /**
     * 车主上传资料
     */
    private void uploadConsignor() {
        // Sets the text that message 5 shows on success. editUserName sets a different one, so the
        // toast matches the path that saved.
        modifyInformation = "保存成功";
        //昵称
        String userName = etFragmentEditMyProfileUserName.getText().toString();
        //车牌号
        String carNumber = etFragmentEditMyProfileCarNumber.getText().toString();
        //车长
        String carLength = tvFragmentEditMyProfileCarLength.getText().toString();
        //车辆类型
        String carType = tvFragmentEditMyProfileCarType.getText().toString();
        //车宽
        String carWidth = tvFragmentEditMyProfileCarWidth.getText().toString();
        //车高
        String carHeight = tvFragmentEditMyProfileCarHeight.getText().toString();

        // Every listed value must pass textISNull for the save to go ahead. Height is not in this
        // list; only the container branch below checks it.
        if (TextIsNullUtils.textISNull(userName)
                && TextIsNullUtils.textISNull(carNumber)
                && TextIsNullUtils.textISNull(carLength)
                && TextIsNullUtils.textISNull(carType)
                && TextIsNullUtils.textISNull(carWidth)
                && TextIsNullUtils.textISNull(startId)
                && TextIsNullUtils.textISNull(endId)) {
            // The choice uses the displayed type name, not currentCarTypeId. A container type also
            // needs a height that passes textISNull; otherwise the same toast as the outer else is
            // shown.
            if (carType.equals("集装箱")) {
                if (!TextIsNullUtils.textISNull(carHeight)) {
                    Toast.makeText(mActivity,"请完善车辆信息",Toast.LENGTH_SHORT).show();
                }else {
                    // A container save sends the type id as vehicleType, both route ids and all
                    // three measurements.
                    Map<String, String> map = new HashMap<>();
                    map.put("nickname", userName);
                    map.put("plateNumber", carNumber);
                    map.put("vehicleType", currentCarTypeId);
                    map.put("specLong", carLength);
                    map.put("specWidth", carWidth);
                    map.put("specHeight", carHeight);
                    map.put("routeStart", startId);
                    // Keeps the height row visible for container types, matching the type dialog.
                    llFragmentEditMyProfileHeight.setVisibility(View.VISIBLE);
                    map.put("routeEnd", endId);
                    uploadData(map);
                }
            } else {
                // For other types the height row is hidden, but specHeight still carries whatever
                // the height field holds.
                llFragmentEditMyProfileHeight.setVisibility(View.GONE);
                Map<String, String> map = new HashMap<>();
                map.put("nickname", userName);
                map.put("plateNumber", carNumber);
                map.put("nickname", userName);
                map.put("specLong", carLength);
                map.put("specWidth", carWidth);
                map.put("specHeight", carHeight);
                map.put("routeStart",startId );
                map.put("routeEnd",endId);
                // vehicleType is the id from carTypeKey, not the name shown in the view.
                map.put("vehicleType", currentCarTypeId);
                uploadData(map);
            }
        } else {
            Toast.makeText(mActivity,"请完善车辆信息",Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Adds the four image values stored under the preferences UserHeadPortrait,
     * DrivingLicenceFront, VehicleLicenceFront and IdentityCardFront. An image with nothing stored
     * is sent as an empty string.
     */
    private void uploadData(final Map<String, String> map) {
        String userHeadPortrait = SharedPreferencesUtils.getString(mActivity, "UserHeadPortrait", "");
        String drivingLicenceFront = SharedPreferencesUtils.getString(mActivity, "DrivingLicenceFront", "");
        String vehicleLicenceFront = SharedPreferencesUtils.getString(mActivity, "VehicleLicenceFront", "");
        String identityCardFront = SharedPreferencesUtils.getString(mActivity, "IdentityCardFront", "");
        map.put("portrait", userHeadPortrait);
        map.put("vehicleLicence", vehicleLicenceFront);
        map.put("drivingLicence", drivingLicenceFront);
        map.put("idCardFront", identityCardFront);
        // The request runs off the handler's thread. The reply goes back as message 5 for the code
        // check.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String uploadOwnerInformation = personalApi.uploadOwnerInformation(map);
                    if (uploadOwnerInformation != null) {
                        Log.e("车主上传资料", uploadOwnerInformation);
                        Message msg = new Message();
                        msg.obj = uploadOwnerInformation;
                        msg.what = 5;
                        handler.sendMessage(msg);
                    }
                } catch (ResponseCodeException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(20);
            }
        }.start();
    }


    /**
     * Expects a JSON array of objects with an int "key" and a string "value". For example,
     * [{"key":1,"value":"X"}] gives carType[0] = "X" and carTypeKey[0] = "1".
     */
    private void pullJson(String carTypeJson) {
        // If the array itself fails to parse, the old arrays stay. If a later element fails, the
        // new arrays keep nulls from that index on.
        try {
            JSONArray jsonArray = new JSONArray(carTypeJson);
            carType = new String[jsonArray.length()];
            carTypeKey = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int key = jsonObject.getInt("key");
                String value = jsonObject.getString("value");
                Log.e("carTypePullJson", key + ":" + value);
                carType[i] = value;
                carTypeKey[i]=key+"";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler() with no argument binds to the Looper of the thread that creates the fragment, so
     * handleMessage and every view change run there. The worker threads only post messages.
     */
    Handler handler = new Handler() {
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Messages 1 and 2 carry a map with "id" and "name". The id becomes the route
                // start or end sent on save, and the name is shown. The route popups are given
                // this handler.
                case 1:
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    startId = map.get("id");
                    tvFragmentEditMyProfileCarMarathonRoute.setText(map.get("name"));
                    break;
                case 2:
                    Map<String, String> map1 = (Map<String, String>) msg.obj;
                    endId=map1.get("id");
                    tvFragmentEditMyProfileCarMarathonRouteOver.setText(map1.get("name"));
                    break;
                // The car type JSON from fetchData is parsed into carType and carTypeKey.
                case 3:
                    String carType = (String) msg.obj;

                    pullJson(carType);
                    break;
                // Address JSON from initData is kept for the route popups, which stay closed while
                // it is null or empty.
                case 4:

                    addressData = (String) msg.obj;

                    break;
                // Result of either save path. Code 0 shows modifyInformation, opens
                // MyProfileActivity with identity 1 and finishes the host activity. Any other code
                // shows the server's "message". JSON that cannot be parsed is only logged.
                case 5:
                    String result = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code==0) {
                            Toast.makeText(mActivity,modifyInformation,Toast.LENGTH_SHORT).show();
                            Bundle bundle = new Bundle();
                            bundle.putInt("identity",1);
                            toActivity(MyProfileActivity.class,bundle);
                            mActivity.finish();
                        } else {
                            String message = jsonObject.getString("message");
                            Toast.makeText(mActivity,message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                // The profile JSON fills the form through setData.
                case 6:
                    String data = (String) msg.obj;
                    if(data!=null){
                        setData(data);
                    }

                    break;
                // Downloaded bitmaps are converted by YUtils.bitmapToDrawable with 8 and set as
                // the view background, the same property the gallery and crop paths write.
                case USERHEADPORTRAIT:
                    Bitmap userPhotos = (Bitmap) msg.obj;
                    imgFragmentEditMyProfileUserPhotos.setBackground(YUtils.bitmapToDrawable(userPhotos,8));
                    break;
                case IDENTITYCARDFRONT:
                    // getPhotos sends the vehicle licence as VEHICLELICENCEFRONT (image one) and
                    // the ID card as IDENTITYCARDFRONT (image three), the same slots that entry 1
                    // and entry 3 upload into.
                    Bitmap identitycardfront = (Bitmap) msg.obj;
                    imgFragmentEditMyProfileThree.setBackground(YUtils.bitmapToDrawable(identitycardfront,8));
                    break;
                case DRIVINGLICENCEFRONT:
                    Bitmap drivinglicencefront = (Bitmap) msg.obj;
                    imgFragmentEditMyProfileTwo.setBackground(YUtils.bitmapToDrawable(drivinglicencefront,8));
                    break;
                case VEHICLELICENCEFRONT:
                    Bitmap vehiclelicencefront = (Bitmap) msg.obj;
                    imgFragmentEditMyProfileOne.setBackground(YUtils.bitmapToDrawable(vehiclelicencefront,8));
                    break;
                // Both save paths send this after their request, whatever the result.
                case 20:
                    tipsMessage();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_fragment_edit_my_profile_user_photos:
                Log.e("editCar", "上传头像");
                // Each tap sets entry, the shared slot marker that the result methods read to
                // choose the view and the upload classify.
                entry = 4;
                showPopupWindow();
                break;
            case R.id.tv_fragment_edit_my_profile_car_type:
                Log.e("editCar", "车辆类型");
                showCarTypeDialog();
                break;
            case R.id.tv_fragment_edit_my_profile_lenght:
                Log.e("editCar", "车辆长度");
                showCarLengthDialog();
                break;
            case R.id.tv_fragment_edit_my_profile_marathon_route:
                Log.e("editCar", "起始地");
                // Route popups open only once addressData is loaded; before that the tap does
                // nothing.
                if(addressData!=null&&!addressData.isEmpty()){
                AddressPopupWindow menuWindow = new AddressPopupWindow(mActivity, "start", handler,addressData);
                menuWindow.showAtLocation((View) mActivity.findViewById(R.id.fragment_edit_my_profile), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case R.id.tv_fragment_edit_my_profile_marathon_route_over:
                Log.e("editCar", "目的地");
                if(addressData!=null&&!addressData.isEmpty()){
                AddressPopupWindow menuWindowOver = new AddressPopupWindow(mActivity, "over", handler,addressData);
                menuWindowOver.showAtLocation((View) mActivity.findViewById(R.id.fragment_edit_my_profile), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0);}

                // This runs whether or not the end popup above was shown.
                addressUtils.showSelectAddressPopupWindow();

                break;
            case R.id.img_fragment_edit_my_profile_one:
                Log.e("editCar", "上传行驶证");
                // showAtLocation returns at once, so entry is set after it but still before any
                // camera, gallery or crop result can arrive.
                showPopupWindow();
                entry = 1;
                break;
            case R.id.img_fragment_edit_my_profile_two:
                Log.e("editCar", "上传驾驶证");
                showPopupWindow();
                entry = 2;
                break;
            case R.id.img_fragment_edit_my_profile_three:
                Log.e("editCar", "上传身份证");
                showPopupWindow();
                entry = 3;
                break;
            case R.id.btn_fragment_edit_my_profile:
                // States 3 and 4 save only the nickname and avatar. Every other state, including
                // values outside 0 to 4, runs the full save.
                if (applicationState==0||applicationState == 1||applicationState == 2) {
                    uploadConsignor();
                } else if (applicationState==3||applicationState == 4) {
                    editUserName();
                }else {
                    uploadConsignor();
                }
                break;

        }
    }

    /**
     * Text shown by message 5 on success. Each save path sets it before sending.
     */
    protected String modifyInformation;

    /**
     * Only the nickname must pass textISNull. The portrait value comes from preferences and may be
     * empty. If the nickname fails, nothing is sent and no toast appears.
     */
    public void editUserName() {
        modifyInformation = "修改成功";
        String userName = etFragmentEditMyProfileUserName.getText().toString();
        String userHeadPortrait = SharedPreferencesUtils.getString(mActivity, "UserHeadPortrait", "");
        if (TextIsNullUtils.textISNull(userName)) {
            final Map<String, String> map = new HashMap<>();
            map.put("nickname", userName);
            map.put("portrait", userHeadPortrait);
            Log.e("sssssssssssssss", "nink" + userName + "por:" + userHeadPortrait);
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String perfectionProfile = personalApi.perfectionProfile(map);
                    if (perfectionProfile != null) {
                        Log.e("ssssssssss", perfectionProfile);
                        Message msg = new Message();
                        msg.what =5;
                        msg.obj =perfectionProfile;
                        handler.sendMessage(msg);
                    }
                    // Like uploadData, this always ends with message 20, whatever the result was.
                    handler.sendEmptyMessage(20);
                }
            }.start();

        }
    }

    /**
     * Shows the province prefixes in a grid dialog. Picking one replaces the plate text with that
     * prefix.
     */
    private void showProvincesLicensePlates() {
        /***
         * 车牌号
         */
        View viewDia = LayoutInflater.from(mActivity).inflate(R.layout.dialog_car_number, null);
        GridView gridView = (GridView) viewDia.findViewById(R.id.gv_dialog_car_number_content);
        TextView tvTitle = (TextView) viewDia.findViewById(R.id.gv_dialog_car_number_title);
        ImageView imgDialogCarDismiss = (ImageView) viewDia.findViewById(R.id.img_dialog_car_dismiss);
        tvTitle.setText("请选择车牌省份");
        gridView.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.item_dialog_text_view, R.id.item_dialog_text, carNumber));
        AlertDialog.Builder carNumberBuilder = new AlertDialog.Builder(mActivity);

        // show() returns the dialog, which is kept so that both the close icon and a grid pick can
        // dismiss it.
        final AlertDialog carNumbers = carNumberBuilder.setView(viewDia).show();

        imgDialogCarDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carNumbers.dismiss();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("ssss", "点击了" + position);
                String picked = carNumber[position];

                // For example, position 0 sets the field to carNumber[0]. The caret then moves to
                // the end so typing continues after the prefix.
                etFragmentEditMyProfileCarNumber.setText(carNumber[position]);
                Editable etext = etFragmentEditMyProfileCarNumber.getText();
                Selection.setSelection(etext, etext.length());
                carNumbers.dismiss();
                Log.e("ssss", picked);
            }
        });

    }

    /**
     * 车辆类型
     */
    private void showCarTypeDialog() {
        // Does nothing until the car types have been parsed, because the grid is built from
        // carType.
        if(carType!=null&&carType.length>0){
        View viewDia = LayoutInflater.from(mActivity).inflate(R.layout.dialog_car_number, null);
        GridView gridView = (GridView) viewDia.findViewById(R.id.gv_dialog_car_number_content);
        TextView tvTitle = (TextView) viewDia.findViewById(R.id.gv_dialog_car_number_title);
        ImageView imgDialogCarDismiss = (ImageView) viewDia.findViewById(R.id.img_dialog_car_dismiss);
        tvTitle.setText("请选择车辆类型");
        gridView.setNumColumns(3);
        gridView.setPadding(3, 15, 0, 10);
        gridView.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.item_dialog_text_view, R.id.item_dialog_text, carType));
        AlertDialog.Builder carTypeBuilder = new AlertDialog.Builder(mActivity);

        final AlertDialog carTypes = carTypeBuilder.setView(viewDia).show();

        imgDialogCarDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carTypes.dismiss();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                tvFragmentEditMyProfileCarType.setText(carType[position]);
                tvFragmentEditMyProfileCarType.setTextColor(Color.BLACK);

                //集装箱才显示车高
                if (tvFragmentEditMyProfileCarType.getText().toString().equals("集装箱")) {
                    llFragmentEditMyProfileHeight.setVisibility(View.VISIBLE);
                } else {
                    llFragmentEditMyProfileHeight.setVisibility(View.GONE);
                }
                carTypes.dismiss();
                String picked = carType[position];
                // The id at the same index is kept and stored under "carTypeId", so setLayoutRes
                // restores it next time.
                currentCarTypeId=carTypeKey[position];
                SharedPreferencesUtils.setString(mActivity, "carTypeId", currentCarTypeId);
                Log.e("ssss", picked);
            }
        });
    }}


    /**
     * Uses the fixed carLength list, so this dialog does not depend on any network data.
     */
    private void showCarLengthDialog() {
        View viewDia = LayoutInflater.from(mActivity).inflate(R.layout.dialog_car_number, null);
        GridView gridView = (GridView) viewDia.findViewById(R.id.gv_dialog_car_number_content);
        TextView tvTitle = (TextView) viewDia.findViewById(R.id.gv_dialog_car_number_title);
        ImageView imgDialogCarDismiss = (ImageView) viewDia.findViewById(R.id.img_dialog_car_dismiss);
        tvTitle.setText("请选择车辆长度");
        gridView.setPadding(3, 15, 0, 10);
        gridView.setNumColumns(4);
        AlertDialog.Builder carLengthBuilder = new AlertDialog.Builder(mActivity);

        final AlertDialog carLengthDialog = carLengthBuilder.setView(viewDia).show();
        // The adapter is set after show(); the grid is already inside the dialog's view and fills
        // when the adapter arrives.
        gridView.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.item_dialog_text_view, R.id.item_dialog_text, carLength));
        imgDialogCarDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carLengthDialog.dismiss();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen length is shown in black, as the type dialog does for its choice.
                tvFragmentEditMyProfileCarLength.setText(carLength[position]);
                tvFragmentEditMyProfileCarLength.setTextColor(Color.BLACK);
                carLengthDialog.dismiss();
                String picked = carLength[position];
                Log.e("ssss", picked);
            }
        });
    }


    /**
     * Created in setLayoutRes with itemsOnClick as its button listener.
     */
    protected SelectPicPopupWindow menuWindow;


    /**
     * Anchored to the fragment's root view, looked up through the activity, at the bottom centre
     * of the screen.
     */
    private void showPopupWindow() {
        menuWindow.showAtLocation((View) mActivity.findViewById(R.id.fragment_edit_my_profile),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    protected SaveImageCore saveImageCore;

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is dismissed before the camera or gallery starts, whichever button was
            // pressed.
            menuWindow.dismiss();
            switch (v.getId()) {
                //拍照
                case R.id.btn_take_photo:
                    callCamera();
                    break;
                //选择相册
                case R.id.btn_pick_photo:
                    readPhoto();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The camera writes its output to imageUri, so takePhoto and showImage read the file from
     * there. The request is started from mActivity with code 0, so the activity receives the
     * result.
     */
    private void callCamera() {
        if (saveImageCore != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageUri = saveImageCore.getImageUri();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            mActivity.startActivityForResult(intent, 0);
            Log.e("ssss", "相机");
        }

    }

    /**
     * Gallery pick with request code 1. The chosen Uri comes back in the result Intent that
     * readPhotos reads.
     */
    private void readPhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        mActivity.startActivityForResult(intent, 1);
    }

    /**
     * Request code for the crop step started by takePhoto.
     */
    public static final int CROP_PHOTO = 2;//裁剪
    /**
     * Slot marker: 1 is image one (vehicle licence), 2 is image two (driving licence), 3 is image
     * three (ID card) and 4 is the avatar. 0 matches no slot, so the result methods then change
     * nothing.
     */
    private int entry = 0;
    protected Uri imageUri;

    /**
     * 拍照返回后显示照片，并启动裁剪
     *
     * @param data
     */
    public void takePhoto(Intent data) {
        // Works only from imageUri and entry; the data parameter is not read. The photo is shown
        // in the current slot, and then a crop of the same file is requested.
        if (entry == 1) {
            imgFragmentEditMyProfileOne.setImageURI(imageUri);
        } else if (entry == 2) {
            imgFragmentEditMyProfileTwo.setImageURI(imageUri);
        } else if (entry == 3) {

            imgFragmentEditMyProfileThree.setImageURI(imageUri);
        } else if (entry == 4) {
            imgFragmentEditMyProfileUserPhotos.setImageURI(imageUri);
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("scale", true);
        // aspectX 1.5 to aspectY 1 matches the 450 by 300 output, since 450 / 300 = 1.5. The crop
        // writes back to imageUri, which showImage then decodes.
        intent.putExtra("aspectX", 1.5);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 450);
        intent.putExtra("outputY", 300);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // 通知媒体库扫描新照片
        Intent intentBC = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Broadcasting the file Uri asks the media scanner to index the new photo.
        intentBC.setData(imageUri);
        mActivity.sendBroadcast(intentBC);
        mActivity.startActivityForResult(intent, CROP_PHOTO);

    }

    private Uri pickedUri;
    private String imgOneUri;
    private String imgTwoUri;
    private String imgThreeUri;
    private String imgUserPhotosUri;

    protected String fileRoot;

    /**
     * 从相册选中图片后显示缩略图并上传
     *
     * @param data
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void readPhotos(Intent data) {
        // The picked content Uri comes from the result Intent. A 100 by 100 thumbnail of the full
        // decoded bitmap becomes the slot's background.
        pickedUri = data.getData();
        Log.e("uri", pickedUri.toString());
        ContentResolver cr = mActivity.getContentResolver();
        try {

            InputStream in = cr.openInputStream(pickedUri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // The first stream is used up by decoding and closed here, so each upload below opens
            // a fresh stream on the same Uri.
            in.close();
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
            Drawable drawable = new BitmapDrawable(thumbnail);

            if (entry == 1) {
                // The slot's Uri string is recorded in the matching field for that entry.
                imgOneUri = pickedUri.toString();
                uploadImage(cr.openInputStream(pickedUri), "VehicleLicenceFront");
                imgFragmentEditMyProfileOne.setBackground(drawable);
            } else if (entry == 2) {

                imgTwoUri = pickedUri.toString();
                //上传文件
                uploadImage(cr.openInputStream(pickedUri), "DrivingLicenceFront");
                imgFragmentEditMyProfileTwo.setBackground(drawable);
            } else if (entry == 3) {
                imgThreeUri = pickedUri.toString();
                //上传文件
                uploadImage(cr.openInputStream(pickedUri), "IdentityCardFront");
                imgFragmentEditMyProfileThree.setBackground(drawable);
            } else if (entry == 4) {
                imgUserPhotosUri = pickedUri.toString();
                //上传文件
                uploadImage(cr.openInputStream(pickedUri), "UserHeadPortrait");
                imgFragmentEditMyProfileUserPhotos.setBackground(drawable);
            }
        } catch (IOException e1) {
            // Open or close failures are logged, and the slot keeps its previous image.
            Log.e("Exception", e1.getMessage(), e1);
        }
    }

    /**
     * 裁剪完成后显示图片并上传
     *
     * @param data
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showImage(Intent data) {
        ContentResolver cr = mActivity.getContentResolver();

        try {
            // The cropped file at imageUri is decoded at full size, with no thumbnail. A second
            // stream on the same Uri is opened for the upload.
            Bitmap bm = BitmapFactory.decodeStream(cr.openInputStream(imageUri));
            Drawable drawable = new BitmapDrawable(bm);
            if (entry == 1) {
                uploadImage(cr.openInputStream(imageUri), "VehicleLicenceFront");
                imgFragmentEditMyProfileOne.setBackground(drawable);
            } else if (entry == 2) {
                uploadImage(cr.openInputStream(imageUri), "DrivingLicenceFront");
                imgFragmentEditMyProfileTwo.setBackground(drawable);
            } else if (entry == 3) {
                uploadImage(cr.openInputStream(imageUri), "IdentityCardFront");
                imgFragmentEditMyProfileThree.setBackground(drawable);
            } else if (entry == 4) {
                uploadImage(cr.openInputStream(imageUri), "UserHeadPortrait");
                imgFragmentEditMyProfileUserPhotos.setBackground(drawable);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * uploadFiles runs on the calling thread, unlike the other requests in this class, which start
     * their own Thread.
     */
    private void uploadImage(final InputStream inputStream, String type) {
        final Map<String, String> map = new HashMap<>();
        // "classify" tells the server which document this file is. Callers pass the same strings
        // that uploadData later reads from preferences.
        map.put("classify", type);
        try {
            // Only a NullPointerException is caught here. It is logged, and the caller still sets
            // the slot's background.
            personalApi.uploadFiles(inputStream, map);
        } catch (NullPointerException e) {
            Log.e("当前异常", e.toString());
        }

    }

    /**
     * Address JSON for the route popups. It is set only by message 4.
     */
    private String addressData;

    private void initData() {
        String addressName = SharedPreferencesUtils.getString(mActivity, "addressName", "");
        // A cached "addressName" is used without a request. Otherwise one is fetched with level
        // "3", cached, and posted.
        if (addressName == null || addressName.isEmpty()) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Map<String, String> map = new HashMap<>();
                    map.put("level", "3");

                    String addressName = personalApi.addressMessage(map);

                    if (addressName != null) {
                        Log.e("addressMessage", addressName);
                        if(addressName!=null){
                        SharedPreferencesUtils.setString(mActivity, "addressName", addressName);
                        Message msg = new Message();
                            msg.obj = addressName;
                            msg.what=4;
                        handler.sendMessage(msg);}

                    } else {
                        // On failure no message is posted, so addressData stays null and the route
                        // popups will not open.
                        Log.e("addressMessage", "未能获取");
                    }
                }
            }.start();
        } else {
            // The cached value goes through the handler as message 4, the same path as the fetched
            // one, so addressData is always set in handleMessage.
            Message msg = new Message();
            msg.obj = addressName;
            msg.what = 4;
            handler.sendMessage(msg);
        }

    }

    public void setData(String data) {

        Gson gson = new Gson();
        Log.e("datassss",data);
        // Gson maps the profile JSON onto MyProfileBean. A null bean skips both the form filling
        // and the photo downloads.
        MyProfileBean myProfileBean = gson.fromJson(data, MyProfileBean.class);
        if(myProfileBean!=null){
        etFragmentEditMyProfileUserName.setText(myProfileBean.getNickname());
            Editable etext =  etFragmentEditMyProfileUserName.getText();
            // The caret goes to the end of the nickname so editing continues after the existing
            // text.
            Selection.setSelection(etext, etext.length());
        etFragmentEditMyProfileCarNumber.setText(myProfileBean.getPlateNumber());
        // The type id is kept even when no key matches; the name is shown only if some key equals
        // it.
        if(myProfileBean.getVehicleType()!=null&&carType!=null){
            String  typeId = myProfileBean.getVehicleType();
            currentCarTypeId = typeId;

        // The vehicle type id is looked up among the parsed keys, and the name at the same
        // position is shown. The name is filled in only if the car-type JSON was parsed, which
        // fetchData posts before the profile.
        for (int i = 0; i < carTypeKey.length; i++) {
            if (carTypeKey[i].equals(typeId)) {
                tvFragmentEditMyProfileCarType.setText(carType[i]);
            }
        }
        }
        // Each measurement is passed through YUtils.amputatedString with 1. The field and its unit
        // label are filled only when the result is not empty.
        if(!YUtils.amputatedString(myProfileBean.getSpecLong(),1).isEmpty()){
        tvFragmentEditMyProfileCarLength.setText(YUtils.amputatedString(myProfileBean.getSpecLong(),1));
            carLengthUnit.setVisibility(View.VISIBLE);
        }
        if(!YUtils.amputatedString(myProfileBean.getSpecWidth(),1).isEmpty()){
            tvFragmentEditMyProfileCarWidth.setText(YUtils.amputatedString(myProfileBean.getSpecWidth(),1));
            carWidthUnit.setVisibility(View.VISIBLE);
        }
        if(!YUtils.amputatedString(myProfileBean.getSpecHeight(),1).isEmpty()){
            tvFragmentEditMyProfileCarHeight.setText(YUtils.amputatedString(myProfileBean.getSpecHeight(),1));
            carHeightUnit.setVisibility(View.VISIBLE);
        }

            if(TextIsNullUtils.textISNull(myProfileBean.getRouteText())){
                // Route text is expected as "start至end". For example, "A至B" gives str[0] = "A" and
                // str[1] = "B"; text without an end fills only the start. Only the display text is
                // set here; startId and endId keep their stored values.
                String[] str=myProfileBean.getRouteText().split("至");
              tvFragmentEditMyProfileCarMarathonRoute.setText(str[0]);
                if (str.length > 1) {
                    tvFragmentEditMyProfileCarMarathonRouteOver.setText(str[1]);
                }
            }
    }
        // Without a profile there are no image paths, so no downloads start.
        if (myProfileBean == null) {
            return;
        }
        String portrait = myProfileBean.getPortrait();
        String vehicleLicence = myProfileBean.getVehicleLicence();
        String drivingLicence = myProfileBean.getDrivingLicence();
        String idCardFront = myProfileBean.getIdCardFront();
        // Each call starts its own thread, so the four images may arrive in any order. Each
        // message code keeps its image in its own view.
        getPhotos(portrait, USERHEADPORTRAIT);
        getPhotos(vehicleLicence, VEHICLELICENCEFRONT);
        getPhotos(drivingLicence, DRIVINGLICENCEFRONT);
        getPhotos(idCardFront, IDENTITYCARDFRONT);
    }

    /**
     * Downloads fileRoot + url. For example, root "R/" and path "a.jpg" give "R/a.jpg". A null
     * path or empty root skips the download, and a null bitmap posts nothing, so the view keeps
     * its current image.
     */
    private void getPhotos(final String url, final int type) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (url != null && !fileRoot.isEmpty()) {
                    Bitmap bitmap = personalApi.downloadBitmap(fileRoot + url);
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
}
