/*
 * Shows a car owner's profile: account, nickname, plate, vehicle type, dimensions, route, three
 * credential photos, and a certification button whose look follows the application state. setData
 * takes the profile JSON, fills the views, caches the state and starts background threads for the
 * car-type list and each photo. Every background thread here reports back through the one Handler
 * using message codes 0–5, and the handler updates the views from those results. The vehicle type
 * shown relies on a car-type list cached in shared preferences under "carType". When that cache is
 * empty, the list is fetched and cached, and setData runs again with the last profile string.
 */
package com.privitia.expresstrade.fragments;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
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
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.TextIsNullUtils;
import com.privitia.expresstrade.utils.YUtils;
import com.privitia.expresstrade.view.pupopwindow.ImagePupopWindow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarOwnerProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message codes for the handler. The first four also serve as the type argument of getPhotos,
     * so each downloaded image lands on its own view. Code 4 (the car-type list) has no constant,
     * and 5 carries the certification response.
     */
    protected static final int USERHEADPORTRAIT = 0;
    protected static final int IDENTITYCARDFRONT = 1;
    protected static final int DRIVINGLICENCEFRONT = 2;
    protected static final int VEHICLELICENCEFRONT = 3;
    protected static final int APPLYFORCERTIFICATION = 5;

    protected ImageView imgFragmentCarOwnerProfileUserPhotos;
    protected TextView tvFragmentCarOwnerProfileUserName;
    protected TextView tvFragmentCarOwnerProfileUserNumber;
    protected LinearLayout imgFragmentCarOwnerProfileUserEdit;
    protected ImageView imgFragmentCarOwnerProfileApplyVerify;
    protected TextView tvFragmentCarOwnerProfileNameOne;
    protected TextView tvFragmentCarOwnerProfileNameTwo;
    protected TextView tvFragmentCarOwnerProfileNameThree;
    protected TextView tvFragmentCarOwnerProfileNameFour;
    protected TextView tvFragmentCarOwnerProfileNameFive;
    protected TextView tvFragmentCarOwnerProfileNameSix;
    protected Button btnFragmentCarOwnerProfile;

    /**
     * Fragment arguments, read once in setLayoutRes. They are also forwarded unchanged to
     * EditProfileActivity, and the edit button does nothing when they are null.
     */
    private Bundle bundle;
    /**
     * Last profile JSON given to setData, kept so that handler case 4 can fill the views again
     * once the car-type list has arrived.
     */
    private String data;
    private int identity;
    protected String isPromoter;


    protected ImageView imgFragmentCarOwnerProfileStatusOne;
    protected ImageView imgFragmentCarOwnerProfileStatusTwo;
    protected ImageView imgFragmentCarOwnerProfileStatusThree;


    //证件
    String vehicleLicence;
    /**
     * Credential photo paths from the last profile, together with vehicleLicence above. getPhotos
     * prefixes them with fileRoot to download them, and onClick hands them to the preview popup.
     */
    String drivingLicence;
    String idCardFront;

    /**
     * Raw car-type list received in handler case 4. setData reads the list from shared preferences
     * through a local variable of the same name, not from this field.
     */
    private String carType;
    /**
     * Prefix joined to each photo path before download, read from shared preferences. When it is
     * empty, getPhotos downloads nothing.
     */
    protected String fileRoot;
    protected ImagePupopWindow imagePupopWindow;

    /**
     * Height row, shown only when the displayed vehicle type text is "集装箱" (container).
     */
    protected LinearLayout llFragmentCarOwnerProfileCarHeight;


    /**
     * Chooses the layout and caches fileRoot, which is an empty string when nothing has been
     * stored. It also reads identity and isPromoter from the arguments when they are present.
     */
    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_car_owner_profile;
        bundle = getArguments();
        fileRoot = SharedPreferencesUtils.getString(mActivity, "fileRoot", "");
        if (bundle != null) {
            identity = bundle.getInt("identity");
            isPromoter = bundle.getString("isPromoter");

        }


    }

    /**
     * Binds the views that setListener and setData dereference. The "status" text views hold, in
     * order, plate, type, length, width, height and route. The "credentials" image views show the
     * vehicle licence, driving licence and ID card.
     */
    @Override
    protected void findViews(View v) {
        imgFragmentCarOwnerProfileUserPhotos = (ImageView) v.findViewById(R.id.img_fragment_car_owner_profile_user_photos);
        tvFragmentCarOwnerProfileUserName = (TextView) v.findViewById(R.id.tv_fragment_car_owner_profile_user_name);
        tvFragmentCarOwnerProfileUserNumber = (TextView) v.findViewById(R.id.tv_fragment_car_owner_profile_user_number);
        imgFragmentCarOwnerProfileUserEdit = (LinearLayout) v.findViewById(R.id.img_fragment_car_owner_profile_edit);
        imgFragmentCarOwnerProfileApplyVerify = (ImageView) v.findViewById(R.id.img_fragment_car_owner_profile_apply_verify);
        tvFragmentCarOwnerProfileNameOne = (TextView) v.findViewById(R.id.tv_fragment_car_owner_profile_status_one);
        tvFragmentCarOwnerProfileNameTwo = (TextView) v.findViewById(R.id.tv_fragment_car_owner_profile_status_two);
        tvFragmentCarOwnerProfileNameThree = (TextView) v.findViewById(R.id.tv_fragment_car_owner_profile_status_three);
        tvFragmentCarOwnerProfileNameFour = (TextView) v.findViewById(R.id.tv_fragment_car_owner_profile_status_four);
        tvFragmentCarOwnerProfileNameFive = (TextView) v.findViewById(R.id.tv_fragment_car_owner_profile_status_five);
        tvFragmentCarOwnerProfileNameSix = (TextView) v.findViewById(R.id.tv_fragment_car_owner_profile_status_six);
        btnFragmentCarOwnerProfile = (Button) v.findViewById(R.id.btn_fragment_car_owner_profile);
        llFragmentCarOwnerProfileCarHeight = (LinearLayout) v.findViewById(R.id.ll_fragment_car_owner_profile_car_height);


        imgFragmentCarOwnerProfileStatusOne = (ImageView) v.findViewById(R.id.img_fragment_car_owner_profile_credentials_one);
        imgFragmentCarOwnerProfileStatusTwo = (ImageView) v.findViewById(R.id.img_fragment_car_owner_profile_credentials_two);
        imgFragmentCarOwnerProfileStatusThree = (ImageView) v.findViewById(R.id.img_fragment_car_owner_profile_credentials_three);


    }

    @Override
    protected void setupViews(View v) {


    }

    /**
     * All three credential images share this fragment's onClick, which picks the photo by view id.
     */
    @Override
    protected void setListener(View v) {
        imgFragmentCarOwnerProfileStatusOne.setOnClickListener(this);
        imgFragmentCarOwnerProfileStatusTwo.setOnClickListener(this);
        imgFragmentCarOwnerProfileStatusThree.setOnClickListener(this);
        //编辑按钮点击跳转至编辑个人信息页面
        imgFragmentCarOwnerProfileUserEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bundle != null) {
                    toActivity(EditProfileActivity.class, bundle);
                    // Finishing the host activity after starting the editor removes this screen
                    // from the back stack.
                    mActivity.finish();
                }

            }
        });

        btnFragmentCarOwnerProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs off the main thread with an empty parameter map. Its response
                // string goes to the handler as code 5, where the button is updated.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        Map<String, String> map = new HashMap<>();
                        String result = personalApi.applyForCertification(map);
                        Log.e("申请认证结果", result);
                        Message message = new Message();
                        message.obj = result;
                        message.what = APPLYFORCERTIFICATION;
                        handler.sendMessage(message);
                    }
                }.start();
            }
        });

    }

    @Override
    protected void fetchData(View v) {

    }

    /**
     * Created without a Looper, so it binds to the looper of the thread that constructs the
     * fragment. Background threads post here so that view updates run on that thread. A message
     * with any other code is ignored.
     */
    Handler handler = new Handler() {
        // View.setBackground exists only from API 16 (Jelly Bean), which this annotation declares.
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case USERHEADPORTRAIT:
                    Bitmap bitmapHeadPortrait = (Bitmap) msg.obj;
                    // Each image case converts the bitmap with YUtils.bitmapToDrawable, always
                    // with the argument 8. The result is set as the view's background rather than
                    // as its image content.
                    imgFragmentCarOwnerProfileUserPhotos.setBackground(YUtils.bitmapToDrawable(bitmapHeadPortrait, 8));
                    break;
                case IDENTITYCARDFRONT:   //身份证（正面）
                    Bitmap bitmapIdentitycardFront = (Bitmap) msg.obj;
                    // Code 1 (ID card) goes to the third credential image, 2 (driving licence) to
                    // the second and 3 (vehicle licence) to the first.
                    imgFragmentCarOwnerProfileStatusThree.setBackground(YUtils.bitmapToDrawable(bitmapIdentitycardFront, 8));

                    break;
                case DRIVINGLICENCEFRONT: //驾驶证（正面）
                    Bitmap bitmapDrivinglicenceFront = (Bitmap) msg.obj;
                    imgFragmentCarOwnerProfileStatusTwo.setBackground(YUtils.bitmapToDrawable(bitmapDrivinglicenceFront, 8));

                    break;
                case VEHICLELICENCEFRONT: //行驶证（正面）
                    Bitmap bitmapVehiclelicenceFront = (Bitmap) msg.obj;
                    imgFragmentCarOwnerProfileStatusOne.setBackground(YUtils.bitmapToDrawable(bitmapVehiclelicenceFront, 8));

                    break;
                case 4:
                    carType = (String) msg.obj;
                    // The list is cached now, so the profile shown is filled again with its type.
                    setData(data);
                    break;
                case APPLYFORCERTIFICATION:
                    String result = (String) msg.obj;
                    Gson gson = new Gson();
                    // Only code 0 counts as success. The button then becomes the same disabled
                    // "等待审核" button that setData shows for state 2. Any other code shows the
                    // server's message as a toast.
                    ConversionMoneyBean conversionMoneyBean = gson.fromJson(result, ConversionMoneyBean.class);
                    if (conversionMoneyBean.getCode() == 0) {
                        Toast.makeText(mActivity, "申请成功", Toast.LENGTH_SHORT).show();
                        btnFragmentCarOwnerProfile.setText("等待审核");
                        btnFragmentCarOwnerProfile.setClickable(false);
                        btnFragmentCarOwnerProfile.setBackgroundResource(R.drawable.btn_commit_rounded);
                    } else {
                        Toast.makeText(mActivity, conversionMoneyBean.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Fetches the car-type list off the main thread. A null response ends here without a message,
     * so the vehicle type is not filled in until setData runs again.
     */
    private void getData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Map<String, String> map = new HashMap<>();
                String carType = personalApi.getCarType(map);
                if (carType != null) {
                    // The list is cached before message 4, so the setData it runs resolves the
                    // type locally.
                    SharedPreferencesUtils.setString(mActivity, "carType", carType);
                    Message message = new Message();
                    message.obj = carType;
                    message.what = 4;
                    handler.sendMessage(message);
                }
            }
        }.start();

    }

    /**
     * Fills the profile views from a MyProfileBean JSON string, and a null string changes nothing.
     * When the nickname is null, only the account line, the cached state and the stored data are
     * updated.
     */
    public void setData(String data) {
        if (data != null) {
            this.data = data;
            Gson gson = new Gson();
            Log.e("datassss", data);
            MyProfileBean myProfileBean = gson.fromJson(data, MyProfileBean.class);
            // The application state is written to shared preferences before the nickname check, so
            // it is saved for every non-null profile.
            SharedPreferencesUtils.setLong(mActivity, "applicationState", myProfileBean.getState());
            tvFragmentCarOwnerProfileUserNumber.setText("账号：" + TextIsNullUtils.textWhetherNull(myProfileBean.getAccount()));
            if (myProfileBean.getNickname() != null) {
                tvFragmentCarOwnerProfileUserName.setText("车主：" + TextIsNullUtils.textWhetherNull(myProfileBean.getNickname()));
                //从本地获取车型
                String carType = SharedPreferencesUtils.getString(mActivity, "carType", "");
                // With no cached car types, the network fetch caches the list and then fills the
                // profile again (handler case 4).
                if (!carType.isEmpty()) {
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(carType);
                        // For example, with a cached list [{"key":"A","value":"集装箱"}] and a
                        // vehicle type "A", the type text becomes 集装箱. There is no break, so if
                        // several entries share a key, the last one wins. With no match, the text
                        // keeps its previous value.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The vehicle type is the "key" of an entry in the cached array; that
                            // entry's "value" is shown.
                            String type = myProfileBean.getVehicleType();
                            JSONObject entry = jsonArray.getJSONObject(i);
                            if (entry.getString("key").equals(type)) {
                                String value = entry.getString("value");
                                tvFragmentCarOwnerProfileNameTwo.setText(TextIsNullUtils.textWhetherNull(value));
                            }
                        }
                        // A profile with no type saved yet (null) matches no key and shows no type.
                    } catch (JSONException | NumberFormatException e) {
                        // A malformed cached list, or an entry lacking "key" or "value", is only
                        // logged. The type text keeps its previous value and the rest of the
                        // profile is still filled.
                        e.printStackTrace();
                    }


                } else {
                    //从网络获取车型
                    getData();
                }

                tvFragmentCarOwnerProfileNameOne.setText(TextIsNullUtils.textWhetherNull(myProfileBean.getPlateNumber()));

                // Length, width and height each pass through YUtils.amputatedString with the
                // argument 1, and then TextIsNullUtils, before display.
                tvFragmentCarOwnerProfileNameThree.setText(TextIsNullUtils.textWhetherNull(YUtils.amputatedString(myProfileBean.getSpecLong(), 1)));
                tvFragmentCarOwnerProfileNameFour.setText(TextIsNullUtils.textWhetherNull(YUtils.amputatedString(myProfileBean.getSpecWidth(), 1)));
                // The height row follows the text currently in the type view, not the bean. When
                // the list had to be fetched, this first pass sees the old text, and the rerun
                // from handler case 4 sets the row again.
                String shownType = tvFragmentCarOwnerProfileNameTwo.getText().toString();
                if (shownType != null) {
                    if (shownType.equals("集装箱")) {
                        llFragmentCarOwnerProfileCarHeight.setVisibility(View.VISIBLE);
                    } else {
                        llFragmentCarOwnerProfileCarHeight.setVisibility(View.GONE);
                    }
                }
                tvFragmentCarOwnerProfileNameFive.setText(TextIsNullUtils.textWhetherNull(YUtils.amputatedString(myProfileBean.getSpecHeight(), 1)));
                tvFragmentCarOwnerProfileNameSix.setText(TextIsNullUtils.textWhetherNull(myProfileBean.getRouteText()));

                // State 4 hides the button and shows the verified icon. States 2 and 3 show a
                // disabled button reading "等待审核" and "正在审核". State 1 shows the button with the
                // apply icon and leaves its text and clickability as they were. Any other value
                // hides the button.
                if (myProfileBean.getState() == 4) {
                    btnFragmentCarOwnerProfile.setVisibility(View.GONE);
                    btnFragmentCarOwnerProfile.setClickable(true);
                    imgFragmentCarOwnerProfileApplyVerify.setBackgroundResource(R.mipmap.ic_verified);
                } else if (myProfileBean.getState() == 1) {
                    btnFragmentCarOwnerProfile.setVisibility(View.VISIBLE);
                    imgFragmentCarOwnerProfileApplyVerify.setBackgroundResource(R.mipmap.ic_apply_verify);
                } else if (myProfileBean.getState() == 2) {
                    btnFragmentCarOwnerProfile.setVisibility(View.VISIBLE);
                    btnFragmentCarOwnerProfile.setText("等待审核");
                    btnFragmentCarOwnerProfile.setClickable(false);
                    btnFragmentCarOwnerProfile.setBackgroundResource(R.drawable.btn_commit_rounded);
                    imgFragmentCarOwnerProfileApplyVerify.setBackgroundResource(R.mipmap.ic_apply_verify);
                } else if (myProfileBean.getState() == 3) {
                    btnFragmentCarOwnerProfile.setVisibility(View.VISIBLE);
                    btnFragmentCarOwnerProfile.setText("正在审核");
                    btnFragmentCarOwnerProfile.setClickable(false);
                    btnFragmentCarOwnerProfile.setBackgroundResource(R.drawable.btn_commit_rounded);
                    imgFragmentCarOwnerProfileApplyVerify.setBackgroundResource(R.mipmap.ic_apply_verify);
                } else {
                    btnFragmentCarOwnerProfile.setVisibility(View.GONE);
                    btnFragmentCarOwnerProfile.setClickable(true);
                    imgFragmentCarOwnerProfileApplyVerify.setBackgroundResource(R.mipmap.ic_apply_verify);
                }


                String portrait = myProfileBean.getPortrait();//用户头像

                vehicleLicence = myProfileBean.getVehicleLicence();//行驶证
                drivingLicence = myProfileBean.getDrivingLicence();//驾驶证（正面）
                idCardFront = myProfileBean.getIdCardFront();//身份证正面

                // Four download threads start on every call, including each rerun from handler
                // case 4. Their results arrive independently as codes 0–3, in whatever order the
                // downloads finish.
                getPhotos(portrait, USERHEADPORTRAIT);
                getPhotos(vehicleLicence, VEHICLELICENCEFRONT);
                getPhotos(drivingLicence, DRIVINGLICENCEFRONT);
                getPhotos(idCardFront, IDENTITYCARDFRONT);
            }

        }

    }

    /**
     * Downloads one photo off the main thread and posts it with type as the message code. Nothing
     * is posted when the path is null, fileRoot is empty or the download returns null, so the view
     * keeps its previous background.
     */
    private void getPhotos(final String url, final int type) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (url != null&&!fileRoot.isEmpty()) {

                    Bitmap bitmap = personalApi.downloadBitmap(fileRoot + url);
                    if (bitmap !=null ) {
                        Message message = new Message();
                        message.what = type;
                        message.obj = bitmap;
                        handler.sendMessage(message);
                    }
                }

            }
        }.start();

    }

    /**
     * Path passed to the most recent preview popup.
     */
    String currentImage = "";

    /**
     * Each credential image builds a new ImagePupopWindow from the path, the activity and 1000. It
     * shows the window at the bottom centre over the activity's fragment_car_owner_profile view.
     * When the matching path is null, currentImage keeps its earlier value.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_fragment_car_owner_profile_credentials_one:
                if (vehicleLicence != null) {
                    currentImage = vehicleLicence;
                }
                imagePupopWindow = new ImagePupopWindow(currentImage, mActivity, 1000);
                imagePupopWindow.showAtLocation((View) mActivity.findViewById(R.id.fragment_car_owner_profile), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.img_fragment_car_owner_profile_credentials_two:
                if (drivingLicence != null) {
                    currentImage = drivingLicence;
                }
                imagePupopWindow = new ImagePupopWindow(currentImage, mActivity, 1000);
                imagePupopWindow.showAtLocation((View) mActivity.findViewById(R.id.fragment_car_owner_profile), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.img_fragment_car_owner_profile_credentials_three:
                if (idCardFront != null) {
                    currentImage = idCardFront;
                }
                imagePupopWindow = new ImagePupopWindow(currentImage, mActivity, 1000);
                imagePupopWindow.showAtLocation((View) mActivity.findViewById(R.id.fragment_car_owner_profile), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                break;

            default:
                break;
        }

    }
}
