/*
 * Firebase Cloud Messaging service that passes each incoming message to
 * MessageStatistic.reportMessage after the base class has handled it. It also logs new
 * registration tokens at debug level.
 */
package com.google.common.firebase;

import androidx.annotation.NonNull;

import com.common.common.statistic.MessageStatistic;
import com.common.common.utils.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingServiceListener extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessagingServiceListener";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        try {
            // Any exception from reporting is caught and only logged, so a failing report does not
            // leave the message callback.
            MessageStatistic.reportMessage(message);
        } catch (Exception e) {
            Logger.error(TAG, "onMessageReceived error");
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.debug(TAG, "==token==" + token);
    }

}
