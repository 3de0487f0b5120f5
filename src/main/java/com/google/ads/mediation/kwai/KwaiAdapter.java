package com.google.ads.mediation.kwai;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.jh.adapters.SdkInitManager;
import com.jh.adapters.KwaiInitManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import logging.AdLogger;

/**
 * A {@link Adapter} used to load and show Kwai ads.
 */
public class KwaiAdapter extends Adapter {

    public static final String TAG = "KwaiAdapter";

    private void log(String content) {
        AdLogger.LogDByAdMobDebug(TAG + " " + content);
    }

    /**
     * Get the version info reported for the Kwai SDK.
     *
     * @return the version built from the adapter version.
     */
    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        // Both version methods report the same value, derived from the adapter version, for
        // example "1.2.5" gives 1.2.500.
        return BuildConfig.getSDKVersionInfo();
    }

    /**
     * Get the version of Kwai Adapter.
     *
     * @return the version of the Kwai Adapter.
     */
    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        return BuildConfig.getSDKVersionInfo();
    }

    /**
     * Initialize the Kwai Ad SDK.
     *
     * <p>An Android {@link Context} is needed to initialize the Kwai SDK.
     *
     * @param context An Android {@link Context}
     * @param initializationCompleteCallback Call back used by the adapter to inform GMA SDK that the Kwai SDK
     *     has been initialized.
     * @param adapterConfigurations An list of {@link MediationConfiguration} objects containing
     *     necessary data to initialize Kwai SDK.
     */
    @Override
    public void initialize(
            @NonNull Context context,
            @NonNull final InitializationCompleteCallback initializationCompleteCallback,
            @NonNull List<MediationConfiguration> adapterConfigurations) {
        log("initialize");

        // An already initialized SDK reports success at once and skips parsing the server
        // parameters.
        if (KwaiInitManager.getInstance().isInit()) {
            log("initialized");
            initializationCompleteCallback.onInitializationSucceeded();
            return;
        }

        // The set drops duplicate parameter strings coming from several configurations.
        Set<String> parameterSet = new HashSet<>();
        for (MediationConfiguration configuration: adapterConfigurations) {
            // A missing key falls back to "{}", which is not empty, so it is kept here. It then
            // fails the app id parse below because it has fewer than four comma fields.
            String parameter = configuration.getServerParameters().getString(KwaiAdapterUtils.SERVER_PARAMETER_KEY, "{}");
            log("parameter: " + parameter);
            // This only filters a parameter explicitly set to an empty string.
            if (!TextUtils.isEmpty(parameter)) {
                parameterSet.add(parameter);
            }
        }

        // Reached only when there are no configurations or every one held an empty parameter.
        if (parameterSet.isEmpty()) {
            AdError error = KwaiAdapterUtils.createAdapterError(0, "invalid server parameters");
            initializationCompleteCallback.onInitializationFailed(error.toString());

            log("initialize: " + error);
            return;
        }

        // Only one parameter initializes the SDK. With several distinct ones, HashSet order
        // decides which one is used, and that order is not fixed.
        String parameter = parameterSet.iterator().next();

        // The app id is the first two comma fields joined, for example "a,b,c,d" gives "a,b".
        String initializeAppId = KwaiAdapterUtils.getInitializeAppId(parameter);
        if (TextUtils.isEmpty(initializeAppId)) {
            initializationCompleteCallback.onInitializationFailed("parameter parsing failure: " + parameter);
            return;
        }

        log("initialize initializeAppId: " + initializeAppId);

        // Each SDK outcome is forwarded once to the GMA initialization callback.
        KwaiInitManager.getInstance().initSDK(context,initializeAppId,new SdkInitManager.InitListener(){

            @Override
            public void onInitFail(Object error) {
                log("onInitFail: " + error);
                initializationCompleteCallback.onInitializationFailed(error.toString());
            }

            @Override
            public void onInitSucceed(Object object) {
                log("onInitSucceed");
                initializationCompleteCallback.onInitializationSucceeded();
            }
        });
    }

    /**
     * Loads a Kwai Rewarded ad. Used when mediating the GMA SDK with Kwai network.
     *
     * @param mediationRewardedAdConfiguration Data used to configure the ad the adapter loads.
     * @param mediationAdLoadCallback Callback that fires on the loading success or failure.
     */
    @Override
    public void loadRewardedAd(
            @NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
            @NonNull
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
                    mediationAdLoadCallback) {
        log("loadRewardedAd");

        // A new loader is built per request, so each load keeps its own callbacks and ad state.
        KwaiRewardedEventLoader adLoader =
                new KwaiRewardedEventLoader(
                        mediationRewardedAdConfiguration,
                        mediationAdLoadCallback);

        adLoader.load();
    }

    /**
     * Loads a Kwai Interstitial ad. Used when mediating the GMA SDK with Kwai network.
     *
     * @param mediationInterstitialAdConfiguration Data used to configure the ad the adapter loads.
     * @param mediationAdLoadCallback Callback that fires on the loading success or failure.
     */
    @Override
    public void loadInterstitialAd(
            @NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
            @NonNull
            MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
                    mediationAdLoadCallback) {

        log("loadInterstitialAd");
        KwaiInterstitialEventLoader kwaiInterstitialEventLoader = new KwaiInterstitialEventLoader(
                mediationInterstitialAdConfiguration,
                mediationAdLoadCallback
        );
        kwaiInterstitialEventLoader.load();
    }
}
