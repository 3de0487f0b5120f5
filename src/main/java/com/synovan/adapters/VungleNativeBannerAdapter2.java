/*
 * Runs a server-to-server bidding native banner on the Vungle SDK. preLoadBid stores the placement
 * from "appId,placementId", starts the SDK on its first call and afterwards builds a bid request
 * with a Vungle bidding token. onBidResult keeps the returned markup, which startRequestAd loads
 * into a new NativeAd. startShowAd then renders it on the UI thread into a FrameLayout through
 * NativeAdViewWrapper. mNativeAdListener turns SDK events into base-class notifications, and
 * onFinishClearCache removes the layout and unregisters the ad.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.vungle.ads.BaseAd;
import com.vungle.ads.NativeAd;
import com.vungle.ads.NativeAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.ui.view.MediaView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import adcore.BaseBannerAdapter;
import adcore.VungleSdkManager;
import adconfig.AdCallback;
import adconfig.AdPlatConfig;
import adtrack.AdPlatParams;
import bidding.BidRequest;
import bidding.BidResult;
import lifecycle.ActivityTracker;
import logging.LogUtil;
import nativegame.NativeAdViewWrapper;
import app.channel.PriceUtil;
import app.channel.ScreenUtil;

/**
 * 	Vungle 原生横幅S2S广告
 *
 */
public class VungleNativeBannerAdapter2 extends BaseBannerAdapter {

	private static final String TAG = "------Vungle S2S Native Banner ";

	// 广告平台ID
	public static final int ADPLAT_S2S_ID=195;
	/**
	 * Created fresh by each startRequestAd, rendered by startShowAd and released in
	 * onFinishClearCache.
	 */
	private NativeAd mNativeAd;
	//广告的token
	private String adMarkup;
	/** 广告位id */
	private String placementId = null;
	private BidResult resultBidder;
	/**
	 * Container built anew by each render; onFinishClearCache removes it from rootView.
	 */
	private FrameLayout mBannerLayout;



	public VungleNativeBannerAdapter2(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig,
										 AdCallback adCallback, AdPlatParams adPlatParams) {
		super(viewGroup, context, adPlatConfig, adCallback, adPlatParams);
	}


	/**
	 * 输出日志
	 * @param msg 日志内容
	 */
	private void log(String msg) {
		String platTag = adPlatConfig.platId + TAG;
		LogUtil.LogDByDebug(platTag + msg);
	}

	/**
	 * 渲染广告布局
	 */
	private void renderBannerView() {
		// Each render makes a new media view and layout, with a media area of 100 by 56 dp
		// converted to pixels.
		MediaView mediaView =new MediaView(ctx);

		mBannerLayout = new FrameLayout(ctx);

		NativeAdViewWrapper nativeAdViewWrapper = new NativeAdViewWrapper.Builder()
				.setRenderType(1)
				.setNativeAdLayout(mBannerLayout)
				.setMediaView(mediaView)
				.setTitle(mNativeAd.getAdTitle())
				.setDesc(mNativeAd.getAdBodyText())
				.setCtaText(mNativeAd.getAdCallToActionText())
				.setMediaLayoutType(1)
				.setMediaH(ScreenUtil.dip2px(ctx,56.0F))
				.setMediaW(ScreenUtil.dip2px(ctx,100.0F))
				.build(ctx);
		nativeAdViewWrapper.render(new NativeAdViewWrapper.RenderListener() {
			@Override
			public void onRenderFail(String errStr) {
				log("onRenderFail "  );
				// A render failure is reported as a request failure with code -999 and the
				// wrapper's message.
				notifyRequestAdFail(-999,errStr);
			}

			@Override
			public void onRenderSuccess(NativeAdViewWrapper nativeAdView) {
				log("onRenderSuccess "  );
				// The banner layout is the only view registered for interaction reports, along
				// with the media view; the rendered wrapper is then added to the banner.
				List<View> reportViews = new ArrayList<>();
				reportViews.add(mBannerLayout);
				mNativeAd.registerViewForInteraction(mBannerLayout,mediaView,null,reportViews);
				addAdView(nativeAdView);
			}
		});

	}

	/**
	 * 收到竞价结果
	 *
	 * @param result 竞价请求返回的对象
	 */
	@Override
	public void onBidResult(BidResult result) {
		log(" onBidResult");
		// Keeps the bid's payload as the markup startRequestAd loads, and passes the price on.
		resultBidder = result;
		adMarkup = result.getPayLoad();
		notifyBidPrice(resultBidder.getPrice());
	}

	/**
	 * 清除缓存
	 */
	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
		mNativeAdListener = null;
		// The layout is removed only when a root view exists; the ad is unregistered before its
		// reference is dropped.
		if(rootView != null){
			rootView.removeView(mBannerLayout);
		}

        if (mNativeAd != null) {
			mNativeAd.unregisterView();
			mNativeAd = null;
		}
	}


	/**
	 * 竞价-预加载
	 *
	 * @return 竞价请求参数
	 */
	@Override
	public BidRequest preLoadBid() {
		log(" preLoadBid:" + adPlatConfig.adIdVals + "");
		// Only the first two entries are read: "app1,pl2" gives appId app1 and placementId pl2.
		// The placement is kept for startRequestAd.
		String[] adIdsStr = adPlatConfig.adIdVals.split(",");
		if(adIdsStr.length < 2){
			return null;
		}else{
			placementId = adIdsStr[1];
		}
		// The first call only starts SDK init and returns no request for this round.
		if(!VungleSdkManager.getInstance().isInit()){
			VungleSdkManager.getInstance().initSDK(ctx, adIdsStr[0], null);
			log(" vungle s2s not init");
			return null;
		}


		// The token is fetched from the application context of the tracked activity rather than
		// from ctx.
		String token = VungleAds.getBiddingToken(ActivityTracker.getContext().getApplicationContext());
		BidRequest bidRequest = new BidRequest();
		// Platform 7 and instl 0 are sent, with no floor price, unlike the interstitial bid.
		bidRequest.setAppId(adIdsStr[0]).setPlacementId(placementId).setPlatId(PriceUtil.intToString(7))
				.setAdzTag(PriceUtil.intToString(adPlatConfig.platId))
				.setInstl(0).setToken(token)
				.setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);

		return bidRequest;
	}


	/**
	 * Reports the bid's nurl and lurl as stored, with no macro substitution.
	 */
	@Override
	public void receiveBidResult(boolean isWinner,
			double win_price, String loseReason, Map<String, Object> extMaps) {
		super.receiveBidResult(isWinner, win_price, loseReason, extMaps);
		if(null == resultBidder){
			return;
		}
		String win_nurl = resultBidder.getNurl();
		String loseUrl = resultBidder.getLurl();
		notifyDisplayWinner(isWinner, win_nurl, loseUrl, win_price, loseReason);

	}
	/**
	 * 请求广告
	 *
	 * @return true表示已发起请求
	 */
	@Override
	public boolean startRequestAd() {
		// Relies on the placementId and adMarkup set by earlier preLoadBid and onBidResult calls;
		// true means the load started, and its outcome comes through the listener.
		log(" 广告开始" );
		if (ctx == null || ((Activity)ctx).isFinishing()) {
			return false;
		}


        mNativeAd = new NativeAd(ctx,placementId);
        mNativeAd.setAdListener(mNativeAdListener);

        mNativeAd.load(adMarkup);


        return true;
	}

	/**
	 * 展示广告
	 */
    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Renders only once the loaded ad has a non-empty title, taken here to mean its
				// assets are present.
				if(mNativeAd != null && !TextUtils.isEmpty(mNativeAd.getAdTitle())){
					renderBannerView();
				}
			}
		});
    }




	/**
	 * Maps SDK events onto base notifications; the end, start and left-application events are only
	 * logged or ignored.
	 */
	public NativeAdListener mNativeAdListener = new NativeAdListener() {
		@Override
		public void onAdClicked(@NonNull BaseAd baseAd) {
			// 广告被点击回调
			log("onAdClicked ");
			notifyClickAd();
		}

		@Override
		public void onAdEnd(@NonNull BaseAd baseAd) {
			// 广告结束回调
			log("onAdEnd ");
		}

		@Override
		public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
			// 广告加载失败回调
			if (!isTimeOut && ctx != null && !((Activity)ctx).isFinishing()) {
				log("onAdFailedToLoad " + vungleError.getErrorMessage());
				notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
			}
		}

		@Override
		public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
			// 广告播放失败回调
				notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
		}

		@Override
		public void onAdImpression(@NonNull BaseAd baseAd) {
			// 广告曝光回调
			log("onAdImpression ");
			// The impression, not the render, counts as the ad being shown.
			notifyShowAd();
		}

		@Override
		public void onAdLeftApplication(@NonNull BaseAd baseAd) {
			// 离开应用
		}

		@Override
		public void onAdLoaded(@NonNull BaseAd baseAd) {
			// 广告加载完毕回调
			log("onAdLoaded ");
			// The creative id stays empty when no ad object is passed.
			String creativeId = "";
			if(baseAd != null){
				creativeId = baseAd.getCreativeId();
			}
			setCreativeId(creativeId);
			notifyRequestAdSuccess();
		}

		@Override
		public void onAdStart(@NonNull BaseAd baseAd) {
			//视频开始播放事件
		}
	};

}
