package ui;

import callback.GameCallback;

import core.Logger2;

/**
 * Hands the login flows' screens on to the login UI.
 */
public class UiManager {

    public static void showLoginUi(GameCallback callback) {
        Logger2.log("UiManager --- showLoginUi: no login screens yet");
    }

    public static void handleOffline(GameCallback callback) {
        Logger2.log("UiManager --- handleOffline: no login screens yet");
    }
}
