package com.common.common;

/**
 * The kinds of app the SDK runs in, as {@link UserApp#getAppType()} gives them.
 */
public class AppType {
    public static final String SDK = "SDK";
    public static final String C_GAME_APP = "C_GAME_APP";
}
