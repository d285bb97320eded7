/*
 * Lets a user edit a cargo profile: name, company name, company type, address, a start and end
 * route, and five photos (a portrait plus four document images), then submit it. Network calls run
 * on plain background threads, and results that change the screen are posted to the single
 * handler, whose message code picks the UI update on the main thread. On open, address data is
 * loaded or read from cache, the profile is fetched and fills the fields, and each stored photo is
 * downloaded and posted back under its own code. Photo picks share the entry field: a tap sets it,
 * the popup launches camera or gallery through the host activity, and the result methods read
 * entry to choose both the target view and the upload classification. The stored applicationState
 * decides whether the form is fully editable and saved with uploadConsignor, or mostly locked and
 * saved with editUserName.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.MyProfileActivity;
import com.privitia.expresstrade.api.net.ResponseCodeException;
import com.privitia.expresstrade.core.activitycore.EditCargoProfileCore;
import com.privitia.expresstrade.core.activitycore.SaveImageCore;
import com.privitia.expresstrade.model.MyProfileBean;
import com.privitia.expresstrade.utils.BitMapUtil;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.TextIsNullUtils;
import com.privitia.expresstrade.view.pupopwindow.AddressPopupWindow;
import com.privitia.expresstrade.view.pupopwindow.SelectPicPopupWindow;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditCargoProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used here only to turn the chosen company type label into the companyNature value sent by
     * uploadConsignor.
     */
    protected EditCargoProfileCore editCargoProfileCore;
    protected EditText etFragmentEditCarGoUserName;
    protected EditText etFragmentEditCarGoCompanyName;
    protected EditText etFragmentEditCarGoInputAddress;
    protected TextView etFragmentEditCarGoCompanyType;
    protected SelectPicPopupWindow menuWindow;
    protected ImageView imgFragmentEditCarGoUserPhotos;
    protected ImageView imgFragmentEditCarGoOne;
    protected ImageView imgFragmentEditCarGoTwo;
    protected ImageView imgFragmentEditCarGoThree;
    protected ImageView imgFragmentEditCarGoFour;
    protected TextView tvFragmentEditCarGoStartAddress;
    protected TextView tvFragmentEditCarGoEndAddress;
    protected Button btnFragmentEditCarGoSave;
    /**
     * File the camera writes its capture to, set by callCamera; takePhoto hands it to the cropper
     * as both input and output, and showImage reads the cropped result back from it.
     */
    protected Uri imageUri;
    /**
     * Request code for the crop step; the camera uses 0 and the gallery 1, so the three results
     * reaching the activity carry distinct codes.
     */
    public static final int CROP_PHOTO = 2;
    /**
     * Content URI of the last gallery pick, set in readPhotos.
     */
    protected Uri uri;
    /**
     * Photo slot the pending pick belongs to: 1 to 4 are the document images one to four and 5 is
     * the portrait. It is 0 until a slot is tapped, and with 0 the result methods neither show nor
     * upload anything.
     */
    private int entry = 0;
    protected SaveImageCore saveImageCore;

    /**
     * Labels in the order of company nature codes 1 to 5, as companyNature maps them; the dialog
     * grid is built from this same array, so a grid position indexes it directly.
     */
    String[] companyType = {"个人", "企业", "专线", "三方", "信息部"};
    /**
     * Prefix joined to each relative photo path from the profile before download; when it is
     * empty, getPhotos skips every download.
     */
    protected String fileRoot;
    /**
     * Message codes for downloaded photos; getPhotos posts each bitmap with one of these as its
     * what value, so the handler can route it to the matching view.
     */
    protected static final int COMPANYOFFICE = 10;
    protected static final int BUSINESSLICENCE = 11;
    protected static final int BUSINESSCARD = 12;
    protected static final int IDCARDFRONT = 13;
    protected static final int USERHEADPORTRAIT = 14;
    /**
     * Route ids chosen in the address popup, persisted under CarGoStartId and CarGoEndId so they
     * are restored on reopening and sent as routeStart and routeEnd; both must pass the text check
     * for uploadConsignor to send anything.
     */
    private String startId;
    private String endId;
    /**
     * Gallery URIs recorded per slot in readPhotos.
     */
    private String imgUserPhotosUri;
    private String imgOneUri;
    private String imgThreeUri;
    private String imgTwoUri;
    private String imgFourUri;
    /**
     * Success toast text, set by whichever save path ran last and shown by the handler when the
     * server replies with code 0.
     */
    private String modifyInformation;
    /**
     * Region data for the address popups, delivered through message 3; until it arrives, taps on
     * the start and end fields do nothing.
     */
    private String addressData;
    /**
     * Read once from preferences, 0 when absent; 3 or 4 lock most of the form, any other value
     * leaves it editable.
     */
    protected long applicationState;

    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_edit_car_go_profile;
        menuWindow = new SelectPicPopupWindow(mActivity, itemsOnClick);
        saveImageCore = SaveImageCore.getSaveImageCoer();
        startId = SharedPreferencesUtils.getString(mActivity, "CarGoStartId", "");
        endId = SharedPreferencesUtils.getString(mActivity, "CarGoEndId", "");
        fileRoot = SharedPreferencesUtils.getString(mActivity, "fileRoot", "");
        editCargoProfileCore = EditCargoProfileCore.getEditCargoProfileCore(mActivity);
        applicationState = SharedPreferencesUtils.getLong(mActivity, "applicationState", 0);
        initData();
    }

    @Override
    protected void findViews(View v) {
        imgFragmentEditCarGoUserPhotos = v.findViewById(R.id.img_fragment_edit_car_go_user_photos);
        etFragmentEditCarGoUserName = v.findViewById(R.id.et_fragment_edit_car_go_user_name);
        imgFragmentEditCarGoOne = v.findViewById(R.id.img_fragment_edit_car_go_one);
        imgFragmentEditCarGoTwo = v.findViewById(R.id.img_fragment_edit_car_go_two);
        imgFragmentEditCarGoThree = v.findViewById(R.id.img_fragment_edit_car_go_three);
        imgFragmentEditCarGoFour = v.findViewById(R.id.img_fragment_edit_car_go_four);
        etFragmentEditCarGoCompanyType = v.findViewById(R.id.et_fragment_edit_car_go_company_type);
        tvFragmentEditCarGoStartAddress = v.findViewById(R.id.tv_fragment_edit_car_go_start_address);
        tvFragmentEditCarGoEndAddress = v.findViewById(R.id.tv_fragment_edit_car_go_end_address);
        etFragmentEditCarGoInputAddress = v.findViewById(R.id.et_fragment_edit_car_go_input_address);
        etFragmentEditCarGoCompanyName = v.findViewById(R.id.et_fragment_edit_car_go_company_name);
        btnFragmentEditCarGoSave = v.findViewById(R.id.btn_fragment_edit_car_go_save);
    }

    @Override
    protected void setupViews(View v) {
        if (applicationState == 1 || applicationState == 2 || applicationState == 0) {
            btnFragmentEditCarGoSave.setText("保存");
            etFragmentEditCarGoInputAddress.setFocusable(true);
            etFragmentEditCarGoInputAddress.setEnabled(true);
            etFragmentEditCarGoCompanyName.setFocusable(true);
            etFragmentEditCarGoCompanyName.setEnabled(true);
            imgFragmentEditCarGoUserPhotos.setOnClickListener(this);
            imgFragmentEditCarGoOne.setOnClickListener(this);
            imgFragmentEditCarGoTwo.setOnClickListener(this);
            imgFragmentEditCarGoThree.setOnClickListener(this);
            imgFragmentEditCarGoFour.setOnClickListener(this);
            tvFragmentEditCarGoStartAddress.setOnClickListener(this);
            tvFragmentEditCarGoEndAddress.setOnClickListener(this);
            etFragmentEditCarGoCompanyType.setOnClickListener(this);
            etFragmentEditCarGoCompanyType.setTextColor(Color.rgb(0x00, 0x00, 0x00));
            tvFragmentEditCarGoStartAddress.setTextColor(Color.rgb(0x00, 0x00, 0x00));
            tvFragmentEditCarGoEndAddress.setTextColor(Color.rgb(0x00, 0x00, 0x00));
            etFragmentEditCarGoCompanyName.setTextColor(Color.rgb(0x00, 0x00, 0x00));
        } else if (applicationState == 3 || applicationState == 4) {
            btnFragmentEditCarGoSave.setText("修改");
            imgFragmentEditCarGoUserPhotos.setOnClickListener(this);
            etFragmentEditCarGoInputAddress.setFocusable(false);
            etFragmentEditCarGoInputAddress.setEnabled(false);
            etFragmentEditCarGoCompanyName.setFocusable(false);
            etFragmentEditCarGoCompanyName.setEnabled(false);
            etFragmentEditCarGoCompanyType.setTextColor(Color.rgb(0x96, 0x97, 0x97));
            tvFragmentEditCarGoStartAddress.setTextColor(Color.rgb(0x96, 0x97, 0x97));
            tvFragmentEditCarGoEndAddress.setTextColor(Color.rgb(0x96, 0x97, 0x97));
            etFragmentEditCarGoCompanyName.setTextColor(Color.rgb(0x96, 0x97, 0x97));
        } else {
            btnFragmentEditCarGoSave.setText("保存");
            etFragmentEditCarGoInputAddress.setFocusable(true);
            etFragmentEditCarGoInputAddress.setEnabled(true);
            etFragmentEditCarGoCompanyName.setFocusable(true);
            etFragmentEditCarGoCompanyName.setEnabled(true);
            imgFragmentEditCarGoUserPhotos.setOnClickListener(this);
            imgFragmentEditCarGoOne.setOnClickListener(this);
            imgFragmentEditCarGoTwo.setOnClickListener(this);
            imgFragmentEditCarGoThree.setOnClickListener(this);
            imgFragmentEditCarGoFour.setOnClickListener(this);
            tvFragmentEditCarGoStartAddress.setOnClickListener(this);
            tvFragmentEditCarGoEndAddress.setOnClickListener(this);
            etFragmentEditCarGoCompanyType.setOnClickListener(this);
            etFragmentEditCarGoCompanyType.setTextColor(Color.rgb(0x00, 0x00, 0x00));
            tvFragmentEditCarGoStartAddress.setTextColor(Color.rgb(0x00, 0x00, 0x00));
            tvFragmentEditCarGoEndAddress.setTextColor(Color.rgb(0x00, 0x00, 0x00));
            etFragmentEditCarGoCompanyName.setTextColor(Color.rgb(0x00, 0x00, 0x00));
        }
    }

    @Override
    protected void setListener(View v) {
        // Only the save button is wired here; the other listeners depend on applicationState and
        // are set in setupViews.
        btnFragmentEditCarGoSave.setOnClickListener(this);
    }

    @Override
    protected void fetchData(View v) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Map<String, String> map = new HashMap<>();
                String data = personalApi.getProfile(map);
                Message msg = new Message();
                if (data != null) {
                    msg.obj = data;
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
            }
        }.start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_fragment_edit_car_go_user_photos:
                // The slot must be set before the popup opens, because the camera, gallery and
                // crop results are matched to a view only later, by reading entry.
                entry = 5;
                showPopupWindow();
                break;

            case R.id.et_fragment_edit_car_go_company_type:
                showCompanyTypeDialog();
                break;

            case R.id.tv_fragment_edit_car_go_start_address:
                // Address data arrives asynchronously through message 3, so before it does this
                // tap is ignored. The popup is handed the handler and the tag start here versus
                // over below, which is all that tells the two popups apart in this code.
                if (addressData != null && !addressData.isEmpty()) {
                    AddressPopupWindow menuWindow = new AddressPopupWindow(mActivity, "start", handler, addressData);
                    menuWindow.showAtLocation((View) mActivity.findViewById(R.id.fragment_edit_car_go_profile), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;

            case R.id.tv_fragment_edit_car_go_end_address:
                if (addressData != null && !addressData.isEmpty()) {
                    AddressPopupWindow menuWindowOver = new AddressPopupWindow(mActivity, "over", handler, addressData);
                    menuWindowOver.showAtLocation((View) mActivity.findViewById(R.id.fragment_edit_car_go_profile), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;

            case R.id.img_fragment_edit_car_go_one:
                entry = 1;
                showPopupWindow();
                break;

            case R.id.img_fragment_edit_car_go_two:
                entry = 2;
                showPopupWindow();
                break;

            case R.id.img_fragment_edit_car_go_three:
                entry = 3;
                showPopupWindow();
                break;

            case R.id.img_fragment_edit_car_go_four:
                entry = 4;
                showPopupWindow();
                break;

            case R.id.btn_fragment_edit_car_go_save:
                // Same split as setupViews: states 3 and 4 update only nickname and portrait,
                // every other state submits the whole profile.
                if (applicationState == 1 || applicationState == 2 || applicationState == 0) {
                    uploadConsignor();
                } else if (applicationState == 3 || applicationState == 4) {
                    editUserName();
                } else {
                    uploadConsignor();
                }
                break;
        }
    }

    /**
     * Sends only the nickname and the portrait path cached under UserHeadPortrait. A nickname that
     * fails the text check does nothing at all, not even a toast. The reply, if any, is posted as
     * 15, and message 20 follows whether or not there was a reply.
     */
    public void editUserName() {
        // Set before the request so that the handler's code-0 toast shows this path's text.
        modifyInformation = "修改成功";
        String nickname = etFragmentEditCarGoUserName.getText().toString();
        String portrait = SharedPreferencesUtils.getString(mActivity, "UserHeadPortrait", "");
        if (TextIsNullUtils.textISNull(nickname)) {
            Map<String, String> map = new HashMap<>();
            map.put("nickname", nickname);
            map.put("portrait", portrait);
            Log.e("sssss", "nink" + nickname + "por:" + portrait);
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String result = personalApi.perfectionProfile(map);
                    if (result != null) {
                        Log.e("sssss", result);
                        Message msg = new Message();
                        msg.what = 15;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                    handler.sendEmptyMessage(20);
                }
            }.start();
        }
    }

    /**
     * Submits the full profile. All four text fields and both route ids must pass
     * TextIsNullUtils.textISNull, otherwise a toast asks for the form to be completed and nothing
     * is sent. The type label is converted by editCargoProfileCore.getCompanyNature before
     * sending.
     */
    private void uploadConsignor() {
        modifyInformation = "保存成功";
        String carGoUserName = etFragmentEditCarGoUserName.getText().toString();
        String carGoCompanyName = etFragmentEditCarGoCompanyName.getText().toString();
        String carGoCompanyType = etFragmentEditCarGoCompanyType.getText().toString();
        String carGoInputAddress = etFragmentEditCarGoInputAddress.getText().toString();
        if (TextIsNullUtils.textISNull(carGoUserName) && TextIsNullUtils.textISNull(carGoCompanyName) && TextIsNullUtils.textISNull(carGoCompanyType)
                && TextIsNullUtils.textISNull(carGoInputAddress) && TextIsNullUtils.textISNull(startId) && TextIsNullUtils.textISNull(endId)) {
            Map<String, String> map = new HashMap<>();
            map.put("companyAddress", carGoInputAddress);
            map.put("companyName", carGoCompanyName);
            map.put("nickname", carGoUserName);
            map.put("companyNature", editCargoProfileCore.getCompanyNature(carGoCompanyType));
            map.put("routeStart", startId);
            map.put("routeEnd", endId);
            // Photo paths come from preferences under the same names readPhotos and showImage pass
            // to uploadImage as classify; a key never stored is sent as an empty string.
            final String companyOffice = SharedPreferencesUtils.getString(mActivity, "CompanyOfficeSnapshot", "");
            final String portrait = SharedPreferencesUtils.getString(mActivity, "UserHeadPortrait", "");
            final String businessLicence = SharedPreferencesUtils.getString(mActivity, "BusinessLicenceFront", "");
            final String idCardFront = SharedPreferencesUtils.getString(mActivity, "IdentityCardFront", "");
            final String businessCard = SharedPreferencesUtils.getString(mActivity, "BusinessCardFront", "");
            map.put("companyOffice", companyOffice);
            map.put("businessLicence", businessLicence);
            map.put("idCardFront", idCardFront);
            map.put("portrait", portrait);
            map.put("businessCard", businessCard);

            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // A ResponseCodeException is only logged; message 20 is still sent afterwards,
                    // just as after a null or normal reply.
                    try {
                        String data = personalApi.theDataUpload(map);
                        if (data != null) {
                            Log.e("code", data);
                            Message msg = new Message();
                            msg.obj = data;
                            msg.what = 15;
                            handler.sendMessage(msg);
                        } else {
                            Log.e("code", "code");
                        }
                    } catch (ResponseCodeException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(20);
                }
            }.start();
        } else {
            Toast.makeText(mActivity, "请完善信息后再进行保存", Toast.LENGTH_SHORT).show();
        }
    }

    private void showPopupWindow() {
        // Anchored to the fragment's root view at bottom centre, the same anchor the address
        // popups use.
        menuWindow.showAtLocation((View) mActivity.findViewById(R.id.fragment_edit_car_go_profile), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    // 1/2: route start/end picked, 3: address data, 4: profile JSON,
    // 10-14: downloaded images, 15: save response, 20: request finished
    Handler handler = new Handler() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Expects a map with id and name; the id is persisted so setLayoutRes restores
                    // it next time, while the name is only displayed.
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    startId = map.get("id");
                    SharedPreferencesUtils.setString(mActivity, "CarGoStartId", startId);
                    tvFragmentEditCarGoStartAddress.setText(map.get("name"));
                    break;

                case 2:
                    Map<String, String> map1 = (Map<String, String>) msg.obj;
                    endId = map1.get("id");
                    SharedPreferencesUtils.setString(mActivity, "CarGoEndId", endId);
                    tvFragmentEditCarGoEndAddress.setText(map1.get("name"));
                    break;

                case 3:
                    addressData = (String) msg.obj;
                    break;

                // Downloaded photos pass through BitMapUtil.compressionBitmap with 8 and become
                // view backgrounds. The views match the upload slots: office photo to image three,
                // licence to one, business card to four, ID card to two, portrait to the user
                // photo.
                case COMPANYOFFICE:
                    Bitmap companyOffice = (Bitmap) msg.obj;
                    Bitmap companyOfficeBitmap = BitMapUtil.compressionBitmap(companyOffice, 8);
                    Drawable companyOfficeDrawable = new BitmapDrawable(companyOfficeBitmap);
                    imgFragmentEditCarGoThree.setBackground(companyOfficeDrawable);
                    break;

                case BUSINESSLICENCE:
                    Bitmap businessLicence = (Bitmap) msg.obj;
                    Bitmap businessLicenceBitmap = BitMapUtil.compressionBitmap(businessLicence, 8);
                    Drawable businessLicenceDrawable = new BitmapDrawable(businessLicenceBitmap);
                    imgFragmentEditCarGoOne.setBackground(businessLicenceDrawable);
                    break;

                case BUSINESSCARD:
                    Bitmap businessCard = (Bitmap) msg.obj;
                    Bitmap businessCardBitmap = BitMapUtil.compressionBitmap(businessCard, 8);
                    Drawable businessCardDrawable = new BitmapDrawable(businessCardBitmap);
                    imgFragmentEditCarGoFour.setBackground(businessCardDrawable);
                    break;

                case IDCARDFRONT:
                    Bitmap idCardFront = (Bitmap) msg.obj;
                    Bitmap idCardFrontBitmap = BitMapUtil.compressionBitmap(idCardFront, 8);
                    Drawable idCardFrontDrawable = new BitmapDrawable(idCardFrontBitmap);
                    imgFragmentEditCarGoTwo.setBackground(idCardFrontDrawable);
                    break;

                case USERHEADPORTRAIT:
                    Bitmap portrait = (Bitmap) msg.obj;
                    Bitmap portraitBitmap = BitMapUtil.compressionBitmap(portrait, 8);
                    Drawable portraitDrawable = new BitmapDrawable(portraitBitmap);
                    imgFragmentEditCarGoUserPhotos.setBackground(portraitDrawable);
                    break;

                case 15:
                    String result = (String) msg.obj;
                    try {
                        // Code 0 means success: show this path's toast, open MyProfileActivity
                        // with identity 2 and finish the host activity. Any other code shows the
                        // server's message. A reply that is not JSON or lacks these keys throws
                        // JSONException, which is only logged.
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            Toast.makeText(mActivity, modifyInformation, Toast.LENGTH_SHORT).show();
                            Bundle bundle = new Bundle();
                            bundle.putInt("identity", 2);
                            toActivity(MyProfileActivity.class, bundle);
                            mActivity.finish();
                        } else {
                            String message = jsonObject.getString("message");
                            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 4:
                    String data = (String) msg.obj;
                    // Parsed here rather than on the fetch thread because setData writes to views.
                    setData(data);
                    break;

                case 20:
                    // Sent after every save request, whatever its outcome.
                    tipsMessage();
                    break;
            }
        }
    };

    /**
     * Asks the camera to write the full image to a URI from saveImageCore instead of returning a
     * thumbnail; request code 0. Nothing happens when saveImageCore is null.
     */
    private void callCamera() {
        if (saveImageCore != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageUri = saveImageCore.getImageUri();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            mActivity.startActivityForResult(intent, 0);
        }
    }

    private void readPhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        mActivity.startActivityForResult(intent, 1);
    }

    /**
     * Handles the camera result from imageUri, where the capture was written. Shows it in the
     * slot's view, asks the media scanner to index the file, then starts the crop with code
     * CROP_PHOTO.
     */
    public void takePhoto(Intent data) {
        if (entry == 1) {
            imgFragmentEditCarGoOne.setImageURI(imageUri);
            Log.e("imageUri", imageUri.toString());
        } else if (entry == 2) {
            imgFragmentEditCarGoTwo.setImageURI(imageUri);
            Log.e("imageUri", imageUri.toString());
        } else if (entry == 3) {
            imgFragmentEditCarGoThree.setImageURI(imageUri);
            Log.e("imageUri", imageUri.toString());
        } else if (entry == 4) {
            imgFragmentEditCarGoFour.setImageURI(imageUri);
            Log.e("imageUri", imageUri.toString());
        } else if (entry == 5) {
            imgFragmentEditCarGoUserPhotos.setImageURI(imageUri);
            Log.e("imageUri", imageUri.toString());
        }
        // The 1.5 to 1 aspect agrees with the 450 by 300 output, since 450 / 300 = 1.5. Output
        // overwrites imageUri, so showImage later reads the cropped image from the same URI.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1.5);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 450);
        intent.putExtra("outputY", 300);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        Intent intentBC = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intentBC.setData(imageUri);
        mActivity.sendBroadcast(intentBC);
        mActivity.startActivityForResult(intent, CROP_PHOTO);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void readPhotos(Intent data) {
        uri = data.getData();
        Log.e("uri", uri.toString());
        ContentResolver cr = mActivity.getContentResolver();
        try {
            InputStream in = cr.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            Bitmap extractThumbnail = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
            Drawable drawable = new BitmapDrawable(extractThumbnail);
            // Slots map to classify names: 1 BusinessLicenceFront, 2 IdentityCardFront, 3
            // CompanyOfficeSnapshot, 4 BusinessCardFront, 5 UserHeadPortrait; showImage uses the
            // same mapping.
            if (entry == 1) {
                imgOneUri = uri.toString();
                // The first stream was consumed by decoding and closed, so a fresh stream is
                // opened for the upload.
                uploadImage(cr.openInputStream(uri), "BusinessLicenceFront");
                imgFragmentEditCarGoOne.setBackground(drawable);

            } else if (entry == 2) {
                imgTwoUri = uri.toString();
                uploadImage(cr.openInputStream(uri), "IdentityCardFront");
                imgFragmentEditCarGoTwo.setBackground(drawable);

            } else if (entry == 3) {
                imgThreeUri = uri.toString();
                uploadImage(cr.openInputStream(uri), "CompanyOfficeSnapshot");
                imgFragmentEditCarGoThree.setBackground(drawable);

            } else if (entry == 4) {
                imgFourUri = uri.toString();
                uploadImage(cr.openInputStream(uri), "BusinessCardFront");
                imgFragmentEditCarGoFour.setBackground(drawable);

            } else if (entry == 5) {
                imgUserPhotosUri = uri.toString();
                uploadImage(cr.openInputStream(uri), "UserHeadPortrait");
                imgFragmentEditCarGoUserPhotos.setBackground(drawable);
            }

        } catch (IOException e) {
            // Any read failure, including a stream that cannot be opened, is only logged; the slot
            // keeps its previous background and nothing is uploaded.
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showImage(Intent data) {
        try {
            ContentResolver cr = mActivity.getContentResolver();
            Bitmap bm = BitmapFactory.decodeStream(cr.openInputStream(imageUri));
            Drawable drawable = new BitmapDrawable(bm);
            if (entry == 1) {
                uploadImage(cr.openInputStream(imageUri), "BusinessLicenceFront");
                imgFragmentEditCarGoOne.setBackground(drawable);
            } else if (entry == 2) {
                uploadImage(cr.openInputStream(imageUri), "IdentityCardFront");
                imgFragmentEditCarGoTwo.setBackground(drawable);
            } else if (entry == 3) {
                uploadImage(cr.openInputStream(imageUri), "CompanyOfficeSnapshot");
                imgFragmentEditCarGoThree.setBackground(drawable);
            } else if (entry == 4) {
                uploadImage(cr.openInputStream(imageUri), "BusinessCardFront");
                imgFragmentEditCarGoFour.setBackground(drawable);
            } else if (entry == 5) {
                uploadImage(cr.openInputStream(imageUri), "UserHeadPortrait");
                imgFragmentEditCarGoUserPhotos.setBackground(drawable);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the photo popup's two buttons; the popup is dismissed before the camera or picker
     * launches. Any other id is ignored.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_take_photo:
                    menuWindow.dismiss();
                    callCamera();
                    break;
                case R.id.btn_pick_photo:
                    menuWindow.dismiss();
                    readPhoto();
                    break;
                default:
                    break;
            }


        }

    };

    /**
     * Shows the company types in a four-column grid, so the five labels form a row of four and a
     * row of one. A tap copies companyType[position] into the field; for example position 2 gives
     * the third label, which uploadConsignor later converts. The close icon dismisses without
     * changing the field.
     */
    private void showCompanyTypeDialog() {
        View viewDia = LayoutInflater.from(mActivity).inflate(R.layout.dialog_car_number, null);
        final GridView gridView = viewDia.findViewById(R.id.gv_dialog_car_number_content);
        final TextView tvTitle = viewDia.findViewById(R.id.gv_dialog_car_number_title);
        final ImageView imgDialogCarDismiss = viewDia.findViewById(R.id.img_dialog_car_dismiss);
        tvTitle.setText("请选择公司性质");
        gridView.setPadding(3, 15, 0, 10);
        gridView.setNumColumns(4);
        AlertDialog.Builder companyTypeBuilder = new AlertDialog.Builder(mActivity);
        final AlertDialog companyTypeDialog = companyTypeBuilder.setView(viewDia).show();
        gridView.setAdapter(new ArrayAdapter(mActivity, R.layout.item_dialog_text_view, R.id.item_dialog_text, companyType));
        imgDialogCarDismiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                companyTypeDialog.dismiss();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                etFragmentEditCarGoCompanyType.setText(companyType[position]);
                etFragmentEditCarGoCompanyType.setTextColor(Color.BLACK);
                companyTypeDialog.dismiss();
            }
        });
    }

    /**
     * Uploads one image stream with the classify type as its only parameter. Only a
     * NullPointerException from the call is caught and logged; other runtime errors reach the
     * caller.
     */
    private void uploadImage(InputStream inputStream, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("classify", type);
        try {
            personalApi.uploadFiles(inputStream, map);
        } catch (NullPointerException e) {
            Log.e("转换文件错误", e.toString());
        }
    }

    /**
     * The region list is cached in preferences under addressName. On a miss it is fetched with
     * level 3 on a background thread, cached and posted as message 3; on a hit the cached text is
     * posted straight away. Either way addressData is set on the main thread through the handler.
     */
    private void initData() {
        String addressName = SharedPreferencesUtils.getString(mActivity, "addressName", "");
        if (addressName == null || addressName.isEmpty()) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Map<String, String> map = new HashMap<>();
                    map.put("level", "3");
                    String data = personalApi.addressMessage(map);
                    if (data != null) {
                        Log.e("addressMessage", data);
                        String addressName = data;
                        if (addressName != null) {
                            SharedPreferencesUtils.setString(mActivity, "addressName", addressName);
                            Message msg = new Message();
                            msg.obj = addressName;
                            msg.what = 3;
                            handler.sendMessage(msg);
                        }
                    } else {
                        Log.e("addressMessage", "未能获取");
                    }
                }
            }.start();
        } else {
            Message msg = new Message();
            msg.obj = addressName;
            msg.what = 3;
            handler.sendMessage(msg);
        }

    }

    /**
     * Downloads one photo on its own thread and posts it with the given message code. A null path
     * or empty fileRoot skips the download, and a null bitmap posts nothing, so the slot keeps
     * what it showed. Example: fileRoot /files/ and url a.png download /files/a.png, posted as 14
     * for the portrait.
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

    /**
     * Fills the form from the profile JSON and starts one download per stored photo. Gson yields
     * null for empty input, and then nothing changes. A company nature that maps to an empty
     * string leaves the type field's text as it was.
     */
    public void setData(String data) {
        Gson gson = new Gson();
        MyProfileBean myProfileBean = gson.fromJson(data, MyProfileBean.class);
        if (myProfileBean != null) {
            etFragmentEditCarGoUserName.setText(myProfileBean.getNickname());
            etFragmentEditCarGoCompanyName.setText(myProfileBean.getCompanyName());
            String str = myProfileBean.getCompanyNature() + "";
            Log.e("ssss", "" + str);
            if (!companyNature(myProfileBean.getCompanyNature()).isEmpty()) {
                etFragmentEditCarGoCompanyType.setText(companyNature(myProfileBean.getCompanyNature()));
            }
            etFragmentEditCarGoInputAddress.setText(myProfileBean.getCompanyAddress());
            if (TextIsNullUtils.textISNull(myProfileBean.getRouteText())) {
                // The route text is expected as start, separator, end. The first part goes to the
                // start field and the second, when there is one, to the end field.
                String[] strings = myProfileBean.getRouteText().split("至");
                tvFragmentEditCarGoStartAddress.setText(strings[0]);
                if (strings.length > 1) {
                    tvFragmentEditCarGoEndAddress.setText(strings[1]);
                }
            }
            // The five downloads run on separate threads and their messages may arrive in any
            // order; each code targets its own view, so the order does not matter.
            String portrait = myProfileBean.getPortrait();
            String companyOffice = myProfileBean.getCompanyOffice();
            String businessLicence = myProfileBean.getBusinessLicence();
            String businessCard = myProfileBean.getBusinessCard();
            String idCardFront = myProfileBean.getIdCardFront();
            getPhotos(portrait, USERHEADPORTRAIT);
            getPhotos(companyOffice, COMPANYOFFICE);
            getPhotos(businessLicence, BUSINESSLICENCE);
            getPhotos(businessCard, BUSINESSCARD);
            getPhotos(idCardFront, IDCARDFRONT);
        }
    }

    /**
     * Maps nature codes 1 to 5 to companyType's labels in order, for example 3 gives the third
     * label; 0 and every other value give an empty string, which setData treats as no type.
     */
    private String companyNature(int nature) {
        String str;
        if (nature == 0) {
            str = "";
        } else if (nature == 1) {
            str = "个人";
        } else if (nature == 2) {
            str = "企业";
        } else if (nature == 3) {
            str = "专线";
        } else if (nature == 4) {
            str = "三方";
        } else if (nature == 5) {
            str = "信息部";
        } else {
            str = "";
        }
        return str;
    }

}
