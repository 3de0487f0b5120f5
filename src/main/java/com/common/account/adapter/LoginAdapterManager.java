/*
 * Maps a login type string to one cached adapter. A type is offered only when LoginFormat knows it
 * and the app's login_types array lists it. getAppSupportLoginType walks that array in order and
 * wraps each adapter it gets, so its list keeps the array's order and leaves out unknown types.
 */
package com.common.account.adapter;

import com.common.account.bean.LoginSupportItemInfo;
import com.common.account.utils.LoginFormat;
import com.common.common.R;
import com.common.common.UserApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The login types that the app offers (the login_types setting) and an adapter for each.
 */
public class LoginAdapterManager {

    private static final LoginAdapterManager INSTANCE = new LoginAdapterManager();

    private final Map<String, AbstractLoginAdapter> adapters = new HashMap<>();

    public static LoginAdapterManager getInstance() {
        return INSTANCE;
    }

    public List<String> getAppLoginType() {
        // The array is read from resources on every call; no copy is kept.
        return Arrays.asList(UserApp.curApp().getResources().getStringArray(R.array.login_types));
    }

    /** The adapter of a login type that the app offers, or null. */
    public synchronized AbstractLoginAdapter getAdapter(String loginType) {
        LoginFormat format = LoginFormat.fromLoginType(loginType);
        // Both checks must pass; e.g. "tourist" gives null when login_types lacks it, even though
        // LoginFormat has TU.
        if (format == null || !getAppLoginType().contains(loginType)) {
            return null;
        }
        // The adapter is created only on the first request; synchronized stops two callers from
        // making two adapters for one type, so the callbacks set on it carry over to later
        // lookups.
        return adapters.computeIfAbsent(loginType, type -> new AccountLoginAdapter(format));
    }

    public List<LoginSupportItemInfo> getAppSupportLoginType() {
        List<LoginSupportItemInfo> items = new ArrayList<>();
        for (String loginType : getAppLoginType()) {
            AbstractLoginAdapter adapter = getAdapter(loginType);
            if (adapter != null) {
                items.add(new LoginSupportItemInfo(adapter));
            }
        }
        return items;
    }
}
