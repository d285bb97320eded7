/*
 * Shows the user's QR code and head portrait, with name and route text, all passed in as intent
 * extras. setLayout reads the extras and fileRoot from shared preferences. setupViews sets the
 * text and, for each image path present, calls getPhotos, which downloads fileRoot plus that path
 * on a worker thread. The bitmap comes back through handler, and its what value, USERHEADPORTRAIT
 * or DISMENSIONALCODE, picks the ImageView whose background it becomes.
 */
package com.privitia.expresstrade.activitys;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.utils.BitMapUtil;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;

/**
 * Function:我的二维码
 */
public class MyDismensionalCodeActivity extends MobClickAgentActivity {

    protected ImageButton imgbtnToolbarLeft;
    protected TextView tvToolbarTitle, tvFragmentMyDismensionalName, tvFragmentMyDismensionalRoute;
    protected ImageView imgMyDismensionalCode, imgMyDismensionalUserPhotos;
    protected String url, fileRoot, userName, route, userPhotos;
    /**
     * These values also serve as Message.what so handleMessage can tell the two downloads apart;
     * they must stay distinct.
     */
    public static final int USERHEADPORTRAIT = 0;
    public static final int DISMENSIONALCODE = 1;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_my_dismensional_code);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
            userName = bundle.getString("userName");
            route = bundle.getString("route");
            userPhotos = bundle.getString("userPhotos");
        }
        // An empty fileRoot is caught in getPhotos by isEmpty, since the null checks in setupViews
        // do not test for it.
        fileRoot = SharedPreferencesUtils.getString(this, "fileRoot", "");
    }

    @Override
    protected void findViews() {
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        imgMyDismensionalCode = (ImageView) findViewById(R.id.img_my_dismensional_code);
        imgMyDismensionalUserPhotos = (ImageView)
                findViewById(R.id.img_my_dismensional_user_photos);
        tvFragmentMyDismensionalName = (TextView)
                findViewById(R.id.tv_fragment_my_dismensional_name);
        tvFragmentMyDismensionalRoute = (TextView)
                findViewById(R.id.tv_fragment_my_dismensional_route);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        tvToolbarTitle.setText("我的二维码");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
        // Both texts are set only when both extras are present; if either is missing, both keep
        // what the layout gives them.
        if (userName != null && route != null) {
            tvFragmentMyDismensionalName.setText(userName);
            tvFragmentMyDismensionalRoute.setText(route);
        }
        if (userPhotos != null && fileRoot != null) {
            // The two downloads run on separate threads and may finish in either order; each
            // carries its own what value, so the order does not matter.
            getPhotos(userPhotos, USERHEADPORTRAIT);
        }
        if(url!=null&&fileRoot!=null){
            getPhotos(url,DISMENSIONALCODE);
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void fetchData() {

    }

    /**
     * 从网络上获取图片资源
     */
    private void getPhotos(final String url, final int type) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (url != null && !fileRoot.isEmpty()) {
                    // The path is appended to fileRoot as it is, with no separator added: root
                    // "a/" and path "b.png" give "a/b.png".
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

    Handler handler = new Handler() {
        // setBackground exists from API 16 (Jelly Bean); the annotation only silences the lint
        // warning and adds no runtime check.
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case USERHEADPORTRAIT:
                    Bitmap userPhotosBitmap = (Bitmap) msg.obj;
                    // Only the portrait goes through compressionBitmap, with argument 8; the QR
                    // code is shown as downloaded.
                    userPhotosBitmap = BitMapUtil.compressionBitmap(userPhotosBitmap, 8);
                    // Setting it as the background rather than the image source makes the bitmap
                    // stretch to the view's bounds.
                    imgMyDismensionalUserPhotos.setBackground(new BitmapDrawable(userPhotosBitmap));
                    break;
                case DISMENSIONALCODE:
                    Bitmap myDismensionalCode = (Bitmap) msg.obj;
                    imgMyDismensionalCode.setBackground(new BitmapDrawable(myDismensionalCode));
                    break;
            }
        }
    };

    /**
     * 返回按钮点击
     */
    public void goBack(View v) {
        this.onBackPressed();
    }
}
