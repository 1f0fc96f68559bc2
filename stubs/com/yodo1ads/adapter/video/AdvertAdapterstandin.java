package com.yodo1ads.adapter.video;

import android.app.Activity;
import android.app.Application;

import com.drateno.advert.platform.BaseAdPlatform;
import com.drateno.advert.platform.LoadCallback;
import com.drateno.advert.platform.ResultCallback;

/**
 * A stand-in for an ad network's video adapter (the network "standin"): loadAd caches a video,
 * initialize plays the cached video and uses it up.
 */
public class AdvertAdapterstandin extends BaseAdPlatform {

    private boolean cached = false;

    @Override
    public String getPlatform() {
        return "standin";
    }

    @Override
    public void init(Activity activity) {
        System.out.println("standin video: ready");
    }

    @Override
    public void loadAd(Activity activity, LoadCallback listener) {
        cached = true;
        System.out.println("standin video: cached");
    }

    @Override
    public boolean isReady(Activity activity) {
        return cached;
    }

    @Override
    public void initialize(Activity activity, ResultCallback listener) {
        if (!cached) {
            System.out.println("standin video: none cached");
            listener.onResult(1, "no video cached", getPlatform());
            return;
        }
        cached = false;
        System.out.println("standin video: played");
    }

    @Override
    public void onApplicationCreate(Application application) {
        System.out.println("standin video: application created");
    }

    @Override
    public void onActivityCreated(Activity activity) {
        System.out.println("standin video: created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        System.out.println("standin video: started");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        System.out.println("standin video: resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        System.out.println("standin video: paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        System.out.println("standin video: stopped");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        System.out.println("standin video: destroyed");
    }
}
