/*
 * Mutable holder for one account-list row, filled through setters. Nothing is checked, so any
 * field may stay at its default of 0, false or null.
 */
package com.common.account.bean;

/**
 * A row of the user centre's account list: a login type and the account bound with it.
 */
public class AccountBindBean {

    private int iconId;
    private boolean sf;
    private String type;
    private String openId;
    /**
     * openId and unionId have setters but no getters in this class, so it only stores them.
     */
    private String unionId;
    private String name;
    /**
     * Kept as free text; this class puts no limit on its values.
     */
    private String status;
    /**
     * Independent of status: setBind changes neither status nor openId.
     */
    private boolean bind;

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    /** Whether the type is a third-party sign-in. */
    public boolean isSf() {
        return sf;
    }

    public void setSf(boolean sf) {
        this.sf = sf;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }
}
