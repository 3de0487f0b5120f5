/*
 * Immutable record of one account: every field is set once in the constructor and only read
 * afterwards. No argument is checked, so null strings are kept as given.
 */
package com.common.account.bean;

/**
 * An account that the user is logged in with.
 */
public class LoginAccountInfo {

    /**
     * A plain int, not a LoginFormat; nothing here checks it against the enum.
     */
    private final int type;
    private final int subType;
    private final String openId;
    private final String unionId;
    private final String name;

    public LoginAccountInfo(int type, int subType, String openId, String unionId, String name) {
        this.type = type;
        this.subType = subType;
        this.openId = openId;
        this.unionId = unionId;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getName() {
        return name;
    }
}
