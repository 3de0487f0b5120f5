/*
 * Wraps a rewarded full-screen video from the Inneractive SDK as an AdapterBase, so the shared ad
 * layer can request, check and show it. startRequestAd parses the configured ids and asks
 * AdSdkLoader to initialize. On success it replaces any earlier spot with a new one and requests
 * an ad for the placement id. The request listener turns load results into notifyRequestAdSuccess
 * or notifyRequestAdFail. startShowAd later wires the event, reward and video-content listeners
 * onto the selected unit controller before showing, and the spot field shared by all these steps
 * is cleared by onFinishClearCache.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveMediationName;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;

import adconfig.AdCallback;
import adconfig.AdPlatConfig2;
import adcore.AdSdkLoader;
import adcore.AdapterBase;
import addelegate.AdEventListener;
import adutil.LogUtil;

public class FyberVideoAdapter extends AdapterBase {
    public static final int ADPLAT_ID = 678;//Fyber
    /**
     * The one live spot. It is replaced on each init success in startRequestAd and compared by
     * identity in requestListener, so callbacks from a destroyed spot are dropped.
     */
    private InneractiveAdSpot mRewardedSpot;

    public FyberVideoAdapter(Context context, AdPlatConfig2 adPlatConfig, AdCallback adCallback, AdEventListener adEventListener) {
        super(context, adPlatConfig, adCallback, adEventListener);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Fyber Video ";
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public boolean startRequestAd() {
        log(" startRequestAd 广告开始");
        // adIdVals holds the app id and the placement id separated by a comma; for "a,b" the app
        // id is "a" and the pid is "b". String.split drops trailing empty strings, so "a," yields
        // one element and returns false here.
        String[] idVals = adPlatConfig.adIdVals.split(",");
        if (idVals.length < 2) {
            return false;
        }
        String appId = idVals[0];
        String pid = idVals[1];
        log("pid : " + pid);
        // An empty first value such as ",b" still splits into two elements, so it is caught here
        // instead.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
            return false;
        }
        // Returning true below only means the request was started; the ad is requested
        // asynchronously once the SDK reports init success, and onInitFail takes no action.
        AdSdkLoader.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new SdkInitCallbacks.InitListener() {
            @Override
            public void onInitSucceed(Object obj) {
                log("start request");
                //Creating and setting the rewarded spot
                if (mRewardedSpot != null) {
                    // Destroying the old spot first keeps a single spot alive; any late result
                    // from it is then ignored by the identity check in requestListener.
                    mRewardedSpot.destroy();
                }
                mRewardedSpot = InneractiveAdSpotManager.get().createSpot();
                mRewardedSpot.setMediationName(InneractiveMediationName.OTHER);
                InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
                //add controller to the spot. 
                mRewardedSpot.addUnitController(controller);

                //Creating and setting the ad request
                InneractiveAdRequest request = new InneractiveAdRequest(pid);
                //set spot listener
                mRewardedSpot.setRequestListener(requestListener);
                // requestListener is attached before requestAd, so the result of this request
                // reaches it.
                mRewardedSpot.requestAd(request);
            }

            @Override
            public void onInitFail(Object obj) {

            }
        });
        return true;
    }

    @Override
    public boolean isLoaded() {
        // True only when a spot exists and the SDK reports it ready; false before the first
        // request succeeds and after onFinishClearCache.
        return mRewardedSpot != null && mRewardedSpot.isReady();
    }

    @Override
    public void startShowAd() {
        log("showAd");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardedSpot != null && mRewardedSpot.isReady()) {
                    // If the ad is ready, preparing to show means adding the video content controller.
                    InneractiveFullscreenUnitController unitController = (InneractiveFullscreenUnitController) mRewardedSpot.getSelectedUnitController();
                    // Listeners are attached at show time: eventsListener drives the close, click,
                    // error and start notifications, and rewardedListener drives the reward.
                    unitController.setEventsListener(eventsListener);
                    unitController.setRewardedListener(rewardedListener);
                    // A new video content controller is added on each show, so player errors and
                    // completion reach contentListener.
                    InneractiveFullscreenVideoContentController videoContentController = new InneractiveFullscreenVideoContentController();
                    videoContentController.setEventsListener(contentListener);
                    unitController.addContentController(videoContentController);
                    unitController.show((Activity) ctx);
                } else {
                    log("The video ad is not ready yet.");
                }
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (mRewardedSpot != null) {
            // Nulling the field after destroy makes isLoaded false, so startShowAd only logs until
            // a new request creates a spot.
            mRewardedSpot.destroy();
            mRewardedSpot = null;
        }
    }

    @Override
    public void onPause() {
        log("onPause");
    }

    @Override
    public void onResume() {
        log("onResume");
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    private InneractiveFullscreenAdEventsListenerWithImpressionData eventsListener = new InneractiveFullscreenAdEventsListenerWithImpressionData() {

        @Override
        public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
            log("onAdDismissed");
            notifyCloseVideoAd();
        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
        }

        @Override
        public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
            log("onAdEnteredErrorState");
            // The show error is reported before the close, so the shared layer sees the failure
            // and then the end of the show attempt.
            notifyShowAdError(-999, adDisplayError.getMessage());
            notifyCloseVideoAd();
        }

        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot, ImpressionData impressionData) {
            log("onAdImpression");
            // The creative id is stored only when impression data is present; the start
            // notification is sent either way.
            if (impressionData != null) {
                String creativeId = impressionData.getCreativeId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
            notifyVideoStarted();
        }

        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {

        }

    };

    private InneractiveFullScreenAdRewardedListener rewardedListener = new InneractiveFullScreenAdRewardedListener() {
        @Override
        public void onAdRewarded(InneractiveAdSpot inneractiveAdSpot) {
            log("onAdRewarded");
            // Completion is reported just before the reward, and the reward call receives an empty
            // string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

    };

    private VideoContentListener contentListener = new VideoContentListener() {

        @Override
        public void onProgress(int i, int i1) {

        }

        @Override
        public void onCompleted() {
            log("onCompleted");
        }

        @Override
        public void onPlayerError() {
            log("onPlayerError");
            // A player error closes the video without a separate error notification.
            notifyCloseVideoAd();
        }
    };

    private InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
            // Results from a spot that has already been replaced are ignored, so only the current
            // spot can report success or failure.
            if (inneractiveAdSpot != mRewardedSpot) {
                return;
            }
            log("onInneractiveSuccessfulAdRequest");
            notifyRequestAdSuccess();
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
            if (inneractiveAdSpot != mRewardedSpot) {
                return;
            }
            log("onInneractiveFailedAdRequest:" + inneractiveErrorCode);
            // Every error code, including the three checked by name, is passed on the same way:
            // the enum ordinal as the code and its toString as the message.
            if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_ERROR) {
                notifyRequestAdFail(inneractiveErrorCode.ordinal(), inneractiveErrorCode.toString());
            } else if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                notifyRequestAdFail(inneractiveErrorCode.ordinal(), inneractiveErrorCode.toString());
            } else if (inneractiveErrorCode == InneractiveErrorCode.NO_FILL) {
                notifyRequestAdFail(inneractiveErrorCode.ordinal(), inneractiveErrorCode.toString());
            } else {
                notifyRequestAdFail(inneractiveErrorCode.ordinal(), inneractiveErrorCode.toString());
            }
        }
    };
}
