package com.common.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.dialog.ExitDialog;
import app.onlineconfig.OnlineConfigManager;
import game.login.GameLoginManager;

/**
 * The game's screen as the SDK sees it: it logs in at start; the back key asks whether to exit.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // as a game does at its start: fetch the online config; the game is ready for its callbacks
        OnlineConfigManager.getInstance().refresh();
        OnlineConfigManager.getInstance().notifyInitialized();
        // as a game does: log in with the cached token, or else show the login page
        GameLoginManager.getInstance().login(1, null);
    }

    @Override
    public void onBackPressed() {
        ExitDialog dialog = new ExitDialog(this, 0);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
