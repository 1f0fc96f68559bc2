/*
 * Coordinates interstitial, video and banner ads across several ad-network adapters for an Android
 * app. init stores the activity and starts analytics and online config. It then either sets up ads
 * at once from stored config or waits for the config broadcast; both paths end in initAdverts,
 * which builds one ordered playlist of channel codes per kind and initializes and preloads the
 * adapters. Each show call starts at the first code and, through a listener created for that call,
 * moves to the next code whenever a channel reports an error, telling the caller only after the
 * last code fails. Activity lifecycle callbacks are forwarded to every adapter the factory holds,
 * for every kind.
 */
package com.drateno.advert.helper;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.drateno.advert.AdvertAdapter;
import com.drateno.advert.AdvertLifecycle;
import com.drateno.advert.banner.BannerAdapter;
import com.drateno.advert.banner.BannerListener;
import com.drateno.advert.factory.AdvertAdapterFactory;
import com.drateno.advert.callback.BannerCallback;
import com.drateno.advert.callback.InterstitialCallback;
import com.drateno.advert.callback.VideoCallback;
import com.drateno.advert.config.OnlineConfigUtils;
import com.drateno.advert.interstitial.InterstitialAdapter;
import com.drateno.advert.interstitial.InterstitialExtra;
import com.drateno.advert.interstitial.InterstitialListener;
import com.drateno.advert.entity.AdErrorCode;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.advert.platform.BaseAdPlatform;
import com.drateno.advert.platform.LoadCallback;
import com.drateno.advert.platform.ResultCallback;
import com.drateno.analytics.api.AnalyticsFacade;
import com.drateno.onlineconfig.OnlineConfigManager;
import com.drateno.common.log.Logger;
import com.drateno.utils.common.PropertiesUtils;
import com.drateno.http.request.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton: every field below lives for the whole process and is shared by every
 * activity that calls in.
 */
public class AdvertManager implements AdvertLifecycle {
    private static AdvertManager instance = null;
    private Activity activity;
    /**
     * Channel codes in play order; initAdvertList is the only place that adds to these lists, and
     * it only appends.
     */
    private ArrayList<String> playlist_interstitial = new ArrayList();
    /**
     * AdvertItem records built from the same config as playlist_interstitial, in the same order.
     */
    private ArrayList<AdvertItem> adverts_interstitial = new ArrayList();
    private int playIndex = 0;
    /**
     * Epoch milliseconds when the last interstitial attempt started; 0 means there has been none
     * yet, so the first request passes the interval check.
     */
    private long currentAdShowTime = 0L;
    private ArrayList<String> playlist_video = new ArrayList();
    private ArrayList<AdvertItem> adverts_video = new ArrayList();
    private ArrayList<String> playlist_banner = new ArrayList();
    private ArrayList<AdvertItem> adverts_banner = new ArrayList();
    private int videoIndex = 0;
    private int bannerIndex = 0;
    /**
     * Guards loadPlaylists so the lists are filled only once; a second fill would append every
     * code again.
     */
    private boolean isAdvertListInit = false;
    /**
     * True while mBroadcastReceiver is registered, so onActivityDestroyed unregisters it at most
     * once.
     */
    private boolean isRegistBroadcast = false;
    private boolean bannerHidden = false;
    /**
     * Handles the online-config broadcast that init waits for when no config is stored: it starts
     * ad setup, then resumes adapters for the stored activity after 500 ms. That resume is needed
     * because onActivityResumed skips resumeAds while no config exists. The delay gives the
     * initAdverts call posted by startInitAds room to run first.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("Yodo1OnlineConfig  接收到广播，初始化广告");
            Logger.i("Yodo1AdvertHelper  在线参数已经获取，初始化广告");
            startInitAds();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resumeAds(activity);
                }
            }, 500L);
        }
    };

    private AdvertManager() {
    }

    /**
     * Creates the instance on first use; synchronized so two threads calling first at the same
     * time cannot create two.
     */
    public static synchronized AdvertManager getInstance() {
        if (instance == null) {
            instance = new AdvertManager();
        }

        return instance;
    }

    /**
     * Application-level entry: starts analytics and loads online config with an empty cpId. When
     * config is already stored, the factory is set up from it here, before the loop forwards
     * onApplicationCreate to every non-null adapter of every kind.
     */
    @Override
    public void onApplicationCreate(Application application) {
        AnalyticsFacade.createApp(application);

        //初始化在线参数
        OnlineConfigManager.getInstance().init(application, "");
        //如果存在在线参数配置, 则进行下一步操作
        if(OnlineConfigManager.getInstance().hasConfig()) {
            //读取在线参数进行广告的初始化
            AdvertAdapterFactory.getInstance().init(application);
        }

        for (AdvertAdapterFactory.AdvertKind kind: AdvertAdapterFactory.AdvertKind.values()) {
            HashMap<String,AdvertAdapter> advertAdapters = AdvertAdapterFactory.getInstance().getAdapters(kind);
            for (Map.Entry<String,AdvertAdapter> entry : advertAdapters.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().onApplicationCreate(application);
                }
            }
        }

    }

    /**
     * Set on the first init call, so any later call logs and returns at once.
     */
    private  boolean initialized = false;
    /**
     * Takes the activity and the cpId used by analytics and online config. The activity is stored
     * for the receiver, startInitAds and initAdverts. Order: version log, HTTP init, analytics
     * init, online config, then either immediate ad setup or waiting for the broadcast.
     */
    public void init(final Activity activity, final String cpId) {

        //保证不会重复的初始化SDK
        if(initialized) {
            Logger.i("Yodo1Advert 已初始化完成 ");
            return;
        }

        initialized = true;
        String advertSdkVersion = null;
        this.activity = activity;

        //读取SDK版本号
        advertSdkVersion = PropertiesUtils.getInstance().getProperty(activity, "version.properties", "versionname");
        Logger.e("Yodo1Advert 当前SDK版本号为 ： "+ advertSdkVersion);

        HttpManager.getInstance().init(activity);

        // runOnUiThread runs this at once when init is already on the UI thread; from any other
        // thread it runs later, possibly after online config has started.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //初始化 统计分析SDK，信息采集
                AnalyticsFacade.initSDK(activity, cpId);
            }
        });

        //初始化在线参数
        OnlineConfigManager.getInstance().init(activity, cpId);

        //判断本地存在在线参数的配置文件，如果不存在配置文件，则等待请求
        if(!OnlineConfigManager.getInstance().hasConfig()) {
            //注册广播,接收在线参数的广播
            IntentFilter intentFilter = new IntentFilter();
            // No stored config: wait for the config broadcast, whose receiver calls startInitAds.
            // The maximum priority only affects ordered broadcasts, where it puts this receiver
            // first.
            intentFilter.addAction("cn.drateno.broadcastreceiverregister.OnlineConfig");
            intentFilter.setPriority(Integer.MAX_VALUE);
            activity.registerReceiver(mBroadcastReceiver, intentFilter);
            isRegistBroadcast = true;
        } else {
            //如果存在在线参数配置, 则进行下一步操作
            Logger.d("Yodo1OnlineConfig 本地有相关数据，初始化广告");
            startInitAds();
        }

    }

    /**
     * Starts a worker thread whose only job is to post initAdverts to the stored activity's UI
     * thread, so initAdverts always runs on the UI thread and never inside the caller's call
     * stack.
     */
    private void startInitAds() {
        //开启新线程初始化各广告平台SDK
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //初始化广告
                        initAdverts();
                    }
                });
            }
        }).start();
    }

    /**
     * Calls prepare on every non-null adapter of every kind; a null activity makes it do nothing.
     * initAdverts calls it on its own thread only when the openLog flag is on.
     */
    public void onStartAds(Activity activity) {
        for(AdvertAdapterFactory.AdvertKind advertKind :AdvertAdapterFactory.AdvertKind.values()) {
            HashMap<String,AdvertAdapter> advertAdapter = AdvertAdapterFactory.getInstance().getAdapters(advertKind);
            for (Map.Entry<String,AdvertAdapter> entry : advertAdapter.entrySet()) {
                if(entry.getValue() != null){
                    if(activity != null) {
                        entry.getValue().prepare(activity);
                    }
                }
            }
        }
    }

    /**
     * Needs online config to exist, because the factory and OnlineConfigUtils read from it. Fills
     * the playlists, then initializes every adapter and starts reloads for interstitial and video
     * channels.
     */
    private void initAdverts() {

        //统计分析 SDK初始化
        AnalyticsFacade.startEventTracking(activity);
        //通过在线参数，统一实例化对象
        AdvertAdapterFactory.getInstance().init(activity);

        //统计分析 插屏广告初始化事件
        AnalyticsFacade.onEvent("InterstitialAdInit", "", "");
        //统计分析 视频广告初始化事件
        AnalyticsFacade.onEvent("VideoAdInit", "", "");
        //统计分析 Banner广告初始化事件
        AnalyticsFacade.onEvent("BannerAdInit", "", "");

        playIndex = 0;
        videoIndex = 0;
        bannerIndex = 0;

        // loadPlaylists returns at once after its first call, so a second initAdverts run keeps
        // the existing playlists while the adapters are initialized again.
        loadPlaylists(activity);

        //循环初始化各广告平台
        for (AdvertAdapterFactory.AdvertKind advertKind : AdvertAdapterFactory.AdvertKind.values()) {
            HashMap<String,AdvertAdapter> advertAdapter = AdvertAdapterFactory.getInstance().getAdapters(advertKind);
            for (Map.Entry<String,AdvertAdapter> entry : advertAdapter.entrySet()) {
                if(entry.getValue() != null){
                    // init is called before the type checks below, so every adapter is initialized
                    // before any reload reaches it.
                    entry.getValue().init(activity);
                    Logger.d("Yodo1AdvertHelper  初始化广告  : " + advertKind.name() + "  " + entry.getValue().getPlatform());
                    // Adapters are routed by their class, not by the kind being looped.
                    // InterstitialAdapter gets an interstitial reload, BaseAdPlatform gets a video
                    // reload, and BannerAdapter gets only an analytics event. The checks run in
                    // this order, so an adapter of more than one of these types takes the first
                    // match.
                    if(entry.getValue() instanceof InterstitialAdapter) {
                        //统计分析 插屏广告初始化渠道事件
                        AnalyticsFacade.onEvent("InterstitialAdInitChannel", entry.getKey(), "");
                        reloadInterstitialAd((InterstitialAdapter) entry.getValue(), activity,entry.getKey());
                    } else if(entry.getValue() instanceof BaseAdPlatform) {
                        //统计分析 视频广告初始化渠道事件
                        AnalyticsFacade.onEvent("VideoAdInitChannel", entry.getKey(), "");
                        reloadVideoAd((BaseAdPlatform) entry.getValue(),activity,entry.getKey());
                    } else if(entry.getValue() instanceof BannerAdapter) {
                        //统计分析 Banner广告初始化渠道事件
                        AnalyticsFacade.onEvent("BannerAdInitChannel", entry.getKey(), "");
                    }
                }
            }
        }

        // Adapter prepare calls run on a separate thread, and only when the openLog flag is on.
        if (Yodo1Advert.openLog) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onStartAds(activity);
                }
            }).start();
        }

    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    /**
     * Forwards the start to every non-null adapter of every kind on the caller's thread. Unlike
     * resume, this happens whether or not config exists.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        //遍历所有广告的onActivityStarted生命周期
        for (AdvertAdapterFactory.AdvertKind advertKind :AdvertAdapterFactory.AdvertKind.values()) {
            HashMap<String,AdvertAdapter> advertAdapter = AdvertAdapterFactory.getInstance().getAdapters(advertKind);
            for (Map.Entry<String,AdvertAdapter> entry : advertAdapter.entrySet()) {
                if(entry.getValue() != null) {
                    entry.getValue().onActivityStarted(activity);
                }
            }
        }
    }

    /**
     * Adapters are resumed only once config is stored; until then the config receiver resumes them
     * after setup. Online config is fetched again on every resume.
     */
    @Override
    public void onActivityResumed(Activity activity) {

        if(OnlineConfigManager.getInstance().hasConfig()) {
            this.resumeAds(activity);
        }

        //统计分析
        AnalyticsFacade.onResume(activity);
        //获取在线参数
        OnlineConfigManager.getInstance().fetchOnlineConfig(activity);

    }

    /**
     * Posts to the given activity's UI thread, then forwards onActivityResumed to each non-null
     * adapter. Public because the config receiver also calls it, with the stored activity.
     */
    public void resumeAds(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //遍历所有广告的onActivityResumed生命周期
                for (AdvertAdapterFactory.AdvertKind advertKind :AdvertAdapterFactory.AdvertKind.values()) {
                    HashMap<String,AdvertAdapter> advertAdapter = AdvertAdapterFactory.getInstance().getAdapters(advertKind);
                    for (Map.Entry<String,AdvertAdapter> entry : advertAdapter.entrySet()) {
                        if(entry.getValue() != null) {
                            entry.getValue().onActivityResumed(activity);
                        }
                    }
                }
            }
        });
    }

    /**
     * Every adapter is paused before analytics records the pause.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        //遍历所有广告的onActivityPaused生命周期
        for (AdvertAdapterFactory.AdvertKind advertKind :AdvertAdapterFactory.AdvertKind.values()) {
            HashMap<String,AdvertAdapter> advertAdapter = AdvertAdapterFactory.getInstance().getAdapters(advertKind);
            for (Map.Entry<String,AdvertAdapter> entry : advertAdapter.entrySet()) {
                if(entry.getValue() != null) {
                    entry.getValue().onActivityPaused(activity);
                }
            }
        }

        //统计分析
        AnalyticsFacade.onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        //遍历所有广告的onActivityStopped生命周期
        for (AdvertAdapterFactory.AdvertKind advertKind :AdvertAdapterFactory.AdvertKind.values()) {
            HashMap<String,AdvertAdapter> advertAdapter = AdvertAdapterFactory.getInstance().getAdapters(advertKind);
            for (Map.Entry<String,AdvertAdapter> entry : advertAdapter.entrySet()) {
                if(entry.getValue() != null) {
                    entry.getValue().onActivityStopped(activity);
                }
            }
        }
    }

    /**
     * Forwards the destroy to every adapter, then unregisters the config receiver if it is still
     * registered and cancels HttpManager's pending requests.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        //遍历所有广告的onActivityDestroyed生命周期
        for (AdvertAdapterFactory.AdvertKind advertKind :AdvertAdapterFactory.AdvertKind.values()) {
            HashMap<String,AdvertAdapter> advertAdapter = AdvertAdapterFactory.getInstance().getAdapters(advertKind);
            for (Map.Entry<String,AdvertAdapter> entry : advertAdapter.entrySet()) {
                if(entry.getValue() != null) {
                    entry.getValue().onActivityDestroyed(activity);
                }
            }
        }

        //注销访问在线参数的广播
        if(isRegistBroadcast) {
            // The flag is cleared before unregistering, so a later destroy skips the call.
            isRegistBroadcast = false;
            activity.unregisterReceiver(mBroadcastReceiver);
        }

        HttpManager.getInstance().cancelRequests();
    }

    /**
     * Builds the interstitial, video and banner playlists from online config, in that order. After
     * the first call, the guard makes every call return at once, even if config has changed since.
     */
    public void loadPlaylists(Context context) {
        Logger.d("Yodo1AdvertHelper, loadAdvertPlayList call ...");

        //确保广告列表只初始化一次
        if(isAdvertListInit){
            Logger.d("Yodo1AdvertHelper, loadAdvertPlayList 确保广告列表只初始化一次");
            return;
        }
        isAdvertListInit = true;
        //初始化插屏广告播放列表
        initAdvertList(AdvertAdapterFactory.AdvertKind.Interstitial);

        //初始化视频广告播放列表
        initAdvertList(AdvertAdapterFactory.AdvertKind.Video);

        //初始化Banner广告播放列表
        initAdvertList(AdvertAdapterFactory.AdvertKind.Banner);
    }

    //广告插播
    public boolean showInterstitialAd(final Activity activity, final InterstitialCallback callback) {
        // Checks run in this order: network, adapters configured, interstitial switch, interval,
        // playlist. Each failing check logs, records a fail event, reports its own AdErrorCode to
        // callback and returns false.
        Logger.d("Yodo1AdvertHelper, showInterstitialAd call ...");
        AnalyticsFacade.onEvent("InterstitialAdShow", "", "");

        if(!isNetworkAvailable(activity)) {
            Logger.e("Yodo1AdvertHelper, 当前网络不可用");
            AnalyticsFacade.onEvent("InterstitialAdShow", "", "fail");
            callback.onInterstitialShowFailed(AdErrorCode.ADVERT_ERROR_NETWORK);
            return false;
        }

        //如果在线参数中插屏广告列表为空(没有配置广告类型)，则返回false
        if(AdvertAdapterFactory.getInstance().getAdapters(AdvertAdapterFactory.AdvertKind.Interstitial)
                == null ||  AdvertAdapterFactory.getInstance().getAdapters(AdvertAdapterFactory.AdvertKind.Interstitial).size() == 0) {
            Logger.e("Yodo1AdvertHelper, 播放中断， 在线参数未配置");
            AnalyticsFacade.onEvent("InterstitialAdShow", "", "fail");
            callback.onInterstitialShowFailed(AdErrorCode.ADVERT_ERROR_NO_SUPPORT);
            return false;
        }

        if(!OnlineConfigUtils.isInterstitialEnabled()) {
            Logger.e("Yodo1AdvertHelper, 播放中断， 在线参数开关关闭");
            AnalyticsFacade.onEvent("InterstitialAdShow", "", "fail");
            callback.onInterstitialShowFailed(AdErrorCode.ADVERT_ERROR_SWITCHCLOSE);
            return false;
        }

        //插屏广告播放间隔
        long delayTime = OnlineConfigUtils.getInterstitialInterval();
        //判断时间间隔
        if(System.currentTimeMillis() - currentAdShowTime < delayTime) {
            // Reached when fewer than delayTime ms have passed since the last attempt: with an
            // interval of 30000, a last attempt at 100000 and now 120000, 20000 < 30000, so this
            // call is refused.
            Logger.e("Yodo1AdvertHelper, 播放中断, 未达到指定的时间间隔");
            AnalyticsFacade.onEvent("InterstitialAdShow", "", "fail");
            callback.onInterstitialShowFailed(AdErrorCode.ADVERT_ERROR_MISS_INTERVAL);
            return false;
        }

        if(playlist_interstitial != null && playlist_interstitial.size() > 0) {
            // Stamped when an attempt starts, not when an ad appears, so an attempt that fails on
            // every channel still starts a new interval.
            currentAdShowTime = System.currentTimeMillis();
            //获取播放列表的第一个广告，并通过渠道调用
            String firstAdvert  = playlist_interstitial.get(0);
            AnalyticsFacade.onEvent("InterstitialAdShowChannel", firstAdvert, "");

            Logger.i("Yodo1AdvertHelper, playlist_interstitial  " + playlist_interstitial.toString() + "   "
            + firstAdvert);

            // A new listener is made for each call, so its index starts at 0 every time. With
            // playlist [A, B, C]: A fails, index becomes 1 and B is tried; B fails, index becomes
            // 2 and C is tried; C fails, 2 < 2 is false, and the caller gets
            // ADVERT_ERROR_LOADED_FAILED once. Each failure also sends a ShowFailed broadcast.
            showInterstitialByChannel(activity, firstAdvert, new InterstitialListener() {

                //广告的次序
                private int index = 0;
                //是否第二次循环
                private boolean retried = false;

                @Override
                public void onError(int errorCode, String err, String platform) {
                    //发送广播
                    sendAdvertBroadcast(activity, "ShowFailed", platform);
                    //统计分析
                    AnalyticsFacade.onEvent("InterstitialAdShowResultChannel", platform, "fail");
                    //取下一个广告，次序+1，到列表末尾即停止，避免无限循环
                    if (index < playlist_interstitial.size() - 1) {
                        index += 1;

                        String nextAdvert = playlist_interstitial.get(index);
                        Logger.d("Yodo1AdvertHelper, nextCode == " + nextAdvert);

                        //统计分析
                        AnalyticsFacade.onEvent("InterstitialAdShowChannel", nextAdvert, "");
                        //展示广告
                        showInterstitialByChannel(activity, nextAdvert, this);
                    } else {
                        Logger.d("Yodo1AdvertHelper, 插屏广告展示失败 ...");
                        if(callback!=null){
                            callback.onInterstitialShowFailed(AdErrorCode.ADVERT_ERROR_LOADED_FAILED);
                        }
                    }
                }
            });

            // true only means a channel attempt has started; a later failure reaches the caller
            // through callback alone.
            return true;

        } else {
            Logger.d("Yodo1AdvertHelper, 播放失败, 播放列表为空");
            callback.onInterstitialShowFailed(AdErrorCode.ADVERT_ERROR_NO_ADLIST);
            return false;
        }

    }

    /**
     * Looks up the interstitial adapter by code. With no adapter for the code, it reports error 11
     * to listener at once on the caller's thread. Otherwise loadInterstitial is posted to the UI
     * thread; on error, listener is told first, then the same adapter is reloaded under the
     * platform name it reported.
     */
    private void showInterstitialByChannel(final Activity activity, final String advertCode, final InterstitialListener listener) {
        Logger.d("Yodo1AdvertHelper, showInterstitialAdByChannel call ...");

        final InterstitialAdapter adapter =
                (InterstitialAdapter)AdvertAdapterFactory.getInstance()
                        .getAdapters(AdvertAdapterFactory.AdvertKind.Interstitial)
                        .get(advertCode);

        if(adapter != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.loadInterstitial(activity, new InterstitialListener() {
                        @Override
                        public void onError(int errorCode, String err, String platform) {
                            Logger.e("Yodo1AdvertHelper, "+platform+"的插屏广告展示失败, 错误原因可能为: "+err+", errorCode = "+errorCode);
                            listener.onError(errorCode, err, platform);
                            reloadInterstitialAd(adapter, activity, platform);
                        }
                    });
                }
            });

        } else {
            Logger.e("Yodo1AdvertHelper, error, advertCode为"+advertCode+"的广告没有引入");
            listener.onError(11, "advertPlugin is null", advertCode);
        }
        return;

    }

    /**
     * Records a reload event for the code. If no network is available it returns after the event;
     * otherwise it posts showInterstitial with an empty InterstitialExtra to the UI thread.
     */
    public  void  reloadInterstitialAd(final InterstitialAdapter adapter, final Activity activity, String advertCode) {
        AnalyticsFacade.onEvent("InterstitialAdReloadChannel", advertCode, "");
        Logger.d("Yodo1AdvertHelper, reloadInterstitialAdvert ： " + advertCode);

        if(!isNetworkAvailable(activity)) {
            Logger.e("Yodo1AdvertHelper, 当前网络不可用");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.showInterstitial(activity, new InterstitialExtra() {

                });
            }
        });
    }

    /**
     * 预加载插屏广告
     */
    public boolean preloadInterstitialAd(Activity activity) {
        // Returns true if at least one interstitial channel in the playlist is ready. The loop
        // does not stop at the first ready channel, so every channel that is not ready gets a
        // reload. With the switch off, it returns false before checking anything; codes with no
        // adapter are skipped.
        boolean hasPreload = false;
        if(!OnlineConfigUtils.isInterstitialEnabled()) {
            return false;
        }

        if(playlist_interstitial != null && playlist_interstitial.size()>0) {

            for (int i = 0; i < playlist_interstitial.size(); i++) {

                String advertCode = playlist_interstitial.get(i);
                Logger.d("Yodo1AdvertHelper, adverts_interstitial advertCode"+advertCode);
                final InterstitialAdapter adapter =
                        (InterstitialAdapter)AdvertAdapterFactory.getInstance()
                                .getAdapters(AdvertAdapterFactory.AdvertKind.Interstitial)
                                .get(advertCode);
                if(adapter != null) {
                    if (adapter.isReady(activity)) {
                        Logger.d("Yodo1AdvertHelper,interstitial 预加载完成 " + advertCode);
                        hasPreload = true;
                    } else {
                        Logger.d("Yodo1AdvertHelper,interstitial 预加载失败 " + advertCode);
                        reloadInterstitialAd(adapter, activity, advertCode);
                    }
                }
            }

        } else {
            Logger.e("Yodo1AdvertHelper,插屏广告列表为空");
        }
        return hasPreload;
    }

    /**
     * 显示视屏广告
     */
    public boolean showVideoAd(final Activity activity, final VideoCallback callback) {
        // Same failover as showInterstitialAd, but with no network check and no interval: it
        // checks that adapters are configured, then the switch, then the playlist.
        AnalyticsFacade.onEvent("VideoAdShow", "", "");

        Logger.d("Yodo1AdvertHelper, showVideoAd call ...");

        if(AdvertAdapterFactory.getInstance().getAdapters(AdvertAdapterFactory.AdvertKind.Video)
                == null ||  AdvertAdapterFactory.getInstance().getAdapters(AdvertAdapterFactory.AdvertKind.Video).size() == 0) {
            Logger.e("Yodo1AdvertHelper, 播放中断， 在线参数未配置");
            AnalyticsFacade.onEvent("VideoAdShow", "", "fail");
            callback.onVideoShowFailed(AdErrorCode.ADVERT_ERROR_NO_SUPPORT);
            return false;
        }

        if(!OnlineConfigUtils.isVideoEnabled()) {
            Logger.e("Yodo1AdvertHelper, 播放中断， 在线参数开关关闭");
            AnalyticsFacade.onEvent("VideoAdShow", "", "fail");
            callback.onVideoShowFailed(AdErrorCode.ADVERT_ERROR_SWITCHCLOSE);
            return false;
        }

        if(playlist_video != null && playlist_video.size()>0) {
            //获取播放列表的第一个广告
            final String firstAdvert = playlist_video.get(0);

            AnalyticsFacade.onEvent("VideoAdShowChannel", firstAdvert, "");

            Logger.d("Yodo1AdvertHelper, playlist_video  " + playlist_video.toString() + "   "
                    + firstAdvert);
            // A new callback per call walks playlist_video from index 0. Every onResult here is
            // handled as a failure of the named platform; after the last code fails, the caller
            // gets ADVERT_ERROR_LOADED_FAILED once.
            showVideoByChannel(activity, firstAdvert, new ResultCallback() {

                //广告的次序
                private int index = 0;
                //是否第二次循环
                private boolean retried = false;

                @Override
                public void onResult(int failCode, String failReason, String platform) {

                    //发送广播
                    sendAdvertBroadcast(activity, "ShowFailed", platform);

                    AnalyticsFacade.onEvent("VideoAdShowResultChannel", platform, "fail");

                    if (index < playlist_video.size() - 1) {
                        index += 1;
                        String nextAdvert = playlist_video.get(index);
                        Logger.d("Yodo1AdvertHelper, nextCode : " +  nextAdvert);

                        showVideoByChannel(activity, nextAdvert, this);
                    } else {
                        Logger.e("Yodo1AdvertHelper, 视频广告展示失败 ...");
                        if(callback!=null){
                            callback.onVideoShowFailed(AdErrorCode.ADVERT_ERROR_LOADED_FAILED);
                        }
                    }
                }
            });
            // true only means the first channel has been started.
            return true;
        } else {
            Logger.e("Yodo1AdvertHelper, 播放失败, 播放列表为空");
            callback.onVideoShowFailed(AdErrorCode.ADVERT_ERROR_NO_ADLIST);
            return false;
        }
    }

    /**
     * Casts the video adapter to BaseAdPlatform and posts initialize to the UI thread. Whenever
     * that callback's onResult fires, the failure goes to callback first, then the same platform
     * is reloaded. With no adapter for the code, it reports error 11 at once.
     */
    private void showVideoByChannel(final Activity activity,final String advertCode, final ResultCallback callback) {
        Logger.d("Yodo1AdvertHelper, showVideoAdByChannel call ...");

        final BaseAdPlatform platform= (BaseAdPlatform) AdvertAdapterFactory.getInstance()
                .getAdapters(AdvertAdapterFactory.AdvertKind.Video)
                .get(advertCode);

        if(platform != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("Yodo1AdvertHelper, showVideoAdByChannel showVideoAdvert ： " + advertCode);
                    platform.initialize(activity, new ResultCallback() {
                        @Override
                        public void onResult(int failCode, String failReason, String failedPlatform) {
                            Logger.e("Yodo1AdvertHelper, "+failedPlatform+"的视频广告展示失败, 错误原因可能为: "+failReason+", errorCode = "+failCode);
                            callback.onResult(failCode, failReason, failedPlatform);
                            reloadVideoAd(platform, activity, failedPlatform);
                        }
                    });
                }
            });

        } else {
            Logger.e("Yodo1AdvertHelper, error, advertCode为"+advertCode+"的广告没有引入");
            callback.onResult(11, "advertPlugin is null", advertCode);
        }
        return;

    }


    /**
     * Unlike reloadInterstitialAd there is no network check: after the event, loadAd is always
     * posted with an empty LoadCallback.
     */
    public  void  reloadVideoAd(final BaseAdPlatform platform, final Activity activity, String advertCode) {

        AnalyticsFacade.onEvent("VideoAdReloadChannel", advertCode, "");

        Logger.d("Yodo1AdvertHelper, reloadVideoAdvert ： " + advertCode);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform.loadAd(activity, new LoadCallback(){});
            }
        });
    }


    /**
     * Returns true if any video channel reports ready. Like preloadInterstitialAd, it keeps
     * looping so that every channel not yet ready gets reloadVideoAd. No network, or the video
     * switch off, returns false before any channel is checked.
     */
    public boolean isVideoLoaded(Activity activity) {
        Logger.d("Yodo1AdvertHelper, videoAdIsLoaded call ...");

        if(!isNetworkAvailable(activity)) {
            Logger.e("Yodo1AdvertHelper, 当前网络不可用");
            return false;
        }

        if(!OnlineConfigUtils.isVideoEnabled())
            return false;

        boolean hasPreload = false;
        if(playlist_video != null && playlist_video.size()>0) {


            for (int i = 0; i < playlist_video.size(); i++) {

                String advertCode = playlist_video.get(i);
                Logger.d("Yodo1AdvertHelper, adverts_video advertCode :  " + advertCode);
                BaseAdPlatform platform = (BaseAdPlatform) AdvertAdapterFactory.getInstance()
                        .getAdapters(AdvertAdapterFactory.AdvertKind.Video)
                        .get(advertCode);
                if (platform != null) {
                    if (platform.isReady(activity)) {
                        Logger.d("Yodo1AdvertHelper, Video 预加载完成 " + advertCode);
                        Logger.e("Yodo1AdvertHelper, " + advertCode + "   广告已缓存");
                        hasPreload = true;
                    } else {
                        Logger.e("Yodo1AdvertHelper, " + advertCode + "   尚未缓存完成");
                        Logger.d("Yodo1AdvertHelper, Video 预加载失败 " + advertCode);
                        reloadVideoAd(platform, activity, advertCode);
                    }
                }
            }

        } else {
            Logger.e("Yodo1AdvertHelper,广告列表为空");
        }
        return hasPreload;
    }
    ///==============================
    ///Banner广告 start
    ///==============================

    public void setBannerAlign(final Activity activity, final int alignType) {

        // Returns quietly when no banner adapters exist. Otherwise each playlist code that has an
        // adapter gets setPosition posted to the UI thread with the same alignType, so all
        // channels share one position.
        if (AdvertAdapterFactory.getInstance().getAdapters(AdvertAdapterFactory.AdvertKind.Banner) == null
                || AdvertAdapterFactory.getInstance().getAdapters(AdvertAdapterFactory.AdvertKind.Banner).size() == 0) {
            Logger.e("Yodo1AdvertHelper,  播放中断， 在线参数未配置");
            return;
        }

        Logger.d("Yodo1AdvertHelper, SetBannerAlign call ...");

        for (int i = 0; i < playlist_banner.size(); i++) {
            String advertCode = playlist_banner.get(i);

            final BannerAdapter adapter =
                    (BannerAdapter) AdvertAdapterFactory.getInstance()
                            .getAdapters(AdvertAdapterFactory.AdvertKind.Banner)
                            .get(advertCode);

            if (adapter != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setPosition(activity, alignType);
                    }
                });


            } else {
                Logger.d("Yodo1AdvertHelper, error, advertCode为" + advertCode + "的广告没有引入");
            }
        }
    }


    public void showBannerAd(final Activity activity, final BannerCallback callback) {

        Logger.d("Yodo1AdvertHelper, showBannerAd call ...");
        AnalyticsFacade.onEvent("BannerAdShow", "", "");
        // Cleared before any check, so the flag is false even when the show then fails.
        bannerHidden = false;

        if (AdvertAdapterFactory.getInstance().getAdapters(AdvertAdapterFactory.AdvertKind.Banner) == null
                || AdvertAdapterFactory.getInstance().getAdapters(AdvertAdapterFactory.AdvertKind.Banner).size() == 0) {
            Logger.e("Yodo1AdvertHelper, 播放中断， 在线参数未配置");
            callback.onBannerShowFailed(AdErrorCode.ADVERT_ERROR_NO_SUPPORT);
            return;
        }

        if(!OnlineConfigUtils.isBannerEnabled()) {
            Logger.d("Yodo1AdvertHelper, 播放中断， 在线参数开关关闭");
            callback.onBannerShowFailed(AdErrorCode.ADVERT_ERROR_SWITCHCLOSE);
            return;
        }

        //Banner广告循环时间
        final long delayTime = OnlineConfigUtils.getBannerInterval();
        // delayTime is read once from config and passed to every showBannerByChannel call made for
        // this show, retries included.
        Logger.d("Yodo1AdvertHelper, banner 循环时间 ： " + delayTime);


        if(playlist_banner != null && playlist_banner.size()>0) {
            Logger.d("Yodo1AdvertHelper, playlist_banner = " + playlist_banner.toString());
            // The failover listener walks playlist_banner from index 0 on each error. At the end
            // of the list, if isLoop is set, it clears it, sets index back to 0, hides all banners
            // and tries the first code again; otherwise the caller gets
            // ADVERT_ERROR_LOADED_FAILED. With [A, B]: A fails and B is tried; B fails, then the
            // list restarts or the failure is reported.
            showBannerByChannel(activity, playlist_banner.get(0), delayTime, new BannerListener() {
                //广告的次序
                private int index = 0;
                private long lastShowTime = 0;
                //是否第二次循环
                private boolean isLoop = false;

                @Override
                public void onError(int failCode, String failReason, String platform) {

                    //发送广播
                    sendAdvertBroadcast(activity, "ShowFailed", platform);

                    AnalyticsFacade.onEvent("BannerAdShowChannel", platform, "fail");

                    if (index < playlist_banner.size() - 1) {
                        index += 1;
                        String nextAdvert = playlist_banner.get(index);
                        Logger.d("Yodo1AdvertHelper, 播放异常  nextCode == " + nextAdvert);

                        showBannerByChannel(activity, nextAdvert, delayTime, this);

                    } else {
                        Logger.e("Yodo1AdvertHelper, 播放异常  banner展示失败 ...");
                        if(isLoop) {
                            isLoop = false;
                            index = 0;
                            final String nextAdvert = playlist_banner.get(index);
                            hideBanner(activity);
                            Logger.d("Yodo1AdvertHelper, 播放异常  重头开始播 ");
                            showBannerByChannel(activity, nextAdvert, delayTime, this);

                        } else {
                            callback.onBannerShowFailed(AdErrorCode.ADVERT_ERROR_LOADED_FAILED);
                        }
                    }

                }
            });
        }else {
            // An empty banner playlist reports ADVERT_ERROR_NO_ADLIST without a fail analytics
            // event, unlike the interstitial and video paths.
            callback.onBannerShowFailed(AdErrorCode.ADVERT_ERROR_NO_ADLIST);
        }
    }

    /**
     * A channel is loaded only if isBannerReady says it is ready. An empty code, a channel that is
     * not ready, or a code with no adapter each call listener.onError with code 0 on the caller's
     * thread. Errors from loadBanner also reach listener with code 0 instead of the adapter's own
     * errorCode.
     */
    private void showBannerByChannel(final Activity activity, final String advertCode, final long delayTime,final BannerListener listener) {
        Logger.d("Yodo1AdvertHelper, showBannerAdByChannel call ..." + advertCode);

        if(TextUtils.isEmpty(advertCode)) {
            Logger.e("Yodo1AdvertHelper, show error, 传入的advertCode为空");
            listener.onError(0, "advertCode为空", "");
            return;
        }

        if(!isBannerReady(advertCode)) {
            Logger.e("Yodo1AdvertHelper, " + advertCode + "的Banner广告展示失败, 错误原因为预加载失败 ");
            listener.onError(0, "预加载失败", advertCode);
            return;
        }

        final BannerAdapter adapter =
                (BannerAdapter) AdvertAdapterFactory.getInstance()
                        .getAdapters(AdvertAdapterFactory.AdvertKind.Banner)
                        .get(advertCode);

        if(adapter != null) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.loadBanner(activity, new BannerListener() {
                        @Override
                        public void onError(int errorCode, String failReason, String platform) {
                            Logger.e("Yodo1AdvertHelper, " + platform + "的Banner广告展示失败, 错误原因可能为: " + failReason + ", errorCode = " + errorCode);
                            listener.onError(0, failReason, platform);
                        }
                    });
                }
            });


        } else {
            Logger.e("Yodo1AdvertHelper, error, advertCode为" + advertCode + "的广告没有引入");
            listener.onError(0, "广告没有引入", advertCode);
        }
        return;
    }

    /**
     * 横幅广告是否已准备好
     */
    public boolean isBannerReady(String advertCode) {


        // Returns false for a code with no adapter, because the map lookup gives null.
        final BannerAdapter adapter =
                (BannerAdapter)AdvertAdapterFactory.getInstance()
                        .getAdapters(AdvertAdapterFactory.AdvertKind.Banner)
                        .get(advertCode);


        if(adapter != null && adapter.isReady()) {
            return true;
        }

        return false;
    }

    public void closeBanner(final Activity activity) {
        // Sets the same flag as hideBannerAd, but goes through removeBanner.
        bannerHidden = true;
        removeBanner(activity);

    }
    /**
     * 隐藏横幅广告
     */
    public void hideBannerAd(final Activity activity) {
        // Sets bannerHidden, then hides every banner channel through hideBanner.
        bannerHidden = true;
        hideBanner(activity);
    }

    /**
     * 摧毁横幅广告
     */
    public void removeBanner(final Activity activity) {
        // Returns quietly when no banner adapters exist. For each playlist code with an adapter,
        // it calls that adapter's hideBanner directly on the caller's thread, with nothing posted
        // to the UI thread.
        Logger.d("Yodo1AdvertHelper, removeBannerAd call ...");

        if(AdvertAdapterFactory.getInstance().getAdapters(AdvertAdapterFactory.AdvertKind.Banner) == null
                ||  AdvertAdapterFactory.getInstance().getAdapters(AdvertAdapterFactory.AdvertKind.Banner).size() == 0) {
            Logger.e("Yodo1AdvertHelper, 播放异常, banner广告插件引入列表为空, 请检查项目引用");
            return;
        }

        for(int i=0;i<playlist_banner.size();i++){
            String code = playlist_banner.get(i);
            final BannerAdapter adapter =
                    (BannerAdapter)AdvertAdapterFactory.getInstance()
                            .getAdapters(AdvertAdapterFactory.AdvertKind.Banner)
                            .get(code);

            if(adapter != null) {
                adapter.hideBanner(activity);
            }
        }
    }

    public void hideBanner(final Activity activity) {
        // Hides every banner channel in the playlist, not only the one showing. The banner
        // failover also calls it before starting the list again.
        Logger.d("Yodo1AdvertHelper, HideBanner call ...");

        if(AdvertAdapterFactory.getInstance().getAdapters(AdvertAdapterFactory.AdvertKind.Banner) == null
                ||  AdvertAdapterFactory.getInstance().getAdapters(AdvertAdapterFactory.AdvertKind.Banner).size() == 0) {
            Logger.e("Yodo1AdvertHelper, 播放异常, banner广告插件引入列表为空, 请检查项目引用");
            return;
        }

        for(int i=0;i<playlist_banner.size();i++){
            String code = playlist_banner.get(i);
            final BannerAdapter adapter =
                    (BannerAdapter)AdvertAdapterFactory.getInstance()
                            .getAdapters(AdvertAdapterFactory.AdvertKind.Banner)
                            .get(code);

            if(adapter != null) {
                adapter.hideBanner(activity);
            }
        }
    }


    ///==============================
    ///Banner广告 end
    ///==============================


    //播放列表中的广告项定义
    public class AdvertItem {
        /**
         * Channel key used to look up the adapter in the factory's map for this kind.
         */
        public String code;
        /**
         * 1-based position in config order: the first code gets 1.
         */
        public int index;
        /**
         * This entry's share of the weight total, or 0 when config gave no weight for its
         * position.
         */
        public float weight;
        public int failCount = 0;
        public int retryCount;
    }

    /**
     * Pairs the platform codes and weights from config by position and appends them to the lists
     * for advertKind. The playlist keeps config order; weights do not change that order.
     */
    private void initAdvertList(AdvertAdapterFactory.AdvertKind advertKind) {
        Logger.d("Yodo1AdvertHelper, initAdvertList call ...");

        //平台
        String[] playlist = OnlineConfigUtils.getAdPlatforms(advertKind);
        //权重
        float[] weightList = OnlineConfigUtils.getAdWeights(advertKind);
        //权重总和
        int weightTotal = 0;

        ArrayList<AdvertItem> adverts;
        ArrayList<String> playlistList;

        // Chooses which pair of fields to append to; the default branch returns before anything is
        // added.
        switch(advertKind) {
            case Interstitial:
                adverts = adverts_interstitial;
                playlistList = playlist_interstitial;
                break;
            case Video:
                adverts = adverts_video;
                playlistList = playlist_video;
                break;
            case Banner:
                adverts = adverts_banner;
                playlistList = playlist_banner;
                break;
            default:
                Logger.e("Yodo1AdvertHelper, 初始化播放列表异常， 传入的AdvertType不正确, advertType="+advertKind);
                return;
        }

        // weightTotal is an int, so the compound += converts the running sum back to int after
        // each step: weights 2.0, 1.0 and 1.0 give a total of 4.
        for(int index=0; index < weightList.length; index++) {
            weightTotal += weightList[index];
        }

        for(int index=0; index < playlist.length; index++) {

            AdvertItem bean = new AdvertItem();
            bean.code  = playlist[index];
            bean.index = index+1;
            bean.retryCount = 0;

            // A code past the end of the weight array gets weight 0: with 4 codes and 3 weights,
            // the fourth item gets 0.
            if(index > weightList.length - 1) {
                Logger.i("Yodo1AdvertHelper,  发现异常, 权重和播放百分比数组长度不一致！可能后台填写错误或在线参数不同步所致！会导致该家不播放广告，出错的advertCode="+playlist[index]);
                bean.weight = 0.0f;
            } else {
                // Float division of weight by total: with weights 2, 1 and 1 and a total of 4, the
                // items get 0.5, 0.25 and 0.25.
                bean.weight = weightList[index]/weightTotal;
                Logger.d("Yodo1AdvertHelper,  bean : " + bean.code + "   " + bean.weight);
            }

            adverts.add(bean);
        }

        // Copied from adverts after every item exists, so the playlist and the item list hold the
        // same codes in the same order.
        for(int index=0; index < adverts.size(); index++) {
            playlistList.add(adverts.get(index).code);
            Logger.d("Yodo1AdvertHelper, 初始化"+advertKind+"的播放列表, 序列"+(index+1)+":"+playlistList.get(index));
        }

        //playlist存放的是 视频/插屏/banner广告 不同插件名的广告， 需要播放时，通过库中初始化上去的 广告插件类 来进行加载播放
        Logger.i("Yodo1AdvertHelper, 初始化"+advertKind+"播放列表："+playlistList.toString());

    }

    /**
     * 检查设备是否可用网络
     * @param context 上下文
     * @return true:可用  false:不可用
     */
    public boolean isNetworkAvailable(Context context) {
        // A null context or no active network gives false; otherwise the result is isAvailable of
        // the active network.
        boolean isConnected = false;

        if(context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                isConnected = networkInfo.isAvailable();
            }
        }

        return isConnected;
    }

    /**
     * Sends an implicit broadcast with the extras event and advertCode. The failover listeners
     * call it with ShowFailed and the failing platform each time a channel fails.
     */
    private void sendAdvertBroadcast(Context context, String event, String platform) {
        Intent intent = new Intent();
        intent.setAction("com.drateno.advert.broadcast");
        intent.putExtra("event", event);
        intent.putExtra("advertCode", platform);
        context.sendBroadcast(intent);
    }
}
