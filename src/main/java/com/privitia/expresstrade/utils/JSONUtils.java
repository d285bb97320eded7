/*
 * Parses a three-level address tree of provinces, their cities and each city's districts from a
 * JSON string into parallel name and id tables held in protected instance fields. pullAddressJson
 * fills these fields, and code that can see them reads them afterwards. Ids are read as ints and
 * stored as decimal strings.
 */
package com.privitia.expresstrade.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    protected   String[] mProvinceDatas;
    /**
     * Keyed by province name; each value lists city names in the same order as the city ids in
     * mCitisDatasMapId.
     */
    protected   Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();//市单选
    protected   Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();//县单选, keyed by city id

    protected String[] mProvinceDatasId;
    protected   Map<String, String[]> mCitisDatasMapId = new HashMap<String, String[]>();//市单选
    protected   Map<String, String[]> mDistrictDatasMapId = new HashMap<String, String[]>();//县单选

    /**
     * Expects {"value":[{id,name,children:[{id,name,children:[{id,name}]}]}]}. For example,
     * province 1 "A" with city 11 "B" and district 111 "C" gives mProvinceDatas ["A"],
     * mCitisDatasMap {"A":["B"]}, mCitisDatasMapId {"1":["11"]}, mDistrictDatasMap {"11":["C"]}
     * and mDistrictDatasMapId {"11":["111"]}.
     */
    public void pullAddressJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("value");   //取得数据
            // The province arrays are replaced on each call, but the maps are never cleared, so
            // entries from earlier calls remain and equal keys are overwritten.
            mProvinceDatas = new String[jsonArray.length()];
            mProvinceDatasId = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                int id = item.getInt("id");
                String name = item.getString("name");
                Log.e("item", id + ":" + name);
                mProvinceDatasId[i] = id+"";
                mProvinceDatas[i] = name;

                // Provinces and cities must each have a children array, or getJSONArray throws and
                // parsing stops.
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
                    cityNamesId[y] = childrenItemId+"";
                    String[] districtNames = new String[districts.length()];
                    String[] districtNamesId = new String[districts.length()];

                    for (int x = 0; x < districts.length(); x++) {
                        JSONObject district = districts.getJSONObject(x);
                        int districtId = district.getInt("id");
                        String districtName = district.getString("name");
                        districtNames[x] = districtName;
                        districtNamesId[x] = districtId+"";
                        Log.e("children1", districtId + ":" + districtName);
                    }

                    mDistrictDatasMap.put( cityNamesId[y], districtNames);
                    mDistrictDatasMapId.put( cityNamesId[y], districtNamesId);
                }

                mCitisDatasMap.put(mProvinceDatas[i], cityNames);
                mCitisDatasMapId.put(mProvinceDatasId[i], cityNamesId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
