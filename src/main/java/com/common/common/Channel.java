/*
 * Lists the store channels, each with the lowercase name that getChannel returns; e.g. AMAZON
 * gives "amazon".
 */
package com.common.common;

/**
 * The app stores' channels.
 */
public enum Channel {
    GOOGLE("google"),
    SAMSUNG("samsung"),
    AMAZON("amazon");

    private final String channel;

    Channel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
