package com.common.account.utils;

/**
 * The login types: the login type string that the app's settings and the account server use, a
 * type (2 for third-party sign-in), a sub-type within the type, and a name.
 */
public enum LoginFormat {
    ATM("atm", 0, 0, "Token"),
    TU("tourist", 1, 0, "Guest"),
    FB("facebook", 2, 1, "Facebook"),
    GOOGLE("google", 2, 2, "Google"),
    GOOGLE_GAME_SERVICE("play_games", 2, 3, "Play Games"),
    PHONE("phone", 3, 0, "Phone"),
    EMAIL("email", 4, 0, "Email");

    private final String loginType;
    private final int type;
    private final int subType;
    private final String loginName;

    LoginFormat(String loginType, int type, int subType, String loginName) {
        this.loginType = loginType;
        this.type = type;
        this.subType = subType;
        this.loginName = loginName;
    }

    public String getLoginType() {
        return loginType;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public String getLoginName() {
        return loginName;
    }

    /** The format of a login type string, or null for an unknown one. */
    public static LoginFormat fromLoginType(String loginType) {
        for (LoginFormat format : values()) {
            if (format.loginType.equals(loginType)) {
                return format;
            }
        }
        return null;
    }
}
