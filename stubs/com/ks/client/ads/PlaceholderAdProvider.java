package com.ks.client.ads;

// Stand-in for the remotely loaded ad provider that the com.ks.client.ads shell serves (the inner
// delegate of AdProviderImpl). It shows a plain placeholder instead of an ad, keeps its init map,
// runs the shell's activity and service as plain ones, and writes out each call.

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Map;

public class PlaceholderAdProvider implements AdProvider {
    /**
     * The init map last handed in, kept for the process like the provider itself.
     */
    static Map initParams;

    @Override
    public void init(Context context, Map init) {
        AdLog.logInfo("provider init " + init.keySet());
        initParams = init;
    }

    @Override
    public ActivityDelegate getActivityDelegate(Activity activity) {
        AdLog.logInfo("provider getActivityDelegate");
        return activityDelegate(activity);
    }

    @Override
    public ActivityDelegate createActivityDelegate(Activity proxyActivity) {
        AdLog.logInfo("provider createActivityDelegate");
        return activityDelegate(proxyActivity);
    }

    /**
     * Hands each call to parent (the shell's forwarder, which runs the activity's super methods)
     * and shows a placeholder view.
     */
    private ActivityDelegate activityDelegate(final Activity activity) {
        return new ActivityDelegate() {
            private ActivityDelegate parent;

            @Override
            public void create(Bundle savedInstanceState, ActivityDelegate parent) {
                AdLog.logInfo("activity create");
                this.parent = parent;
                parent.create(savedInstanceState, null);
                TextView view = new TextView(activity);
                view.setText("Ad");
                view.setTextSize(48);
                view.setGravity(Gravity.CENTER);
                view.setTextColor(Color.WHITE);
                view.setBackgroundColor(Color.DKGRAY);
                activity.setContentView(view);
            }

            @Override
            public void destroy() {
                AdLog.logInfo("activity destroy");
                parent.destroy();
            }

            @Override
            public void start() {
                AdLog.logInfo("activity start");
                parent.start();
            }

            @Override
            public void stop() {
                AdLog.logInfo("activity stop");
                parent.stop();
            }

            @Override
            public void pause() {
                AdLog.logInfo("activity pause");
                parent.pause();
            }

            @Override
            public void resume() {
                AdLog.logInfo("activity resume");
                parent.resume();
            }

            @Override
            public void activityResult(int requestCode, int resultCode, Intent data) {
                AdLog.logInfo("activity activityResult " + requestCode);
                parent.activityResult(requestCode, resultCode, data);
            }

            @Override
            public boolean keyDown(int keyCode, KeyEvent event) {
                AdLog.logInfo("activity keyDown " + keyCode);
                return parent.keyDown(keyCode, event);
            }

            @Override
            public void backPressed() {
                AdLog.logInfo("activity backPressed");
                parent.backPressed();
            }
        };
    }

    @Override
    public ServiceDelegate getServiceDelegate(Service service) {
        AdLog.logInfo("provider getServiceDelegate");
        // A plain started service: nothing to do in the background, so no restart after a kill.
        return new ServiceDelegate() {
            @Override
            public IBinder bind(Intent intent) {
                AdLog.logInfo("service bind");
                return new Binder();
            }

            @Override
            public boolean unbind(Intent intent) {
                AdLog.logInfo("service unbind");
                return false;
            }

            @Override
            public void rebind(Intent intent) {
                AdLog.logInfo("service rebind");
            }

            @Override
            public int startCommand(Intent intent, int flags, int startId) {
                AdLog.logInfo("service startCommand " + startId);
                return Service.START_NOT_STICKY;
            }

            @Override
            public void create() {
                AdLog.logInfo("service create");
            }

            @Override
            public void destroy() {
                AdLog.logInfo("service destroy");
            }
        };
    }
}
