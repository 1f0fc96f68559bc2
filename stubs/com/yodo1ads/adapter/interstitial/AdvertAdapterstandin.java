package com.yodo1ads.adapter.interstitial;

import android.app.Activity;
import android.app.Application;

import com.drateno.advert.interstitial.InterstitialAdapter;
import com.drateno.advert.interstitial.InterstitialExtra;
import com.drateno.advert.interstitial.InterstitialListener;

/**
 * A stand-in for an ad network's interstitial adapter (the network "standin"): showInterstitial
 * caches an ad, loadInterstitial shows the cached ad and uses it up.
 */
public class AdvertAdapterstandin extends InterstitialAdapter {

    private boolean cached = false;

    @Override
    public String getPlatform() {
        return "standin";
    }

    @Override
    public void init(Activity activity) {
        System.out.println("standin interstitial: ready");
    }

    @Override
    public void showInterstitial(Activity activity, InterstitialExtra extraObj) {
        cached = true;
        System.out.println("standin interstitial: cached");
    }

    @Override
    public boolean isReady(Activity activity) {
        return cached;
    }

    @Override
    public void loadInterstitial(Activity activity, InterstitialListener interstitialListener) {
        if (!cached) {
            System.out.println("standin interstitial: none cached");
            interstitialListener.onError(1, "no ad cached", getPlatform());
            return;
        }
        cached = false;
        System.out.println("standin interstitial: shown");
    }

    @Override
    public void onApplicationCreate(Application application) {
        System.out.println("standin interstitial: application created");
    }

    @Override
    public void onActivityCreated(Activity activity) {
        System.out.println("standin interstitial: created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        System.out.println("standin interstitial: started");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        System.out.println("standin interstitial: resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        System.out.println("standin interstitial: paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        System.out.println("standin interstitial: stopped");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        System.out.println("standin interstitial: destroyed");
    }
}
