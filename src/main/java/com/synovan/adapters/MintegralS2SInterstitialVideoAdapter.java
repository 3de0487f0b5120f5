/*
 * Serves bid-based interstitial video ads through the MBridge SDK, in two phases: bidding, then
 * load and show. preLoadBid parses the ids, makes sure the SDK is initialized and builds a
 * BidRequest. onBidResult stores the winning payload and reports its price. startRequestAd later
 * builds a handler on the UI thread and loads from that payload, so the bid phase must come first.
 * The SDK reports results through interstitialListener, which turns load, show, click and close
 * callbacks into adapter notifications. canReportVideoComplete links a successful show to the
 * completion and reward reported on close.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.newinterstitial.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import java.util.Map;

import adcore.AdapterBase;
import adcore.MintegralSdkManager;
import adconfig.AdPlatConfig2;
import adconfig.AdCallback;
import adtrack.AdEventListener;
import bidding.BidRequest;
import bidding.BidResult;
import logging.LogUtil;
import app.channel.PriceUtil;

public class MintegralS2SInterstitialVideoAdapter extends AdapterBase {
    
    public static final int ADPLAT_S2S_ID = 240;

    private MBBidInterstitialVideoHandler mbBidInterstitialVideoHandler;
    private String mAppid;
    private String mUnitid;
    private String mPayload;
    /**
     * Set true by onAdShow and cleared when a show starts or fails, so onAdClose reports
     * completion and reward only for an ad that actually appeared; volatile because it is written
     * from UI-thread runnables and from SDK callbacks.
     */
    private volatile boolean canReportVideoComplete = false;
    /**
     * Last bid result; receiveBidResult does nothing while this is still null, that is before any
     * onBidResult.
     */
    private BidResult resultBidder;

    public MintegralS2SInterstitialVideoAdapter(Context ctx, AdPlatConfig2 adPlatConfig, AdCallback adCallback, AdEventListener adEventListener) {
        super(ctx, adPlatConfig, adCallback, adEventListener);
    }

    @Override
    public boolean startRequestAd() {

        log(" 广告开始");
        // ctx must be an Activity; the cast throws ClassCastException for any other Context.
        if (ctx != null && !((Activity) ctx).isFinishing()) {

            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each request replaces the previous handler and uses mUnitid parsed in
                    // preLoadBid, so preLoadBid must have run first.
                    mbBidInterstitialVideoHandler = new MBBidInterstitialVideoHandler(ctx, "", mUnitid);
                    mbBidInterstitialVideoHandler.setInterstitialVideoListener(interstitialListener);
                    // Loading needs the payload stored by onBidResult; without one the handler is
                    // created but nothing is loaded.
                    if(!TextUtils.isEmpty(mPayload)){
                        if (mbBidInterstitialVideoHandler != null) {
                            mbBidInterstitialVideoHandler.loadFromBid(mPayload);
                        }
                    }
                }
            });
            // true only means the work was posted to the UI thread; the load outcome arrives later
            // through interstitialListener.
            return true;
        }
        return false;
    }

    @Override
    public boolean isLoaded() {
        return this.mbBidInterstitialVideoHandler != null && this.mbBidInterstitialVideoHandler.isBidReady();
    }

    @Override
    public void startShowAd() {

        log(" startShowAd");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reset before each show so a close without a fresh onAdShow cannot report
                    // completion from an earlier show.
                    canReportVideoComplete = false;
                    if (mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady()) {
                    mbBidInterstitialVideoHandler.showFromBid();
                    
                    }
                }
            });

        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onFinishClearCache() {

        log(" onFinishClearCache");

        if (interstitialListener != null) {
            interstitialListener = null;
        }

        if (mbBidInterstitialVideoHandler != null) {
            mbBidInterstitialVideoHandler = null;
        }
    }

    @Override
    public BidRequest preLoadBid() {

        log(" preLoadBid");
        // adIdVals is comma-separated with the app id at index 0 and the unit id at index 2; for
        // "a,b,c" mAppid is "a" and mUnitid is "c", while "a,b" has too few parts and yields no
        // request.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3) {
            return null;
        }
        mAppid = ids[0];
        mUnitid = ids[2];
        if (TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // If the SDK is not ready, this starts initialization with the whole id string and skips
        // this bid round by returning null; a later round can bid once isInit is true.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        // The buyer uid from BidManager is sent as the request token.
        String token = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + token);

        BidRequest request = new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(PriceUtil.formatId(15))
                .setAdzTag(PriceUtil.formatId(adPlatConfig.platId))
                .setInstl(1)
                .setToken(token)
                .setSdkVer("MAL_16.9.91")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

        // The floor is sent unless the custom param is exactly "0"; a missing key gives null,
        // which is not equal to "0", so the floor is on by default and priced from
        // getConfigAdPrice in USD.
        boolean is_s2s_return_floor_price = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "0");
        if(is_s2s_return_floor_price){
            request.setS2s_return_floor_price(is_s2s_return_floor_price);
            //设置地板价
            request.setBidFloor(getConfigAdPrice());
            //给出的地板价所属的币种
            request.setBidFloorCur("USD");
        }

        return request;
    }

    @Override
    public void onBidResult(BidResult bidResult) {

        log(" onBidResult");
        this.resultBidder = bidResult;
        mPayload = bidResult.getPayLoad();

        // The bid price is reported right away, before any ad is loaded.
        notifyBidPrice(this.resultBidder.getPrice());

        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String loseReason, Map<String, Object> extrasBidWin) {
        super.receiveBidResult(isWin, secondPrice, loseReason, extrasBidWin);
        if (resultBidder == null) return;
        String nurl = resultBidder.getNurl();
        String lurl = resultBidder.getLurl();
        // The win and loss notice URLs come from the stored bid, together with the second price
        // and loss reason from the caller.
        notifyDisplayWinner(isWin, nurl, lurl, secondPrice, loseReason);
    }


    private NewInterstitialListener interstitialListener = new NewInterstitialListener() {
        @Override
        public void onResourceLoadSuccess(MBridgeIds ids) {
            log("onResourceLoadSuccess 请求成功" + ids);

            // A success callback counts only if the handler also reports the bid ready; otherwise
            // it is turned into a failure with code -999.
            if (mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady()) {

                // The handler's request id is used as the creative id before success is reported.
                String creativeId = mbBidInterstitialVideoHandler.getRequestId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败");
            }
        }

        @Override
        public void onResourceLoadFail(MBridgeIds ids, String errorMsg) {

            log("id: " + ids + "onResourceLoadFail 请求失败" + " errorCode :" + errorMsg);

            notifyRequestAdFail(-999, errorMsg);
        }

        @Override
        public void onAdShow(MBridgeIds ids) {
            log("id: " + ids + " onAdShow 展示广告");
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onAdClose(MBridgeIds ids, RewardInfo info) {
            log(" onAdClose 广播广告 " + ids);
            // Completion and reward are both sent together, with an empty reward string, only
            // after onAdShow set the flag.
            if(canReportVideoComplete){
                // completion and reward are reported on close once the ad has been shown
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            // Close is reported in every case, whether or not the ad was shown.
            notifyCloseVideoAd();
        }

        @Override
        public void onShowFail(MBridgeIds ids, String errorMsg) {
            log("id: " + ids + " onShowFail 展示失败" + errorMsg);
            // A failed show clears the flag so a later close reports neither completion nor
            // reward.
            canReportVideoComplete = false;
            notifyShowAdError(-999, errorMsg);
        }

        @Override
        public void onAdClicked(MBridgeIds ids) {
            log(" onAdClicked 点击广告" + ids);
            notifyClickAd();
        }



        @Override
        public void onAdCloseWithNIReward(MBridgeIds ids, RewardInfo rewardInfo) {
            log(" ==onAdCloseWithNIReward==  MBridgeIds :" + ids);
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log(" ==onEndcardShow==" + mBridgeIds);
        }

        @Override
        public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
            log("onLoadCampaignSuccess:" + mBridgeIds);
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            // Only logged; completion is reported from onAdClose instead.
            log(" onVideoComplete" + mBridgeIds);


        }
    };

    private void log(String text) {
        // Every message is prefixed with the platform id so logs from several adapters can be told
        // apart.
        String tag = adPlatConfig.platId + "------";
        LogUtil.LogDByDebug(tag + "Mintegral S2S Inters To Video " + text);
    }
}
