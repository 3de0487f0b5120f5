/*
 * Measures how long each stage of a payment flow takes and reports each stage as a statistics
 * event. Start methods record the current time for an action name in a shared concurrent map.
 * Finish and report methods build a result payload and pass it to reportEvent, which works out the
 * elapsed milliseconds, sends the event through PayStatisticUtil and drops the start time, so each
 * start is reported at most once. Several stages also remember an id when they start, ignore
 * finishes for any other id, and clear the id after reporting. Nothing is stored or sent when the
 * online config turns tracking off.
 */
package app.galtanix;

import android.text.TextUtils;

import com.common.common.ScreenUtil;
import com.common.pay.PayStatisticUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.channel.PriceUtil;
import app.crypto.XorCodec;

public class PayPerformanceTracker {
    /**
     * Holds one start time per action name, so a second markStart before the report overwrites the
     * earlier time.
     */
    private static ConcurrentHashMap<String, Long> startTimes = new ConcurrentHashMap<>();
    public static String callPaySdkAction = "call_pay_sdk_api";
    public static String allScene = "all_scene";
    public static String beforePay = "before_pay";
    public static String afterPay = "after_pay";
    public static String createOrderPre = "create_order_pre";
    public static String createOrder = "create_order";
    public static String orderVerify = "order_verify";
    public static String payResult = "pay_result";
    public static String sendPropertyAction = "send_property";
    /**
     * Set only in the static initializer. When false, markStart stores nothing and reportEvent
     * sends nothing.
     */
    private static boolean enabled;
    private static String performanceConfigKey = "enable_pay_performance";
    /**
     * These ids are set by the start methods, or by a successful finishCreateOrder in the case of
     * createOrderId. The matching finish methods compare the incoming id against them and reset
     * them to "" after reporting.
     */
    private static String createOrderId = "";
    private static String payResultId = "";
    private static String orderVerifyId = "";
    private static String sendPropertyId = "";
    private static String afterPayId = "";

    static {
        // The second argument passed to PriceUtil.parseInt is 1. Tracking is on only when the
        // parsed value equals 1.
        int configValue = PriceUtil.parseInt(ScreenUtil.getOnlineConfigParams(performanceConfigKey), 1);
        enabled = (configValue == 1);
    }

    /**
     * Starts the whole-scene, before-pay and create-order-pre timers at once, so all three measure
     * from the same moment.
     */
    public static void startPayFlow() {
        markStart(allScene);
        markStart(beforePay);
        markStart(createOrderPre);
    }

    public static void finishCreateOrder(boolean isSuccess, String id) {
        Map<String, Object> payload = new HashMap<>();
        if (isSuccess) {
            payload.put("result", "success");
            payload.put(XorCodec.xorDecode(new byte[]{}, new byte[]{}), id);
            // Remembered so that finishAllScene reports only for this order.
            createOrderId = id;
        } else {
            payload.put("result", "failed");
        }

        reportEvent(createOrder, payload);
    }

    public static void startCreateOrder() {
        markStart(createOrder);
    }

    public static void startPayResult(String id) {
        payResultId = id;
        markStart(payResult);
    }

    /**
     * Reports instead of starting a timer, with the createOrderPre time measured from
     * startPayFlow. If no start time is stored, for example on a second call, reportEvent sends
     * nothing.
     */
    public static void startCreateOrderPre() {
        Map<String, Object> payload = new HashMap<>();
        reportEvent(createOrderPre, payload);
    }

    public static void finishOrderVerify(boolean isSuccess, String id) {
        // A null id or a different id is dropped. For example, startOrderVerify("A") followed by
        // finishOrderVerify(true, "B") sends nothing.
        if (id == null || !TextUtils.equals(id, orderVerifyId)) {
            return;
        }

        Map<String, Object> payload = new HashMap<>();
        if (isSuccess) {
            payload.put("result", "success");
        } else {
            payload.put("result", "failed");
        }
        payload.put(XorCodec.xorDecode(new byte[]{}, new byte[]{}), id);

        reportEvent(orderVerify, payload);
        // Cleared after reporting, so a repeated finish with the same id is ignored.
        orderVerifyId = "";
    }

    public static void finishSendProperty(boolean isSuccess, String id) {
        if (id == null || !TextUtils.equals(id, sendPropertyId)) {
            return;
        }
        Map<String, Object> payload = new HashMap<>();
        if (isSuccess) {
            payload.put("result", "success");
        } else {
            payload.put("result", "failed");
        }
        payload.put(XorCodec.xorDecode(new byte[]{}, new byte[]{}), id);

        reportEvent(sendPropertyAction, payload);
        sendPropertyId = "";
    }

    public static void startAfterPay(String id) {
        afterPayId = id;
        markStart(afterPay);
    }

    public static void finishAfterPay(boolean isSuccess, String id) {
        if (id == null || !TextUtils.equals(id, afterPayId)) {
            return;
        }

        Map<String, Object> payload = new HashMap<>();
        if (isSuccess) {
            payload.put("result", "success");
        } else {
            payload.put("result", "failed");
        }
        payload.put(XorCodec.xorDecode(new byte[]{}, new byte[]{}), id);

        reportEvent(afterPay, payload);
        afterPayId = "";
    }

    public static void finishPayResult(boolean isSuccess, String id) {
        if (id == null || !TextUtils.equals(id, payResultId)) {
            return;
        }

        Map<String, Object> payload = new HashMap<>();
        if (isSuccess) {
            payload.put("result", "success");
        } else {
            payload.put("result", "failed");
        }
        payload.put(XorCodec.xorDecode(new byte[]{}, new byte[]{}), id);

        reportEvent(payResult, payload);
        payResultId = "";
    }

    /**
     * failReason is recorded only on failure, and the id is added only when it is non-empty.
     */
    public static void reportBeforePay(boolean isSuccess, String id, String failReason) {
        Map<String, Object> payload = new HashMap<>();
        if (isSuccess) {
            payload.put("result", "success");
        } else {
            payload.put("result", "failed");
            payload.put("fail_scene", failReason);
        }
        if (!TextUtils.isEmpty(id)) {
            payload.put(XorCodec.xorDecode(new byte[]{}, new byte[]{}), id);
        }
        reportEvent(beforePay, payload);
    }

    public static void startSendProperty(String id) {
        sendPropertyId = id;
        markStart(sendPropertyAction);
    }

    public static void startOrderVerify(String id) {
        orderVerifyId = id;
        markStart(orderVerify);
    }

    public static void startCallPaySdk() {
        markStart(callPaySdkAction);
    }

    public static void finishCallPaySdk(boolean isSuccess, String id) {
        Map<String, Object> payload = new HashMap<>();
        if (isSuccess) {
            payload.put("result", "success");
        } else {
            payload.put("result", "failed");
        }
        payload.put(XorCodec.xorDecode(new byte[]{}, new byte[]{}), id);

        reportEvent(callPaySdkAction, payload);
    }

    public static void finishAllScene(boolean isSuccess, String id, String failReason) {
        // Only the id recorded by a successful finishCreateOrder passes this check. After a report
        // the field is "", so a later call with an id of "" also passes, and no id is added to its
        // payload.
        if (!TextUtils.equals(id, createOrderId)) {
            return;
        }

        Map<String, Object> payload = new HashMap<>();
        if (isSuccess) {
            payload.put("result", "success");
        } else {
            payload.put("result", "failed");
            payload.put("fail_scene", failReason);
        }

        if (!TextUtils.isEmpty(id)) {
            payload.put(XorCodec.xorDecode(new byte[]{}, new byte[]{}), id);
        }

        reportEvent(allScene, payload);
        createOrderId = "";
    }

    private static void markStart(String action) {
        // Uses wall-clock time, so a clock change can make the measured duration zero or negative.
        if (enabled) startTimes.put(action, System.currentTimeMillis());
    }

    // Sends the elapsed time since markStart for this action, then forgets the start time.
    private static void reportEvent(String action, Map<String, Object> payload) {
        if (!enabled || !startTimes.containsKey(action)) return;

        long startTime = startTimes.get(action);

        long duration = System.currentTimeMillis() - startTime;
        // A start at 1000 and a report at 1250 send _duration_ms = 250. A duration of zero or less
        // sends nothing, but the start time is still removed below.
        if (duration > 0) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("action", action);
            params.put("_duration_ms", duration);
            // Payload entries are added last, so a payload key named action or _duration_ms would
            // replace the computed value.
            params.putAll(payload);
            PayStatisticUtil.payPerformanceEvent(params);
        }
        // After removal, a second report for this action sends nothing until markStart runs again.
        startTimes.remove(action);
    }
}
