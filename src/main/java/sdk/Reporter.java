package sdk;

import core.Logger2;

/**
 * Reports an SDK event by name.
 */
public class Reporter {

    public static void report(String event) {
        Logger2.log("Reporter --- event:" + event);
    }
}
