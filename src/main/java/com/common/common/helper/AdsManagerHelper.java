/*
 * Singleton relay that looks up AdsManagerProvider through ProviderRouter on every call and
 * forwards the event to it. When the router returns null, the call is dropped without an error.
 * Nothing is cached, so each call uses whatever the router returns at that moment.
 */
package com.common.common.helper;

import com.common.route.ads.AdsManagerProvider;

import router.ProviderRouter;

/**
 * Hands the game's events to the ads provider, when the app has one registered.
 */
public class AdsManagerHelper {

    private static final AdsManagerHelper instance = new AdsManagerHelper();

    public static AdsManagerHelper getInstance() {
        return instance;
    }

    private AdsManagerProvider provider() {
        return ProviderRouter.getInstance().getProvider(AdsManagerProvider.class);
    }

    public void onNewEvent(String eventId) {
        AdsManagerProvider provider = provider();
        if (provider != null) {
            provider.onNewEvent(eventId);
        }
    }

    public void onEnterGame(String gameName) {
        AdsManagerProvider provider = provider();
        if (provider != null) {
            provider.onEnterGame(gameName);
        }
    }

    public void modeLevel(String type, String mode) {
        AdsManagerProvider provider = provider();
        if (provider != null) {
            provider.modeLevel(type, mode);
        }
    }
}
