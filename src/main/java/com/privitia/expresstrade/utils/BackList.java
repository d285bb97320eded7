/*
 * Builds a new HashMap on each call from fifteen fixed lowercase keys to mipmap icon resource ids;
 * callers may change the returned map without affecting others, and get returns null for an
 * unlisted key.
 */
package com.privitia.expresstrade.utils;

import com.privitia.expresstrade.R;

import java.util.HashMap;
import java.util.Map;

public class BackList {
    public static Map<String, Integer> getBackList() {
        Map<String, Integer> map = new HashMap<>();
        map.put("gongshang", R.mipmap.ic_gongshang);
        map.put("guangda", R.mipmap.ic_guangda);
        map.put("guangfa", R.mipmap.ic_guangfa);
        map.put("huaxia", R.mipmap.ic_huaxia);
        map.put("jianshe", R.mipmap.ic_jianshe);
        map.put("jiaotong", R.mipmap.ic_jiaotong);
        map.put("minsheng", R.mipmap.ic_minsheng);
        map.put("nongcunxinyongshe", R.mipmap.ic_nongcunxinyongshe);
        map.put("pufa", R.mipmap.ic_pufa);
        map.put("shanghai", R.mipmap.ic_shanghai);
        map.put("youzheng", R.mipmap.ic_youzheng);
        map.put("zhaoshang", R.mipmap.ic_zhaoshang);
        map.put("zhongguo", R.mipmap.ic_zhongguo);
        map.put("zhongxin", R.mipmap.ic_zhongxin);
        map.put("nongye", R.mipmap.ic_nongye);

        return map;
    }
}
