/*
 * Exercises the profile screens end to end under Robolectric against the in-process server: the me
 * tab of MainActivity, MyProfileActivity, EditProfileActivity for a car owner (identity 1) and a
 * cargo owner (identity 2), ProfileWriteActivity and the QR screen. Each test signs a new account
 * in by writing the preferences directly, may save a car profile through PersonalApiImpl, and then
 * drives the screens with the helpers at the end: pickInGrid for grid dialogs, pickRoute for the
 * address wheels, and pickPhoto and takePhoto for the photo popup. The camera path also needs the
 * MediaScanner provider and the FileImageDecoder shadow, which stand in for what Robolectric
 * lacks. Results are read as visible texts, toasts, preference values and whether images got
 * bitmap backgrounds.
 */
package com.privitia.expresstrade.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.privitia.expresstrade.AppTestSupport;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.EditProfileActivity;
import com.privitia.expresstrade.activitys.MainActivity;
import com.privitia.expresstrade.activitys.MyDismensionalCodeActivity;
import com.privitia.expresstrade.activitys.MyProfileActivity;
import com.privitia.expresstrade.activitys.ProfileWriteActivity;
import com.privitia.expresstrade.api.urlImpl.PersonalApiImpl;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.YUtils;
import com.privitia.expresstrade.view.diagram.widget.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.Reply;
import stubserver.Store;

import static android.os.Looper.getMainLooper;
import static com.privitia.expresstrade.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "me" tab, my profile with certification, editing the profile with a vehicle type, routes
 * on the wheels and a photo, and my QR code; against the in-process server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * A new rule object for each test, as JUnit makes a new instance per test method.
     */
    @Rule
    public final AppTestSupport.RunningServer running = new AppTestSupport.RunningServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void meTabShowsTheSummaryKeepsTheIdentityAndOpensTheProfile() throws Exception {
        // Signs in first, so the profile is saved for this account.
        signIn("13900000081");
        saveCarProfile();

        Activity main = meTab();
        // The summary comes from the server; its route text, joining start and end cities, is
        // awaited before the other texts are checked.
        AppTestSupport.idleUntil("the summary", 5000, () -> AppTestSupport.texts(main).contains("上海市至杭州市"));
        // Checks the nickname and both price labels.
        shows(main, "车主八一", "涨跌:", "现价￥");
        // Kept as soon as the summary arrives, for the screens that read it.
        assertEquals(1L, SharedPreferencesUtils.getLong(app, "idenyity", 0L));

        // With the identity known, this tap opens the profile screen without the choice dialog
        // that a new account gets.
        main.findViewById(R.id.ll_fragment_me_my_profile).performClick();
        Activity profile = AppTestSupport.next(main, 5000);
        // The type name appears only after the saved vehicleType has been matched to the loaded
        // types.
        AppTestSupport.idleUntil("the car profile with its type", 5000, () -> AppTestSupport.texts(profile).contains("平板车"));
        shows(profile, "车主资料", "沪A10001", "6.8", "上海市至杭州市");
    }

    @Test
    public void cargoOwnerSavesTheProfileAndAppliesForCertification() throws Exception {
        signIn("13900000082");
        // identity 2 opens the cargo owner profile.
        Intent open = new Intent(app, MyProfileActivity.class).putExtra("identity", 2);
        Activity profile = Robolectric.buildActivity(MyProfileActivity.class, open).setup().get();
        profile.findViewById(R.id.img_fragment_cargo_owner_profile_edit).performClick();
        Activity edit = AppTestSupport.next(profile, 5000);
        EditText name = edit.findViewById(R.id.et_fragment_edit_car_go_user_name);
        // Waits for the loaded name and for the stored places in addressName before any route is
        // picked.
        AppTestSupport.idleUntil("the profile and places", 5000, () -> name.length() > 0
                && !SharedPreferencesUtils.getString(app, "addressName", "").isEmpty());

        edit.findViewById(R.id.btn_fragment_edit_car_go_save).performClick();
        // With company, address, type, route and licence still unset, the save is refused before
        // any request.
        assertEquals("请完善信息后再进行保存", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_fragment_edit_car_go_company_name, "八二物流");
        type(edit, R.id.et_fragment_edit_car_go_input_address, "中山路2号");
        edit.findViewById(R.id.et_fragment_edit_car_go_company_type).performClick();
        // Position 1 of the company nature grid, shown after saving as 企业, the second of the
        // natures listed in companyNatureListShowsTheNatures.
        pickInGrid(1);
        // Province 3, city 1 and province 0, city 0 give the 宁波市至北京市 route shown after saving.
        pickRoute(edit, R.id.tv_fragment_edit_car_go_start_address, 3, 1);
        pickRoute(edit, R.id.tv_fragment_edit_car_go_end_address, 0, 0);
        // The first licence image opens the photo popup; the picked file is uploaded and its path
        // kept under BusinessLicenceFront.
        edit.findViewById(R.id.img_fragment_edit_car_go_one).performClick();
        pickPhoto(edit);
        AppTestSupport.idleUntil("the upload", 5000,
                () -> !SharedPreferencesUtils.getString(app, "BusinessLicenceFront", "").isEmpty());

        edit.findViewById(R.id.btn_fragment_edit_car_go_save).performClick();
        // A successful save opens a new profile screen.
        Activity saved = AppTestSupport.next(edit, 5000);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        AppTestSupport.idleUntil("the saved profile with its licence", 5000, () -> AppTestSupport.texts(saved).contains("八二物流")
                && saved.findViewById(R.id.img_fragment_cargo_owner_profile_credentials_one).getBackground() instanceof BitmapDrawable);
        shows(saved, "货主：", "企业", "宁波市至北京市", "中山路2号");

        TextView apply = saved.findViewById(R.id.btn_fragment_car_go_owner_profile);
        // The button's text follows the certification state: apply before, waiting for review
        // after.
        assertEquals("申请认证", apply.getText().toString());
        apply.performClick();
        AppTestSupport.idleUntil("the application", 5000, () -> "申请已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("等待审核", apply.getText().toString());
        // A new screen built from the same intent shows the state is kept by the server, not only
        // on the first screen's button.
        Activity again = Robolectric.buildActivity(MyProfileActivity.class, open).setup().get();
        TextView state = again.findViewById(R.id.btn_fragment_car_go_owner_profile);
        AppTestSupport.idleUntil("the state kept", 5000, () -> "等待审核".equals(state.getText().toString()));
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void carOwnerFillsTheProfileWithTypeRoutePickedPhotoAndCameraPortrait() throws Exception {
        signIn("13900000083");
        // The phone's storage, where the camera writes, is mounted, and its media scanner is there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Activity main = meTab();
        // The summary is awaited through the account's mobile number.
        AppTestSupport.idleUntil("the summary", 5000, () -> AppTestSupport.texts(main).contains("13900000083"));
        main.findViewById(R.id.ll_fragment_me_my_profile).performClick();
        // A new account has no identity, so the tap first asks for one; item 0 leads to the car
        // owner screens used below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity profile = AppTestSupport.next(main, 5000);
        profile.findViewById(R.id.img_fragment_car_owner_profile_edit).performClick();
        Activity edit = AppTestSupport.next(profile, 5000);
        assertEquals(EditProfileActivity.class, edit.getClass());
        // The profile comes after the vehicle types.
        AppTestSupport.idleUntil("the profile and places", 5000, () -> ((EditText) edit.findViewById(R.id.et_fragment_edit_my_profile_user_name)).length() > 0
                && !SharedPreferencesUtils.getString(app, "addressName", "").isEmpty());

        edit.findViewById(R.id.btn_fragment_edit_my_profile).performClick();
        // The vehicle's details are the first thing reported missing.
        assertEquals("请完善车辆信息", ShadowToast.getTextOfLatestToast());
        // The empty plate offers the provinces' abbreviations; Hebei's is 冀.
        EditText plate = edit.findViewById(R.id.et_fragment_edit_my_profile_car_number);
        plate.requestFocus();
        pickInGrid(4);
        assertEquals("冀", plate.getText().toString());
        type(edit, R.id.et_fragment_edit_my_profile_user_name, "车主八三");
        // The plate is then overwritten with a full number.
        type(edit, R.id.et_fragment_edit_my_profile_car_number, "苏E12345");
        type(edit, R.id.tv_fragment_edit_my_profile_width, "2.1");
        edit.findViewById(R.id.tv_fragment_edit_my_profile_car_type).performClick();
        // Type grid position 2 shows after saving as 平板车, and length position 1 as 4.2.
        pickInGrid(2);
        edit.findViewById(R.id.tv_fragment_edit_my_profile_lenght).performClick();
        pickInGrid(1);
        // Province 2, city 1 and province 4, city 1 give the route saved as 苏州市至深圳市.
        pickRoute(edit, R.id.tv_fragment_edit_my_profile_marathon_route, 2, 1);
        pickRoute(edit, R.id.tv_fragment_edit_my_profile_marathon_route_over, 4, 1);
        edit.findViewById(R.id.img_fragment_edit_my_profile_one).performClick();
        pickPhoto(edit);
        // The portrait comes through the camera instead of the gallery.
        edit.findViewById(R.id.img_fragment_edit_my_profile_user_photos).performClick();
        takePhoto(edit);
        // Both uploads keep their returned paths under their classify names.
        AppTestSupport.idleUntil("the uploads", 5000, () -> !SharedPreferencesUtils.getString(app, "VehicleLicenceFront", "").isEmpty()
                && !SharedPreferencesUtils.getString(app, "UserHeadPortrait", "").isEmpty());

        edit.findViewById(R.id.btn_fragment_edit_my_profile).performClick();
        Activity saved = AppTestSupport.next(edit, 5000);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        AppTestSupport.idleUntil("the saved profile with its photos", 5000, () -> AppTestSupport.texts(saved).contains("苏E12345")
                && saved.findViewById(R.id.img_fragment_car_owner_profile_credentials_one).getBackground() instanceof BitmapDrawable
                && saved.findViewById(R.id.img_fragment_car_owner_profile_user_photos).getBackground() instanceof BitmapDrawable);
        shows(saved, "车主：车主八三", "平板车", "4.2", "2.1", "苏州市至深圳市");
    }

    @Test
    public void carOwnerSavesAgainWithTheLoadedVehicleType() throws Exception {
        signIn("13900000085");
        saveCarProfile();
        // identity 1 opens the car owner edit screen.
        Intent open = new Intent(app, EditProfileActivity.class).putExtra("identity", 1);
        Activity edit = Robolectric.buildActivity(EditProfileActivity.class, open).setup().get();
        TextView type = edit.findViewById(R.id.tv_fragment_edit_my_profile_car_type);
        // The loaded vehicleType must show as its name, so the save below sends the loaded type
        // without it being picked again.
        AppTestSupport.idleUntil("the profile with its type and the places", 5000, () -> "平板车".equals(type.getText().toString())
                && !SharedPreferencesUtils.getString(app, "addressName", "").isEmpty());
        // Route ids are kept only on the phone that picked them, so they are picked again here.
        pickRoute(edit, R.id.tv_fragment_edit_my_profile_marathon_route, 3, 0);
        // Province 3, city 0 and province 1, city 0 make the 杭州市至上海市 route checked after saving.
        pickRoute(edit, R.id.tv_fragment_edit_my_profile_marathon_route_over, 1, 0);

        edit.findViewById(R.id.btn_fragment_edit_my_profile).performClick();
        Activity saved = AppTestSupport.next(edit, 5000);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        AppTestSupport.idleUntil("the saved route", 5000, () -> AppTestSupport.texts(saved).contains("杭州市至上海市"));
        // The type and plate survive the save unchanged.
        shows(saved, "平板车", "沪A10001");
    }

    @Test
    public void aTypeKeyOutOfOrderARouteWithoutEndAndAPriceWithoutRiseShowOnEachScreen() {
        signIn("13900000086");
        // A server whose type ids are not their positions, with a route of one city and a price with no rise yet.
        running.server().route("/vehicle/vehicletype/load-all-types.json?", r -> json("[{'key':3,'value':'平板车'},{'key':1,'value':'厢式货车'},{'key':2,'value':'集装箱'}]"));
        // routeText holds a single city, so only the route's start field gets a value.
        running.server().route("/identity/personalprofile/get-personal-profile.json?", r -> json("{'nickname':'车主八六','vehicleType':'3','routeText':'上海市','state':1}"));
        // routePrice with no rise field; the summary must still show a text beginning 现价￥12.
        running.server().route("/identity/usercenter/get-user-home.json?", r -> json("{'nickname':'车主八六','route':'上海市','routePrice':'12.50','identity':1}"));

        Activity main = meTab();
        AppTestSupport.idleUntil("the price", 5000, () -> AppTestSupport.texts(main).contains("现价￥12"));
        main.findViewById(R.id.ll_fragment_me_my_profile).performClick();
        Activity profile = AppTestSupport.next(main, 5000);
        TextView type = profile.findViewById(R.id.tv_fragment_car_owner_profile_status_two);
        AppTestSupport.idleUntil("the type", 5000, () -> type.length() > 0);
        assertEquals("平板车", type.getText().toString());

        profile.findViewById(R.id.img_fragment_car_owner_profile_edit).performClick();
        Activity car = AppTestSupport.next(profile, 5000);
        TextView start = car.findViewById(R.id.tv_fragment_edit_my_profile_marathon_route);
        AppTestSupport.idleUntil("the route's start", 5000, () -> "上海市".equals(start.getText().toString()));
        assertEquals("平板车", ((TextView) car.findViewById(R.id.tv_fragment_edit_my_profile_car_type)).getText().toString());
        // The cargo owner edit screen reads the same single-city route into its start field.
        Activity cargo = Robolectric.buildActivity(EditProfileActivity.class, new Intent(app, EditProfileActivity.class).putExtra("identity", 2)).setup().get();
        TextView cargoStart = cargo.findViewById(R.id.tv_fragment_edit_car_go_start_address);
        AppTestSupport.idleUntil("the cargo route's start", 5000, () -> "上海市".equals(cargoStart.getText().toString()));
    }

    @Test
    public void companyNatureListShowsTheNatures() {
        // type 3 opens the company nature list.
        Intent open = new Intent(app, ProfileWriteActivity.class).putExtra("type", 3);
        Activity write = Robolectric.buildActivity(ProfileWriteActivity.class, open).setup().get();
        shows(write, "公司性质", "个人", "企业", "专线", "三方", "信息部");
    }

    @Test
    public void qrScreenShowsTheUsersQrImage() throws Exception {
        signIn("13900000084");
        Activity main = meTab();
        // The summary is awaited through the account's mobile number.
        AppTestSupport.idleUntil("the summary", 5000, () -> AppTestSupport.texts(main).contains("13900000084"));
        main.findViewById(R.id.ll_fragment_me_my_dismensional_code).performClick();
        Activity qr = AppTestSupport.next(main, 5000);
        assertEquals(MyDismensionalCodeActivity.class, qr.getClass());
        AppTestSupport.idleUntil("the QR image", 5000,
                () -> qr.findViewById(R.id.img_my_dismensional_code).getBackground() instanceof BitmapDrawable);
        // The title text ends in a newline as laid out.
        assertTrue(AppTestSupport.texts(qr).contains("我的二维码\n"));
        assertTrue(AppTestSupport.texts(qr).contains("13900000084"));
    }

    /** A new account signed in on a registered client, as login and the start leave the preferences. */
    private void signIn(String mobile) {
        // Stored in the encrypted form the app sends.
        Store.Account account = running.server().store().createAccount(mobile, YUtils.clientEncryptPassword("secret"));
        AppTestSupport.signIn(running.server(), account);
        // Sets the base URL for files to the stub server's /files/ path.
        SharedPreferencesUtils.setString(app, "fileRoot", app.getString(R.string.server_url) + "/files/");
    }

    /** A car owner's profile (a 平板车 from 上海市 to 杭州市), saved through the app's API. */
    private void saveCarProfile() throws Exception {
        Map<String, String> car = new HashMap<>();
        car.put("nickname", "车主八一");
        car.put("plateNumber", "沪A10001");
        // Type 3 is expected back as 平板车 by the tests that read the profile.
        car.put("vehicleType", "3");
        car.put("specLong", "6.8");
        car.put("specWidth", "2.3");
        car.put("routeStart", "310100");
        car.put("routeEnd", "330100");
        // A "code":0 in the raw reply marks success.
        assertTrue(new PersonalApiImpl(app).uploadOwnerInformation(car).contains("\"code\":0"));
    }

    /** A reply of the JSON written with single quotes. */
    private static Reply json(String text) {
        // Every single quote becomes a double quote before parsing, so the values may not contain
        // apostrophes.
        return Reply.json(JsonParser.parseString(text.replace('\'', '"')));
    }

    private Activity meTab() {
        // Each call builds a new MainActivity and switches to the me tab.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_me).performClick();
        return main;
    }

    private static void shows(Activity activity, String... values) {
        // All visible texts are joined into one string, so each value is a substring check; a
        // failure message shows the whole text.
        String texts = AppTestSupport.texts(activity);
        for (String value : values) {
            assertTrue(value + " in " + texts, texts.contains(value));
        }
    }

    /** Taps the item at the position in the grid dialog just shown. */
    private static void pickInGrid(int position) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        GridView grid = dialog.findViewById(R.id.gv_dialog_car_number_content);
        // getView builds a fresh item view for the click, and the position serves as the id too.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** Opens the address wheels from the field, turns them to the province and city, confirms. */
    private static void pickRoute(Activity activity, int field, int province, int city) {
        // Idles first, so pending work finishes before the field opens the popup.
        shadowOf(getMainLooper()).idle();
        activity.findViewById(field).performClick();
        // The latest popup is the address wheels the click just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) popup.getContentView().findViewById(R.id.id_province)).setCurrentItem(province);
        ((WheelView) popup.getContentView().findViewById(R.id.id_city)).setCurrentItem(city);
        popup.getContentView().findViewById(R.id.tv_popupwindow_address_determine).performClick();
        // Idles again, so the confirmed choice reaches the field before the caller reads it.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Takes a picture through the photo popup's camera entry. Robolectric has no camera and no crop,
     * so the test plays them: it writes a small PNG at the URI the app gave the camera and hands
     * back the camera's result (request 0), then the crop's (request 2), as the system would.
     */
    private static void takePhoto(Activity activity) throws Exception {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_take_photo).performClick();
        // The started camera intent is captured, not run.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 45 by 30 PNG written at the file path the app put in EXTRA_OUTPUT.
        ImageIO.write(new BufferedImage(45, 30, BufferedImage.TYPE_INT_RGB), "png", new File(output.getPath()));
        // The camera result carries no data; the image is left at the app's own output URI.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result is an empty Intent.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /**
     * The phone's media scanner, which the system asks for the camera's file as the camera is
     * started; Robolectric has none. It answers with the file's own URI.
     */
    public static final class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Whatever the method, the file named by arg is returned as a file URI under
            // EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries return no cursor; only call is answered.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Robolectric's default graphics decode no image from a file descriptor on this SDK, which
     * ImageView.setImageURI of the camera's file asks for; this decodes the file as a stream.
     */
    @Implements(ImageDecoder.class)
    public static final class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
            // Wraps the descriptor in a stream and passes it to the stream-based create with an
            // 8192-byte buffer.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], source);
        }
    }

    /** Picks a small PNG from the gallery through the photo popup just shown. */
    private static void pickPhoto(Activity activity) throws Exception {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A temporary file, deleted when the JVM exits.
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        // Returns the file's URI as the picked content, as a gallery would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
