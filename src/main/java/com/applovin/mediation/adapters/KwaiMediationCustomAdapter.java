/*
 * Connects the MAX mediation adapter interface to the Kwai ad SDK for interstitial and rewarded
 * ads. initialize sets up the SDK through KwaiInitManager, guarded by a static flag that all
 * adapter instances share. Each load splits the third-party placement string into a placement id
 * and a floor price, builds a Kwai loader that pairs a load listener with an event listener, and
 * keeps the loaded ad in a field. The show methods play that stored ad only if it is ready, so a
 * successful load must come before a show. The listeners turn Kwai callbacks into MAX listener
 * calls and report each step to MaxReportManager, using the placement and unit ids held in fields.
 */
package com.applovin.mediation.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
import com.google.ads.MaxReportManager;
import com.jh.adapters.KwaiInitManager;
import com.jh.adapters.SdkInitManager;
import com.kwai.network.sdk.KwaiAdSDK;
import com.kwai.network.sdk.api.KwaiAdLoaderManager;
import com.kwai.network.sdk.constant.KwaiError;

import request.AdRequestParams;

import loader.AdLoadListener;
import loader.AdLoader;

import interstitialevent.InterstitialAdListener;

import reward.RewardAd;
import reward.RewardAdFactory;
import reward.RewardAdRequest;

import rewardevent.RewardAdEventListener;

import interstitial.InterstitialAd;
import interstitial.InterstitialAdFactory;
import interstitial.InterstitialRequest;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The MediationAdapterBase class for Kwai Ad.
 */
public class KwaiMediationCustomAdapter
        extends MediationAdapterBase
        implements MaxInterstitialAdapter, MaxRewardedAdapter {

    /**
     * Static, so it is shared by every adapter instance in the process. The first initialize sets
     * it, and an init failure clears it again so that a later initialize retries setup.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean();

    /**
     * Set on each interstitial load and read later by the listeners and by showInterstitialAd for
     * reporting. A new load replaces it, so later reports for an earlier ad carry the newer ids.
     */
    private String interstitialUnionId;
    private String interstitialPid;
    /**
     * Same role as the interstitial pair, but for rewarded loads, the rewarded listener and
     * showRewardedAd.
     */
    private String videoUnionId;
    private String videoPid;

    /**
     * Replaced on every load of its format, so it always belongs to the most recent request.
     */
    private InterstitialAdListener kwaiInterstitialAdListener = null;
    private RewardAdEventListener kwaiRewardAdListener = null;
    /**
     * Stays null until onAdLoadSuccess stores the ad, and onDestroy sets it back to null.
     */
    private InterstitialAd kwaiInterstitialAd;
    private RewardAd kwaiRewardAd;

    public KwaiMediationCustomAdapter(final AppLovinSdk sdk) {
        super(sdk);
    }

    /**
     * Writes two entries into the request's extParams: a fixed mediation type of "1" and the floor
     * price string as given. The floor is "0" when the placement string has no second part.
     */
    private void appendExtInfo(final AdRequestParams requestParams, final String floorPrice) {
        requestParams.extParams.put("knMediationType", String.valueOf(1));
        requestParams.extParams.put("bidfloor", floorPrice);
        log("request extParams put floorPrice: " + floorPrice);
    }

    /**
     * The adapter version and the SDK version both return the Kwai SDK version string.
     */
    @Override
    public String getAdapterVersion() {
        return KwaiAdSDK.getSDKVersion();
    }

    @Override
    public String getSdkVersion() {
        return KwaiAdSDK.getSDKVersion();
    }

    @Override
    public void initialize(final MaxAdapterInitializationParameters parameters, final Activity activity,
                           OnCompletionListener onCompletionListener) {
        // The first caller, and any caller while setup is still pending, goes through
        // KwaiInitManager, which reports the outcome to each listener. Once the SDK is set up, a
        // later call reports success at once.
        if (initialized.compareAndSet(false, true) || !KwaiInitManager.getInstance().isInit()) {
            // Uses the activity's application context when an activity is given, otherwise the one
            // from the base class.
            Context context;
            if (activity != null) {
                context = activity.getApplicationContext();
            } else {
                context = getApplicationContext();
            }

            log("serverParameters: " + parameters.getServerParameters());
            // A missing app_id becomes "", and that value is still passed on to initSDK.
            String appId = parameters.getServerParameters().getString("app_id", "");
            log("appId: " + appId);

            KwaiInitManager.getInstance().initSDK(context, appId, new SdkInitManager.OnInitListener() {
                @Override
                public void onInitFail(Object msg) {
                    log("initialize onFailure: " + msg);
                    // Clearing the flag makes the next initialize go through KwaiInitManager again
                    // instead of reporting success.
                    initialized.set(false);
                    onCompletionListener.onCompletion(InitializationStatus.INITIALIZED_FAILURE, msg.toString());
                }

                @Override
                public void onInitSucceed(Object msg) {
                    log("initialize onSuccess");
                    onCompletionListener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS,
                            "initialize onSuccess");
                }
            });
        } else {
            // Reached only when the flag was already set and KwaiInitManager reports the SDK as
            // set up.
            log("initialized");
            onCompletionListener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, "initialize onSuccess");
        }
    }

    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity,
                                   final MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
        log("loadInterstitialAd");
        String parameter = parameters.getThirdPartyAdPlacementId();
        // The MAX ad unit id is stored before the placement check, so it is updated even when the
        // load is rejected.
        interstitialUnionId = parameters.getAdUnitId();
        log("parameter: " + parameter);
        // A null or empty placement fails at once with INVALID_CONFIGURATION, with no request and
        // no report.
        if (TextUtils.isEmpty(parameter)) {
            log("placementId empty");
            maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }

        // Placement format: "<placementId>,<floorPrice>"
        String floorPrice = "0";
        // For example, "12345,1.5" gives pid "12345" and floor "1.5". Any parts after the second
        // are ignored, and a plain "12345" keeps the floor "0".
        final String[] params = parameter.split(",");
        // A string made only of commas, such as ",", splits into zero parts, so neither branch
        // runs and the pid from the previous load stays. "12345," splits into one part, which
        // keeps the floor at "0".
        if (params.length >= 2) {
            interstitialPid = params[0];
            floorPrice = params[1];
        } else if (params.length == 1) {
            interstitialPid = params[0];
        }

        // A null loader manager means the SDK cannot serve requests yet, so the load fails with
        // NOT_INITIALIZED.
        final KwaiAdLoaderManager kwaiAdLoaderManager = KwaiAdSDK.getKwaiAdLoaderManager();
        if (kwaiAdLoaderManager != null) {
            // On success the ad is stored before the MAX listener is told, so a show that follows
            // that callback finds it.
            final AdLoadListener<InterstitialAd> adLoadListener = new AdLoadListener<InterstitialAd>() {
                @Override
                public void onAdLoadStart(@Nullable final String adUnitId) {
                    log("loadInterstitialAd onAdLoadStart: " + adUnitId);
                }

                @Override
                public void onAdLoadSuccess(@Nullable final String adUnitId, @NonNull final InterstitialAd interstitialAd) {
                    log("loadInterstitialAd onAdLoadSuccess");
                    kwaiInterstitialAd = interstitialAd;
                    maxInterstitialAdapterListener.onInterstitialAdLoaded();
                    MaxReportManager.getInstance().reportRequestAdScucess(interstitialPid, interstitialUnionId);
                }

                @Override
                public void onAdLoadFailed(@Nullable final String adUnitId, @NonNull final KwaiError kwaiError) {
                    // The Kwai error code and message are copied straight into the MAX error and
                    // the failure report.
                    final MaxAdapterError adapterError = new MaxAdapterError(kwaiError.getCode(), kwaiError.getMsg());
                    log("loadInterstitialAd onAdLoadFailed: " + adapterError);
                    maxInterstitialAdapterListener.onInterstitialAdLoadFailed(adapterError);
                    MaxReportManager.getInstance().reportRequestAdError(interstitialPid, kwaiError.getCode(), kwaiError.getMsg(), interstitialUnionId);
                }
            };

            // Carries show, click and close events to the MAX listener passed to this load.
            kwaiInterstitialAdListener = new KwaiInterstitialAdListener(maxInterstitialAdapterListener);
            // The builder pairs the load listener with the event listener, so one loader delivers
            // both load results and playback events.
            final AdLoader<InterstitialRequest> interstitialAdAdLoader = kwaiAdLoaderManager.buildInterstitialAdLoader(
                    new InterstitialAdFactory.InterstitialAdListenerBuilder(adLoadListener)
                            .setListener(kwaiInterstitialAdListener).build());
            final InterstitialRequest adRequest = new InterstitialRequest(interstitialPid);
            // The floor is added before loadAd so that it is part of the sent request.
            appendExtInfo(adRequest, floorPrice);
            interstitialAdAdLoader.loadAd(adRequest);
            // The request report is sent right after loadAd is called, whatever the load's
            // outcome.
            MaxReportManager.getInstance().reportRequestAd(interstitialPid, interstitialUnionId);
        } else {
            log("loadInterstitialAd kwaiAdLoaderManager is null");
            maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
        }
    }

    @Override
    public void loadRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity,
                               final MaxRewardedAdapterListener maxRewardedAdapterListener) {
        log("loadRewardedAd");
        final String parameter = parameters.getThirdPartyAdPlacementId();
        // As with interstitials, the unit id is stored before the placement check.
        videoUnionId = parameters.getAdUnitId();
        log("parameter: " + parameter);
        if (TextUtils.isEmpty(parameter)) {
            log("placementId empty");
            maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }

        // Placement format: "<placementId>,<floorPrice>"
        String floorPrice = "0";
        // Same "<placementId>,<floorPrice>" split as for interstitials: "12345,1.5" gives pid
        // "12345" and floor "1.5", and a single part keeps the floor at "0".
        final String[] params = parameter.split(",");
        if (params.length >= 2) {
            videoPid = params[0];
            floorPrice = params[1];
        } else if (params.length == 1) {
            videoPid = params[0];
        }

        // A null loader manager fails the load with NOT_INITIALIZED, and no request report is
        // sent.
        final KwaiAdLoaderManager kwaiAdLoaderManager = KwaiAdSDK.getKwaiAdLoaderManager();
        if (kwaiAdLoaderManager != null) {
            final AdLoadListener<RewardAd> adLoadListener = new AdLoadListener<RewardAd>() {
                @Override
                public void onAdLoadStart(@Nullable final String adUnitId) {
                    log("loadRewardedAd onAdLoadStart");
                }

                @Override
                public void onAdLoadSuccess(@Nullable final String adUnitId, @NonNull final RewardAd rewardAd) {
                    log("onAdLoadSuccess");
                    // Stored before onRewardedAdLoaded so a show that follows that callback finds
                    // the ad.
                    kwaiRewardAd = rewardAd;
                    maxRewardedAdapterListener.onRewardedAdLoaded();
                    MaxReportManager.getInstance().reportRequestAdScucess(videoPid, videoUnionId);
                }

                @Override
                public void onAdLoadFailed(@Nullable final String adUnitId, @NonNull final KwaiError kwaiError) {
                    log("onAdLoadFailed");
                    // The Kwai code and message go into both the MAX error and the error report
                    // unchanged.
                    final MaxAdapterError adapterError = new MaxAdapterError(kwaiError.getCode(), kwaiError.getMsg());
                    log("loadRewardedAd onAdLoadFailed: " + adapterError);
                    maxRewardedAdapterListener.onRewardedAdLoadFailed(adapterError);
                    MaxReportManager.getInstance().reportRequestAdError(videoPid, kwaiError.getCode(), kwaiError.getMsg(), videoUnionId);
                }
            };

            // A new listener per load means hasGrantedReward starts as false for each loaded ad.
            kwaiRewardAdListener = new KwaiRewardAdListener(maxRewardedAdapterListener);
            final AdLoader<RewardAdRequest> rewardAdAdLoader = kwaiAdLoaderManager.buildRewardAdLoader(
                    new RewardAdFactory.RewardAdListenerBuilder(adLoadListener)
                            .setListener(kwaiRewardAdListener).build());
            final RewardAdRequest adRequest = new RewardAdRequest(videoPid);
            // The floor is appended before loadAd so that it goes out with the request.
            appendExtInfo(adRequest, floorPrice);
            rewardAdAdLoader.loadAd(adRequest);
            MaxReportManager.getInstance().reportRequestAd(videoPid, videoUnionId);
        } else {
            log("loadRewardedAd kwaiAdLoaderManager is null");
            maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
        }
    }

    /**
     * Only drops this adapter's references to the ads and listeners. No Kwai method is called
     * here.
     */
    @Override
    public void onDestroy() {
        kwaiInterstitialAdListener = null;
        if (kwaiInterstitialAd != null) {
            kwaiInterstitialAd = null;
        }

        kwaiRewardAdListener = null;
        if (kwaiRewardAd != null) {
            kwaiRewardAd = null;
        }
    }

    @Override
    public void showInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity,
                                   final MaxInterstitialAdapterListener listener) {
        log("showInterstitialAd");
        // Called before the readiness check, so it runs whether or not the ad is shown.
        MaxReportManager.getInstance().postShowTimeOut(interstitialPid, interstitialUnionId);
        // Showing needs a stored ad that also reports isReady. Otherwise the display fails with
        // code 0, and the same code and text are reported. After a successful show call, results
        // arrive through KwaiInterstitialAdListener.
        if (kwaiInterstitialAd != null && kwaiInterstitialAd.isReady()) {
            log("showInterstitialAd ad show");
            kwaiInterstitialAd.show(activity);
        } else {
            log("showInterstitialAd ad is not loaded");
            listener.onInterstitialAdDisplayFailed(new MaxAdapterError(0, "isReady: false"));
            MaxReportManager.getInstance().reportShowAdAdError(interstitialPid, 0, "isReady: false", interstitialUnionId);
        }
    }

    @Override
    public void showRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity,
                               final MaxRewardedAdapterListener listener) {
        log("showRewardedAd");
        // Called before the readiness check, so it runs on both paths.
        MaxReportManager.getInstance().postShowTimeOut(videoPid, videoUnionId);
        // Needs a stored rewarded ad that reports isReady. Otherwise the display fails with code 0
        // and "ad is not loaded", and that failure is reported.
        if (kwaiRewardAd != null && kwaiRewardAd.isReady()) {
            log("showInterstitialAd ad show");
            kwaiRewardAd.show(activity);
        } else {
            log("showInterstitialAd ad is not loaded");
            listener.onRewardedAdDisplayFailed(new MaxAdapterError(0, "ad is not loaded"));
            MaxReportManager.getInstance().reportShowAdAdError(videoPid, 0, "ad is not loaded", videoUnionId);
        }
    }

    /**
     * Maps Kwai interstitial events to the MAX listener it was built with. Reports read the outer
     * adapter's current interstitialPid and interstitialUnionId at the time of each event.
     */
    private class KwaiInterstitialAdListener implements InterstitialAdListener {
        private final MaxInterstitialAdapterListener maxInterstitialAdapterListener;

        public KwaiInterstitialAdListener(final MaxInterstitialAdapterListener listener) {
            maxInterstitialAdapterListener = listener;
        }

        @Override
        public void onAdClick() {
            log("onAdClick");
            maxInterstitialAdapterListener.onInterstitialAdClicked();
            // Click and show reports pass "" as their second argument.
            MaxReportManager.getInstance().reportClickAd(interstitialPid, "", interstitialUnionId);
        }

        @Override
        public void onAdClose() {
            log("onAdClose");
            maxInterstitialAdapterListener.onInterstitialAdHidden();
            // The hidden callback and the close report are sent on every close, with no extra
            // state.
            MaxReportManager.getInstance().reportCloseAd(interstitialPid, interstitialUnionId);
        }

        @Override
        public void onAdShow() {
            log("onAdShow");
            maxInterstitialAdapterListener.onInterstitialAdDisplayed();
            MaxReportManager.getInstance().reportShowAd(interstitialPid, "", interstitialUnionId);
        }

        @Override
        public void onAdShowFailed(@NonNull final KwaiError kwaiError) {
            final MaxAdapterError adapterError = new MaxAdapterError(kwaiError.getCode(), kwaiError.getMsg());
            log("onAdShowFailed: " + adapterError);
            // A show failure reported by Kwai goes to the same MAX display-failed callback used
            // when the ad is not ready.
            maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(adapterError);
            MaxReportManager.getInstance().reportShowAdAdError(interstitialPid, kwaiError.getCode(), kwaiError.getMsg(), interstitialUnionId);
        }

        @Override
        public void onAdPlayComplete() {
            // Only logged. The interstitial path sends no MAX callback and no report for play
            // completion.
            log("onAdPlayComplete");
        }
    }

    /**
     * Maps Kwai rewarded events to the MAX listener and holds the reward until the ad closes,
     * instead of granting it when it is earned.
     */
    private class KwaiRewardAdListener implements RewardAdEventListener {
        private final MaxRewardedAdapterListener maxRewardedAdapterListener;

        /**
         * Set by onRewardEarned and read in onAdClose. It is never reset, but a new listener is
         * built for each load.
         */
        private boolean hasGrantedReward = false;

        public KwaiRewardAdListener(final MaxRewardedAdapterListener listener) {
            maxRewardedAdapterListener = listener;
        }

        @Override
        public void onAdClick() {
            log("onAdClick");
            maxRewardedAdapterListener.onRewardedAdClicked();
            MaxReportManager.getInstance().reportClickAd(videoPid, "", videoUnionId);
        }

        @Override
        public void onAdClose() {
            log("onAdClose");
            // If a reward was earned and the ad then closed, MAX gets onUserRewarded and a
            // completion report before onRewardedAdHidden. If the ad closed without an earned
            // reward, the reward is granted only when shouldAlwaysRewardUser() is true.
            if (hasGrantedReward || shouldAlwaysRewardUser()) {
                MaxReward reward = getReward();
                maxRewardedAdapterListener.onUserRewarded(reward);
                MaxReportManager.getInstance().reportVideoCompleted(videoPid, videoUnionId);
            }
            maxRewardedAdapterListener.onRewardedAdHidden();
            MaxReportManager.getInstance().reportCloseAd(videoPid, videoUnionId);
        }

        @Override
        public void onAdShow() {
            log("onAdShow");
            // Displayed and video-started are both sent on the single Kwai show event, in that
            // order.
            maxRewardedAdapterListener.onRewardedAdDisplayed();
            maxRewardedAdapterListener.onRewardedAdVideoStarted();
            MaxReportManager.getInstance().reportShowAd(videoPid, "", videoUnionId);
        }

        @Override
        public void onAdShowFailed(@NonNull final KwaiError kwaiError) {
            final MaxAdapterError adapterError = new MaxAdapterError(kwaiError.getCode(), kwaiError.getMsg());
            log("onAdShowFailed: " + adapterError);
            maxRewardedAdapterListener.onRewardedAdDisplayFailed(adapterError);
            MaxReportManager.getInstance().reportShowAdAdError(videoPid, kwaiError.getCode(), kwaiError.getMsg(), videoUnionId);
        }

        @Override
        public void onAdPlayComplete() {
            log("onAdPlayComplete");
            // Tells MAX the video finished, but only the earned-reward flag decides whether the
            // reward is granted.
            maxRewardedAdapterListener.onRewardedAdVideoCompleted();
        }

        @Override
        public void onRewardEarned() {
            log("onRewardEarned");
            // Only records the reward. The MAX reward callback waits until onAdClose.
            hasGrantedReward = true;
        }
    }
}
