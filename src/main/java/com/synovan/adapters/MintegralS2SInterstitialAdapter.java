/*
 * Serves Mintegral interstitials through server-to-server bidding. preLoadBid reads the app and
 * unit ids and makes sure the Mintegral SDK is initialized, returning null while it isn't. It then
 * builds a BidRequest using the buyer uid as token and may attach a floor. onBidResult keeps the
 * bid result and its payload and notifies the price; receiveBidResult later passes the win or loss
 * notice URLs from that result. startRequestAd creates a handler on the UI thread and loads it
 * from the payload, and startShowAd shows it once the bid is ready. The videoListener field maps
 * SDK callbacks to the base class notify methods, and onFinishClearCache drops the handler and the
 * listener.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import java.util.Map;

import adcore.BaseInterstitialAdapter;
import adcore.MintegralSdkManager;
import adconfig.AdCallback;
import adconfig.InterstitialConfig;
import adtrack.AdRequestParams;
import bidding.BidRequest;
import bidding.BidResult;
import logging.LogUtil;
import app.channel.PriceUtil;

public class MintegralS2SInterstitialAdapter extends BaseInterstitialAdapter {
    public static final int ADPLAT_S2S_ID = 789;
    private MBBidNewInterstitialHandler mbBidNewInterstitialHandler;
    /**
     * Latest bid response. receiveBidResult needs it for the notice URLs and sends nothing extra
     * while it is null.
     */
    private BidResult resultBidder;
    private String mUnitid;
    private String mAppid;
    /**
     * Bid payload from onBidResult. startRequestAd loads from it, and an empty payload leaves the
     * new handler without a load.
     */
    private String mPayload;

    public MintegralS2SInterstitialAdapter(Context context, InterstitialConfig cfg, AdCallback adCallback,AdRequestParams adRequestParams) {
        super(context, cfg,adCallback,adRequestParams);
    }

    private void log(String message) {
        // The tag is prefixed with the configured platform id so log lines from different configs
        // can be told apart.
        String tag = adPlatConfig.platId + "------Mintegral S2S Inters ";
        LogUtil.LogDByDebug(tag + message);
    }

    @Override
    public boolean isLoaded() {
        // Loaded means a handler exists and reports its bid ready, so this turns false again after
        // onFinishClearCache drops the handler.
        return mbBidNewInterstitialHandler != null && mbBidNewInterstitialHandler.isBidReady();
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log( " onBidResult");
        this.resultBidder = bidResult;
        // The payload saved here is what startRequestAd later passes to loadFromBid.
        mPayload = bidResult.getPayLoad();
        notifyBidPrice(bidResult.getPrice());
        log( " onBidResult mPayload "+mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log( " onFinishClearCache");
        if (null != videoListener) {
            videoListener = null; //回调需要置空
        }

        if (null != mbBidNewInterstitialHandler) {
            mbBidNewInterstitialHandler = null; //广告需要销毁
        }
    }

    @Override
    public BidRequest preLoadBid() {
        log( " preLoadBid");
        // At least three comma-separated ids are needed: index 0 is the app id and index 2 the
        // unit id, while index 1 is not read here. For example, "a,b,c" gives app id a and unit id
        // c.
        String ids[] = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3) {//数量不对返回null
            return null;
        } else {//数量对就取出appid 和 广告id
            mAppid = ids[0];
            mUnitid = ids[2];
        }

        if (TextUtils.isEmpty(mUnitid)) { //广告id为空的情况
            return null;
        } else {//参数齐全就赋值
            if (null != ctx && !((Activity) ctx).isFinishing()) {
                // If the SDK isn't initialized yet, init is started with the full id string and no
                // bid is made this time, so only a later preLoadBid can produce a request.
                if (!MintegralSdkManager.getInstance().isInit()) {
                    MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
                    return null;
                }
                // The buyer uid from BidManager is sent as the bid token.
                String buyerid = BidManager.getBuyerUid(ctx);//获取自己的bidid
                log( " preLoadBid buyerid "+buyerid);

                BidRequest bidRequest = new BidRequest().setAppId(mAppid).setPlacementId(mUnitid)
                        .setPlatId(PriceUtil.formatId(15)).setAdzTag(PriceUtil.formatId(adPlatConfig.platId))
                        .setInstl(1).setToken(buyerid).setSdkVer("MAL_16.9.91").setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);

                // The floor is sent unless the custom param s2s_return_floor_price is exactly "0".
                // A missing value therefore turns it on, with the configured ad price as the floor
                // in USD.
                boolean s2s_return_floor_price= TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"),"0") !=true;
                if(s2s_return_floor_price){
                    bidRequest.setS2s_return_floor_price(s2s_return_floor_price);
                    bidRequest.setBidFloor(getConfigAdPrice());
                    bidRequest.setBidFloorCur("USD");
                }
                return bidRequest;
            }
        }
        // Reached when the context is null or the activity is finishing.
        return null;
    }

    @Override
    public void receiveBidResult(boolean isWin, double price, String winnerPlatformId, Map<String, Object> extMaps) {
        // The base class handles the result first. Without a stored bid result there are no notice
        // URLs to send.
        super.receiveBidResult(isWin, price, winnerPlatformId, extMaps);
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), price, winnerPlatformId);
    }

    @Override
    public boolean startRequestAd() {
        log( " 广告开始");
        if (null != ctx && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                     // A new handler is built for each request, and the listener is attached
                     // before loadFromBid so the load callbacks reach it.
                     mbBidNewInterstitialHandler = new MBBidNewInterstitialHandler(ctx, "", mUnitid);
                    mbBidNewInterstitialHandler.setInterstitialVideoListener(videoListener);
                    if (!TextUtils.isEmpty(mPayload) && mbBidNewInterstitialHandler != null) {
                        mbBidNewInterstitialHandler.loadFromBid(mPayload);
                    }
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void startShowAd() {
        log( " startShowAd");
        if (null != ctx && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the bid isn't ready, the show is skipped silently and no show error is
                    // notified.
                    if (mbBidNewInterstitialHandler != null && mbBidNewInterstitialHandler.isBidReady()) {
                        mbBidNewInterstitialHandler.showFromBid();
                    }
                }
            });
        }
    }

    /**
     * As a field initializer, this listener exists before any request; each new handler gets it in
     * startRequestAd, and onFinishClearCache sets it to null.
     */
    private NewInterstitialListener videoListener = new NewInterstitialListener() {
        @Override
        public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
            log( " onAdClose 广播广告 " + ids);
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(MBridgeIds ids) {
            log( " onAdClicked 点击广告" + ids);
            notifyClickAd();
        }

        @Override
        public void onAdShow(MBridgeIds ids) {
            log("id: "+ids +  " onAdShow 展示广告");
            notifyShowAd();
        }

        @Override
        public void onShowFail(MBridgeIds ids, String errorMsg) {
            log("id: "+ids +  " onShowFail 展示失败" + errorMsg);
            // A show failure is reported both as a show error and as a close, so the close path
            // also runs after a failed show.
            notifyShowAdError(-999,errorMsg);
            notifyCloseAd();
        }

        @Override
        public void onResourceLoadSuccess(MBridgeIds ids) {
            log( "onResourceLoadSuccess 请求成功" + ids);
            // The load counts as a success only if the handler still reports its bid ready. The
            // handler's request id is then stored as the creative id.
            if (mbBidNewInterstitialHandler != null && mbBidNewInterstitialHandler.isBidReady()) {
                String creativeId= mbBidNewInterstitialHandler.getRequestId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                //要求失败的时候返回的code为-999(不在平台给出的错误码里面)
                notifyRequestAdFail(-999, "虽然返回成功，实际失败");
            }
        }

        //加载失败的回调
        @Override
        public void onResourceLoadFail(MBridgeIds ids, String errorMsg) {
            log("id: "+ids +  "onResourceLoadFail 请求失败 errorCode :" + errorMsg);
            notifyRequestAdFail(-999,errorMsg);
        }

        @Override
        public void onEndcardShow(MBridgeIds ids) {
            log( " ==onEndcardShow==" + ids);
        }

        @Override
        public void onVideoComplete(MBridgeIds ids) {
            log( " onVideoComplete 视频播放完成" + ids);
        }

        //激励回调
        @Override
        public void onAdCloseWithNIReward(MBridgeIds ids, RewardInfo rewardInfo) {
            log( " ==onAdCloseWithNIReward==  MBridgeIds :" + ids);
        }

        @Override
        public void onLoadCampaignSuccess(MBridgeIds ids) {
            log( "onLoadCampaignSuccess:" + ids);
        }
    };

    @Override
    public void requestTimeOut() {
        log( " requestTimeOut");
        // A timeout ends the adapter through finish instead of reporting a load failure.
        finish();
    }
}
