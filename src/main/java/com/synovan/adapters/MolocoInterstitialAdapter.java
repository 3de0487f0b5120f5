/*
 * Runs a server-to-server bidding interstitial on the Moloco SDK. preLoadBid reads
 * "appId,placementId" from the config, starts the SDK on its first call and later builds a bid
 * request around a bid token it waits for briefly. onBidResult stores the returned payload and
 * price. receiveBidResult reports the win or loss URLs. startRequestAd creates an interstitial and
 * loads that payload, while startShowAd shows it on the UI thread. The two listener fields turn
 * SDK load and show events into base-class notifications, and a successful show also sends the
 * bid's burl.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.InterstitialAd;
import com.moloco.sdk.publisher.InterstitialAdShowListener;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adcore.BaseInterstitialAdapter;
import adcore.MolocoSdkManager;
import adconfig.AdCallback;
import adconfig.AdPlatformConfig;
import adtrack.AdRequestParams;
import bidding.BidRequest;
import bidding.BidResult;
import http.HttpUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import logging.LogUtil;
import threadpool.FThreadPool;
import app.channel.PriceUtil;

/**
 * Moloco 插屏S2S广告
 */
public class MolocoInterstitialAdapter extends BaseInterstitialAdapter {

	public static final int ADPLAT_S2S_ID=415;// 广告平台ID
	/**
	 * Last bid result: receiveBidResult reads its nurl and lurl, and the show listener reads its
	 * burl.
	 */
	private BidResult resultBidder;
	/**
	 * Payload of the last bid; startRequestAd refuses to request while it is empty and passes it
	 * to load.
	 */
	private String mPayload;

	/**
	 * Created by preLoadBid and passed both to the token call and to createInterstitial.
	 */
	private MediationInfo mediationInfo;
	/**
	 * Written by the token callback and read by preLoadBid after the latch wait.
	 */
	private String token;

	private InterstitialAd interstitialAd;


	public MolocoInterstitialAdapter(Context ctx, AdPlatformConfig adPlatConfig, AdCallback adCallback, AdRequestParams adRequestParams) {
		super(ctx, adPlatConfig, adCallback, adRequestParams);
	}

	private void log(String msg) {
		String platTag = adPlatConfig.platId + "------Moloco S2S Inter ";
		LogUtil.LogDByDebug(platTag + msg);
	}


	/**
	 * True only when an ad object exists and the SDK reports it loaded; startShowAd checks this
	 * again on the UI thread.
	 */
	@Override
	public boolean isLoaded() {
		if (interstitialAd != null){
			log("isLoaded " + interstitialAd.isLoaded());
		}
		return interstitialAd != null && interstitialAd.isLoaded();

	}

	/**
	 * Expects a non-null result, since its payload and price are read at once; the price is passed
	 * on to the base class.
	 */
	@Override
	public void onBidResult(BidResult result) {
		log(" onBidResult");
		resultBidder = result;
		mPayload = result.getPayLoad();
		notifyBidPrice(resultBidder.getPrice());
		log(" onBidResult mPayload " + mPayload);
	}


	@Override
	public void onFinishClearCache() {
		log(" onFinishClearCache");
		// Destroys the loaded ad, so isLoaded() returns false until a new request loads one. The
		// listeners stay, so that request reports its load and show events.
		if (interstitialAd != null){
			interstitialAd.destroy();
			interstitialAd = null;
		}
	}

	/**
	 * adIdVals must hold at least "appId,placementId"; further entries are ignored here but sent
	 * whole as idVal. For example "a1,p2,x" gives appId a1 and placement p2.
	 */
	@Override
	public BidRequest preLoadBid() {
		log(" preLoadBid");
		String appId = "";
		String interIdVal = "";
		String[] ids = adPlatConfig.adIdVals.split(",");
		if (ids.length < 2) {
			log("参数配置错误 ");
			return null;
		} else {
			appId = ids[0];
			interIdVal = ids[1];
		}
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(interIdVal)) {
			return null;
		}
		mediationInfo = new MediationInfo("Adv");

		// The first call only starts SDK init and yields no bid for this round; a later call after
		// init builds the request.
		if (!MolocoSdkManager.getInstance().isInit()) {
			MolocoSdkManager.getInstance().setMediationInfo(mediationInfo);
			MolocoSdkManager.getInstance().initSDK(ctx, appId, null);
			return null;
		}else{

			// The latch is released only on a successful token; an error leaves it for the
			// timeout.
			final CountDownLatch latch = new CountDownLatch(1);
			// A token from an earlier round must not stand in for this one.
			token = null;
			log("Moloco getBidToken");
			Moloco.getBidToken(mediationInfo,ctx,new MolocoBidTokenListener() {
				@Override
				public void onBidTokenResult(@NonNull String bidToken, @Nullable MolocoAdError.ErrorType errorType) {
					if (errorType != null){
						log("onBidTokenResult" + " errorCode " + errorType.getErrorCode() + " msg " + errorType.getDescription());
					}
					if (errorType == null && latch != null) {
						token = bidToken;
						latch.countDown();
					}
				}
			});

			try {
				log("latch await");
				// Blocks the calling thread for up to moloco_token_wait_time ms, with 150 passed
				// as the fallback when that parameter is absent.
				latch.await(PriceUtil.toInt(adzConfig.customParams.get("moloco_token_wait_time"), 150), TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				log("latch await exception " + e.toString());
				// Restores the interrupt flag so callers further up can still see it.
				Thread.currentThread().interrupt();
				return null;
			}

			// The token stays null after a timeout or a token error, so no request is sent.
			if (TextUtils.isEmpty(token)) {
				return null;
			}else{
				log("Moloco getBidToken success ");
				BidRequest bidRequest = new BidRequest();
				// Platform 168 and the config's own platId go out as strings; instl 1 is set for
				// this interstitial.
				bidRequest.setAppId(appId).setPlacementId(interIdVal).setIdVal(adPlatConfig.adIdVals)
						.setPlatId(PriceUtil.intToString(168)).setAdzTag(PriceUtil.intToString(adPlatConfig.platId))
						.setInstl(1).setToken(token)
						.setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);

				// The floor is sent unless the parameter is exactly "0"; a missing parameter
				// compares unequal and so includes it.
				boolean s2sReturnFloorPrice = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"),"0");

				if(s2sReturnFloorPrice){
					//服务器需返回底价的情况
					bidRequest.setS2s_return_floor_price(s2sReturnFloorPrice);
					bidRequest.setBidFloor(getConfigAdPrice());
					bidRequest.setBidFloorCur("USD");
				}
				return bidRequest;
			}


		}
	}


	/**
	 * super runs first; without a stored bid result nothing more is reported.
	 */
	@Override
	public void receiveBidResult(boolean isWinner, double win_price, String loseReason, Map<String, Object> extMaps) {
		log(" receiveBidResult "+ isWinner + " price " + win_price);
		super.receiveBidResult(isWinner, win_price, loseReason, extMaps);
		if(null == resultBidder){
			return;
		}
		String win_nurl = resultBidder.getNurl();
		String loseUrl = resultBidder.getLurl();

		// The macro gets win_price times 1000, formatted by objToString; a win price of 0.25
		// becomes 250.
		if(!TextUtils.isEmpty(win_nurl)
			&& win_nurl.contains("${AUCTION_MINIMUM_BID_TO_WIN}")){
			win_nurl = win_nurl.replace("${AUCTION_MINIMUM_BID_TO_WIN}",
					PriceUtil.objToString(win_price * 1000, ""));
		}

		notifyDisplayWinner(isWinner, win_nurl, loseUrl, win_price, loseReason);
	}

	/**
	 * Returns true once creation is requested; the load outcome arrives later through
	 * interstitialAdListener. ctx is cast to Activity, so it must be one.
	 */
	@Override
	public boolean startRequestAd() {
		log(" 广告开始");
		String appId = "";
		String interIdVal = "";
		String[] ids = adPlatConfig.adIdVals.split(",");
		if (ids.length < 2) {
			log("参数配置错误 ");
			return false;
		} else {
			appId = ids[0];
			interIdVal = ids[1];
		}
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(interIdVal)) {
			return false;
		}
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return false;
		}
		if(TextUtils.isEmpty(mPayload)){
			return false;
		}

		Moloco.createInterstitial(mediationInfo,interIdVal,null, new Function2<InterstitialAd, MolocoAdError.AdCreateError, Unit>() {
			@Override
			public Unit invoke(InterstitialAd ad, MolocoAdError.AdCreateError error) {
				if(ad == null){
					log("createInterstitial null");
					// A null ad means creation failed, so the error's code and description go to
					// the failure notice.
					notifyRequestAdFail(error.getErrorCode(),error.getDescription());
				}else{
					interstitialAd = ad;
					// Loads the stored bid payload, and load events go to the shared listener.
					interstitialAd.load(mPayload,interstitialAdListener);
				}

				return Unit.INSTANCE;
			}
		});

		return true;
	}

	/**
	 * Posts to the UI thread and re-checks isLoaded there, because a clear may destroy the ad in
	 * between.
	 */
	@Override
	public void startShowAd() {
		log(" startShowAd" );
		if ( ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isLoaded() && interstitialAd != null) {
					interstitialAd.show(showListener);
				}
			}
		});

	}

	/**
	 * Maps SDK load success or failure onto the base request notifications.
	 */
	public AdLoad.Listener interstitialAdListener = new AdLoad.Listener() {
		@Override
		public void onAdLoadSuccess(@NonNull MolocoAd ad) {
			log("onLoadSuccessed");
			notifyRequestAdSuccess();
		}

		@Override
		public void onAdLoadFailed(@NonNull MolocoAdError adError) {
			log("onLoadFailed: " + adError.getErrorType().getErrorCode() + " " + adError.getDescription());
			notifyRequestAdFail(adError.getErrorType().getErrorCode(), adError.getDescription());
		}
	};

	/**
	 * Maps the SDK show, show-failure, click and hide events onto the base display notifications.
	 */
	public InterstitialAdShowListener showListener = new InterstitialAdShowListener() {
		@Override
		public void onAdShowSuccess(@NonNull MolocoAd ad) {
			log("onInterstitialAdShow");
			notifyShowAd();

			//展示成功后上报burl
			if(null != resultBidder){
				final String burl = resultBidder.getBurl();
				if (TextUtils.isEmpty(burl)) {
					return;
				}
				// The task sends the burl read here, so a later bid result does not change which
				// bid is billed.
				FThreadPool.runOnThreadPool(new Runnable() {
					@Override
					public void run() {
						if (!TextUtils.isEmpty(burl)) {
							HttpUtil.sendGet(burl, 1000);
						}
					}
				});
			}
		}


		@Override
		public void onAdShowFailed(@NonNull MolocoAdError adError) {

			log("onAdShowFailed");
			notifyShowAdError(adError.getErrorType().getErrorCode(),adError.getDescription());
		}

		@Override
		public void onAdClicked(@NonNull MolocoAd ad) {
			log("onInterstitialAdClicked");
			notifyClickAd();
		}

		@Override
		public void onAdHidden(@NonNull MolocoAd ad) {
			log("onInterstitialAdClose");
			// A hidden ad is reported as closed.
			notifyCloseAd();
		}
	};


}
