/*
 * Loads one Kwai interstitial for Google mediation and relays its events. load() reads the pid and
 * floor price from the server parameter, builds a Kwai loader with this object as listener, and
 * requests the ad. onAdLoadSuccess keeps the ad and the callback returned by
 * adLoadCallback.onSuccess, which showAd and the show, click and close handlers then use. Each
 * Kwai event is also reported to ReportManager with pid and unionId, so load() must run before any
 * of them.
 */
package com.google.ads.mediation.kwai;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.ReportManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.kwai.network.sdk.KwaiAdSDK;
import com.kwai.network.sdk.api.KwaiAdLoaderManager;
import com.kwai.network.sdk.constant.KwaiError;

import loader.AdLoadListener;
import loader.AdLoader;

import logging.AdLogger;

import interstitial.InterstitialAd;
import interstitial.InterstitialRequest;
import interstitial.InterstitialRequestBuilder;

import listener.InterstitialAdListener;

public class KwaiInterstitialEventLoader implements MediationInterstitialAd, AdLoadListener<InterstitialAd>, InterstitialAdListener {

    private static final String TAG = "KwaiInterstitialEventLoader";

    private void log(String content) {
        AdLogger.LogDByAdMobDebug(TAG + " " + content);
    }

    private final MediationInterstitialAdConfiguration configuration;
    private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> adLoadCallback;
    /**
     * This is set only in onAdLoadSuccess. It stays null before a load completes or after a failed
     * load, which is why the event handlers check it.
     */
    private MediationInterstitialAdCallback mediationInterstitialAdCallback;

    /**
     * This is the ad that showAd shows, and it is null until onAdLoadSuccess.
     */
    private InterstitialAd kwaiInterstitialAd;
    /**
     * Both are set in load() and passed to every ReportManager call.
     */
    private String unionId;
    private String pid;

    public KwaiInterstitialEventLoader(
            MediationInterstitialAdConfiguration configuration,
            MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> adLoadCallback) {
        this.configuration = configuration;
        this.adLoadCallback = adLoadCallback;
    }

    /** Loads a Kwai interstitial ad. */
    public void load() {
        // The unionId comes from the mediation extras rather than the server parameters, and it is
        // null when that extra is absent.
        unionId = configuration.getMediationExtras().getString("admobUnionId");

        // The "{}" default holds no commas, so getPid returns "" and the load fails just below.
        final String parameter = configuration
                .getServerParameters()
                .getString(KwaiAdapterUtils.SERVER_PARAMETER_KEY, "{}");

        log("parameter: " + parameter);

        pid = KwaiAdapterUtils.getPid(parameter);
        String bidfloor = KwaiAdapterUtils.getFloorPrice(parameter);

        log("load: " + pid );

        KwaiAdLoaderManager kwaiAdLoaderManager = KwaiAdSDK.getKwaiAdLoaderManager();
        // Fails at once through adLoadCallback when the parameter had fewer than four fields or
        // the SDK returns no loader manager. In that case nothing is requested or reported.
        if (TextUtils.isEmpty(pid) || kwaiAdLoaderManager == null) {
            AdError error = KwaiAdapterUtils.createAdapterError(0, "kwai sdk uninitialized");
            adLoadCallback.onFailure(error);
            return;
        }

        // This object is passed to the builder and also set as the ad listener, so load results
        // and ad events come back to the methods below.
        InterstitialRequestBuilder.InterstitialRequestBuilderImpl requestBuilder = new InterstitialRequestBuilder.InterstitialRequestBuilderImpl(this);
        AdLoader adLoader = kwaiAdLoaderManager.buildInterstitialAdLoader(requestBuilder
                .setAdListener(this)
                .build());
        InterstitialRequest adRequestParams = new InterstitialRequest(pid);
        // The extParams carry a mediation type marker and the floor price from the fourth
        // parameter field, which is "0" when that field is absent.
        adRequestParams.extParams.put("knMediationType", "3");
        adRequestParams.extParams.put("bidfloor", bidfloor);
        log("request extParams put floorPrice: " + bidfloor);

        adLoader.loadAd(adRequestParams);

        // The request is reported once loadAd has been called, before any load result arrives.
        ReportManager.getInstance().reportRequestAd(pid, unionId);
    }

    @Override
    public void onAdClick() {
        log("onAdClick");
        // Clicks that arrive before onAdLoadSuccess are only reported, not forwarded to Google.
        if (mediationInterstitialAdCallback != null) {
            mediationInterstitialAdCallback.reportAdClicked();
        }
        ReportManager.getInstance().reportClickAd(pid, "", unionId);
    }

    @Override
    public void onAdClose() {
        log("onAdClose");
        if (mediationInterstitialAdCallback != null) {
            mediationInterstitialAdCallback.onAdClosed();
        }
        ReportManager.getInstance().reportCloseAd(pid, unionId);
    }

    @Override
    public void onAdLoadFailed(@Nullable String adUnitId, @NonNull KwaiError kwaiError) {
        // Kwai's code and message become an AdError in the adapter domain, which is sent to both
        // Google and ReportManager.
        AdError error = KwaiAdapterUtils.createAdapterError(kwaiError.getCode(), kwaiError.getMsg());
        log("onAdLoadFailed: " + pid + " error: " + error);
        adLoadCallback.onFailure(error);

        ReportManager.getInstance().reportRequestAdError(pid, kwaiError.getCode(), kwaiError.getMsg(), unionId);
    }

    @Override
    public void onAdLoadStart(@Nullable String adUnitId) {
        log("onAdLoadStart: " + adUnitId);
    }

    @Override
    public void onAdPlayComplete() {
        log("onAdPlayComplete");
    }

    @Override
    public void onAdShow() {
        log("onAdShow");
        if (mediationInterstitialAdCallback != null) {
            // A single Kwai show event counts as both the ad opening and an impression.
            mediationInterstitialAdCallback.onAdOpened();
            mediationInterstitialAdCallback.reportAdImpression();
        }
        ReportManager.getInstance().reportShowAd(pid, "", unionId);
    }

    @Override
    public void onAdShowFailed(@NonNull KwaiError kwaiError) {
        log("onAdShowFailed: " + kwaiError);

        if (mediationInterstitialAdCallback != null) {
            AdError error = KwaiAdapterUtils.createAdapterError(kwaiError.getCode(), kwaiError.getMsg());
            mediationInterstitialAdCallback.onAdFailedToShow(error);
        }
        ReportManager.getInstance().reportShowAdAdError(pid, kwaiError.getCode(), kwaiError.getMsg(), unionId);
    }

    @Override
    public void showAd(@NonNull Context context) {
        log("showAd");

        // The show timeout is posted before the readiness check, so it runs on both branches.
        ReportManager.getInstance().postShowTimeOut(pid, unionId);

        // Showing needs a loaded and ready ad, and the context is cast to Activity for Kwai's show
        // call.
        if (kwaiInterstitialAd != null && kwaiInterstitialAd.isReady()) {
            kwaiInterstitialAd.show((Activity) context);
        } else {
            AdError error = KwaiAdapterUtils.createAdapterError(0, "interstitial ad is not yet ready to be shown.");
            log("showAd error: " + error);
            mediationInterstitialAdCallback.onAdFailedToShow(error);

            ReportManager.getInstance().reportShowAdAdError(pid, error.getCode(), error.getMessage(), unionId);
        }
    }

    @Override
    public void onAdLoadSuccess(@Nullable String adUnitId, @NonNull InterstitialAd interstitialAd) {
        log("onAdLoadSuccess: " + pid);
        kwaiInterstitialAd = interstitialAd;
        // onSuccess hands this object to Google as the MediationInterstitialAd and returns the
        // callback used for the later show, click and close events.
        mediationInterstitialAdCallback = adLoadCallback.onSuccess(this);

        ReportManager.getInstance().reportRequestAdScucess(pid, unionId);
    }
}
