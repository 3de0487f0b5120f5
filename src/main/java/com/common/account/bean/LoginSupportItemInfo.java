package com.common.account.bean;

import com.common.account.adapter.AbstractLoginAdapter;

/**
 * A login type that the app offers, with its adapter.
 */
public class LoginSupportItemInfo {

    private final AbstractLoginAdapter adapter;

    public LoginSupportItemInfo(AbstractLoginAdapter adapter) {
        this.adapter = adapter;
    }

    public AbstractLoginAdapter getAdapter() {
        return adapter;
    }

    @Override
    public String toString() {
        return adapter.getLoginFormat().getLoginType();
    }
}
