/*
 * Singleton that builds ad adapter instances by reflection and keeps them in one map per ad kind,
 * keyed by lowercased platform name. init runs once: for interstitial, video and banner in that
 * order, it takes the comma-separated platform order from AdvertConfig.getWeight, filters it,
 * appends each platform name to the kind's class-name prefix, loads and instantiates that class
 * and stores the result. The filter shares exclusionMode between kinds; it is set while filtering
 * interstitials and then applied to banners, so the interstitial entry must be processed before
 * the banner one. getAdapters hands out the live maps.
 */
package com.drateno.advert.factory;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.drateno.advert.AdvertAdapter;
import com.drateno.advert.banner.BannerAdapter;
import com.drateno.advert.config2.AdvertConfig;
import com.drateno.advert.interstitial.InterstitialAdapter;
import com.drateno.advert.platform.BaseAdPlatform;
import com.drateno.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdvertAdapterFactory {

    // 广告类型
    public enum AdvertKind {
        Interstitial, // 插屏
        Video, // 视频
        Banner, // 横幅
    }

    private static AdvertAdapterFactory instance = null;

    // 插屏
    private Map<String, AdvertAdapter> interstitialAdapters = new HashMap<>();

    // 视频
    private Map<String, AdvertAdapter> videoAdapters = new HashMap<>();

    // 横幅
    private Map<String, AdvertAdapter> bannerAdapters = new HashMap<>();

    private AdvertAdapterFactory() {

    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static AdvertAdapterFactory getInstance() {
        if (instance == null) {
            instance = new AdvertAdapterFactory();
        }

        return instance;
    }

    /**
     * Returns the kind's live map, so callers see what init stored and their changes affect it;
     * the cast holds because each field is a HashMap, and a null kind returns null.
     */
    public HashMap<String, AdvertAdapter> getAdapters(AdvertKind adKind) {
        Map<String, AdvertAdapter> adapters = null;

        if (adKind == AdvertKind.Interstitial) {
            adapters = interstitialAdapters;
        } else if (adKind == AdvertKind.Video) {
            adapters = videoAdapters;
        } else if (adKind == AdvertKind.Banner) {
            adapters = bannerAdapters;
        }
        return (HashMap<String, AdvertAdapter>) adapters;
    }

    /**
     * Ties a kind to its class-name prefix, the type each loaded class must extend, and the map
     * that receives the instances.
     */
    private class AdapterEntry {
        public AdvertKind kind;
        public String name;
        public Class<?> adapterClass;
        public Map<String, AdvertAdapter> adapters;

        public AdapterEntry(AdvertKind kind, String name,
                            Class<?> adapterClass, Map<String, AdvertAdapter> adapters) {
            this.kind = kind;
            this.name = name;
            this.adapterClass = adapterClass;
            this.adapters = adapters;
        }
    }

    private boolean initialized = false;

    public void init(Context context) {
        // The flag is set before loading, so a second call does nothing even when the first found
        // no platform names.
        if (initialized) {
            Log.i("drateno-games-sdk", "已经初始化广告列表");
            return;
        }

        initialized = true;

        // Order matters: the interstitial entry sets exclusionMode, which the banner entry reads
        // later.
        AdapterEntry[] adapterArray = {
                new AdapterEntry(AdvertKind.Interstitial, "com.yodo1ads.adapter.interstitial.AdvertAdapter",
                        InterstitialAdapter.class, interstitialAdapters),
                new AdapterEntry(AdvertKind.Video, "com.yodo1ads.adapter.video.AdvertAdapter",
                        BaseAdPlatform.class, videoAdapters),
                new AdapterEntry(AdvertKind.Banner, "com.yodo1ads.adapter.banner.AdvertAdapter",
                        BannerAdapter.class, bannerAdapters),
        };

        for (int i = 0; i < adapterArray.length; i++) {
            loadAdapters(context, adapterArray[i]);
        }
    }

    /**
     * 按类名实例化配置中的广告适配器
     */
    private void loadAdapters(Context context, AdapterEntry entry) {
        List<String> adNames = getAdapterNames(entry);
        for (int i = 0; i < adNames.size(); i++) {
            try {
                // The prefix is joined directly to the lowercase platform name with no separator,
                // e.g. prefix + "gdt".
                String clsName = entry.name + adNames.get(i);
                Class<?> cls = Class.forName(clsName);

                if (cls != null) {
                    // asSubclass throws ClassCastException when the class does not extend the
                    // entry's type, so such a class is skipped by the catch below.
                    cls.asSubclass(entry.adapterClass);
                    AdvertAdapter adapter = (AdvertAdapter) cls.newInstance();
                    // Keyed by the adapter's own getPlatform value lowercased, not by the config
                    // name; two adapters reporting the same platform leave only the later one.
                    entry.adapters.put(adapter.getPlatform().toLowerCase(Locale.getDefault()), adapter);

                    Logger.log("AdvertAdapterFactory --- 实例化广告" + clsName +
                            ", 地址 = " + adapter);
                }
            } catch (Exception e) {
                // 忽略无法加载的适配器
            } catch (Error e) {
                // 忽略无法加载的适配器
            }
        }
    }

    /**
     * 从 Json 中获取广告列表
     *
     */
    private List<String> getAdapterNames(AdapterEntry entry) {
        String sAdPlatform = "";
        if (entry.kind == AdvertKind.Interstitial) {
            // getWeight also fills AdvertConfig's weight cache for this type as a side effect.
            sAdPlatform = AdvertConfig.getWeight(AdvertConfig.AdvertType.Platform_InterstitialAd).toLowerCase(Locale.getDefault());
        } else if (entry.kind == AdvertKind.Video) {
            sAdPlatform = AdvertConfig.getWeight(AdvertConfig.AdvertType.Platform_VideoAd).toLowerCase(Locale.getDefault());
        } else if (entry.kind == AdvertKind.Banner) {
            sAdPlatform = AdvertConfig.getWeight(AdvertConfig.AdvertType.Platform_BannerAd).toLowerCase(Locale.getDefault());
        }

        // An empty weight order gives no names, so nothing is loaded for the kind.
        String[] arrayAdvertPlatform = new String[0];
        if (!TextUtils.isEmpty(sAdPlatform)) {
            arrayAdvertPlatform = sAdPlatform.split(",");
        }

        return filterAdapters(arrayAdvertPlatform, entry.kind);

    }

    // 插屏过滤时记录的排除方式，横幅按同样方式过滤
    private int exclusionMode = 0;

    private List filterAdapters(String[] arrayAdvertPlatform, AdvertKind kind) {
        List<String> filteredAdapterNames = new ArrayList<>();

        if (arrayAdvertPlatform == null || arrayAdvertPlatform.length == 0) {
            Logger.log("AdvertAdapterFactory " + " 计划初始化广告列表： " + filteredAdapterNames.toString());
            return filteredAdapterNames;
        }

        for (int i = 0; i < arrayAdvertPlatform.length; i++) {
            filteredAdapterNames.add(arrayAdvertPlatform[i]);
        }

        // Below API 21, on interstitials "ny" is not kept together with the other two listed
        // names: whichever side is listed first wins. exclusionMode records what was removed: 0
        // nothing, 1 "ny", 2 "gdt", 3 the third name, 4 both of the others.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {  // 21 以下版本中 ny 与 gdt、baidu 只保留排在前面的一方
            if (kind == AdvertKind.Interstitial) {
                int indexGdt = filteredAdapterNames.indexOf("gdt");
                int indexNiuyou = filteredAdapterNames.indexOf("ny");
                int indexBaidu = filteredAdapterNames.indexOf("baidu");

                if (indexBaidu >= 0 && indexGdt >= 0 && indexNiuyou >= 0) {
                    // With all three present, "ny" survives only if it precedes both; if either
                    // other name comes first, "ny" is dropped and both others are kept.
                    if (indexNiuyou < indexGdt && indexNiuyou < indexBaidu) {
                        filteredAdapterNames.remove("gdt");
                        filteredAdapterNames.remove("baidu");

                        exclusionMode = 4;
                    } else {
                        filteredAdapterNames.remove("ny");

                        exclusionMode = 1;
                    }

                } else if (indexBaidu < 0 && indexGdt >= 0 && indexNiuyou >= 0) {
                    // e.g. ["ny","gdt"] removes "gdt" and sets mode 2, which later also drops
                    // "gdt" from the banner list.
                    if (indexNiuyou < indexGdt) {
                        filteredAdapterNames.remove("gdt");

                        exclusionMode = 2;
                    } else {
                        filteredAdapterNames.remove("ny");

                        exclusionMode = 1;
                    }

                } else if (indexGdt < 0 && indexBaidu >= 0 && indexNiuyou >= 0) {
                    if (indexNiuyou < indexBaidu) {
                        filteredAdapterNames.remove("baidu");

                        exclusionMode = 3;
                    } else {
                        filteredAdapterNames.remove("ny");

                        exclusionMode = 1;
                    }

                }
            } else if (kind == AdvertKind.Banner) {
                // Banners reuse the interstitial decision instead of comparing their own order;
                // mode 0 also covers an interstitial list lacking "ny" or lacking both other
                // names.
                switch (exclusionMode) {
                    case 0:
                        break;
                    case 1:
                        // remove(Object) drops only the first occurrence, so a name listed twice
                        // keeps one copy.
                        filteredAdapterNames.remove("ny");
                        break;
                    case 2:
                        filteredAdapterNames.remove("gdt");
                        break;
                    case 3:
                        filteredAdapterNames.remove("baidu");
                        break;
                    case 4:
                        filteredAdapterNames.remove("baidu");
                        filteredAdapterNames.remove("gdt");
                        break;
                    default:
                        break;
                }
            }
        }

        // On API 21 and above the list is the config order unchanged.
        Logger.log("AdvertAdapterFactory " + " 计划初始化广告列表： " + filteredAdapterNames.toString());
        return filteredAdapterNames;
    }

}
