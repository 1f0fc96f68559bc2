/*
 * Queues analytics events as a JSON array in a preference store and posts that array, signed with
 * the secret key, to the events endpoint at most about once per report period. init reads the
 * on/off switch and the keys from online config and builds a GaUrlBuilder. A second later it posts
 * platform info and queues a terminal event. onResume and onPause start and stop two timers, whose
 * ticks pass through a Handler to upload the queue or record a heartbeat time. onResult handles
 * the replies to both posts and trims the queue only after an empty-object reply; most state is
 * static and shared through the single instance.
 */
package com.drateno.analytics.session;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drateno.analytics.ga.impl.util.DeviceInfo;
import com.drateno.analytics.util.FileUtils;
import com.drateno.analytics.ga.impl.util.GaUtils;
import com.drateno.common.util.ManifestUtil;
import com.drateno.common.log.Logger;
import com.drateno.common.util.PreferenceStore;
import com.drateno.onlineconfig.OnlineConfigManager;
import com.drateno.http.request.HttpCallback;
import com.drateno.http.request.HttpManager;
import com.drateno.http.request.HttpResult;
import com.drateno.http.request.ResultCallback;
import com.drateno.network.HttpMethod;
import com.drateno.network.RequestFactory;
import com.drateno.network.call.HttpRequest;
import com.drateno.network.call.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaManager implements ResultCallback {
    private static GaManager instance;
    /**
     * Lazily creates the single instance without locking; the first call also builds the handler
     * field, whose no-argument Handler binds to the calling thread's Looper.
     */
    public static GaManager getInstance() {
        if(instance==null)
            instance = new GaManager();
        return instance;
    }
    private String appKey = "";
    private String secretKey = "";
    private boolean enabled=false;
    private GaManager(){};
    private static GaUrlBuilder urlBuilder;
    private static long terminalTime;
    private static long currentTime;
    /**
     * Heartbeat period: while resumed, terminal time is rewritten every 5000, which keeps a quick
     * pause and resume under the 30000 new-session threshold in onResume.
     */
    private final long shortDelayMillis=5000;
    private static Timer uploadTimer;
    private static TimerTask uploadTask;
    private static Timer heartbeatTimer;
    private static TimerTask heartbeatTask;
    private Activity activity;
    /**
     * Upload timer period of 300000; uploadCache accepts a call once 297000 have passed since the
     * last successful upload.
     */
    private final long reportPeriodMillis=5*60*1000;
    /**
     * Preference key that holds the queued event array, and also the name of the cache-dir folder
     * whose size init checks.
     */
    private static String cacheKey = "gacache";
    // The queue as the last upload sent it
    private static String uploadedBody = "[]";
    private static long lastUploadTime = 0;
    /**
     * Sent with every event; onResume replaces it with the stored session_num when one exists.
     */
    private static int sessionNum = 1;
    private static PreferenceStore storage;
    /**
     * Set only when storage is first created, so it is empty for events built before that.
     */
    private String userId = "";


    public void init(Activity _activity)
    {
        activity=_activity;
        // Only the exact value "on" enables tracking; an empty value returns before the keys are
        // read, while any other value continues with tracking left disabled.
        String onOff = OnlineConfigManager.getInstance().getConfigParam("ga_onoff", "");
        if (TextUtils.isEmpty(onOff)){
            Logger.info("ga_OnOff未设置，GA默认关闭");
            return;
        }if (onOff.equals("on")) {
            enabled = true;
        }

        appKey = OnlineConfigManager.getInstance().getConfigParam("ga_appkey", "");
        secretKey = OnlineConfigManager.getInstance().getConfigParam("ga_secret", "");
        if (storage == null) {
            storage = PreferenceStore.getInstance(activity);
            userId = DeviceInfo.getUserId(activity);
        }
        final File cacheFolder = new File(activity.getCacheDir(), cacheKey);
        long cachefileSize = FileUtils.getFolderSize(cacheFolder);
        // A cache folder larger than 10 (in FileUtils.getFolderSize units) makes init call
        // storage.clear() before it queues any event.
        if (cachefileSize >10 && storage != null){
            storage.clear();
        }
        if(!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(secretKey)){
            urlBuilder = GaUrlBuilder.create(appKey, secretKey, false);
            // The 1 s delay runs both sends on this Handler's Looper thread. sendInitData has no
            // enabled check, so platform info is posted whenever both keys are set, while the
            // terminal event is queued only when enabled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendInitData(GaManager.this);
                    sendTerminalEvent(_activity);
                }
            }, 1000);
        }else {
            // Without both keys there is nothing to upload with, so the stream stays off.
            enabled = false;
            Logger.error("GA统计在线参数获取失败！");
        }
    }

    /**
     * Posts the platform JSON to the init URL. Content-Length is its default-charset byte count,
     * and the Authorization header comes from GaUtils over the same bytes; success and failure are
     * both parsed and passed to callback.
     */
    private void sendInitData(final ResultCallback callback)
    {
        String bodyText = urlBuilder.getPlatformInfo();
        String url = urlBuilder.getInitUrl();

        if(TextUtils.isEmpty(bodyText))
        {
            Logger.error("GA初始化参数为空！");
            return;
        }
        Logger.info("call Yodo1AnalyticsForGA上传初始化数据---- ga_appkey="+appKey);
        HttpRequest request = RequestFactory.createStringRequest(url, HttpMethod.POST);
        request.addHeader("Content-Length", String.valueOf(bodyText.getBytes().length));
        request.addHeader("Authorization", GaUtils.getAuthorization(secretKey, bodyText.getBytes()));
        request.setRequestBody(bodyText, "application/json");

        HttpManager.getInstance().request(0, request, new HttpCallback<String>() {
            @Override
            public void onSuccess(int totalUse, Response<String> result) {
                HttpResult responseResult = HttpManager.getInstance().parseResponse(1, result);
                callback.onResult(responseResult);
            }

            @Override
            public void onFailure(int errorNo, Response<String> result) {
                HttpResult responseResult = HttpManager.getInstance().parseResponse(1, result);
                callback.onResult(responseResult);
            }
        }, false);
    }

    public void onResume(Activity activity) {
        if(enabled==false){
            Logger.info("GA统计检测状态为关闭，不上传数据");
            return;
        }

        currentTime = GaUtils.getTimestamp();
        String time = storage.get("terminaltime");
        // A missing terminaltime counts as 0, so the first resume sees a gap far above 30000 and
        // queues a terminal event.
        terminalTime = TextUtils.isEmpty(time)? 0 : Long.valueOf(time);
        if (storage == null) {
            storage = PreferenceStore.getInstance(activity);
            userId = DeviceInfo.getUserId(activity);
        }
        if (storage.get("session_num") != null){
            sessionNum = Integer.parseInt(storage.get("session_num"));
        }
        // A gap of more than 30000 since the last pause or heartbeat counts as a session end:
        // paused at T and resumed at T+45000 gives 45000 > 30000, so a terminal event carrying T
        // is sent.
        if (currentTime - terminalTime > 30 * 1000) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendTerminalEvent(activity);
                }
            }, 1000);
        }

        // Each resume creates new timers, which onPause cancels through stopTimers.
        startUploadTimer();
        startHeartbeat();
    }
    public void trackEvent(String category, HashMap<String, Object> values)
    {
        if (enabled==false){
            Logger.info("GA统计检测状态为关闭，不上传数据");
            return;
        }

        // Every tracked event is recorded with category "design"; the category argument only
        // becomes the first segment of event_id.
        JSONObject event = new JSONObject();
        try{
            event.put("category", "design");
            event.put("device", DeviceInfo.getDevice());
            event.put("v", 2);
            event.put("user_id", userId);
            event.put("client_ts", GaUtils.getTimestamp());
            event.put("sdk_version", "rest api v2");
            event.put("os_version","android " + DeviceInfo.getOsVersion());
            event.put("manufacturer", Build.MANUFACTURER);
            event.put("platform", "android");
            // session_id is a fresh random UUID for each event, the last of ten generated.
            UUID sessionUUID = null;
            for (int i =0; i<10; i++){
                sessionUUID = UUID.randomUUID();
            }
            event.put("session_id", sessionUUID);
            event.put("session_num", sessionNum);
            String eventresult = "";
            ArrayList<String> list = new ArrayList<String>();
            // Null and empty-string values are skipped, in HashMap iteration order rather than
            // insertion order. For example, category "level" with {a:"3", b:""} gives event_id
            // "level:3", and with no usable values it is just "level".
            for (Map.Entry<String, Object> entry : values.entrySet()){
                if (entry.getValue() != null
                        && !entry.getValue().equals("")){
                    list.add(entry.getValue()+"");
                }
            }
            eventresult = joinValues(list);
            if (TextUtils.isEmpty(eventresult)) {
                eventresult = category;
            } else {
                eventresult = category + ":"+eventresult;
            }
            Logger.info("eventResult=="+eventresult);
            event.put("event_id", eventresult);
            cacheEvent(event);

        }catch (JSONException ex)
        {
            ex.printStackTrace();
        }

    }
    /**
     * Joins the items with ":" between them and none after the last: ["3","x"] gives "3:x", and an
     * empty list gives "".
     */
    private String joinValues(ArrayList values)
    {
        String result="";
        for(int i=0; i<values.size();i++)
        {
            if(i==values.size()-1)
                result+=values.get(i);
            else
            {
                result+=values.get(i);
                result+=":";
            }
        }
        return result;
    }
    private void  sendTerminalEvent(Context context)
    {
        if (enabled==false){
            Logger.info("GA统计检测状态为关闭，不上传数据");
            return;
        }

        // Prefers the manifest meta-data ChannelCode of the stored activity and falls back to
        // OnlineConfigManager.channelCode when that is empty.
        String channel = "";
        if(activity!=null){
            channel = ManifestUtil.getMetaData(activity, "ChannelCode");
        }
        if (TextUtils.isEmpty(channel)) {
            channel = OnlineConfigManager.channelCode;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("category", "design");
            event.put("device", DeviceInfo.getDevice());
            event.put("v", 2);
            event.put("user_id", userId);
            event.put("client_ts", GaUtils.getTimestamp());
            event.put("sdk_version", "rest api v2");
            event.put("os_version", "android " + DeviceInfo.getOsVersion());
            event.put("manufacturer", Build.MANUFACTURER);
            event.put("platform", "android");
            UUID sessionUUID = null;
            for (int i = 0; i < 10; i++) {
                sessionUUID = UUID.randomUUID();
            }
            event.put("session_id", sessionUUID.toString());
            event.put("session_num", sessionNum);
            // event_id carries the previously saved terminal time, from the last pause or
            // heartbeat, and the channel, e.g. "terminal:T:C".
            event.put("event_id", "terminal:" + terminalTime+":"+channel);
            cacheEvent(event);
            // Tries an immediate upload; when the throttle refuses it, the event waits in the
            // queue for a later timer tick.
            uploadCache(this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void uploadCache(final ResultCallback callback){
        if (enabled==false){
            Logger.info("GA统计检测状态为关闭，不上传数据");
            return;
        }

        Logger.info("当前时间 ： "+GaUtils.getTimestamp());
        Logger.info("GA上一次上传时间： "+lastUploadTime);

        // With lastUploadTime at 0 the first call passes; after a successful upload, calls are
        // refused until the difference reaches 297000.
        long timeout = GaUtils.getTimestamp() - lastUploadTime;
        if (timeout < reportPeriodMillis - 3000){
            Logger.info("Yodo1AnalyticsForGA   5min上报一次数据");
            return;
        }

        String bodyText = storage.get(cacheKey);
        if(TextUtils.isEmpty(bodyText))
        {
            Logger.info("Yodo1AnalyticsForGA   上报数据为空   中止上报");
            return;
        }
        // Records the exact array being sent so clearCache can tell how many leading queued
        // entries it contained.
        uploadedBody = bodyText;
        String url = urlBuilder.getEventsUrl();
        HttpRequest request = RequestFactory.createStringRequest(url, HttpMethod.POST);
        request.addHeader("Content-Length", String.valueOf(bodyText.getBytes().length));
        request.addHeader("Authorization", GaUtils.getAuthorization(secretKey, bodyText.getBytes()));
        request.setRequestBody(bodyText, "application/json");

        HttpManager.getInstance().request(0, request, new HttpCallback<String>() {
            @Override
            public void onSuccess(int totalUse, Response<String> result) {
                HttpResult responseResult = HttpManager.getInstance().parseResponse(1, result);
                callback.onResult(responseResult);
            }

            @Override
            public void onFailure(int errorNo, Response<String> result) {
                HttpResult responseResult = HttpManager.getInstance().parseResponse(1, result);
                callback.onResult(responseResult);
            }
        }, false);
    }

    @Override
    public void onResult(HttpResult result) {
        String responseText = result.getBody();
        Logger.info("GA游戏事件 上报结果： "+responseText);
        if(!TextUtils.isEmpty(responseText)) {
            try{
                JSONObject json_result = new JSONObject(responseText);
                // Only an empty object counts as a successful event upload; that clears the events
                // it sent and starts the 5 min window. Other objects are treated as init replies.
                if(json_result.toString().equals("{}")) {
                    Logger.info("GA游戏事件 上报成功 ");
                    clearCache();
                    lastUploadTime = GaUtils.getTimestamp();
                } else{
                    // This local enabled hides the field and only chooses a log line; the tracking
                    // switch is not changed here.
                    boolean enabled = json_result.optBoolean("enabled");
                    if(enabled){
                        Logger.info("GA游戏事件初始化成功 ");
                    }
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        } else {
            Logger.info("GA游戏事件 上报失败  返回数据为空 ");
        }
    }
    public void onPause(Activity activity) {
        if (enabled==false){
            Logger.info("GA统计检测状态为关闭，不上传数据");
            return;
        }

        // Saving the time before stopping the timers gives the next onResume an exact pause time
        // to measure the 30000 gap from.
        saveTerminalTime();
        stopTimers();
    }

    private void saveTerminalTime()
    {
        if (enabled==false){
            Logger.info("GA统计检测状态为关闭，不上传数据");
            return;
        }

        terminalTime = GaUtils.getTimestamp();
        currentTime = terminalTime;
        storage.put("terminaltime", String.valueOf(terminalTime));
    }

    /**
     * Reads, appends to and rewrites the whole array; a stored value that won't parse is replaced
     * by a new array holding only this event.
     */
    private void cacheEvent(JSONObject event)
    {
        String jsonBody = storage.get(cacheKey);
        JSONArray json_result = null;
        if(!TextUtils.isEmpty(jsonBody)){
            try {
                json_result = new JSONArray(jsonBody);
            } catch (JSONException e) {
                json_result = new JSONArray();
            }
        } else {
            json_result = new JSONArray();
        }
        json_result.put(event);
        storage.put(cacheKey, json_result.toString());
        Logger.info("事件数据已成功缓存至本地");
    }

    private void startUploadTimer()
    {
        // The initial delay of 0 makes an upload attempt right at resume, subject to the throttle.
        // The TimerTask runs on the timer thread and only posts a message, so uploadCache runs on
        // the handler's thread.
        uploadTask=new TimerTask() {
            @Override
            public void run() {
                Message message=new Message();
                message.what = uploadWhat;
                handler.sendMessage(message);
            }
        };
        uploadTimer = new Timer();
        uploadTimer.schedule(uploadTask, 0, reportPeriodMillis);
    }

    // Periodically stores the current time as the terminal time
    private void startHeartbeat() {
        // Like the upload timer, it ticks immediately and then every 5000, handing each tick to
        // the handler so saveTerminalTime runs off the timer thread.
        heartbeatTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = heartbeatWhat;
                handler.sendMessage(message);
            }
        };
        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(heartbeatTask, 0, shortDelayMillis);
    }

    /**
     * Cancels and nulls both timers and tasks, because a cancelled Timer cannot be scheduled
     * again; onResume always builds new ones.
     */
    private void stopTimers() {
        if(uploadTimer!=null)
        {
            uploadTimer.cancel();
            uploadTimer=null;
        }
        if(uploadTask!=null)
        {
            uploadTask.cancel();
            uploadTask=null;
        }

        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer=null;
        }
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask=null;
        }
    }

    private void clearCache(){
        // Events queued after the upload's body was read stay for the next upload.
        String left = storage.get(cacheKey);
        // Removing the key first lets cacheEvent rebuild the queue from an empty array.
        storage.remove(cacheKey);
        try {
            JSONArray events = new JSONArray(left == null ? "[]" : left);
            // Skips as many leading entries as the sent body held and re-queues the rest: if 3
            // were sent and 5 are now stored, entries 3 and 4 are re-queued.
            for (int i = new JSONArray(uploadedBody).length(); i < events.length(); i++) {
                cacheEvent(events.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.info("上报成功，删除本地缓存事件数据");
    }

    /**
     * Message codes that tell the handler which timer ticked.
     */
    final int uploadWhat = 5000;
    final int heartbeatWhat = 5001;
    final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // Codes other than the two timer codes are ignored.
            switch (msg.what){
                case uploadWhat:
                    uploadCache(GaManager.this);
                    break;
                case heartbeatWhat:
                    saveTerminalTime();
                    break;
            }
        }

    };
}
