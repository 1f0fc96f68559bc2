/*
 * Forwards the host app's lifecycle calls and ad events to two shared singletons. SessionTracker
 * keeps session timing and a stored event queue, and GaManager receives the same resume, pause and
 * event calls. createApp or initSDK should run before onResume or onEvent. initSDK is the only
 * path that hands SessionTracker the app key, and its uploads stop when that key is empty.
 */
package com.drateno.analytics.api;

import android.app.Activity;
import android.app.Application;

import com.drateno.analytics.session.GaManager;
import com.drateno.analytics.session.SessionTracker;
import com.drateno.common.log.Logger;

import java.util.HashMap;

public class AnalyticsFacade {

    /**
     * Both trackers are fetched once, when the class loads, and every static method below shares
     * them.
     */
    private static SessionTracker sessionTracker = SessionTracker.getInstance();
    private static GaManager eventTracker = GaManager.getInstance();

    public static void createApp(Application app) {
        Logger.debug("call Yodo1Analytics life cycle createApp ...");
        sessionTracker.initApplication(app);
    }


    public static void initSDK(Activity activity, String appKey) {
        Logger.info("call Yodo1Analytics life cycle initSDK ..." + appKey);
        sessionTracker.init(activity, appKey);

    }

    public static void startEventTracking(Activity activity) {
        eventTracker.init(activity);
    }

    public static void onResume(Activity activity) {
        Logger.debug("call Yodo1Analytics life cycle onResume ...");
        sessionTracker.resumeSession(activity);

        eventTracker.onResume(activity);
    }

    public static void onPause(Activity activity) {
        Logger.debug("call Yodo1Analytics life cycle onPause ...");
        sessionTracker.onPause(activity);

        eventTracker.onPause(activity);
    }

    /**
     * 广告事件
     *
     * @param eventid    事件id
     * @param advertCode 广告位id
     * @param result     广告事件结果
     */
    public static void onEvent(String eventid, String advertCode, String result) {
        Logger.debug("call Yodo1Analytics life cycle onEvent ...  " + eventid + "  " + advertCode + "  " + result);
        // The ad position goes in as AdvertCode and the outcome as Result. The session tracker's
        // queue skips a null value, and the same map object is then passed to GaManager.
        HashMap<String, Object> map = new HashMap<>();
        map.put("AdvertCode", advertCode);
        map.put("Result", result);

        sessionTracker.recordEvent(eventid, map);
        /** Ga上报事件 */
        eventTracker.trackEvent(eventid, map);
    }


}
