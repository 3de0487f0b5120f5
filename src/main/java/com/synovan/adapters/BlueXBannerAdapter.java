/*
 * Adapts the BlueX template banner SDK to the shared banner adapter base. startRequestAd takes the
 * first configured id as the placement and asks the SDK to load a banner. If the SDK is not yet
 * initialized, it starts initialization instead and returns false. bannerAdListener stores the
 * returned template ad and wires its click, show and close events to the base notifications. It
 * then reports success, with a price when bidding. startShowAd attaches the stored ad's view on
 * the UI thread, and onFinishClearCache destroys it, so the bxTemplateAd field is the state shared
 * by load, bid result, show and cleanup.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;

import adcore.BaseBannerAdapter;
import adcore.BlueXSdkManager;
import adconfig.AdCallback;
import adconfig.AdPlatConfig;
import adtrack.AdPlatParams;
import logging.LogUtil;

import java.util.Map;

public class BlueXBannerAdapter extends BaseBannerAdapter {
    public final static int ADPLAT_ID = 402;
    public final static int ADPLAT_C2S_ID = 401;
    /**
     * Set only in onSuccess once the ad is ready; read by receiveBidResult and startShowAd, and
     * destroyed and nulled by onFinishClearCache.
     */
    private BXTemplateAd bxTemplateAd;

    public BlueXBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdCallback adCallback, AdPlatParams adPlatParams) {
        super(viewGroup, context, adPlatConfig, adCallback, adPlatParams);
    }

    private void log(String msg) {
        String tag;
        // The tag prefix differs between bidding and non-bidding mode so the two flows can be told
        // apart in the debug log.
        if (isBidding()) {
            tag = adPlatConfig.platId + "------Bluex C2S Banner ";
        } else {
            tag = adPlatConfig.platId + "------Bluex Banner ";
        }
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // The null check lets cleanup run twice, since onAdClose also calls it after removing the
        // views.
        if (bxTemplateAd != null) {
            bxTemplateAd.destroy();
            bxTemplateAd = null;
        }
    }

    @Override
    public void receiveBidResult(boolean win, double price, String loseReason, Map<String, Object> map) {
        super.receiveBidResult(win, price, loseReason, map);
        // Feedback goes to the SDK only in bidding mode and only after an ad has loaded. The price
        // is multiplied by 1000, the inverse of the division in onSuccess; for example, 0.0025 is
        // sent back as 2.5.
        if (isBidding() && bxTemplateAd != null) {
            if (win) {
                bxTemplateAd.biddingSuccess(price * 1000);
            } else {
                bxTemplateAd.biddingFailed(price * 1000, 102);
            }
        }
    }

    @Override
    public boolean startRequestAd() {
        // Only the first comma-separated entry is used. A value made only of commas, such as ",",
        // splits into an empty array and the method returns false.
        String[] idVals = adPlatConfig.adIdVals.split(",");
        if (idVals.length > 0) {
            String pid = idVals[0];
            log("pid : " + pid);
            if (TextUtils.isEmpty(pid)) {
                return false;
            }
            // The context is cast to Activity, and a finishing activity aborts the request before
            // any SDK call.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }
            // On the first call the SDK is only initialized and false is returned, so the ad is
            // requested on a later attempt.
            if (!BlueXSdkManager.getInstance().isInit()) {
                BlueXSdkManager.getInstance().initSDK(ctx, "", null);
                return false;
            }
            log("start request");
            BXAdConfig config = new BXAdConfig().setCodeId(pid);
            // The result arrives asynchronously through bannerAdListener; true means only that the
            // load was issued.
            BlueXSdk.getInstance().loadBannerAd(ctx, config, bannerAdListener);
            return true;
        }
        return false;
    }

    private BXBannerAdListener bannerAdListener = new BXBannerAdListener() {

        @Override
        public void onFailed(int code, String msg) {
            log("onFailed : " + code + " msg " + msg);
            notifyRequestAdFail(code, msg);
        }

        @Override
        public void onSuccess(BXTemplateAd bxTemplateAd) {
            log("onSuccess");
            // A null ad or one that is not ready is reported as a request failure with code -999.
            if (bxTemplateAd == null || !bxTemplateAd.isReady()) {
                notifyRequestAdFail(-999, "adView null");
                return;
            }
            // The qualified name is needed because the callback parameter has the same name as the
            // field.
            BlueXBannerAdapter.this.bxTemplateAd = bxTemplateAd;

            BlueXBannerAdapter.this.bxTemplateAd.setTemplateAdListener(new BXTemplateAd.AdListener() {
                @Override
                public void onAdClick() {
                    log("onAdClick");
                    notifyClickAd();
                }

                @Override
                public void onAdClose() {
                    log("onAdClose");
                    // Closing removes the banner from the container and releases the ad on the UI
                    // thread; nothing happens if the activity is already finishing.
                    if (ctx != null && !((Activity)ctx).isFinishing()) {
                        ((Activity)ctx).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootView.removeAllViews();
                                onFinishClearCache();
                            }
                        });
                    }
                }

                @Override
                public void onAdShow() {
                    log("onAdShow");
                    notifyShowAd();
                }
            });

            if (isBidding()) {
                // The SDK price is divided by 1000 before it is reported, so 2500 becomes 2.5. A
                // price of zero or below turns the load into a failure.
                double bidPrice = bxTemplateAd.getBidPrice();
                log("bidPrice : " + bidPrice);
                if (bidPrice > 0) {
                    notifyRequestAdSuccess(bidPrice / 1000);
                } else {
                    notifyRequestAdFail(-999, "bidding price null");
                }
            } else {
                notifyRequestAdSuccess();
            }
        }
    };

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        // The view is added only if the stored ad is still ready and has a template view;
        // otherwise nothing is shown and no error is reported.
        if (ctx != null && !((Activity)ctx).isFinishing()) {
            ((Activity)ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bxTemplateAd != null && bxTemplateAd.isReady()) {
                        if (bxTemplateAd.getTemplateView() != null) {
                            addAdView(bxTemplateAd.getTemplateView());
                        }
                    }
                }
            });
        }
    }
}
