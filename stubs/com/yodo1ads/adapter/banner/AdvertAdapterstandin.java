package com.yodo1ads.adapter.banner;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drateno.advert.banner.BannerAdapter;
import com.drateno.advert.banner.BannerListener;

/**
 * A stand-in for an ad network's banner adapter (the network "standin"): loadBanner puts a plain
 * "Banner" view into the activity's content. The position code is bit flags: 1 left, 2 centre,
 * 4 right, 8 top, 16 middle, 32 bottom; until setPosition it is bottom centre.
 */
public class AdvertAdapterstandin extends BannerAdapter {

    private static final int[] ALIGN = {1, 2, 4, 8, 16, 32};
    private static final int[] GRAVITY = {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT,
            Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};

    private boolean initialized = false;
    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private TextView banner;

    @Override
    public String getPlatform() {
        return "standin";
    }

    @Override
    public void init(Activity activity) {
        initialized = true;
        System.out.println("standin banner: ready");
    }

    @Override
    public boolean isReady() {
        return initialized;
    }

    @Override
    public void setPosition(Activity activity, int adsPosition) {
        gravity = 0;
        for (int i = 0; i < ALIGN.length; i++) {
            if ((adsPosition & ALIGN[i]) != 0) {
                gravity |= GRAVITY[i];
            }
        }
        if (banner != null) {
            banner.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        }
        System.out.println("standin banner: position " + adsPosition);
    }

    @Override
    public void loadBanner(Activity activity, BannerListener bannerListener) {
        if (banner == null || banner.getContext() != activity) {
            banner = new TextView(activity);
            banner.setText("Banner");
            banner.setTextColor(Color.WHITE);
            banner.setBackgroundColor(Color.DKGRAY);
            banner.setPadding(24, 12, 24, 12);
            FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
            content.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        }
        banner.setVisibility(View.VISIBLE);
        System.out.println("standin banner: shown");
    }

    @Override
    public void showBanner(Activity activity) {
        if (banner != null) {
            banner.setVisibility(View.VISIBLE);
        }
        System.out.println("standin banner: shown again");
    }

    @Override
    public void hideBanner(Activity activity) {
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
        System.out.println("standin banner: hidden");
    }

    @Override
    public void onApplicationCreate(Application application) {
        System.out.println("standin banner: application created");
    }

    @Override
    public void onActivityCreated(Activity activity) {
        System.out.println("standin banner: created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        System.out.println("standin banner: started");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        System.out.println("standin banner: resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        System.out.println("standin banner: paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        System.out.println("standin banner: stopped");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        System.out.println("standin banner: destroyed");
    }
}
