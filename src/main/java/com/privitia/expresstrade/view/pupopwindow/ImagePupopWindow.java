/*
 * Shows a full-screen popup that downloads one image on a background thread. A rotating spinner
 * plays until the image arrives. A tap anywhere on the root layout dismisses it. The download URL
 * is the "fileRoot" preference prefixed to the given path. The finished bitmap is passed back
 * through the handler field, which shows it and hides the spinner.
 */
package com.privitia.expresstrade.view.pupopwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.api.url.PersonalApi;
import com.privitia.expresstrade.api.urlImpl.PersonalApiImpl;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;

public class ImagePupopWindow extends PopupWindow{
	private View mMenuView;
	private Context context;
	private PersonalApi personalApi;
	private ImageView imageView;				//图片对象
	protected ImageView loadingImage;//加载中
	protected String fileRoot;
 	RotateAnimation animation;						//旋转动画

	public ImagePupopWindow(String path,Context context,int type) {
		super(context);
		this.context = context;
		personalApi = new PersonalApiImpl(context);
		// An empty root stops getPhotos from downloading, even when a path is given.
		fileRoot = SharedPreferencesUtils.getString(context, "fileRoot", "");
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.image_popup_window, null);
		imageView = (ImageView)mMenuView.findViewById(R.id.image_pupop_window);
		loadingImage = (ImageView)mMenuView.findViewById(R.id.image_pupop_window_background);
		RelativeLayout llPupopWindow = (RelativeLayout)mMenuView.findViewById(R.id.ll_pupop_window);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 设置旋转动画
		animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(800);
		// Each turn takes 800 ms, and with 1000 repeats the spinner keeps turning while the
		// download runs.
		animation.setRepeatCount(1000);
		loadingImage.setAnimation(animation);
		animation.startNow();

		// Tapping the root layout, with the image inside it, dismisses the popup.
		llPupopWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置弹出窗体的背景为全透明
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A null or empty path skips the download, so the spinner keeps running until the window
		// is dismissed.
		if(path != null && !path.isEmpty()) {
			getPhotos(path,type);
		}
	}

	//图片
	private void getPhotos(final String url,int type){
		// The download runs off the calling thread. Only the handler touches the views.
		new Thread(){
			@Override
			public void run() {

				super.run();
				if(url != null && !fileRoot.isEmpty()){
					Bitmap bitmap = personalApi.downloadBitmap(fileRoot + url);
					// A failed download, meaning a null bitmap, sends nothing, so the spinner
					// keeps turning.
					if(bitmap != null){
						Message msg = new Message();
						msg.obj = bitmap;
						handler.sendMessage(msg);
					}
				}

			}
		}.start();
	}
	/**
	 * The field initializer runs before the constructor body, so this Handler already exists when
	 * getPhotos starts. Its no-argument constructor binds it to the Looper of the thread building
	 * the popup.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				// Every message this handler gets carries a Bitmap in obj, sent from the download
				// thread.
				Bitmap bitmap = (Bitmap)msg.obj;
				loadingImage.setVisibility(View.GONE);
				imageView.setImageBitmap(bitmap);
		}
	};
}
