/*
 * Runs a client-side bid for a rewarded video unit, then loads and shows the ad that goes with the
 * winning bid token. preLoadBid reads the unit id and makes sure the SDK is initialized, then
 * starts a BidManager. The bid listener stores the response and reports its price through
 * notifyBidPrice. receiveBidResult sends a win or loss notice on that stored response.
 * startRequestAd builds the handler on the UI thread and loads from the stored token, and
 * mRewardVideoListener turns SDK callbacks into notify calls. The calls are expected in the order
 * preLoadBid, receiveBidResult, startRequestAd, startShowAd; onFinishClearCache drops the handler
 * so the next request builds a new one.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import adcore.AdapterBase;
import adconfig.AdCallback;
import adconfig.AdPlatConfig2;
import adtrack.AdEventListener;
import bidding.BidRequest;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import logging.LogUtil;
import adcore.MintegralSdkManager;

import java.util.Map;

public class MintegralC2sRewardVideoAdapter extends AdapterBase {

    public static final int ADPLAT_C2S_ID = 326;
    /**
     * Created lazily on the UI thread in startRequestAd and reused until onFinishClearCache nulls
     * it; isLoaded, startShowAd and onVideoLoadSuccess all read it.
     */
    private MBBidRewardVideoHandler mMTGRewardVideoHandler = null;
    /**
     * Set only by onSuccessed when both token and price are non-empty; receiveBidResult and
     * startRequestAd do nothing with it while it is null.
     */
    private BidResponsed responsed;
    /**
     * Third comma-separated config field, used both as the bid unit and as the handler unit.
     */
    public String mUnitid;

    public MintegralC2sRewardVideoAdapter(Context context, AdPlatConfig2 adPlatConfig, AdCallback adCallback, AdEventListener adEventListener) {
        super(context, adPlatConfig, adCallback, adEventListener);
    }

    @Override
    public boolean isPreLoadBid() {
        return true;
    }

    @Override
    public boolean isLoaded() {
        if (mMTGRewardVideoHandler != null) {
            // Stays false until startRequestAd has built the handler and the bid ad has loaded.
            return mMTGRewardVideoHandler.isBidReady();
        }
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mMTGRewardVideoHandler != null) {
            // The listener is detached before the reference is dropped, and the next
            // startRequestAd builds a fresh handler with the listener attached again.
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler = null;
        }
    }

    // Load the bid (get token)
    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        BidRequest bidRequest = null;
        // For "a,b,u1" the unit is "u1"; with fewer than three fields no bid starts and null is
        // returned.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3) {
            return null;
        }

        mUnitid = ids[2];
        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }

        // ctx must be an Activity, because the cast throws ClassCastException for any other
        // Context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // When the SDK is not yet initialized, this call only starts init with the whole config
        // string and returns null, so bidding happens on a later call.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        bidRequest = new BidRequest();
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
                if (bidResponsed != null && !TextUtils.isEmpty(bidResponsed.getBidToken()) && !TextUtils.isEmpty(bidResponsed.getPrice())) {
                    // The price string is divided by 1000, so "2500" gives 2.5; a non-numeric
                    // price makes Double.parseDouble throw NumberFormatException.
                    double price = Double.parseDouble(bidResponsed.getPrice()) / 1000;
                    // Stored before the price is reported, so a bid result that follows the report
                    // finds the response to notify.
                    responsed = bidResponsed;
                    notifyBidPrice(price);
                } else {
                    notifyBidPrice(0);
                }
            }
        });
        bidManager.bid();

        // The returned object carries no price; the price reaches the caller only through
        // notifyBidPrice in the listener.
        return bidRequest;

    }

    @Override
    public void receiveBidResult(boolean isWin, double secondBidPrice, String lossNotice, Map<String, Object> extra) {
        super.receiveBidResult(isWin, secondBidPrice, lossNotice, extra);
        // Without a stored response (failed bid, rejected bid, or no round yet) no notice is sent,
        // though super has already run.
        if (responsed == null) {
            return;
        }

        // The loss notice always uses the not-highest-price code; secondBidPrice, lossNotice and
        // extra are not passed to the SDK.
        if (isWin) {
            // win notice
            responsed.sendWinNotice(ctx);
        } else {
            // loss notice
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
        log("广告开始");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMTGRewardVideoHandler == null) {
                    mMTGRewardVideoHandler = new MBBidRewardVideoHandler(ctx, "", mUnitid);
                    mMTGRewardVideoHandler.setRewardVideoListener(mRewardVideoListener);
                }

                // Without a stored bid response, the handler is created but nothing loads and no
                // failure is reported here.
                if (responsed != null && mMTGRewardVideoHandler != null) {
                    mMTGRewardVideoHandler.loadFromBid(responsed.getBidToken());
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
                // If the ad is not ready when the runnable runs, nothing is shown and no error is
                // reported.
                if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
                    mMTGRewardVideoHandler.showFromBid();
                }
            }
        });
    }

    public RewardVideoListener mRewardVideoListener = new RewardVideoListener() {
        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdClose");
            notifyCloseVideoAd();
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("onAdShow");
            notifyVideoStarted();
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log("onEndcardShow");
        }

        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            log("onLoadSuccess");
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String s) {
            log("onShowFail");
            // A show failure also reports a close, so the caller's close handling runs even though
            // nothing played.
            notifyShowAdError(-999, s);
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            log("onVideoAdClicked");
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log("onVideoComplete");
            // Reward is tied to video completion; the RewardInfo passed to onAdClose is not read.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onVideoLoadFail errorMsg = " + errorMsg);
            notifyRequestAdFail(-999, errorMsg);

        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            log("onVideoLoadSuccess:" + mBridgeIds.getUnitId());
            // A load-success callback is trusted only if the handler still exists and reports the
            // bid ready; otherwise it is turned into a request failure.
            if (null != mMTGRewardVideoHandler && mMTGRewardVideoHandler.isBidReady()) {
                String creativeId = mMTGRewardVideoHandler.getRequestId();
                log("creativeId:" + creativeId);
                // The handler's request id is recorded as the creative id before success is
                // reported.
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败，重新请求");
            }
        }
    };


    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {

    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Mintegral C2S Video ";
        LogUtil.LogDByDebug(tag + msg);
    }


}
