/*
 * Reads per-ad-type settings from the online JSON config, where each type's entry is a JSON string
 * holding one object per region key: "cn" when the default locale's country is CN, "other"
 * otherwise. Every getter re-parses the type's entry and the region object on each call, logs the
 * result and returns a string, falling back to its default when the entry is absent or a
 * JSONException is thrown. getWeight also caches the joined platform order per type, and
 * getPercentage reads that cache, so getWeight must run for a type before getPercentage is asked
 * about it.
 */
package com.drateno.advert.config2;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import com.drateno.onlineconfig.OnlineConfigManager;
import com.drateno.common.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertConfig {

    /**
     * Constant names serve as the top-level keys of the online config, read through toString or
     * name.
     */
    public enum AdvertType {
        Platform_InterstitialAd,
        Platform_VideoAd,
        Platform_BannerAd
    }

    /**
     * config 子参数
     *
     */
    public enum ConfigValueKey {
        /**
         * percentage is the field read from each platform entry inside the config object.
         */
        percentage, key
    }

    /**
     * 广告配置参数
     *
     */
    public enum ConfigParam {
        /**
         * Each constant's name is a field key inside the region object.
         */
        active,  //开关
        config,
        weight,
        interval,
        switchingCycle;
    }

    /**
     * 根据当前选择参数得到广告开关
     *
     */
    public static String getActive(AdvertType key) {
        String value = "";
        try {
            JSONObject jConfig = OnlineConfigManager.getInstance().getJsonConfig();
            // The type's entry must be present and non-empty; its value is parsed again as JSON,
            // so a nested object is handled through its string form.
            if (jConfig != null && !jConfig.isNull(key.toString()) && !TextUtils.isEmpty(jConfig.optString(key.toString()))) {
                JSONObject object = new JSONObject(jConfig.optString(key.toString()));
                String countryKey = getCountryKey();
                // A missing region makes optString return "", and parsing "" throws JSONException,
                // so the catch returns the default "" in that case.
                JSONObject obj = new JSONObject(object.optString(countryKey));
                // A region object without active also yields "".
                value = obj.optString(ConfigParam.active.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log("getActiveConfigParam key = " + key + "  开关 ： " + value);
        return value;
    }

    /**
     * 根据当前选择参数得到广告比例
     *
     */
    public static String getPercentage(AdvertType key) {
        String value = "";
        String percentage = "";
        try {
            JSONObject jConfig = OnlineConfigManager.getInstance().getJsonConfig();
            if (jConfig != null && !jConfig.isNull(key.toString()) && !TextUtils.isEmpty(jConfig.optString(key.toString()))) {
                JSONObject object = new JSONObject(jConfig.optString(key.toString()));

                String countryKey = getCountryKey();
                JSONObject obj = new JSONObject(object.optString(countryKey));
                // config maps platform codes to objects holding percentage, e.g.
                // {"gdt":{"percentage":"60"}}.
                JSONObject obj_adverts = obj.optJSONObject(ConfigParam.config.toString());
                String advertCode = "";
                if (obj_adverts != null) {
                    Logger.log("obj_adverts : " + obj_adverts.toString());
                    // Output order follows the iteration of the config object's keys, not the
                    // weight list; a code listed twice in the weight order is appended twice.
                    Iterator iterator = obj_adverts.keys();
                    while (iterator.hasNext()) {
                        Object advertKeys = iterator.next();
                        advertCode = advertKeys.toString();
                        Logger.log("advertCode : " + advertCode);

                        // The order must already be cached by getWeight for this type: a missing
                        // entry is null, and its toString throws NullPointerException, which is
                        // not a JSONException and so is not caught here.
                        Object weightObj = weightCache.get(key.toString());
                        String weight = weightObj.toString();
                        if (!TextUtils.isEmpty(weight)) {
                            String[] split = weight.split(",");
                            for (int i = 0; i < split.length; i++) {
                                String s = split[i];
                                if (!TextUtils.isEmpty(s) && s.equals(advertCode)) {
                                    JSONObject obj_advertCode = null;
                                    // When the exact code maps to null or an empty string, the
                                    // lowercased code is tried instead.
                                    if (obj_adverts != null && !obj_adverts.isNull(advertCode) && !TextUtils.isEmpty(obj_adverts.optString(advertCode))) {
                                        obj_advertCode = obj_adverts.optJSONObject(advertCode);
                                    } else {
                                        obj_advertCode = obj_adverts.optJSONObject(advertCode.toLowerCase());
                                    }
                                    Logger.log("obj_advertCode : " + obj_advertCode);

                                    // An entry that is empty or not an object gives "", read as
                                    // a weight of 0.
                                    value = obj_advertCode == null ? "" : obj_advertCode.optString(ConfigValueKey.percentage.name());
                                    Logger.log("value : " + value);
                                    // Each match adds a leading comma; e.g. weight "gdt,ny" with
                                    // config keys iterated gdt then ny and percentages 60 and 40
                                    // builds ",60,40".
                                    percentage = percentage + "," + value;
                                }
                            }
                        }

                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the single leading comma is stripped, so ",60,40" becomes "60,40"; an empty value
        // still leaves an empty field, as in "60,".
        if (!TextUtils.isEmpty(percentage) && percentage.startsWith(",")) {
            percentage = percentage.substring(1, percentage.length());
        }

        Logger.log("getPercentageConfigParam percentage  key = " + key + "   " + percentage);
        return percentage;
    }

    // 按广告类型缓存 getWeight 得到的排序
    private static Map weightCache = new HashMap();


    /**
     * 根据当前选择参数得到广告排序
     *
     */
    public static String getWeight(AdvertType advertType) {
        Logger.log("getWeightConfigParam advertType = " + advertType.toString());
        JSONArray jsonArray = new JSONArray();
        StringBuilder weight = new StringBuilder();
        try {
            JSONObject jConfig = OnlineConfigManager.getInstance().getJsonConfig();
            if (jConfig != null && !jConfig.isNull(advertType.toString()) && !TextUtils.isEmpty(jConfig.optString(advertType.toString()))) {
                JSONObject object = new JSONObject(jConfig.optString(advertType.toString()));

                String countryKey = getCountryKey();
                JSONObject obj = new JSONObject(object.optString(countryKey));

                // weight is an ordered JSON array of platform codes joined with commas, e.g.
                // ["gdt","ny"] gives "gdt,ny".
                jsonArray = obj.optJSONArray(ConfigParam.weight.name());
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (i == jsonArray.length() - 1) {
                            weight.append(jsonArray.optString(i));
                        } else {
                            weight.append(jsonArray.optString(i) + ",");
                        }
                    }

                    // The cache is written only when a weight array exists, so otherwise an order
                    // cached earlier for this type stays; the StringBuilder itself is stored and
                    // read back via toString.
                    weightCache.put(advertType.name(), weight);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log("getWeightConfigParam key = " + advertType + "   " + weight);
        // Returns "" when the type entry, region or weight array is missing or parsing fails.
        return weight.toString();
    }

    /**
     * 判断是否为国内或者国外
     *
     */
    private static String getCountryKey() {
        // Takes the country code of the default locale, e.g. "CN".
        String country = Locale.getDefault().getCountry();
        String countryKey = "other";
        // Only CN in either case maps to "cn"; an empty country code or any other maps to "other".
        if (country.toLowerCase().equals("cn")) {
            countryKey = "cn";
        }

        return countryKey;
    }

    /**
     * 获取自动轮播间隔时间，默认为0
     *
     */
    public static String getInterval(AdvertType key) {
        // "0" is kept only when the type entry is missing or parsing fails; a region object
        // without interval returns "".
        String value = "0";
        try {
            JSONObject jConfig = OnlineConfigManager.getInstance().getJsonConfig();
            if (jConfig != null && !jConfig.isNull(key.toString()) && !TextUtils.isEmpty(jConfig.optString(key.toString()))) {
                JSONObject object = new JSONObject(jConfig.optString(key.toString()));
                String countryKey = getCountryKey();

                JSONObject obj = new JSONObject(object.optString(countryKey));
                value = obj.optString(ConfigParam.interval.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log("getIntervalConfigParam key = " + key + "  开关 ： " + value);
        return value;
    }

    /**
     * 获取广告自动切换循环时间，默认30
     *
     */
    public static String getSwitchingCycle(AdvertType key) {
        // "30" is kept only when the type entry is missing or parsing fails; a region object
        // without switchingCycle returns "".
        String value = "30";
        try {
            JSONObject jConfig = OnlineConfigManager.getInstance().getJsonConfig();
            if (jConfig != null && !jConfig.isNull(key.toString()) && !TextUtils.isEmpty(jConfig.optString(key.toString()))) {
                JSONObject object = new JSONObject(jConfig.optString(key.toString()));
                String countryKey = getCountryKey();
                JSONObject obj = new JSONObject(object.optString(countryKey));
                value = obj.optString(ConfigParam.switchingCycle.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log("getIntervalConfigParam key = " + key + "  循环时间 ： " + value);
        return value;
    }

}
