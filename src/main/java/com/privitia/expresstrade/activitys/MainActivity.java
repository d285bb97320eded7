/*
 * Hosts the main tabs: a ViewPager with two fragments, trade at index 0 and me at index 1. The
 * pager is kept in step with a RadioGroup both ways, since a page change checks the matching
 * button and a checked button selects the matching page. On restart the me page is shown when the
 * "meType" preference is "ok". The back key must be pressed twice within two seconds to exit the
 * process.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;
import com.privitia.expresstrade.adapters.MainPagerAdapter;
import com.privitia.expresstrade.fragments.BaseFragment;
import com.privitia.expresstrade.fragments.MeFragment;
import com.privitia.expresstrade.fragments.MessageFragment;
import com.privitia.expresstrade.fragments.SearchFragment;
import com.privitia.expresstrade.fragments.TradeFragment;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class MainActivity extends MobClickAgentActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
	protected ViewPager vpMain; //ViewPager
	protected RadioGroup rgMenu; //菜单的按钮组
	protected RadioButton rbChat; //交易大厅
	protected RadioButton rbContacts;
	protected RadioButton rbMessage;
	protected RadioButton rbMe;
	protected ArrayList<BaseFragment> fragmentList = new ArrayList<>(); //fragment集合
	protected Bundle bundle;

	@Override protected void setLayout() {
		setContentView(R.layout.activity_main);
		// Sets the Baidu Mobile Stats send strategy to APP_START for this context.
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
		// getExtras returns null when the launching intent carries no extras, so bundle may be
		// null.
		bundle = getIntent().getExtras();
	}

	@Override protected void findViews() {
		vpMain = (ViewPager) findViewById(R.id.viewPager);
		rgMenu = (RadioGroup) findViewById(R.id.radiogroup);
		rbChat = (RadioButton) findViewById(R.id.rb_chat);
		rbContacts = (RadioButton) findViewById(R.id.rb_contacts);
		rbMessage = (RadioButton) findViewById(R.id.rb_message);
		rbMe = (RadioButton) findViewById(R.id.rb_me);
		rgMenu.setOnCheckedChangeListener(this);  //设置RadioGroup选项监听事件

	}

	@Override protected void setupViews(Bundle bundle) {
		TradeFragment tradeFragment = new TradeFragment();    //交易大厅
		SearchFragment searchFragment = new SearchFragment();
		MeFragment meFragment = new MeFragment();
		MessageFragment messageFragment = new MessageFragment();
		// Only two fragments are added, so indexes 0 and 1, used in onPageSelected and
		// onCheckedChanged, are the only pages.
		fragmentList = new ArrayList<>();
		fragmentList.add(tradeFragment);
		fragmentList.add(meFragment);
		//适配器
		vpMain.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragmentList));
		//默认fragment的界面
		vpMain.setCurrentItem(0);
		//ViewPager滑动页面监听事件
		vpMain.setOnPageChangeListener(this);
	}

	@Override protected void setListener() {

	}

	@Override protected void fetchData() {

	}


	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override public void onPageSelected(int position) {
		switch (position) {
			case 0:
				rgMenu.check(R.id.rb_chat);   //交易大厅
				break;
			case 1:
				rgMenu.check(R.id.rb_me);   //个人中心
				break;
		}
	}

	@Override public void onPageScrollStateChanged(int state) {

	}

	//RadioGroup选择监听事件
	@Override public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.rb_chat: //交易大厅
				// Passing false switches pages without the smooth-scroll animation.
				vpMain.setCurrentItem(0, false);
				break;
			case R.id.rb_me: //个人中心
				vpMain.setCurrentItem(1, false);
				break;
		}
	}

	@Override protected void onRestart() {
		super.onRestart();
		// The empty default means a missing preference leaves the current page unchanged.
		String meType = SharedPreferencesUtils.getString(this, "meType", "");
		if (meType.equals("ok")) {
			Log.e("我进来了", "进来了");
			vpMain.setCurrentItem(1, false);
		}
	}

	/**
	 * 连续按两次返回键就退出
	 */
	private static boolean isExit = false;
	Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 2:
					isExit = false;
					break;
			}
		}
	};

	/**
	 * The first back press sets isExit, shows a toast and schedules message 2 in 2000 ms to clear
	 * the flag. A second press before then finishes and calls System.exit(0). Back presses with no
	 * repeat never reach super.onKeyDown; repeats and other keys do.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, "再次点击返回键，退出应用", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessageDelayed(2, 2000);
				return false;
			} else {
				finish();
				System.exit(0);
			}
		} else {
			Log.e("ssss", "返回键变动了++++");
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

}
