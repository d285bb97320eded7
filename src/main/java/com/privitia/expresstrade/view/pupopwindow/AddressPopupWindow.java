/*
 * Shows a province and city picker in a popup, filled from a province, city and district JSON tree
 * kept in SharedPreferences. The constructor parses that JSON into parallel name and id arrays and
 * maps, then inflates the layout, and setUpData fills the province wheel. From there updateCities
 * and updateAreas cascade down to settle the current city. Turning a wheel re-runs that cascade
 * from the level that moved. Confirming stores the chosen city id under a start or end key and
 * sends the city's name and id to the caller's Handler.
 */
package com.privitia.expresstrade.view.pupopwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.view.diagram.widget.OnWheelChangedListener;
import com.privitia.expresstrade.view.diagram.widget.WheelView;
import com.privitia.expresstrade.view.diagram.widget.adapters.ArrayWheelAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressPopupWindow extends PopupWindow implements OnWheelChangedListener, View.OnClickListener {
	/**
	 * Province names and ids are parallel: index i of both arrays is the same province. Both stay
	 * null until pullAddressJson parses a stored tree.
	 */
	protected  String[] mProvinceDatas;
	protected  String []mProvinceDatasId;
	/**
	 * The city name map is keyed by the province's name, the district maps and the Id maps by the
	 * parent's id, as city names repeat across provinces. In each pair, the name and id arrays
	 * line up index for index.
	 */
	protected Map<String, String[]> mCitiesDatasMap = new HashMap<String, String[]>();
	protected  Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/**
	 * Only the district wheel's change handler writes this. It is not part of the confirmed
	 * result.
	 */
	protected String mCurrentDistrictName ="";
	protected Map<String, String[]> mCitiesDatasMapId = new HashMap<String, String[]>();
	protected  Map<String, String[]> mDistrictDatasMapId = new HashMap<String, String[]>();
	protected String mCurrentCityName;
	protected String mCurrentProvinceName;
	protected String mCurrentCityNameId;
	protected String mCurrentProvinceNameId;
	private View mMenuView;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private TextView addressCancel;
	private TextView addressDetermine;
	private TextView addressSelect;
	private Activity mActivity;					//上下文
	protected Handler handler;//消息传递
	protected String type; //区别起始地址与目的地址
	protected String addressName;
	/**
	 * type picks the title, the preference key and msg.what. handler receives the confirmed
	 * choice.
	 */
	public AddressPopupWindow(Activity context, String type,Handler handler,String addressName) {
		super(context);
		this.mActivity = context;
		// Needs mActivity already set, since it reads SharedPreferences through it. It reads the
		// stored JSON under the key "addressName", not the addressName argument, which is only
		// kept in the field.
		pullAddressJson();
		this.addressName = addressName;
		this.handler = handler;
		this.type = type ;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_address, null);
		addressCancel = (TextView) mMenuView.findViewById(R.id.tv_popupwindow_address_cancel);
		addressDetermine = (TextView) mMenuView.findViewById(R.id.tv_popupwindow_address_determine);
		addressSelect = (TextView) mMenuView.findViewById(R.id.tv_popupwindow_address_select);
		mViewProvince = (WheelView) mMenuView.findViewById(R.id.id_province);
		mViewCity = (WheelView) mMenuView.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) mMenuView.findViewById(R.id.id_district);
		// The district wheel is hidden, but updateAreas still fills it, so its adapter always
		// matches the current city.
		mViewDistrict.setVisibility(View.GONE);
		// Any type other than "start" or "over" leaves the layout's own title text.
		if(type.equals("start")) {//起始地址
			addressSelect.setText("请选择起始地");
		} else if (type.equals("over")) {
			addressSelect.setText("请选择目的地");
		}

		addressCancel.setOnClickListener(this);
		addressDetermine.setOnClickListener(this);

		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
		// Needs the data from pullAddressJson. If the stored JSON was missing or unreadable,
		// mProvinceDatas is still null here and the wheels stay empty.
		setUpData();

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 设置弹出窗体的背景为半透明
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}


	/**
	 * Gives the province wheel its adapter, then cascades so the city wheel and the current city
	 * match province 0.
	 */
	private void setUpData() {
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(mActivity, mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		updateCities();
		updateAreas();

	}

	/**
	 * Each wheel refreshes only the levels below it. A province change goes through updateCities,
	 * which also calls updateAreas.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			// District lists are looked up by city id.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityNameId)[newValue];

		}
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		// The city wheel was reset to 0 by updateCities on a province change, so this index always
		// refers to the current province's city list.
		int cCurrent = mViewCity.getCurrentItem();
		// No province chosen (none loaded), or a province with no cities, leaves mCurrentCityName
		// and mCurrentCityNameId at their previous values.
		if(mCurrentProvinceName != null && mCitiesDatasMap.get(mCurrentProvinceName).length != 0) {
			// The city id comes from the id map keyed by province id, and the name from the name
			// map keyed by province name. Both are read at the same index. For example, province
			// "A" with id "5" and cCurrent 1 reads the ids of "5" at [1] and the names of "A" at
			// [1].
			mCurrentCityNameId = mCitiesDatasMapId.get(mCurrentProvinceNameId)[cCurrent];
			mCurrentCityName = mCitiesDatasMap.get(mCurrentProvinceName)[cCurrent];
			String[] areas = mDistrictDatasMap.get(mCurrentCityNameId);

			// A city id with no district entry gets one blank item, so the district wheel is never
			// given a null array.
			if (areas == null) {
				areas = new String[] { "" };
			}
			mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(mActivity, areas));
			mViewDistrict.setCurrentItem(0);//第一个
		}
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		// Reads the province wheel's index, for example 2, and takes both mProvinceDatas[2] and
		// mProvinceDatasId[2] as the current province.
		int pCurrent = mViewProvince.getCurrentItem();
		Log.e("currentPager",pCurrent+"");
		if(mProvinceDatas != null && mProvinceDatas.length > 0) {
			mCurrentProvinceName = mProvinceDatas[pCurrent];
			mCurrentProvinceNameId = mProvinceDatasId[pCurrent];
			String[] cities = mCitiesDatasMap.get(mCurrentProvinceName);
			if (cities == null) {
				// A province missing from the map gets an empty city wheel. updateAreas then
				// skips, because the list has length 0.
				cities = new String[] {};
			}
			mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(mActivity, cities));
			// The city wheel goes back to its first entry before updateAreas reads it, so the city
			// index can never go past a shorter list.
			mViewCity.setCurrentItem(0);
			updateAreas();
		}
	}

	/**
	 * 解析SharedPreferences中保存的地址JSON数据
	 */
	protected synchronized void pullAddressJson() {
		// An empty string, either stored or from the default, returns early, leaving every array
		// and map empty or null.
		String addressName = SharedPreferencesUtils.getString(mActivity,"addressName","");
		Log.e("我的地址window", addressName);
		if(addressName == null || addressName.isEmpty()) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(addressName);
			// Expects {"value":[{id,name,children:[{id,name,children:[{id,name}]}]}]}, where the
			// levels are province, city and district. Each id is read as an int and stored as a
			// decimal string.
			JSONArray jsonArray = jsonObject.getJSONArray("value");

			// Allocated before the loop. A JSONException part way through keeps the provinces
			// parsed so far and leaves the later slots null.
			mProvinceDatas = new String[jsonArray.length()];
			mProvinceDatasId = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				int id = item.getInt("id");
				String name = item.getString("name");

				Log.e("item", id + ":" + name);
				mProvinceDatasId[i] = id + "";
				mProvinceDatas[i] = name;
				JSONArray children = item.getJSONArray("children");
				String[] cityNames = new String[children.length()];
				String[] cityNamesId = new String[children.length()];
				for (int y = 0; y < children.length(); y++) {
					JSONObject childrenItem = children.getJSONObject(y);
					int childrenItemId = childrenItem.getInt("id");
					String childrenItemName = childrenItem.getString("name");

					Log.e("children", childrenItemId + ":" + childrenItemName);
					JSONArray districts = childrenItem.getJSONArray("children");
					cityNames[y] = childrenItemName;
					cityNamesId[y] = childrenItemId + "";
					String[] districtNameArray = new String[districts.length()];
					String[] districtNameArrayId = new String[districts.length()];
					for (int x = 0; x < districts.length(); x++) {
						JSONObject districtItem = districts.getJSONObject(x);
						int districtItemId = districtItem.getInt("id");
						String districtItemName = districtItem.getString("name");
						districtNameArray[x] = districtItemName;
						districtNameArrayId[x] = districtItemId + "";
						Log.e("children1", districtItemId + ":" + districtItemName);
					}
					// Keyed by city id, so two cities with the same name in different provinces
					// keep their own districts.
					mDistrictDatasMap.put(cityNamesId[y], districtNameArray);
					mDistrictDatasMapId.put(cityNamesId[y], districtNameArrayId);
				}
				// City names are keyed by province name and city ids by province id. If two
				// provinces share a name, the later one replaces the earlier one's city names.
				mCitiesDatasMap.put(mProvinceDatas[i], cityNames);
				mCitiesDatasMapId.put(mProvinceDatasId[i], cityNamesId);

			}
		}catch (JSONException e){
			// A parse error is only printed. The caller goes on with whatever was filled in before
			// it.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click closes the window first. Cancel has no case of its own, so closing is all it
		// does.
		dismiss();
		switch (v.getId()) {
		case R.id.tv_popupwindow_address_determine://确定
			Message msg = new Message();
			// Only the city's name and id are sent. The district selection is not included.
			Map<String,String> map = new HashMap<String, String>();
			map.put("name",mCurrentCityName);
			map.put("id",mCurrentCityNameId);
			// "start" stores under "startAddress" with what 1, and "over" stores under
			// "endAddress" with what 2. Any other type stores nothing and sends with what 0.
			if(type.equals("start")){
				SharedPreferencesUtils.setString(mActivity, "startAddress", mCurrentCityNameId);
				msg.what = 1;
			}else if(type.equals("over")){
				SharedPreferencesUtils.setString(mActivity,"endAddress",mCurrentCityNameId);
				msg.what = 2;
			}
			msg.obj = map;
			handler.sendMessage(msg);
			break;

		default:
			break;
		}
	}
}
