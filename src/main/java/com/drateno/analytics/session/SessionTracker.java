/*
 * Measures app sessions and batches analytics events for upload. resumeSession reads the last
 * session id, end time and duration from a preference store. It starts a new session when no id is
 * stored or the app was away more than 30 seconds, and queues a launch record one second later.
 * Launch records and recordEvent records are appended to one JSON array kept under a single store
 * key. Two timers post to a Handler: a 5-second poll saves elapsed time through pauseSession, and
 * a 5-minute heartbeat sends the whole queue gzipped and signed. Sent events leave the queue only
 * when the reply's error_code is 0, and onPause saves timing and cancels both timers.
 */
package com.drateno.analytics.session;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drateno.analytics.util.AnalyticsUtils;
import com.drateno.analytics.util.DeviceUtils;
import com.drateno.analytics.util.FileUtils;
import com.drateno.analytics.util.PermissionUtils;
import com.drateno.analytics.util.PhoneUtils;
import com.drateno.common.log.Logger;
import com.drateno.common.util.ManifestUtil;
import com.drateno.common.util.PreferenceStore;
import com.drateno.common.util.SignUtil;
import com.drateno.onlineconfig.OnlineConfigManager;
import com.drateno.http.request.HttpCallback;
import com.drateno.http.request.HttpManager;
import com.drateno.http.request.HttpResult;
import com.drateno.http.request.ResultCallback;
import com.drateno.http.request.UrlConfig;
import com.drateno.network.HttpMethod;
import com.drateno.network.RequestFactory;
import com.drateno.network.call.HttpRequest;
import com.drateno.network.call.Response;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionTracker implements ResultCallback {
    private SessionTracker() {
    }

    private static SessionTracker instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SessionTracker getInstance() {
        if (instance == null) {
            instance = new SessionTracker();
        }
        return instance;
    }

    /**
     * Sets the shared store and device id only when no earlier call has. init and resumeSession
     * repeat the same guarded setup, so whichever runs first with a Context fills them in.
     */
    public void initApplication(Application app) {
        if (cache == null) {
            cache = PreferenceStore.getInstance(app);
            deviceId = DeviceUtils.getDeviceId(app);
        }
    }

    /**
     * The app key kept here is what uploadEvents checks; until this runs it stays empty, and no
     * upload is sent.
     */
    public void init(final Activity activity, String appKey) {
        this.activity = activity;
        this.appKey = appKey;
        if (cache == null) {
            cache = PreferenceStore.getInstance(activity);
            deviceId = DeviceUtils.getDeviceId(activity);
        }

        // Sizes a folder under the app's cache directory. When FileUtils reports more than 10, the
        // preference store holding the queue and the session keys is cleared.
        long cacheSize = FileUtils.getFolderSize(new File(activity.getCacheDir(), "Yodo1Cache"));

        if (cacheSize > 10) {
            if (cache != null) {
                cache.clear();
            }
        }

    }

    /**
     * Milliseconds counted so far for the current session, saved under "duration".
     */
    private static long sessionDuration = 0;
    /**
     * Start of the span not yet added to sessionDuration. pauseSession moves it forward each time,
     * so no span is counted twice.
     */
    private static long sessionStartTime;
    /**
     * Time of the last pauseSession. On resume, the gap since this value decides whether the
     * session continues.
     */
    private static long terminalTime;
    private final long pollInterval = 5000;
    /**
     * 300000 ms is both the heartbeat period and, less 3000 ms, the shortest gap allowed between
     * uploads.
     */
    private final long reportInterval = 5 * 60 * 1000;
    /**
     * Set when a session starts, so the first pauseSession replaces the loaded duration instead of
     * adding to it.
     */
    private static boolean newSession = false;
    private static String sessionId = "";
    /**
     * Time of the last upload whose reply had error_code 0. It starts at 0 and is never persisted.
     */
    private static long lastUploadTime;
    private static PreferenceStore cache;
    private Activity activity;
    private String deviceId = "";
    private String appKey = "";

    public void resumeSession(final Activity activity) {
        if (cache == null) {
            cache = PreferenceStore.getInstance(activity);
            deviceId = DeviceUtils.getDeviceId(activity);
        }


        // Reloads the previous session's id, end time and duration from the store; empty values
        // become 0.
        sessionStartTime = AnalyticsUtils.getCurrentTime();
        sessionId = cache.get("sessionid");
        String terminal = cache.get("terminaltime");
        terminalTime = TextUtils.isEmpty(terminal) ? 0 : Long.valueOf(terminal);
        String preSessionDuration = cache.get("duration");
        sessionDuration = TextUtils.isEmpty(preSessionDuration) ? 0 : Long.valueOf(preSessionDuration);//毫秒数


        Logger.debug("launchdata   onResume: " + (!TextUtils.isEmpty(sessionId) && (sessionStartTime - terminalTime > 30 * 1000)));


        // Example: if the last pause saved T and resume happens at T+45000, the gap of 45000
        // exceeds 30000 and a new session starts. At T+20000 the stored id stays and its duration
        // keeps growing.
        if (TextUtils.isEmpty(sessionId) || (!TextUtils.isEmpty(sessionId) && (sessionStartTime - terminalTime > 30 * 1000))) {//上次结束会话大于30s则创建新会话

            // Captured before sessionId is replaced, so the launch record can name the session
            // that just ended.
            final String preSessionId = sessionId;
            // The new id is the device id followed by the current time.
            sessionId = deviceId + AnalyticsUtils.getCurrentTime();

            cache.put("sessionid", sessionId);

            // Read before it is overwritten with "0", so the ended session's total length can go
            // into the launch record.
            final String oldDuration = cache.get("duration");
            cache.put("duration", "0");

            sessionDuration = 0;//清空上次session的时长

            newSession = true;

            Logger.debug("launchdata   duration onResume: " + oldDuration);
            Logger.debug("launchdata  sessionid onResume: " + sessionId);


            // Runs one second later on a Handler bound to the calling thread's Looper.
            // sendLaunchEvent reads sessionId and sessionStartTime as they are at that moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendLaunchEvent(activity, preSessionId, oldDuration);
                }
            }, 1000);


        }

        // Both run on every resume, whether or not a session started. Each one builds a new Timer
        // and overwrites the static reference, so the timers only end when stopTimers runs in
        // onPause.
        startHeartbeat();
        startPolling();

    }

    public void onPause(Activity activity) {

        // Runs before the timers stop, so the time since the last poll is still saved.
        pauseSession();

        stopTimers();
    }

    /**
     * Adds the time since sessionStartTime to the session length and saves it with the end time.
     * It needs the store already set. Example: a new session starts at 1000, and polls come at
     * 6000 and 11000. The first call sets the duration to 5000 and moves the start to 6000, and
     * the second adds 5000 for a total of 10000.
     */
    public static void pauseSession() {
        //保存时间信息以及当前session时长
        terminalTime = AnalyticsUtils.getCurrentTime();
        long duration = terminalTime - sessionStartTime;
        sessionStartTime = terminalTime;

        if (newSession) {
            sessionDuration = duration;
            newSession = false;
        } else {
            sessionDuration = sessionDuration + duration;
        }

        cache.put("duration", String.valueOf(sessionDuration));
        cache.put("terminaltime", String.valueOf(terminalTime));
    }

    /**
     * Builds one event record and appends it to the stored queue. Nothing is sent from here: the
     * heartbeat or the next launch record uploads it.
     */
    public void recordEvent(String eventid, HashMap<String, Object> map) {
        String channelCode = "";
        // The channel comes from the ChannelCode manifest meta-data once init has set an activity.
        // If that is empty, it falls back to OnlineConfigManager.channelCode.
        if (activity != null)
            channelCode = ManifestUtil.getMetaData(activity, "ChannelCode");

        if (TextUtils.isEmpty(channelCode))
            channelCode = OnlineConfigManager.channelCode;

        JSONObject event = new JSONObject();
        JSONObject event_data = new JSONObject();
        JSONObject eventParams = new JSONObject();

        try {
            Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value != null) {
                    event_data.put(key, value);
                }
            }

            // An event recorded before any resumeSession carries the empty initial session id.
            event.put("sessionid", sessionId);
            event.put("timestamp", AnalyticsUtils.getCurrentTime());
            event.put("device_id", deviceId);
            event.put("eventid", eventid);
            event.put("event_data", event_data);
            event.put("channel", channelCode);
            event.put("client_version", "1.0.0");

            eventParams.put("event", event);

            cacheEvent(eventParams);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the launch record for the current session with device, network and app details. The
     * ended session's id and duration go in a nested terminal object. The record is queued and an
     * upload is then attempted, still subject to the key, throttle and empty-queue checks.
     */
    private void sendLaunchEvent(Context context, String preSessionId, String duration) {

        JSONObject launchEvent = new JSONObject();
        JSONObject launch = new JSONObject();

        String channelCode = "";
        if (activity != null)
            channelCode = ManifestUtil.getMetaData(activity, "ChannelCode");
        if (TextUtils.isEmpty(channelCode))
            channelCode = OnlineConfigManager.channelCode;


        try {
            launch.put("sessionid", sessionId);
            launch.put("timestamp", sessionStartTime);
            launch.put("os", "android");
            launch.put("device_id", deviceId);
            launch.put("channel", channelCode);
            launch.put("client_version", "1.0.0");//客户端版本号
            launch.put("network", PhoneUtils.getNetworkType(context));
            launch.put("os_version", DeviceUtils.getOsVersion());
            launch.put("phone_version", DeviceUtils.getPhoneVersion());
            launch.put("device_name", DeviceUtils.getDeviceName());
            launch.put("bundle_id", DeviceUtils.getPackageName(context));//包名
            // mc, imsi, imei and tab are added only when READ_PHONE_STATE is granted; otherwise
            // the record has none of them.
            if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                launch.put("mc", DeviceUtils.getMacAddress(context));
                launch.put("imsi", PhoneUtils.getImsi(context));
                launch.put("imei", PhoneUtils.getImei(context));
                launch.put("tab", PhoneUtils.isTablet(context) ? "1" : "0");
            }


            JSONObject terminal = new JSONObject();
            terminal.put("sessionid", preSessionId);
            terminal.put("duration", duration);

            launch.put("terminal", terminal);


            launchEvent.put("launch", launch);

            cacheEvent(launchEvent);


            // Passing this routes the reply to onResult, which takes the sent events out of the
            // queue on success.
            uploadEvents(this);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Re-reads and rewrites the whole array on each call. For example, a stored [a,b] plus c
     * becomes [a,b,c]. If the stored text does not parse, a fresh array replaces it and the old
     * contents are dropped.
     */
    private void cacheEvent(JSONObject object) {
        String cache_data = cache.get(cacheKey);
        JSONArray cache_events = null;

        if (!TextUtils.isEmpty(cache_data)) {
            try {
                cache_events = new JSONArray(cache_data);
            } catch (JSONException e) {
                cache_events = new JSONArray();
            }
        } else {
            cache_events = new JSONArray();
        }

        cache_events.put(object);

        cache.put(cacheKey, cache_events.toString());

        Logger.debug("事件数据已成功缓存至本地");

    }

    /**
     * Rebuilds the queue without its first uploadedCount entries. It removes the key, then
     * re-appends entries from index uploadedCount onward through cacheEvent. Example: with 3
     * uploaded and 5 now stored, entries 3 and 4 are re-appended as the new queue.
     */
    private void clearCache() {
        String left = cache.get(cacheKey);
        cache.remove(cacheKey);
        try {
            JSONArray events = new JSONArray(left == null ? "[]" : left);
            for (int i = uploadedCount; i < events.length(); i++) {
                cacheEvent(events.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug("上报成功，删除本地缓存事件数据");
    }


    /**
     * Static, so every use of the singleton shares these timers and stopTimers cancels whichever
     * were started last.
     */
    private static Timer heartbeatTimer;
    private static Timer pollTimer;

    private static TimerTask heartbeatTask;
    private static TimerTask pollTask;


    /**
     * Message codes that tell handleMessage which timer fired.
     */
    final int HEARTBEAT_WHAT = 5000;
    final int POLL_WHAT = 5001;


    /**
     * 计时器，定时上报数据
     */
    public void startHeartbeat() {
        // The Timer thread only posts a message, so the upload and the store access run on the
        // handler's thread.
        heartbeatTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = HEARTBEAT_WHAT;
                handler.sendMessage(msg);
            }
        };
        heartbeatTimer = new Timer();
        // The first tick comes at delay 0, on every resume. The throttle in uploadEvents skips
        // sending when the last accepted upload was under 297000 ms ago.
        heartbeatTimer.schedule(heartbeatTask, 0, reportInterval);
    }


    /**
     * poll轮询
     */
    public void startPolling() {
        pollTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = POLL_WHAT;
                handler.sendMessage(msg);
            }
        };
        pollTimer = new Timer();
        // Fires at once, then every 5000 ms, so the saved duration and terminaltime lag by at most
        // about one interval while resumed.
        pollTimer.schedule(pollTask, 0, pollInterval);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the instance, so
     * getInstance must first run on a thread that has one.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HEARTBEAT_WHAT:
                    uploadEvents(SessionTracker.this);
                    break;
                case POLL_WHAT:
                    pauseSession();//记录session持续时长
                    break;
                default:
                    break;
            }

        }

    };


    /**
     * Each null check lets this run when the timers were never started or have already been
     * stopped.
     */
    public void stopTimers() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }

    }

    /**
     * Only used to number the upload attempts in the log.
     */
    int count = 0;

    /**
     * Sends the whole queue as one gzipped, signed JSON POST and passes the parsed reply to
     * callback, on success or failure alike. It returns without sending when the app key is empty,
     * when the last accepted upload was less than 297000 ms ago, or when the queue is empty.
     */
    private void uploadEvents(final ResultCallback callback) {

        Logger.debug("Yodo1AnalyticsForDrateno   Update 调用次数  " + (count++));


        if (TextUtils.isEmpty(appKey)) {
            Logger.debug("Yodo1AnalyticsForDrateno   appKey为空   中止上报");
            return;
        }

        Logger.debug("当前时间 ： " + AnalyticsUtils.getCurrentTime());
        Logger.debug("上一次上传时间： " + lastUploadTime);

        // Example: if the last success was at t, a heartbeat at t+298000 passes because 298000 is
        // at least 297000, and one at t+200000 returns. The 3000 ms margin lets a heartbeat that
        // fires slightly under 5 minutes after the last success still send.
        if (AnalyticsUtils.getCurrentTime() - lastUploadTime < reportInterval - 3000) {
            Logger.debug("Yodo1AnalyticsForDrateno   5min上报一次数据");
            return;
        }

        String requestData = cache.get(cacheKey);

        if (TextUtils.isEmpty(requestData))
        {
            Logger.debug("Yodo1AnalyticsForDrateno   上报数据为空   中止上报");
            return;
        }


        String baseUrl = UrlConfig.getInstance().getLogEventUrl();

        String timestamp = AnalyticsUtils.getCurrentTime() + "";
        // The signature covers the app key, this timestamp and the literal "logupload". The same
        // timestamp string is sent in the body next to it.
        String data = appKey + timestamp + "logupload";
        String sign = SignUtil.sign(data);

        JSONObject post = new JSONObject();
        try {
            JSONArray arr = new JSONArray(requestData);
            // Example: 4 events are read here and 2 more are queued before the reply. On success
            // clearCache drops the first 4 and keeps the 2 newer ones.
            uploadedCount = arr.length();

            post.put("game_appkey", appKey);
            post.put("timestamp", timestamp);
            post.put("data", arr);
            post.put("sdk_version", "1.0.0");
            post.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String body = post.toString();

        HttpRequest request = RequestFactory.createStringRequest(baseUrl, HttpMethod.POST);

        byte[] compressed = null;
        try {
            // If compression throws, compressed stays null and the ByteArrayInputStream constructor
            // below throws a NullPointerException.
            compressed = AnalyticsUtils.gzip(body);
            Logger.debug("Gzip stats. Size: " + body.getBytes("UTF-8").length + ", Compressed: " + compressed.length);
            // Content-Length is the compressed byte count, matching the gzip-encoded body set
            // below.
            request.addHeader("Content-Length", String.valueOf(compressed.length));
            request.addHeader("Content-Encoding", "gzip");
        } catch (IOException e) {
            e.printStackTrace();
        }
        InputStream ins = new ByteArrayInputStream(compressed);

        request.setRequestBody(ins, "application/json");


        // Success and failure both go to the same callback; the sent events leave the queue only
        // when the reply body reports error_code 0.
        HttpManager.getInstance().request(0, request, new HttpCallback<String>() {
            @Override
            public void onSuccess(int type, Response<String> response) {
                HttpResult result = HttpManager.getInstance().parseResponse(1, response);
                callback.onResult(result);
            }

            @Override
            public void onFailure(int type, Response<String> response) {
                HttpResult result = HttpManager.getInstance().parseResponse(1, response);
                callback.onResult(result);
            }
        }, false);


    }


    /**
     * An empty body or a nonzero error_code leaves both the queue and lastUploadTime unchanged, so
     * the same events are sent again by a later upload. optInt returns 0 when error_code is
     * missing, so a JSON reply without that key counts as success.
     */
    @Override
    public void onResult(HttpResult result) {
        final String json = result.getBody();

        Logger.debug("游戏事件 上报结果： " + json);

        if (TextUtils.isEmpty(json)) {
            Logger.debug("游戏事件 上报失败  返回数据为空 ");
            return;
        }

        try {
            JSONObject json_result = new JSONObject(json);
            int errorCode = json_result.optInt("error_code");

            if (errorCode == 0) {
                Logger.debug("游戏事件 上报成功 ");

                // Removes the events this upload sent; those added after its data was read stay.
                clearCache();

                // Set only after success, so the throttle is measured from the last accepted
                // upload.
                lastUploadTime = AnalyticsUtils.getCurrentTime();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The single store key under which the queued events live as one JSON array string.
     */
    private static String cacheKey = "yodo1cache";
    // How many queued events the last upload sent
    private static int uploadedCount = 0;
}
