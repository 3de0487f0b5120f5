/*
 * Adapts a Mintegral header-bidding interstitial to the mediation base class. preLoadBid asks the
 * bid SDK for a price, keeps the accepted response and passes the price to notifyBidPrice.
 * receiveBidResult then sends a win or loss notice on that response. startRequestAd builds a
 * handler on the UI thread and loads it from the kept bid token, and startShowAd shows it once it
 * reports isBidReady. The shared videoListener turns SDK load, show, click and close events into
 * the base class notify calls. mUnitid and responsed are set by preLoadBid, so startRequestAd
 * loads nothing unless a bid round has succeeded first.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import java.util.Map;

import bid.BidRequest;
import config.AdCallback;
import config.AdPlatformConfig;
import delegate.AdRequestParams;
import mediation.BaseInterstitialAdapter;
import mediation.MintegralSdkManager;
import util.LogUtil;

public class MintegralC2SInterstitialAdapter extends BaseInterstitialAdapter {

    public static final int ADPLAT_C2S_ID = 326;

    private MBBidNewInterstitialHandler mbBidInterstitialVideoHandler;
    /**
     * Third comma-separated entry of adIdVals, set in preLoadBid and reused when startRequestAd
     * creates the handler.
     */
    public String mUnitid;
    /**
     * Last accepted bid response. It is null during a round and after a failed one, which makes
     * receiveBidResult send no notice and startRequestAd skip loading.
     */
    private BidResponsed responsed;

    public MintegralC2SInterstitialAdapter(Context context, AdPlatformConfig adPlatConfig, AdCallback adCallback, AdRequestParams adRequestParams) {
        super(context, adPlatConfig, adCallback, adRequestParams);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Mintegral C2S Inters ";
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public boolean isLoaded() {
        return mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // After this clear, isLoaded returns false until startRequestAd builds a new handler. The
        // listener is detached from the dropped handler and kept for the next one.
        if (mbBidInterstitialVideoHandler != null) {
            mbBidInterstitialVideoHandler.setInterstitialVideoListener(null);
            mbBidInterstitialVideoHandler = null;
        }
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        // The unit id is at index 2, so adIdVals "a,b,c" gives unit "c", and fewer than three
        // entries gives no bid request.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3) {
            return null;
        }
        mUnitid = ids[2];
        // ctx is cast to Activity here and in the other methods, so it must be one.
        if (TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // If the SDK is not initialised yet, this round only starts initialisation and returns
        // null, so bidding happens on a later call.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        // A new round drops the previous response, so a failed or rejected bid leaves none.
        responsed = null;
        BidManager bidManager = new BidManager("", mUnitid);
        bidManager.setBidListener(new BidListennning() {

            @Override
            public void onFailed(String msg) {
                log("onFailed msg " + msg);
                notifyBidPrice(0);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                log("onSuccessed bidResponsed " + bidResponsed);
                if (bidResponsed == null || TextUtils.isEmpty(bidResponsed.getBidToken())
                        || TextUtils.isEmpty(bidResponsed.getPrice())) {
                    notifyBidPrice(0);
                    return;
                }
                // The price string is divided by 1000; "2500" becomes 2.5. The response is stored
                // before the price is reported, so receiveBidResult can find it.
                double bidPrice = Double.parseDouble(bidResponsed.getPrice()) / 1000d;
                responsed = bidResponsed;
                notifyBidPrice(bidPrice);
            }

        });
        bidManager.bid();
        // The empty BidRequest is returned at once; the price arrives later through the listener.
        return new BidRequest();
    }

    @Override
    public void receiveBidResult(boolean isWin, double price, String winUrl, Map<String, Object> extra) {
        super.receiveBidResult(isWin, price, winUrl, extra);
        // With no stored response there is no bid to notify, so the SDK gets neither a win nor a
        // loss notice.
        if (responsed == null) {
            return;
        }
        if (isWin) {
            responsed.sendWinNotice(ctx);
        } else {
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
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
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Each request creates a fresh handler and replaces the earlier one. The method
                // returns true before this runs, and the load result comes back through
                // videoListener.
                mbBidInterstitialVideoHandler = new MBBidNewInterstitialHandler(ctx, "", mUnitid);
                mbBidInterstitialVideoHandler.setInterstitialVideoListener(videoListener);
                if (responsed != null) {
                    mbBidInterstitialVideoHandler.loadFromBid(responsed.getBidToken());
                }
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Readiness is checked again on the UI thread because onFinishClearCache may have
                // dropped the handler in between.
                if (mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady()) {
                    mbBidInterstitialVideoHandler.showFromBid();
                }
            }
        });

    }

    @Override
    public boolean isPreLoadBid() {
        return true;
    }

    /**
     * Shared by every handler this adapter creates, so events always go to this adapter's notify
     * methods.
     */
    private NewInterstitialListener videoListener = new NewInterstitialListener() {

        @Override
        public void onAdShow(MBridgeIds ids) {
            // 广告展示回调
            log("id: " + ids + " onAdShow 展示广告");
            notifyShowAd();
        }

        @Override
        public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
            // SDK 广告关闭回调
            log(" onAdClose 广播广告 " + ids);
            notifyCloseAd();
        }

        @Override
        public void onResourceLoadSuccess(MBridgeIds ids) {
            // 广告数据加载成功，需再确认 isBidReady
            log("onResourceLoadSuccess 请求成功" + ids);
            // A load success is trusted only if the current handler is bid-ready. Otherwise it is
            // reported as a failure with code -999.
            if (mbBidInterstitialVideoHandler == null || !mbBidInterstitialVideoHandler.isBidReady()) {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败");
                return;
            }
            String creativeId = mbBidInterstitialVideoHandler.getRequestId();
            log("creativeId:" + creativeId);
            // The handler's request id is stored as the creative id before success is notified.
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onResourceLoadFail(MBridgeIds ids, String msg) {
            // 广告数据加载失败 请求失败
            log("id: " + ids + "onResourceLoadFail 请求失败 errorCode :" + msg);
            notifyRequestAdFail(-999, msg);
        }

        @Override
        public void onAdClicked(MBridgeIds ids) {
            // 广告点击回调
            log(" onAdClicked 点击广告" + ids);
            notifyClickAd();
        }

        @Override
        public void onEndcardShow(MBridgeIds ids) {
            // Endcard 展示回调
            log(" ==onEndcardShow==" + ids);
        }

        @Override
        public void onVideoComplete(MBridgeIds ids) {
            // 广告视频播放完成
            log(" onVideoComplete 视频播放完成" + ids);
        }

        @Override
        public void onAdCloseWithNIReward(MBridgeIds ids, RewardInfo rewardInfo) {
            log(" ==onAdCloseWithNIReward==  MBridgeIds :" + ids);
        }

        @Override
        public void onShowFail(MBridgeIds ids, String msg) {
            // 广告展示失败
            log("id: " + ids + " onShowFail 展示失败" + msg);
            // A show failure is reported as an error and then as a close, so the ad flow still
            // ends.
            notifyShowAdError(-999, msg);
            notifyCloseAd();
        }

        @Override
        public void onLoadCampaignSuccess(MBridgeIds ids) {
            // 广告素材加载成功
            log("onLoadCampaignSuccess:" + ids);
        }
    };
}
