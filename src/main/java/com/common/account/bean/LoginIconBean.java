package com.common.account.bean;

/**
 * The icon of a login type, as a drawable name.
 */
public class LoginIconBean {

    private final String noBgIconName;

    public LoginIconBean(String noBgIconName) {
        this.noBgIconName = noBgIconName;
    }

    public String getNoBgIconName() {
        return noBgIconName;
    }
}
