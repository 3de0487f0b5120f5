/*
 * Bridges a Kwai SDK rewarded ad into Google Mobile Ads mediation. load() reads a placement id and
 * floor price from the server parameters and starts a request with this object as listener. The
 * SDK then calls onAdLoadSuccess or onAdLoadFailed. Success stores the ad and the mediation
 * callback that showAd and the later ad events depend on. Each load outcome and ad event is also
 * sent to ReportManager, keyed by pid and unionId.
 */
package com.google.ads.mediation.kwai;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.ReportManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.kwai.network.sdk.KwaiAdSDK;
import com.kwai.network.sdk.api.KwaiAdLoaderManager;
import com.kwai.network.sdk.constant.KwaiError;

import interaction.RewardAdEventListener;

import loader.AdLoadListener;
import loader.AdLoader;

import logging.AdLogger;

import request.AdRequestParams;

import reward.RewardAd;
import reward.RewardAdConfig;
import reward.RewardAdRequest;

public class KwaiRewardedEventLoader implements MediationRewardedAd, AdLoadListener<RewardAd>, RewardAdEventListener {

    private static final String TAG = "KwaiRewardedEventLoader";

    private final MediationRewardedAdConfiguration configuration;
    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> adLoadCallback;

    /**
     * Ad handed over in onAdLoadSuccess; it stays null until then, and showAd checks for that
     * before showing.
     */
    private RewardAd kwaiRewardAd;
    private String pid;
    /**
     * Returned by adLoadCallback.onSuccess; it is null until a load succeeds, so the event
     * handlers check it before forwarding.
     */
    private MediationRewardedAdCallback mediationRewardedAdCallback;
    /**
     * Read from the mediation extras under "admobUnionId" and sent along with every report.
     */
    private String unionId;

    public KwaiRewardedEventLoader(
            MediationRewardedAdConfiguration configuration,
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> adLoadCallback) {
        this.configuration = configuration;
        this.adLoadCallback = adLoadCallback;
    }


    private void log(String log) {
        AdLogger.LogDByAdMobDebug(TAG + " " + log);
    }


    public void load() {
        unionId = configuration.getMediationExtras().getString("admobUnionId");
        Bundle serverParameters = configuration.getServerParameters();
        // Defaults to "{}" when the key is absent, so the pid and floor price lookups below
        // receive an empty object rather than null.
        String parameter =
                serverParameters.getString(
                        KwaiAdapterUtils.SERVER_PARAMETER_KEY, "{}");


        log("parameter: " + parameter);
        pid = KwaiAdapterUtils.getPid(parameter);
        String floorPrice = KwaiAdapterUtils.getFloorPrice(parameter);
        log("load: " + pid);
        KwaiAdLoaderManager kwaiAdLoaderManager = KwaiAdSDK.getKwaiAdLoaderManager();
        // Fails at once with code 0 when the pid is null or empty or there is no loader manager;
        // no request is made or reported then.
        if (TextUtils.isEmpty(pid) || kwaiAdLoaderManager == null) {
            AdError adError = KwaiAdapterUtils.createAdapterError(0, "kwai sdk uninitialized");
            adLoadCallback.onFailure(adError);
        } else {
            // This object goes to the config builder and is set as its listener, so load results
            // return to onAdLoadSuccess or onAdLoadFailed.
            AdLoader rewardAdLoader = kwaiAdLoaderManager.buildRewardAdLoader(new RewardAdConfig.Builder(this).setListener(this).build());
            AdRequestParams rewardAdRequest = new RewardAdRequest(pid);
            // Extra request parameters: a fixed mediation type of "3", and the floor price parsed
            // above under "bidfloor".
            rewardAdRequest.extParams.put("knMediationType", "3");
            rewardAdRequest.extParams.put("bidfloor", floorPrice);
            log("request extParams put floorPrice: " + floorPrice);
            rewardAdLoader.loadAd(rewardAdRequest);
            ReportManager.getInstance().reportRequestAd(pid, unionId);
        }
    }

    @Override
    public void onAdClick() {
        log("onAdClick");
        if (mediationRewardedAdCallback != null) {
            mediationRewardedAdCallback.reportAdClicked();
        }
        ReportManager.getInstance().reportClickAd(pid, "", unionId);
    }

    @Override
    public void onAdClose() {
        log("onAdClose");
        if (mediationRewardedAdCallback != null) {
            mediationRewardedAdCallback.onAdClosed();
        }
        ReportManager.getInstance().reportCloseAd(pid, unionId);
    }

    @Override
    public void onAdLoadFailed(@Nullable String adUnitId, @NonNull KwaiError kwaiError) {
        AdError admobAdapterError = KwaiAdapterUtils.createAdapterError(kwaiError.getCode(), kwaiError.getMsg());
        log("onAdLoadFailed: " + pid + " error: " + admobAdapterError);
        adLoadCallback.onFailure(admobAdapterError);
        ReportManager.getInstance().reportRequestAdError(pid, kwaiError.getCode(), kwaiError.getMsg(), unionId);
    }

    @Override
    public void onAdLoadStart(@Nullable String adUnitId) {
        log("onAdLoadStart: " + adUnitId);
    }

    @Override
    public void onAdPlayComplete() {
        log("onAdPlayComplete");
        if (mediationRewardedAdCallback != null) {
            mediationRewardedAdCallback.onVideoComplete();
        }
        ReportManager.getInstance().reportVideoCompleted(pid, unionId);
    }

    @Override
    public void onAdShow() {
        log("onAdShow");
        if (mediationRewardedAdCallback != null) {
            mediationRewardedAdCallback.onAdOpened();
            mediationRewardedAdCallback.onVideoStart();
            mediationRewardedAdCallback.reportAdImpression();
        }
        ReportManager.getInstance().reportShowAd(pid, "", unionId);
    }

    @Override
    public void onAdShowFailed(@NonNull KwaiError kwaiError) {
        log("onAdShowFailed: " + kwaiError);
        if (mediationRewardedAdCallback != null) {
            AdError adapterError = KwaiAdapterUtils.createAdapterError(kwaiError.getCode(), kwaiError.getMsg());
            mediationRewardedAdCallback.onAdFailedToShow(adapterError);
        }
        ReportManager.getInstance().reportShowAdAdError(pid, kwaiError.getCode(), kwaiError.getMsg(), unionId);
    }

    @Override
    public void onRewardEarned() {
        log("onRewardEarned");
        if (mediationRewardedAdCallback != null) {
            // Grants the library's default reward item; unlike the other events, no ReportManager
            // call is made.
            mediationRewardedAdCallback.onUserEarnedReward(RewardItem.DEFAULT_REWARD);
        }
    }

    @Override
    public void showAd(@NonNull Context context) {
        log("showAd");
        // Posted before the readiness check, so it is issued on both the show and the failure
        // path.
        ReportManager.getInstance().postShowTimeOut(pid, unionId);
        if (null != kwaiRewardAd && kwaiRewardAd.isReady()) {
            // The context must be an Activity; any other Context type makes this cast throw
            // ClassCastException.
            kwaiRewardAd.show((Activity) context);
        } else {
            // Reached when no ad was loaded or the SDK reports it not ready; the failure goes to
            // mediation and ReportManager with code 0.
            AdError adapterError = KwaiAdapterUtils.createAdapterError(0, "interstitial ad is not yet ready to be shown.");
            log("showAd error: " + adapterError);
            mediationRewardedAdCallback.onAdFailedToShow(adapterError);
            ReportManager.getInstance().reportShowAdAdError(pid, adapterError.getCode(), adapterError.getMessage(), unionId);
        }
    }

    @Override
    public void onAdLoadSuccess(@Nullable String adUnitId, @NonNull RewardAd rewardAd) {
        log("onAdLoadSuccess: " + pid);
        // Stored before onSuccess so showAd can use it as soon as mediation holds this object; the
        // returned callback then receives all later events.
        kwaiRewardAd = rewardAd;
        mediationRewardedAdCallback = adLoadCallback.onSuccess(this);
        ReportManager.getInstance().reportRequestAdScucess(pid, unionId);
    }

}
