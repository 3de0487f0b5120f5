/*
 * Loads and shows an interstitial through the Mintegral new-interstitial handler once the
 * Mintegral SDK is initialized. startRequestAd reads the unit id from the configured id list and
 * starts SDK init; when init succeeds, loadVideo runs on the UI thread, reusing or creating the
 * handler and either reporting a ready ad at once or calling load(). videoListener converts the
 * handler's load, show, click and close events into the base notify calls. Success counts only
 * when the handler reports isReady, and onFinishClearCache detaches the listener and drops the
 * handler.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import adcore.BaseInterstitialAdapter;
import adcore.MintegralSdkManager;
import adconfig.AdCallback;
import adconfig.AdPlatformConfig;
import adtrack.AdRequestParams;
import logging.LogUtil;

public class MintegralNewInterstitialAdapter extends BaseInterstitialAdapter {

	public final static int ADPLAT_ID = 661;
	public final static int ADPLAT_ID2 = 804;
	/**
	 * TAG is static, so every instance shares it, and log overwrites it before each use.
	 */
	private static String TAG = ADPLAT_ID+"------Mintegral New Inters ";
	private MBNewInterstitialHandler interHandler = null;
	private String mPid;

	public MintegralNewInterstitialAdapter(Context context, AdPlatformConfig adPlatConfig, AdCallback callback, AdRequestParams adRequestParams) {
		super(context, adPlatConfig, callback, adRequestParams);
	}

	private NewInterstitialListener videoListener = new NewInterstitialListener() {

		@Override
		public void onResourceLoadSuccess(MBridgeIds mBridgeIds)
		{
			log("onResourceLoadSuccess 请求成功"+mBridgeIds);
			// A load-success event is trusted only if the handler also reports ready; otherwise
			// the request fails with -999.
			if(interHandler != null && interHandler.isReady())
			{
				final String creativeId = interHandler.getRequestId();
				final String creativeIdWithUnitId = interHandler.getCreativeIdWithUnitId();
				log("creativeId:"+ creativeId);
				log(" creativeIdWithUnitId:"+creativeIdWithUnitId);
				setCreativeId(creativeId);
				notifyRequestAdSuccess();
			} else {
				notifyRequestAdFail(-999, "虽然返回成功，实际失败");
			}
		}

		@Override
		public void onResourceLoadFail(MBridgeIds mBridgeIds, String errorMsg)
		{
			log("id: "+ mBridgeIds+"onResourceLoadFail 请求失败 errorCode :"+errorMsg);
			notifyRequestAdFail(-999, errorMsg);
		}

		@Override
		public void onLoadCampaignSuccess(MBridgeIds mBridgeIds)
		{
			log("onLoadCampaignSuccess:"+mBridgeIds);
		}

		@Override
		public void onAdShow(MBridgeIds mBridgeIds)
		{
			log( "id: "+ mBridgeIds+ " onAdShow 展示广告");
			notifyShowAd();
		}

		@Override
		public void onEndcardShow(MBridgeIds mBridgeIds)
		{
			log(" ==onEndcardShow=="+mBridgeIds);
		}

		@Override
		public void onShowFail(MBridgeIds mBridgeIds, String errorMsg)
		{
			log( "id: "+ mBridgeIds+ " onShowFail 展示失败"+errorMsg);
			if(interHandler != null) {
				// Dropping the handler makes isLoaded return false and forces the next loadVideo
				// to create a new handler. The show error is reported before the close.
				interHandler = null;
			}
			notifyShowAdError(-999, errorMsg);
			notifyCloseAd();
		}

		@Override
		public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo)
		{
			log(" onAdClose 广播广告 "+mBridgeIds);
			notifyCloseAd();
		}

		@Override
		public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo)
		{
			log(" ==onAdCloseWithNIReward==  MBridgeIds :"+mBridgeIds);
		}

		@Override
		public void onAdClicked(MBridgeIds mBridgeIds)
		{
			log(" onAdClicked 点击广告"+mBridgeIds);
			notifyClickAd();
		}

		@Override
		public void onVideoComplete(MBridgeIds mBridgeIds)
		{
			log(" onVideoComplete 视频播放完成"+mBridgeIds);
		}
	};


    private void loadVideo(final String unitid) {
    	((Activity)ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// a new handler is only needed when none exists or the unit id changed
				if(interHandler == null || !unitid.equals(mPid)) {
					interHandler = new MBNewInterstitialHandler(ctx, "", unitid);
					interHandler.setInterstitialVideoListener(videoListener);
				}
				// mPid is updated after the comparison, so the next call compares against this
				// unit id.
				mPid = unitid;
				// An ad that is already loaded on a reused handler is reported as success at once
				// without a new load.
				if (interHandler.isReady()) {
					log(" loadVideo isReady ");
					final String creativeId = interHandler.getRequestId();
					log("creativeId:"+ creativeId);
					setCreativeId(creativeId);
					notifyRequestAdSuccess();
				} else {
					log("loadVideo noReady");
					interHandler.load();
				}
			}
		});
	}

	private void log(String msg) {
		TAG = adPlatConfig.platId+"------Mintegral New Inters ";
		LogUtil.LogDByDebug(TAG+msg);
	}

	@Override
	public boolean isLoaded() {
		// False whenever there is no handler, for example after a show failure or
		// onFinishClearCache.
		return interHandler != null && interHandler.isReady();
	}

	@Override
	public void onFinishClearCache() {
		log(" onFinishClearCache");
		if(interHandler != null) {
			// The listener is detached before the reference is dropped, so the released handler's
			// callbacks no longer reach this adapter. The listener itself is kept for the next
			// handler.
			interHandler.setInterstitialVideoListener(null);
			interHandler = null;
		}
	}

	@Override
	public void requestTimeOut() {
		log(" requestTimeOut");
		finish();
	}

	@Override
	public boolean startRequestAd() {
		log(" 广告开始");
		// adIdVals is comma-separated; the unit id is the third entry
		final String[] ids = adPlatConfig.adIdVals.split(",");
		if(ids.length < 3) {
			return false;
		}
		// For "a,b,c" the unit id is "c"; fewer than three entries fail the request.
		final String unitid = ids[2];
		log(" unitid: "+unitid);
		if (TextUtils.isEmpty(unitid) || ctx == null || ((Activity) ctx).isFinishing()) {
			return false;
		}
		// Loading waits for SDK init. If init fails, the request fails with -999 and data rendered
		// as a string.
		MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new AdsInitManager.InitListener() {
			@Override
			public void onInitSucceed(Object data) {
				loadVideo(unitid);
			}

			@Override
			public void onInitFail(Object data) {
				notifyRequestAdFail(-999, String.valueOf(data));
			}
		});
		// True only means the request was started; the result arrives later through the listener
		// callbacks.
		return true;
	}

    @Override
	public void startShowAd() {
		log(" startShowAd");
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			((Activity) ctx).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// If the handler is missing or not ready, nothing is shown and no
							// error is reported.
							if(interHandler != null && interHandler.isReady()) {
								interHandler.show();
							}
						}
					});
		}
	}

}
