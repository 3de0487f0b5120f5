/*
 * Relays SDK events to GameEngine.receive as a method name followed by string arguments. Integer
 * result codes become decimal strings first, so a resultCode of 0 reaches the game as "0". Every
 * method is a static one-line relay that keeps no state.
 */
package bridge;

import engine.GameEngine;

/**
 * The SDK's side of the bridge to the game: each call is sent to the game engine as a message.
 */
public class GameBridge {

    public static void onLoginResult(int resultCode, String msg) {
        GameEngine.receive("onLoginResult", String.valueOf(resultCode), msg);
    }

    public static void onActiveDisconnect() {
        GameEngine.receive("onActiveDisconnect");
    }

    public static void onPassiveDisconnect() {
        GameEngine.receive("onPassiveDisconnect");
    }

    public static void onUploadUserDataResult(int resultCode, String key) {
        GameEngine.receive("onUploadUserDataResult", String.valueOf(resultCode), key);
    }

    public static void onDownloadUserDataResult(int resultCode, String key, String value) {
        GameEngine.receive("onDownloadUserDataResult", String.valueOf(resultCode), key, value);
    }

    /**
     * The tag and the payload pass through unchanged as two separate arguments.
     */
    public static void onGameCallback(String tag, String payload) {
        GameEngine.receive("onGameCallback", tag, payload);
    }

    public static void onMessage(String message) {
        GameEngine.receive("onMessage", message);
    }
}
