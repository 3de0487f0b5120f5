package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's push message: its data are the extras it came with;
 * the extra "message_id" is its id.
 */
public class RemoteMessage {

    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    /** The message's data, null for a message that carries none. */
    public Map<String, String> getData() {
        if (extras == null) {
            return null;
        }
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!key.equals("message_id")) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        return data;
    }

    public String getMessageId() {
        return extras == null ? null : extras.getString("message_id");
    }
}
