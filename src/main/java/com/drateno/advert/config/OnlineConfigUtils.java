/*
 * Reads the online ad configuration from AdvertConfig and turns its raw strings into typed values
 * for each ad type: on/off switches, intervals in milliseconds, and platform and weight arrays.
 * Every method is static and keeps no state. Each falls back to a default (false, 0, 30000 or an
 * empty array) when the stored string is empty or does not parse. The platform and weight strings
 * are cleaned and split the same way, so index i of one lines up with index i of the other.
 */
package com.drateno.advert.config;

import android.text.TextUtils;

import com.drateno.advert.config2.AdvertConfig;
import com.drateno.advert.factory.AdvertAdapterFactory.AdvertKind;
import com.drateno.common.log.Logger;

import java.util.Locale;

public class OnlineConfigUtils {

    public static boolean isInterstitialEnabled() {
        String enabled = AdvertConfig.getActive(AdvertConfig.AdvertType.Platform_InterstitialAd);
        // Only the word on counts, after trimming and lowercasing: " ON " gives true, while null,
        // empty, "off" or "1" give false. The video and banner checks below use the same test.
        if (!TextUtils.isEmpty(enabled) && "on".equals(enabled.trim().toLowerCase(Locale.getDefault()))) {
            return true;
        }
        return false;
    }

    public static boolean isVideoEnabled() {
        String enabled = AdvertConfig.getActive(AdvertConfig.AdvertType.Platform_VideoAd);
        if (!TextUtils.isEmpty(enabled) && "on".equals(enabled.trim().toLowerCase(Locale.getDefault()))) {
            return true;
        }
        return false;
    }

    public static boolean isBannerEnabled() {
        String enabled = AdvertConfig.getActive(AdvertConfig.AdvertType.Platform_BannerAd);
        if (!TextUtils.isEmpty(enabled) && "on".equals(enabled.trim().toLowerCase(Locale.getDefault()))) {
            return true;
        }
        return false;
    }

    /**
     * 获取插屏的间隔时间（毫秒）
     */
    public static long getInterstitialInterval() {
        long interval = 0;
        String time = AdvertConfig.getInterval(AdvertConfig.AdvertType.Platform_InterstitialAd);
        if (!TextUtils.isEmpty(time)) {
            try {
                // The stored value is read as seconds, so "5" becomes 5000. Long.parseLong does
                // not trim, so " 5" fails and the result stays 0.
                interval = Long.parseLong(time) * 1000;
            } catch (NumberFormatException e) {
                Logger.error("YOnlineConfigUtils, 获取插屏间隔失败 >>> 类型转换失败，请检查后台填写是否有错");
                e.printStackTrace();
            }
        }
        return interval;
    }

    /**
     * 获取banner的间隔时间（毫秒），默认30秒
     */
    public static long getBannerInterval() {
        // The 30000 ms default is kept when the string is empty or fails to parse, because the
        // assignment below only runs on a successful parse. The value comes from the switching
        // cycle setting, not the interval setting used for interstitials; "45" gives 45000.
        long interval = 30 * 1000;
        String time = AdvertConfig.getSwitchingCycle(AdvertConfig.AdvertType.Platform_BannerAd);
        if (!TextUtils.isEmpty(time)) {
            try {
                interval = Long.parseLong(time) * 1000;
            } catch (NumberFormatException e) {
                Logger.error("YOnlineConfigUtils, 获取插屏间隔失败 >>> 类型转换失败，请检查后台填写是否有错");
                e.printStackTrace();
            }
        }
        return interval;
    }

    /**
     * 获取广告平台
     *
     * @param kind 广告类型：插屏、视频、banner
     * @return 广告平台列表
     */
    public static String[] getAdPlatforms(AdvertKind kind) {
        // Stays null for any kind other than the three handled below, which leads to an empty
        // array.
        String platform = null;
        if (kind == AdvertKind.Interstitial) {
            // toLowerCase is called directly on the result, so a null from getWeight throws
            // here instead of reaching the empty check below.
            platform = AdvertConfig.getWeight(AdvertConfig.AdvertType.Platform_InterstitialAd).toLowerCase(Locale.getDefault());
        } else if (kind == AdvertKind.Video) {
            platform = AdvertConfig.getWeight(AdvertConfig.AdvertType.Platform_VideoAd).toLowerCase(Locale.getDefault());
        } else if (kind == AdvertKind.Banner) {
            platform = AdvertConfig.getWeight(AdvertConfig.AdvertType.Platform_BannerAd).toLowerCase(Locale.getDefault());
        }

        if (!TextUtils.isEmpty(platform)) {
            // Full-width commas become ASCII commas and all spaces are removed before splitting,
            // so "admob， unity" yields ["admob", "unity"]. split drops trailing empty parts but
            // keeps inner ones, so "a,,b" gives three entries.
            platform = platform.replaceAll("，", ",").replaceAll(" ", "");
            return platform.split(",");
        }
        return new String[0];
    }

    /**
     * 获取广告播放量，与 {@link #getAdPlatforms(AdvertKind)} 匹配使用
     *
     * @param kind 广告类型：插屏、视频、banner
     * @return 广告播出量
     */
    public static float[] getAdWeights(AdvertKind kind) {
        String weight = null;
        if (kind == AdvertKind.Interstitial) {
            weight = AdvertConfig.getPercentage(AdvertConfig.AdvertType.Platform_InterstitialAd);
        } else if (kind == AdvertKind.Video) {
            weight = AdvertConfig.getPercentage(AdvertConfig.AdvertType.Platform_VideoAd);
        } else if (kind == AdvertKind.Banner) {
            weight = AdvertConfig.getPercentage(AdvertConfig.AdvertType.Platform_BannerAd);
        }

        // A literal "null" in any letter case is rejected the same way as an empty string.
        if (!TextUtils.isEmpty(weight) && !"null".equals(weight.toLowerCase(Locale.getDefault()))) {
            weight = weight.replaceAll("，", ",").replaceAll(" ", "");
            String[] temp = weight.split(",");
            if (temp != null && temp.length > 0) {
                float[] weights = new float[temp.length];
                for (int i = 0; i < temp.length; i++) {
                    try {
                        // Each entry is parsed on its own, and an empty or non-numeric entry
                        // becomes 0 so positions still match the platform list: "60,,40" gives
                        // [60.0, 0.0, 40.0].
                        weights[i] = Float.parseFloat(temp[i]);
                    } catch (NumberFormatException e) {
                        Logger.info("YOnlineConfigUtils, 获取广告的播放量未获取到，默认为0");
                        weights[i] = 0;
                    }
                }
                return weights;
            }
        }
        // Also reached when the text holds only commas, such as ",", because split then returns no
        // elements.
        return new float[0];
    }

}
