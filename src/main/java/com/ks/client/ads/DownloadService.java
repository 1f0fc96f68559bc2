/*
 * Service whose callbacks forward to a delegate that onCreate obtains from the cached ad provider.
 * Each forwarded call is wrapped so that a throwing delegate is only logged. After such a failure,
 * onStartCommand and onUnbind return the Service defaults, onBind returns null, and onDestroy and
 * onRebind do nothing further.
 */
package com.ks.client.ads;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {
    private ServiceDelegate serviceDelegate;

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Without a delegate, binding clients receive no binder.
        if (serviceDelegate == null) {
            return null;
        }
        try {
            return serviceDelegate.bind(intent);
        } catch (Throwable e) {
            AdLog.logException("STService onBind error.",e);
        }
        return null;
    }


    @Override
    public void onCreate() {
        AdLog.logInfo("Service onCreate.");
        try {
            // Unlike AdActivity, super.onCreate is never called. A delegate that fails here is
            // dropped, so every callback falls back to the default.
            serviceDelegate = AdProviderLoader.getInstance().getLoader(this).getServiceDelegate(this);
            serviceDelegate.create();
        } catch (Throwable e) {
            // Reset so that a delegate obtained but failing in create gets no later callbacks.
            serviceDelegate = null;
            AdLog.logException("STService onCreate error.",e);
        }
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (serviceDelegate != null) {
            try {
                // The delegate's value is returned unchanged, and it decides how the system
                // restarts this service.
                return serviceDelegate.startCommand(intent, flags, startId);
            } catch (Throwable e) {
                AdLog.logException("STService onStartCommand error.", e);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        AdLog.logInfo("Service onDestroy.");
        if (serviceDelegate != null) {
            try {
                serviceDelegate.destroy();
            } catch (Throwable e) {
                AdLog.logException("STService onDestroy error.", e);
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (serviceDelegate != null) {
            try {
                // A true result asks the system to call onRebind when new clients bind later.
                return serviceDelegate.unbind(intent);
            } catch (Throwable e) {
                AdLog.logException("STService onUnbind error.", e);
            }
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        if (serviceDelegate != null) {
            try {
                serviceDelegate.rebind(intent);
            } catch (Throwable e) {
                AdLog.logException("STService onRebind error.", e);
            }
        }
    }
}
