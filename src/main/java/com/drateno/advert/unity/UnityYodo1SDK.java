/*
 * Keeps the Unity activity and message listener in static fields that the other Unity bridge
 * classes read. initSDK must run before anything else. It stores the activity, installs a listener
 * that forwards messages to UnityPlayer.UnitySendMessage, and then starts Yodo1Advert. The
 * onStart, onResume, onPause, onStop and onDestroy methods post the matching Yodo1Advert call onto
 * that activity's UI thread. They throw a NullPointerException if no activity has been stored.
 */
package com.drateno.advert.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.common.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;

public class UnityYodo1SDK {
	private static Activity activity = null;
	private static UnityYodo1MessageListener listener = null;
	
	public static void initSDK(Activity act, String appKey){
		activity = act;
        // onCreate assigns the same activity again and replaces any listener set earlier.
        onCreate(activity, new UnityYodo1MessageListener() {
            @Override
            public void unitySendMessage(String game, String callback, String msg) {
                UnityPlayer.UnitySendMessage(game, callback, msg);
            }
        });
        Yodo1Advert.initSDK(activity, appKey);
	}

    public static ArrayList<String> getList(JSONArray jsonArray) {

        ArrayList<String> arrayList = new ArrayList();
        try {
            // If any element fails, the loop stops and the list holds only the strings read before
            // it. A null array also ends in the catch and returns an empty list.
            for (int i = 0; i < jsonArray.length(); i++) {
                arrayList.add(jsonArray.getString(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

	public static void setLogEnable(boolean on) {
        Yodo1Advert.setOnLog(on);
    }
	
    public static void onCreate(Activity a, UnityYodo1MessageListener l) {
        activity = a;
        listener = l;

    }

    public static void onDestroy() {
        // Uses whichever activity was stored last by initSDK or onCreate.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Yodo1Advert.onDestroy(activity);
            }
        });
    }

    public static void onResume() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Yodo1Advert.onResume(activity);
            }
        });
    }

    public static void onRestart() {

    }

    public static void onPause() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Yodo1Advert.onPause(activity);
            }
        });
    }

    public static void onStart() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Yodo1Advert.onStart(activity);
            }
        });
    }

    public static void onStop() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Yodo1Advert.onStop(activity);
            }
        });
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void unitySendMessage(String game, String callback, String msg) {
        Logger.debug("Yodo1SDK, " + "Android call Unity --- callname ：  " + callback + "   sendMsg:  " + msg);
        // Messages are dropped without notice while no listener is set, for example before initSDK
        // or onCreate.
        if (listener != null) {
            listener.unitySendMessage(game, callback, msg);
        }
    }
}
