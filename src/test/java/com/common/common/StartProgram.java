/*
 * Runs the launcher under Robolectric with native graphics while local account, config and
 * analytics servers run. It prints each visible, non-empty text on the screen, draws the window
 * into a PNG, then prints the online config once one is held. The config and analytics servers
 * start once before the test, and their URLs go into system properties before any activity is
 * built. The account server starts inside the test, and all three are stopped when the test
 * reaches its end.
 */
package com.common.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import accountserver.AccountServer;
import analyticsserver.AnalyticsServer;
import app.onlineconfig.OnlineConfigManager;
import configserver.ConfigServer;

/**
 * Starts the program as Android would (UserApp, then the launcher), prints the texts that the
 * screen shows and saves the window as target/screen.png. Run it with the command in README.
 * The account server, config server and analytics server stand-ins run on 127.0.0.1 meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    private static ConfigServer configServer;
    private static AnalyticsServer analyticsServer;

    /** Up before the program starts: it sends statistics, and the launcher fetches the online config. */
    @BeforeClass
    public static void startServers() throws Exception {
        configServer = ConfigServer.start(0, new File("stubs/configserver"));
        System.setProperty("config.server.url", configServer.url());
        analyticsServer = AnalyticsServer.start(0);
        System.setProperty("analytics.server.url", analyticsServer.url());
    }

    @Test
    public void start() throws Exception {
        AccountServer server = AccountServer.start(0);
        System.setProperty("account.server.url", server.url());
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Runs the tasks queued on the main looper, so layout and posted UI work are done before
        // the texts are read and the window is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen texts:");
        printTexts(root);
        // createBitmap throws on a zero width or height, so this relies on setup having laid out
        // the decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved to " + file.getAbsolutePath());
        // Polls hasConfig every 100 ms, at most 50 times or about five seconds. The params are
        // then printed whether or not a config arrived.
        for (int i = 0; i < 50 && !OnlineConfigManager.getInstance().hasConfig(); i++) {
            Thread.sleep(100);
        }
        System.out.println("Online config: " + OnlineConfigManager.getInstance().getAllParams());
        server.stop();
        configServer.stop();
        analyticsServer.stop();
    }

    /**
     * Walks the tree depth first and skips a non-visible view together with its whole subtree.
     * Buttons and edit fields print too, because they are TextView subclasses.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
