package com.common.route;

import app.gamecallback.GameCallback;

/**
 * The SDK's modules' way to the game's callbacks.
 */
public class UserGameHelperRoute {

    private static final UserGameHelperRoute instance = new UserGameHelperRoute();

    public static UserGameHelperRoute getInstance() {
        return instance;
    }

    /** Tells the game the online config's load state. */
    public void onlineParamLoadStateCallBack(int code) {
        GameCallback.getInstance().onlineParamLoadStateCallback(code);
    }
}
