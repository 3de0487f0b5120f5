/*
 * Wraps the server's JSON reply and reads each field on demand with optString, so a missing key
 * gives "" rather than an exception.
 */
package com.common.account.bean;

import org.json.JSONObject;

/**
 * The account server's answer to a login: the account and its new token.
 */
public class LoginResultBean {

    private final JSONObject json;

    public LoginResultBean(JSONObject json) {
        this.json = json;
    }

    public String getOpenId() {
        return json.optString("openId");
    }

    public String getUnionId() {
        return json.optString("unionId");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getToken() {
        return json.optString("token");
    }

    public String getLoginType() {
        return json.optString("loginType");
    }

    /**
     * Returns the wrapped object itself, so changes made through it show up in later getter calls.
     */
    public JSONObject toJson() {
        return json;
    }
}
