/*
 * Keeps one process-wide copy of a remote JSON configuration for an app key: init loads the copy
 * cached in preferences and starts a fetch, and getConfigParam reads keys from the lazily parsed
 * JSON. A fetch POSTs a signed request to the config server at most once per 20 minutes, with the
 * throttle cleared whenever a reply is missing or unparsable. On a server error code, a missing
 * reply or bad JSON it falls back to a static file on a CDN and keeps whichever data identifier is
 * larger. Updates are written to preferences and announced by broadcast. init must run first,
 * because the callbacks use the stored context and preferences.
 */
package com.drateno.onlineconfig;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.drateno.common.util.AppInfo;
import com.drateno.common.log.Logger;
import com.drateno.common.util.ManifestUtil;
import com.drateno.common.util.PreferenceStore;
import com.drateno.common.util.SignUtil;
import com.drateno.http.request.HttpCallback;
import com.drateno.http.request.HttpManager;
import com.drateno.http.request.HttpResult;
import com.drateno.http.request.ResultCallback;
import com.drateno.http.request.UrlConfig;
import com.drateno.network.HttpMethod;
import com.drateno.network.RequestFactory;
import com.drateno.network.call.HttpRequest;
import com.drateno.network.call.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drateno Online Config Manager
 */

public class OnlineConfigManager {
    /**
     * Created on the first getInstance call and reused afterwards; creation has no locking.
     */
    private static OnlineConfigManager instance;
    /**
     * Static and set by init, or by requestOnlineConfig if that runs first; the response callbacks
     * read and write it.
     */
    private static PreferenceStore prefs;
    /**
     * Online Config param
     */
    public JSONObject onlineConfig = null;
    private Context context;
    /**
     * Raw config text. Empty means no config has been loaded from preferences or the network yet.
     */
    private String configJson = "";
    /**
     * App key
     */
    private String appKey = "";
    private boolean useLocalFile = false;
    /**
     * Time of the last getconfig request; requests are at least 20 minutes apart
     */
    private static long lastRequestTime = 0;

    /**
     * Read from manifest meta-data in init, empty when absent; it is part of the signed request.
     */
    public static String channelCode = "";
    /**
     * Sent as-is in the request body; they stay empty if no last-known location was found.
     */
    private String longitude = "", latitude = "";
    private LocationManager locationManager;
    private Location location;

    private OnlineConfigManager() {

    }

    public static OnlineConfigManager getInstance() {
        if (instance == null) {
            instance = new OnlineConfigManager();
        }
        return instance;
    }

    /**
     * Parses configJson on the first call and caches the result. Returns null when no config text
     * exists. On invalid JSON it throws and leaves the cache null, so every later call tries the
     * parse again.
     */
    public JSONObject getJsonConfig() throws JSONException {
        if (onlineConfig != null) {
            return onlineConfig;
        } else if (!TextUtils.isEmpty(configJson)) {
            onlineConfig = new JSONObject(configJson);
        }
        return onlineConfig;
    }

    /**
     * Checks only the raw text, so this can be true even when the text would fail to parse.
     */
    public boolean hasConfig() {
        return !TextUtils.isEmpty(configJson);
    }

    /**
     * Get online configuration, update for 1200s for 1 request
     *
     * @param context
     */
    public void fetchOnlineConfig(Context context) {
        // The key is only set by init, so this returns early until init has run with a non-empty
        // key.
        if (TextUtils.isEmpty(appKey)) {
            Logger.debug("getOnlineConfig appKey为空");
            return;
        }
        // 1,200,000 ms is 20 minutes: a call 10 minutes after the last stamp returns silently. The
        // stamp is set before the request goes out, so repeat calls during a pending request are
        // also skipped.
        if ((System.currentTimeMillis() - lastRequestTime) < 1200000L) {
            return;
        } else {
            lastRequestTime = System.currentTimeMillis();
        }
        requestOnlineConfig(context, appKey, new ResultCallback() {
            @Override
            public void onResult(HttpResult result) {
                String response = result.getBody();
                try {
                    if (response != null) {
                        JSONObject json = new JSONObject(response); // Interface return result

                        // optInt yields 0 when the field is absent, so a reply without error_code
                        // counts as success.
                        int error_code = json.optInt("error_code");
                        if (error_code == 0) {
                            String data_identifer = json.optString("data_identifer");
                            configJson = json.optString("data");
                            onlineConfig = null; // parsed again from the new config

                            String location_identifer = json.optString("location_identifer");
                            String location_identifer_ttl = json.optString("location_identifer_ttl");
                            prefs.putString("data_identifer", data_identifer);
                            prefs.putString("OnlineConfigParams", configJson);
                            // An existing location identifier is kept, while the ttl and fetch
                            // time always refresh. requestOnlineConfig empties it once it expires,
                            // which lets a new one be stored here.
                            if (TextUtils.isEmpty(prefs.getString("location_identifer"))) {
                                prefs.putString("location_identifer", location_identifer);
                            }
                            prefs.putString("location_identifer_ttl", location_identifer_ttl);
                            // requestOnlineConfig uses this stored time to age the location
                            // identifier.
                            prefs.putString("timestamp_getdata", System.currentTimeMillis() + "");

                            Logger.debug("获取在线参数 " + response);
                            notifyConfigUpdated();
                        } else if (error_code == 10) {
                            Logger.debug("本地参数已是最新，无需更新");
                            notifyConfigUpdated();
                        } else {
                            String error = json.optString("error");
                            Logger.debug(error_code + "    Error : " + error);
                            fallbackToCdnConfig();
                        }
                    } else {
                        // A null body clears the throttle so the next fetchOnlineConfig retries at
                        // once, then tries the CDN.
                        lastRequestTime = 0;
                        fallbackToCdnConfig();
                    }
                } catch (JSONException e) {
                    Logger.debug(e.getMessage() + "   " + e.getCause());
                    lastRequestTime = 0;
                    fallbackToCdnConfig();
                }
            }
        });
    }

    /**
     * Get a config value
     *
     * @param key          Parameter key value
     * @param defaultValue Value returned when the key is not set
     * @return Return the final parameter value
     */
    public String getConfigParam(String key, String defaultValue) {
        // Returns defaultValue when there is no config, the key is missing, the value is empty or
        // the stored text is bad JSON. Non-string values come back as their text form through
        // optString.
        String result = defaultValue;
        try {
            JSONObject sdkConfig = getJsonConfig();
            if (sdkConfig != null && !TextUtils.isEmpty(sdkConfig.optString(key))) {
                result = sdkConfig.optString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug("getConfigParam key = " + key);
        Logger.debug("getConfigParam result = " + result);
        return result;
    }

    /**
     * init  online configuration
     * @param context    Current Context or application
     * @param appKey     App key
     */
    public void init(Context context, final String appKey) {
        // The context is kept for later broadcasts from network callbacks.
        this.appKey = appKey;
        this.context = context;
        prefs = PreferenceStore.getInstance(context);
        updateLocation(context);

        try {
            // Reads the channel code from application meta-data. A missing meta-data bundle or a
            // lookup failure falls into the catch, which gives an empty code.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channelCode = appInfo.metaData.getString("Yodo1ChannelCode");
            if (TextUtils.isEmpty(channelCode)) {
                channelCode = "";
            }
        } catch (Exception e) {
            Logger.debug("Drateno ChannelCode未获取到，采用默认值");
            channelCode = "";
        }
        Logger.debug("Yodo1Advert 当前渠道为：  " + channelCode);

        // Load the locally cached online configuration
        if (TextUtils.isEmpty(configJson)) {
            // Only fills an empty string, so a config already in memory from an earlier fetch
            // survives a repeated init.
            configJson = prefs.getString("OnlineConfigParams");
        }
        if (!TextUtils.isEmpty(appKey)) {
            fetchOnlineConfig(context);
        }
    }

    /**
     * Request online config from the config server
     *
     * @param context  Current Context or application
     * @param appKey   App key
     * @param callback onResult
     */
    private void requestOnlineConfig(Context context, final String appKey, ResultCallback callback) {
        // Covers callers that reach here before init has set the shared preferences.
        if (prefs == null) {
            prefs = PreferenceStore.getInstance(context);
        }
        String url = "";
        if (useLocalFile) {
            url = "";
        } else {
            url = UrlConfig.getInstance().getConfigDataUrl();
        }
        // Prefers an "appVersion" manifest entry and falls back to AppInfo's version, turned into
        // text.
        String appVersion = ManifestUtil.getMetaData(context, "appVersion");
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = AppInfo.getVersion(context) + "";
        }
        if (TextUtils.isEmpty(appVersion)) {
            Logger.warn("VersionName未获取到，采用默认值");
            appVersion = "";
        }

        // The stored identifier of the cached config is sent; "0" is used when none is stored or
        // the stored text is empty or "null".
        String data_identifer = "0";
        String md5Identifer = prefs.getString("data_identifer");
        if (!TextUtils.isEmpty(md5Identifer)) {
            data_identifer = md5Identifer;
        }
        String timestamp = System.currentTimeMillis() + "";

        // The hash input is appKey, version, channel and timestamp joined with no separators, in
        // that order. The same timestamp string is sent in the body, so the two must stay in step.
        String sign = SignUtil.hash(appKey + appVersion + channelCode + timestamp);

        if (TextUtils.isEmpty(data_identifer))
            data_identifer = "0";

        if (!TextUtils.isEmpty(data_identifer) && data_identifer.equals("null")) {
            data_identifer = "0";
        }

        String location_identifer = prefs.getString("location_identifer");
        String location_identifer_ttl = prefs.getString("location_identifer_ttl");
        String location_identifer_timestamp_getdata = prefs.getString("timestamp_getdata");

        if (!TextUtils.isEmpty(location_identifer)) {
            // ttl is given in hours; an identifier stored without one has expired
            long ttl = TextUtils.isEmpty(location_identifer_ttl) ? 0 : Long.valueOf(location_identifer_ttl);
            // Example: with ttl "24", the limit is 24*60*60*1000 = 86,400,000 ms. An identifier
            // whose config was fetched 25 hours ago is cleared both here and in preferences, and
            // an empty identifier is sent.
            Long spaceTime = System.currentTimeMillis() - Long.valueOf(location_identifer_timestamp_getdata);
            if (spaceTime > (ttl * 60 * 60 * 1000)) {
                location_identifer = "";
                prefs.putString("location_identifer", "");
            }
        } else {
            location_identifer = "";
        }

        JSONObject json = new JSONObject();
        try {
            json  .put("game_appkey", appKey)
                    .put("version", appVersion)
                    .put("channel", channelCode)
                    .put("data_identifer", data_identifer)
                    .put("location_identifer", location_identifer)
                    .put("location_lng", longitude)
                    .put("location_lat", latitude)
                    .put("timestamp", timestamp)
                    .put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON goes in the body of a POST, declared as UTF-8 plain text rather than JSON.
        String requestJson = json.toString(); // Request parameters placed in body
        Logger.debug("请求在线参数 : " + requestJson);
        HttpRequest request = RequestFactory.createStringRequest(url, HttpMethod.POST);
        request.setRequestBody(requestJson, "text/plain;charset=UTF-8");
        // Success and failure both pass through parseResponse into the same callback.
        // fetchOnlineConfig's handler therefore tells them apart only by the parsed body.
        HttpManager.getInstance().request(0, request, new HttpCallback<String>() {
            @Override
            public void onSuccess(int requestCode, Response<String> response) {
                Logger.debug("getOnlineconfig===" + response.getBody());
                HttpResult jsonResult = HttpManager.getInstance().parseResponse(1, response);
                callback.onResult(jsonResult);
            }

            @Override
            public void onFailure(int requestCode, Response<String> response) {
                HttpResult stringResult = HttpManager.getInstance().parseResponse(1, response);
                callback.onResult(stringResult);
            }
        }, false);

    }


    /**
     * Obtaining online parameters from CDN
     */
    private void fallbackToCdnConfig() {
        // Compares the CDN identifier with the stored one numerically. For example, CDN 105
        // against local 100 adopts and stores the CDN data, while 100 against 100 reloads the
        // cached copy from preferences. An empty or non-numeric identifier raises
        // NumberFormatException, which clears the throttle without notifying.
        requestCdnConfig(new ResultCallback() {
            @Override
            public void onResult(HttpResult result) {
                String response = result.getBody();
                Logger.debug("获取CDN在线参数 " + response);
                try {
                    if (response != null) {
                        JSONObject json = new JSONObject(response);

                        String data_identifer = json.optString("data_identifer");
                        String data_identifer_local = prefs.getString("data_identifer");
                        data_identifer_local = TextUtils.isEmpty(data_identifer_local) ? "0"
                                : data_identifer_local;
                        if (Long.valueOf(data_identifer) > Long.valueOf(data_identifer_local)) {
                            configJson = json.optString("data");
                            prefs.putString("data_identifer", data_identifer);
                            prefs.putString("OnlineConfigParams", configJson);
                        } else {
                            // Restores the cached copy, so an older CDN file never replaces newer
                            // local data.
                            configJson = prefs.getString("OnlineConfigParams");
                        }
                        onlineConfig = null; // parsed again from the new config

                        // Listeners are notified in both branches, even when the config text did
                        // not change.
                        notifyConfigUpdated();
                    } else {
                        // A missing CDN reply only clears the throttle; listeners are not told.
                        lastRequestTime = 0;
                    }
                } catch (JSONException | NumberFormatException e) {
                    Logger.debug(e.getMessage() + "   " + e.getCause());
                    lastRequestTime = 0;
                }
            }
        });
    }

    /**
     * Obtaining online parameter requests from CDN
     *
     * @param callback Callback return result callback
     */
    private void requestCdnConfig(ResultCallback callback) {
        // Builds the CDN address as the configured base URL plus the hashed app key plus ".json".
        // Replies go through parseResponse with 0 here, where the server path uses 1.
        String appCode = "";
        String cdnTestHost = "";
        String url = "";
        if (useLocalFile) {
            url = cdnTestHost + appKey + ".json";
        } else {
            appCode = SignUtil.hash(appKey);
            String baseUrl = UrlConfig.getInstance().getConfigFilesUrl();
            url = baseUrl + appCode + ".json";
        }
        HttpRequest request = RequestFactory.createStringRequest(url);
        HttpManager.getInstance().request(0, request, new HttpCallback<String>() {
            @Override
            public void onSuccess(int requestCode, Response<String> response) {
                Logger.debug("getCDNOnlineConfig===" + response.getBody());
                HttpResult jsonResult = HttpManager.getInstance().parseResponse(0, response);
                callback.onResult(jsonResult);
            }

            @Override
            public void onFailure(int requestCode, Response<String> response) {
                HttpResult stringResult = HttpManager.getInstance().parseResponse(0, response);
                callback.onResult(stringResult);
            }
        }, false);
    }


    /**
     * Notify all Collector modules to get online parameters
     */
    private void notifyConfigUpdated() {
        // Uses the context saved by init, so calling this before init has no context to send with.
        // The fixed action string is what receivers must register for.
        Logger.debug("Yodo1OnlineConfig  拿到在线参数，发送广播");
        context.sendBroadcast(new Intent("cn.drateno.broadcastreceiverregister.OnlineConfig"));
    }


    /**
     * Reads only cached last-known fixes, GPS first and then the network provider, and starts no
     * new location request. Without location permission the SecurityException is caught and the
     * coordinates stay unchanged.
     */
    private void updateLocation(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                Logger.debug("当前GPS定位经纬度为 ： getLatitude ： " + location.getLatitude() +
                        "  getLongitude：" + location.getLongitude());
                longitude = String.format("", location.getLongitude());
                latitude = String.format("", location.getLatitude());
            } else {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    Logger.debug("当前网络定位经纬度为 ： getLatitude ： " + location.getLatitude() +
                            "  getLongitude：" + location.getLongitude());
                    longitude = String.format("", location.getLongitude());
                    latitude = String.format("", location.getLatitude());
                }
            }
        } catch (SecurityException e) {
            Logger.debug("当前定位异常");
        }
    }
}
