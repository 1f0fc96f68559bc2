package com.ks.client.ads;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import java.util.Map;

interface AdProvider {

    /**
     * @param context: apk context
     * @param init:   init params,this is set from  AdProviderImpl;
     */
    void init(Context context, Map init);

    /**
     * Used by AdActivity when the "normal" extra is false.
     */
    ActivityDelegate getActivityDelegate(Activity activity);

    ServiceDelegate getServiceDelegate(Service service);

    /**
     * @param proxyActivity from component proxy
     * @return activityDelegate
     */
    ActivityDelegate createActivityDelegate(Activity proxyActivity);
}
