package app.gamecallback;

import bridge.GameBridge;

/**
 * The callbacks to the game when the app is a C_GAME_APP: each payload reaches the game beside its
 * tag, as JSON text ("" when the payload is null). Everything else is DefaultCallback's.
 */
public class GameAppCallback extends DefaultCallback {

    @Override
    void deliver(String tag, Object payload) {
        GameBridge.onGameCallback(tag, payload == null ? "" : payload.toString());
    }
}
