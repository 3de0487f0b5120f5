/*
 * Serves a Mintegral banner won through server-to-server bidding. preLoadBid checks the config and
 * SDK state and builds a BidRequest carrying the buyer token. onBidResult stores the bid's payload
 * and passes on its price, and receiveBidResult forwards the auction outcome with the bid's win
 * and loss URLs. startRequestAd then creates an MBBannerView sized for the screen orientation and
 * loads it from the stored payload, and startShowAd places that view in the container. The
 * lifecycle methods pause, resume or release the same view.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.common.UserApp;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

import java.util.Map;

import adcore.BaseBannerAdapter;
import adcore.MintegralSdkManager;
import adconfig.AdCallback;
import adconfig.AdPlatConfig;
import adtrack.AdPlatParams;
import bidding.BidRequest;
import bidding.BidResult;
import logging.LogUtil;
import tracker.ActivityTracker;
import app.channel.PriceUtil;
import app.channel.ScreenUtil;

public class MintegralBannerS2SAdapter extends BaseBannerAdapter {
    public final static int ADPLAT_S2S_ID = 789;//平台id号
    private String mAppid;
    private String mUnitid;
    /**
     * The last bid result; receiveBidResult reports nothing beyond the base class until one has
     * arrived.
     */
    private BidResult resultBidder;

    private MBBannerView mMBBannerView;
    /**
     * Bid payload from onBidResult; startRequestAd only loads the banner when it is non-empty.
     */
    private String mPayload;

    public MintegralBannerS2SAdapter(ViewGroup container, Context context, AdPlatConfig cfg, AdCallback adCallback, AdPlatParams params) {
        super(container, context, cfg, adCallback, params);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral S2S Banner " + msg);
    }


    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        this.resultBidder = bidResult;
        // The price is passed on at once, while the payload is kept for the later load in
        // startRequestAd.
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);

    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mMBBannerView != null) {
            mMBBannerView.release();
        }
    }

    @Override
    public void onPause() {
        // Forwarded only once startRequestAd has created the view.
        if (mMBBannerView != null) {
            mMBBannerView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mMBBannerView != null) {
            mMBBannerView.onResume();
        }
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        String[] adid = adPlatConfig.adIdVals.split(",");
        // adIdVals needs at least three comma-separated values, with the app id first and the unit
        // id third; for example "a,b,c" gives app id a and unit id c.
        if (adid.length < 3) {
            return null;
        }
        mAppid = adid[0];
        mUnitid = adid[2];
        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // If the SDK is not yet initialised, initialisation is started and this round returns no
        // bid request.
        if (!MintegralSdkManager.getInstance().isInit()){
            MintegralSdkManager.getInstance().initSDK(ctx,adPlatConfig.adIdVals,null);
            return null;
        }

        // The buyer uid from BidManager becomes the request's token.
        String token = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + token);
        // setPlatId and setAdzTag both take strings built by PriceUtil.toStr, and instl is 0 for
        // this banner.
        return new BidRequest()
                .setAppId(mAppid).setPlacementId(mUnitid).setPlatId(PriceUtil.toStr(15))
                .setAdzTag(PriceUtil.toStr(adPlatConfig.platId)).setInstl(0).setToken(token).setSdkVer("MAL_16.9.91")
                .setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);

    }

    @Override
    public void receiveBidResult(boolean win, double price, String message, Map<String, Object> s2SBiddingWinResultMap) {
        super.receiveBidResult(win, price, message, s2SBiddingWinResultMap);
        // Without a stored bid result there are no win or loss URLs, so only the base class call
        // runs.
        if (resultBidder == null) return;
        notifyDisplayWinner(win, resultBidder.getNurl(), resultBidder.getLurl(), price, message);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        final String[] adid = adPlatConfig.adIdVals.split(",");
        if (adid.length < 3) {
            return false;
        }
        String appid = adid[0];
        String appKey = adid[1];
        final String unitid = adid[2];
        log(" unitid: " + unitid);
        // Returns false when the app id or unit id is empty, or when ctx is missing or finishing;
        // ctx must be an Activity for the casts here.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Orientation is judged from ActivityTracker's context, while the portrait width
                // is measured from ctx.
                int width = ScreenUtil.getScreenWidth(ActivityTracker.getContext());
                int height = ScreenUtil.getScreenHeight(ActivityTracker.getContext());
                mMBBannerView = new MBBannerView(ctx);
                // landscape uses a fixed 320x50 banner, portrait fills the screen width
                if (width > height) {
                    mMBBannerView.init(new BannerSize(4,320,50), "", mUnitid);
                } else {
                    mMBBannerView.init(new BannerSize(5, ScreenUtil.getScreenWidth(ctx), ScreenUtil.dip2px(ctx, 56.0F)), "", mUnitid);
                }
                mMBBannerView.setAllowShowCloseBtn(false);
                mMBBannerView.setRefreshTime(0);

                // Each callback maps one SDK event to one base class notification, except
                // onLeaveApp and the full-screen events, which are only logged.
                mMBBannerView.setBannerAdListener(new BannerAdListener() {
                    @Override
                    public void onLoadFailed(MBridgeIds mBridgeIds, String msg) {
                        log("onLoadFailed: " + msg);
                        notifyRequestAdFail(-999, msg);
                    }

                    @Override
                    public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                        log("onLoadSuccessed");
                        notifyRequestAdSuccess();

                    }

                    @Override
                    public void onLogImpression(MBridgeIds mBridgeIds) {
                        log("onLogImpression");
                        notifyShowAd();
                    }

                    @Override
                    public void onClick(MBridgeIds mBridgeIds) {
                        log("banner Clicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onLeaveApp(MBridgeIds mBridgeIds) {
                        log("banner onLeaveApp");
                    }

                    @Override
                    public void showFullScreen(MBridgeIds mBridgeIds) {
                        log("banner showFullScreen");
                    }

                    @Override
                    public void closeFullScreen(MBridgeIds mBridgeIds) {
                        log("banner closeFullScreen");
                    }

                    @Override
                    public void onCloseBanner(MBridgeIds mBridgeIds) {
                        log(" onCloseBanner");
                        notifyCloseAd();
                    }
                });

                // Without a payload no load is started, so no load result arrives for this
                // request.
                if (mMBBannerView != null && !TextUtils.isEmpty(mPayload)) {
                    mMBBannerView.loadFromBid(mPayload);
                }
            }
        });
        return true;


    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // Anything already in the container is removed first, so only this banner is
                // shown.
                if (rootView != null) {
                    rootView.removeAllViews();
                    RelativeLayout.LayoutParams params;
                    // Landscape gets 320x50 dp centred, and portrait gets full width at 56 dp
                    // high, matching the sizes chosen in startRequestAd.
                    if (ScreenUtil.getScreenWidth(ActivityTracker.getContext()) > ScreenUtil.getScreenHeight(ActivityTracker.getContext())) {
                        params = new RelativeLayout.LayoutParams(ScreenUtil.dip2px(ActivityTracker.getContext(), 320.0F), ScreenUtil.dip2px(ActivityTracker.getContext(), 50.0F));
                    } else {
                        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(UserApp.curApp(), 56.0F));
                    }
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                    if (mMBBannerView != null) {
                        // The view's request id is recorded as the creative id at show time, not
                        // at load time.
                        String creativeId = mMBBannerView.getRequestId();
                        log("creativeId:" + creativeId);
                        setCreativeId(creativeId);

                        mMBBannerView.setLayoutParams(params);
                        rootView.addView(mMBBannerView);
                    }

                }
            }
        });
    }

}
