/*
 * Provider wrapper that owns two private app directories and an inner provider loaded by class
 * name, and forwards every call to that inner provider. Its init adds the directory paths and host
 * settings to the caller's map, checks that AdActivity and DownloadService are declared in the
 * manifest, then passes the map to the inner init. Any init failure is logged as a warning and
 * swallowed, so the inner provider stays uninitialised while the getters still forward to it.
 */
package com.ks.client.ads;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ks.permission.RequestPermissionActivity;

import java.io.File;
import java.util.Map;

class AdProviderImpl implements AdProvider {
    private AdProvider delegate;

    private File dexDir;  //dex 路径
    private File sdkDir;  //SDK 路径

    /**
     * Built by AdProviderLoader through this constructor. The inner delegate is the remotely loaded
     * provider, found by class name.
     */
    public AdProviderImpl(Context context) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // getDir creates each directory in the app's private data area if it does not exist yet.
        sdkDir = context.getDir("ad_sdk", Context.MODE_PRIVATE);
        dexDir = context.getDir("ad_dex", Context.MODE_PRIVATE);
        // Throws ClassNotFoundException when the class loader cannot find that name; construction
        // then fails and AdProviderLoader propagates it.
        delegate = (AdProvider) context.getClassLoader().loadClass("com.ks.client.ads.PlaceholderAdProvider").newInstance();
    }

    /**
     * Fills init in place and returns the same map. A missing AdActivity or DownloadService
     * registration is fatal, while a missing permission activity only stores null.
     */
    private static Map buildInitParams(Context context, Map<String, Object> init) {
        try {
            //API 级别
            init.put("$apiLevel", 1);
            init.put("$spName", "com.ks.client.ads");
            //SDK版本
            init.put("$sdkVer", "3.2.5");

            //ADActivity 类
            ComponentName activityCn = new ComponentName(context, AdActivity.class);
            try {
                // The lookup is only a registration check; its result is discarded, and
                // NameNotFoundException means the manifest has no such entry.
                context.getPackageManager().getActivityInfo(activityCn, PackageManager.GET_META_DATA);
                init.put("$activityClass", AdActivity.class);
            } catch (PackageManager.NameNotFoundException e) {
                AdLog.logError(String.format("activity:%s not registered.", AdActivity.class.toString()));
                throw new Exception(String.format("activity:%s not registered.", AdActivity.class.toString()));
            }

            //动态申请权限页面
            ComponentName permissionActivityCn = new ComponentName(context, RequestPermissionActivity.class);
            try {
                context.getPackageManager().getActivityInfo(permissionActivityCn, PackageManager.GET_META_DATA);
                init.put("$activityPermissionClass", RequestPermissionActivity.class);
            } catch (PackageManager.NameNotFoundException e) {
                AdLog.logError(String.format("activity:%s not registered.", RequestPermissionActivity.class.toString()));
                // The permission screen is optional, so the key is present but maps to null.
                init.put("$activityPermissionClass", null);
            }

            //下载服务
            ComponentName serviceCn = new ComponentName(context, DownloadService.class);
            try {
                context.getPackageManager().getServiceInfo(serviceCn, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                AdLog.logWarn(String.format("service:%s not registered.", DownloadService.class.toString()));
                throw new Exception(String.format("service:%s not registered.", DownloadService.class.toString()));
            }
            init.put("$serviceClass", DownloadService.class);

            return init;
        } catch (Throwable throwable) {
            // rethrow always throws, so this throw only satisfies the compiler; the original
            // throwable, checked or not, reaches init unchanged.
            throw rethrow(throwable);
        }
    }

    @Override
    public void init(Context context, Map init) {
        try {
            init.put("$sdkPath", sdkDir.getPath());
            init.put("$dexPath", dexDir.getPath());
            init = buildInitParams(context, init);
            delegate.init(context, init);
        } catch (Throwable e) {
            // Because the error is swallowed, AdProviderLoader still caches this provider after a
            // failed init.
            AdLog.logWarn(String.format("init application error %s", e.getMessage()));
        }
    }

    @Override
    public ActivityDelegate getActivityDelegate(Activity activity) {
        return delegate.getActivityDelegate(activity);
    }

    @Override
    public ServiceDelegate getServiceDelegate(Service service) {
        return delegate.getServiceDelegate(service);
    }

    @Override
    public ActivityDelegate createActivityDelegate(Activity proxyActivity) {
        return delegate.createActivityDelegate(proxyActivity);
    }

    // 将受检异常原样抛出，无需声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so a checked exception escapes without a throws
        // clause, and the RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
