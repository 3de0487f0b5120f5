package com.common.account.adapter;

import android.content.Intent;

import com.common.account.bean.LoginIconBean;
import com.common.account.utils.LoginFormat;

/**
 * The adapter of a login type whose sign-in the account server does itself.
 */
public class AccountLoginAdapter extends AbstractLoginAdapter {

    public AccountLoginAdapter(LoginFormat loginFormat) {
        super(loginFormat);
    }

    @Override
    public LoginIconBean getIconBean() {
        return getLoginFormat() == LoginFormat.ATM ? null
                : new LoginIconBean("login_icon_" + getLoginFormat().getLoginType());
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        // the sign-in runs on the account server; no activity is started
    }
}
