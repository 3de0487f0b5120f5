package com.common.common.statistic;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

import app.stats.StatisticHelper;

/**
 * Statistics of the push messages that arrive.
 */
public class MessageStatistic {

    /** Reports the message as the event push_message: its data, and its id as message_id. */
    public static void reportMessage(RemoteMessage message) {
        HashMap<String, Object> params = new HashMap<>(message.getData());
        params.put("message_id", message.getMessageId());
        StatisticHelper.reportEvent("push_message", params);
    }
}
