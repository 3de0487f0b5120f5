/*
 * Bids for a Mintegral banner in header-bidding mode, then loads and shows the banner from the
 * winning bid token. preLoadBid parses the unit id, makes sure the SDK is initialised and sends a
 * bid whose price is reported asynchronously through notifyBidPrice; the stored response is later
 * used for the win or loss notice in receiveBidResult. startRequestAd builds the banner view on
 * the UI thread and loads it from the stored bid token, and its listener forwards load, click,
 * impression and close events to the base class. startShowAd attaches the view, and onPause,
 * onResume and onFinishClearCache forward lifecycle calls to it.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mbridge.msdk.mbbid.out.BannerBidRequestParams;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

import java.util.Map;

import adconfig.AdCallback;
import adconfig.AdPlatConfig;
import adtrack.AdPlatParams;
import adcore.BaseBannerAdapter;
import adcore.MintegralSdkManager;
import bidding.BidRequest;
import lifecycle.ActivityTracker;
import logging.LogUtil;
import app.channel.ScreenUtil;

public class MintegralC2SBannerAdapter extends BaseBannerAdapter {
    public static final int ADPLAT_C2S_ID = 326;// c2s渠道的渠道id用来区分

    /**
     * Created on the UI thread in startRequestAd and read by the show, lifecycle and release
     * methods, which all check it for null.
     */
    private MBBannerView mMBBannerView;
    public String mUnitid;

    @Override
    public boolean isPreLoadBid() {
        return true;
    }

    /**
     * Set only by a successful bid; supplies the token for loadFromBid and the target of win or
     * loss notices.
     */
    private BidResponsed responsed;

    public MintegralC2SBannerAdapter(ViewGroup bannerLayout, Context context, AdPlatConfig adPlatConfig, AdCallback adCallback,
            AdPlatParams adplatParams) {
        super(bannerLayout, context, adPlatConfig, adCallback, adplatParams);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Mintegral C2S Banner ";

        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The view is released on the UI thread, also while the activity is finishing.
        if (ctx != null) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMBBannerView != null) {
                        mMBBannerView.release();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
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
        // adIdVals is expected as "appId,appKey,unitId"; the unit id is the third entry.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3) {
            return null;
        }

        mUnitid = ids[2];
        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // An uninitialised SDK starts initialising and no bid is made this round; a later call can
        // bid once init is done.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        // The bid asks for a full-screen-width banner 56 dp high, matching the portrait size used
        // in startRequestAd.
        BidManager bidManager = new BidManager(new BannerBidRequestParams("", mUnitid, ScreenUtil.getScreenWidth(ctx), ScreenUtil.dip2px(ctx, 56))); // 创建参数

        bidManager.setBidListener(new BidListennning() { // 设置监听
            @Override
            public void onFailed(String msg) {
                log("onFailed msg " + msg);
                notifyBidPrice(0);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                log("onSuccessed bidResponsed " + bidResponsed);
                if (bidResponsed != null && !TextUtils.isEmpty(bidResponsed.getBidToken())
                        && !TextUtils.isEmpty(bidResponsed.getPrice())) {
                    // The bid price string is divided by 1000: "1.5" becomes 0.0015 before being
                    // passed to notifyBidPrice.
                    double price = Double.parseDouble(bidResponsed.getPrice()) / 1000;
                    responsed = bidResponsed;
                    notifyBidPrice(price);
                } else {
                    notifyBidPrice(0);
                }
            }
        });
        bidManager.bid(); // 开始请求
        // Returned at once; the price arrives later through the bid listener, and a failed or
        // empty response reports 0.
        return new BidRequest();
    }

    @Override
    public void receiveBidResult(boolean isWin, double price, String winnerNotifyUrl, Map<String, Object> extra) {
        super.receiveBidResult(isWin, price, winnerNotifyUrl, extra);
        // Without a stored response there is nothing to notify, but the base class still receives
        // the result.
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
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3) {
            return false;
        }
        String mintegralAppId = ids[0];
        String mintegralAppKey = ids[1];
        String unitid = ids[2];
        log(" unitid: " + unitid);
        // These values are only checked here; the view below is initialised with mUnitid set by
        // preLoadBid.
        if (TextUtils.isEmpty(mintegralAppId) || TextUtils.isEmpty(unitid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Orientation is judged from the top activity: landscape uses a fixed 320x50
                // banner, portrait uses full width by 56 dp.
                int width = ScreenUtil.getScreenWidth(ActivityTracker.getTopActivity());
                int height = ScreenUtil.getScreenHeight(ActivityTracker.getTopActivity());
                mMBBannerView = new MBBannerView(ctx);
                if (width > height) {
                    mMBBannerView.init(new BannerSize(4, 320, 50), "", mUnitid);
                } else {
                    mMBBannerView.init(new BannerSize(5, ScreenUtil.getScreenWidth(ctx),
                            ScreenUtil.dip2px(ctx, 56)), "", mUnitid);
                }
                mMBBannerView.setAllowShowCloseBtn(false);
                // A refresh time of 0 and a hidden close button are set before the listener and
                // the load.
                mMBBannerView.setRefreshTime(0);
                mMBBannerView.setBannerAdListener(new BannerAdListener() {
                    @Override
                    public void closeFullScreen(MBridgeIds mBridgeIds) {
                        log("banner closeFullScreen");
                    }

                    @Override
                    public void onClick(MBridgeIds mBridgeIds) {
                        log("banner Clicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onCloseBanner(MBridgeIds mBridgeIds) {
                        log(" onCloseBanner");
                        notifyCloseAd();
                    }

                    @Override
                    public void onLeaveApp(MBridgeIds mBridgeIds) {
                        log("banner onLeaveApp");
                    }

                    @Override
                    public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
                        log("onLoadFailed: " + s);
                        notifyRequestAdFail(-999, s);
                    }

                    @Override
                    public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                        log("onLoadSuccessed");
                        // Success is reported before the request id is stored as the creative id.
                        notifyRequestAdSuccess();
                        String creativeId = mMBBannerView.getRequestId();
                        log("creativeId:" + creativeId);
                        setCreativeId(creativeId);
                    }

                    @Override
                    public void onLogImpression(MBridgeIds mBridgeIds) {
                        log("onLogImpression");
                        notifyShowAd();
                    }

                    @Override
                    public void showFullScreen(MBridgeIds mBridgeIds) {
                        log("banner showFullScreen");
                    }
                });
                // The view is loaded only when a bid response is stored; otherwise it is created
                // without a load.
                if (mMBBannerView != null && responsed != null) {
                    mMBBannerView.loadFromBid(responsed.getBidToken());
                }
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Adding happens on the UI thread and only once startRequestAd has created the
                    // view.
                    if (mMBBannerView != null) {
                        addAdView(mMBBannerView);
                    }
                }
            });
        }
    }

}
