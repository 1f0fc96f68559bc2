/*
 * Entry points that Unity calls to show, hide and query ads. Each show or banner call takes the
 * activity stored in UnityYodo1SDK and posts the work to that activity's UI thread. There it calls
 * the matching Yodo1Advert method and turns every ad callback into a small JSON string. That
 * string goes back to the named Unity object and method through UnityYodo1SDK.unitySendMessage.
 * UnityYodo1SDK.initSDK or onCreate must have run first; with no stored activity, runOnUiThread
 * throws a NullPointerException. Result codes shared by all ad types are 0 for closed or an
 * unfinished video, 1 for a rewarded video, 2 for clicked, 4 for shown and -1 for failed.
 */
package com.drateno.advert.unity;

import android.app.Activity;

import com.drateno.advert.callback.BannerCallback;
import com.drateno.advert.callback.InterstitialCallback;
import com.drateno.advert.callback.VideoCallback;
import com.drateno.advert.entity.AdErrorCode;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityYodo1Advertising {

	/**
	 * 显示视频广告
	 *
	 * @param gameObject unity中G对象
	 * @param callbackName 回调方法名
	 *
	 */
	public static void showVideo(final String gameObject, final String callbackName) {
		Logger.debug("Yodo1SDK, Unity call Android --- showVideo ...");
		final Activity activity = UnityYodo1SDK.getActivity();

        // The Yodo1Advert call runs later on the UI thread, so showVideo returns at once and the
        // boolean from Yodo1Advert.showVideo is dropped. Results reach Unity only through the
        // callback messages.
        activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Yodo1Advert.showVideo(activity, new VideoCallback() {
					@Override
					public void onVideoClosed(boolean isComplete) {
						// A closed video sends code 1 only when it played to completion and code 0
						// otherwise, both with FLAG_VIDEO.
						if (isComplete) {
							// 播放完成并给予奖励
							UnityYodo1SDK.unitySendMessage(gameObject, callbackName, convertShowRewardToJsonStr(UnityFlag.FLAG_VIDEO, 1, ""));
						}else{
							// 未播放完成，不给予奖励
							UnityYodo1SDK.unitySendMessage(gameObject, callbackName, convertShowRewardToJsonStr(UnityFlag.FLAG_VIDEO, 0, ""));
						}
					}

					@Override
					public void onVideoShow() {
						UnityYodo1SDK.unitySendMessage(gameObject, callbackName, convertShowRewardToJsonStr(UnityFlag.FLAG_VIDEO, 4, ""));
					}

					@Override
					public void onVideoShowFailed(AdErrorCode failCode) {
						// The AdErrorCode is not forwarded, so Unity sees only code -1 whatever
						// the cause.
						UnityYodo1SDK.unitySendMessage(gameObject, callbackName, convertShowRewardToJsonStr(UnityFlag.FLAG_VIDEO, -1, ""));
					}

					@Override
					public void onVideoClicked() {
						UnityYodo1SDK.unitySendMessage(gameObject, callbackName, convertShowRewardToJsonStr(UnityFlag.FLAG_VIDEO, 2, ""));
					}
				});
			}
		});

	}
	
	/**
	 * 显示插屏广告
	 *
	 * @param gameObject unity中G对象
	 * @param callbackName 回调方法名
	 * 
	 */
	public static void showInterstitial(final String gameObject, final String callbackName) {
		Logger.debug("Yodo1SDK, Unity call Android --- showInterstitial ...");
		final Activity activity = UnityYodo1SDK.getActivity();
		
		// Same UI-thread pattern as showVideo, with FLAG_INTERSTITIAL in each message.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Yodo1Advert.showInterstitial(activity, new InterstitialCallback() {
					@Override
					public void onInterstitialClosed() {
						// An interstitial has no completion state, so closing always reports code
						// 0.
						UnityYodo1SDK.unitySendMessage(gameObject, callbackName, convertShowRewardToJsonStr(UnityFlag.FLAG_INTERSTITIAL, 0, ""));
					}

					@Override
					public void onInterstitialShowSucceeded() {
						UnityYodo1SDK.unitySendMessage(gameObject, callbackName, convertShowRewardToJsonStr(UnityFlag.FLAG_INTERSTITIAL, 4, ""));
					}

					@Override
					public void onInterstitialShowFailed(AdErrorCode failCode) {
						UnityYodo1SDK.unitySendMessage(gameObject, callbackName, convertShowRewardToJsonStr(UnityFlag.FLAG_INTERSTITIAL, -1, ""));
					}

					@Override
					public void onInterstitialClicked() {
						UnityYodo1SDK.unitySendMessage(gameObject, callbackName, convertShowRewardToJsonStr(UnityFlag.FLAG_INTERSTITIAL, 2, ""));
					}
				});
			}
		});
	}
	
	/**
	 * 显示原生广告
	 *
	 * @param gameObject unity中G对象
	 * @param x 横坐标
	 * @param y 纵坐标
	 * @param width 宽
	 * @param height 高
	 * @param callbackName 回调方法名
	 * 
	 */
	public static void showNativeAd(final String gameObject, final float x, final float y, final float width,
			final float height, final String callbackName) {
		Logger.debug("Yodo1SDK, Unity call Android --- showNativeAd ...");
	}
	
	/**
	 * 移除原生广告
	 */
	public static void removeNativeAd() {
		Logger.debug("Yodo1SDK, Unity call Android --- removeNativeAd ...");
	}
	
	/**
	 * 显示Banner广告
	 *
	 * @param gameObject unity中G对象
	 * @param callbackName 回调方法名
	 * 
	 */
	public static void ShowBanner(final String gameObject, final String callbackName) {
		Logger.debug("Yodo1SDK, Unity call Android --- showBannerAd ...");
		final Activity activity = UnityYodo1SDK.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Banner events use FLAG_BANNER, which is 0, so a close message carries resulType
				// 0 and code 0.
				Yodo1Advert.ShowBanner(activity, new BannerCallback() {
					@Override
					public void onBannerClosed() {
						UnityYodo1SDK.unitySendMessage(gameObject, callbackName, convertShowRewardToJsonStr(UnityFlag.FLAG_BANNER, 0, ""));
					}

					@Override
					public void onBannerShow() {
						UnityYodo1SDK.unitySendMessage(gameObject, callbackName, convertShowRewardToJsonStr(UnityFlag.FLAG_BANNER, 4, ""));
					}

					@Override
					public void onBannerShowFailed(AdErrorCode failCode) {
						UnityYodo1SDK.unitySendMessage(gameObject, callbackName, convertShowRewardToJsonStr(UnityFlag.FLAG_BANNER, -1, ""));
					}

					@Override
					public void onBannerClicked() {
						UnityYodo1SDK.unitySendMessage(gameObject, callbackName, convertShowRewardToJsonStr(UnityFlag.FLAG_BANNER, 2, ""));
					}
				});
			}
		});
	}
	
	/**
	 * 设置Banner对齐方式
	 *
	 * @param align Banner对齐方式
	 * 
	 */
	public static void SetBannerAlign(final int align) {
		Logger.debug("call Yodo1Advert setBannerAlign ...");
		final Activity activity = UnityYodo1SDK.getActivity();
		// Alignment, hide and remove are posted to the UI thread with no callback, so Unity gets
		// no message for them.
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Yodo1Advert.SetBannerAlign(activity, align);
            }
        });
	}

    /**
     * 隐藏Banner广告
     */
    public static void HideBanner() {
        Logger.debug("Yodo1SDK, Unity call Android --- hideBanner ...");
        final Activity activity = UnityYodo1SDK.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Yodo1Advert.HideBanner(activity);
            }
        });
    }

    /**
     * 移除Banner广告
     */
    public static void RemoveBanner() {
        Logger.debug("Yodo1SDK, Unity call Android --- removeBanner ...");
        final Activity activity = UnityYodo1SDK.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Yodo1Advert.RemoveBanner(activity);
            }
        });
    }
    
    /**
	 * 显示启动广告
	 *
	 * @param gameObject unity中G对象
	 * @param callbackName 回调方法名
	 * 
	 */
	public static void SplashAd(final String gameObject, final String callbackName) {
		Logger.debug("Yodo1SDK, Unity call Android --- SplashAd ...");

	}

    /**
     * 视频广告是否准备就绪
     */
    public static boolean videoIsReady() {
        Logger.debug("Yodo1SDK, Unity call Android --- videoReady ...");
        // Readiness checks run on the calling thread rather than being posted, since the answer
        // has to be returned directly to Unity.
        return Yodo1Advert.videoIsReady(UnityYodo1SDK.getActivity());
    }

    /**
     * 插屏广告是否准备就绪
     */
    public static boolean interstitialIsReady() {
        Logger.debug("Yodo1SDK, Unity call Android --- videoReady ...");
        return Yodo1Advert.interstitialIsReady(UnityYodo1SDK.getActivity());
    }

    /**
     * Builds the message body with the keys resulType, code and advertCode. For a completed video,
     * flag 2, code 1 and label "" give resulType 2, code 1 and an empty advertCode. Every caller
     * here passes an empty label.
     */
    private static String convertShowRewardToJsonStr(int flag, int code, String label) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resulType", flag);
            jsonObject.put("code", code);
            jsonObject.put("advertCode", label);
        } catch (JSONException e) {
        }
        // If a put throws, the exception is swallowed and the string holds only the fields added
        // before it.
        return jsonObject.toString();
    }
}
