package com.common.game;

import com.common.common.R;
import com.common.common.UserApp;

/**
 * The game app's settings that the SDK's screens read.
 */
public class GameActHelper {

    /** The app_local setting: 0 when the login page asks to agree to the terms before a login. */
    public static int getAppLocal() {
        return UserApp.curApp().getResources().getInteger(R.integer.app_local);
    }
}
