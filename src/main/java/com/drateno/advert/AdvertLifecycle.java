package com.drateno.advert;

import android.app.Activity;
import android.app.Application;

/**
 * 广告SDK 生命周期事件
 */
public interface AdvertLifecycle {

    /**
     * Application 创建事件
     *
     */
    public abstract void onApplicationCreate(Application application);

    /**
     * Activity 创建事件
     *
     */
    public abstract void onActivityCreated(Activity activity);

    /**
     * Activity Start 事件
     *
     */
    public abstract void onActivityStarted(Activity activity);

    /**
     * Activity Resume 事件
     *
     */
    public abstract void onActivityResumed(Activity activity);

    /**
     * Activity Pause 事件
     *
     */
    public abstract void onActivityPaused(Activity activity);

    /**
     * Activity Stop 事件
     *
     */
    public abstract void onActivityStopped(Activity activity);

    /**
     * Activity Destroy 事件
     *
     */
    public abstract void onActivityDestroyed(Activity activity);

}
