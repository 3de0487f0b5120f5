/*
 * Builds and sends analytics events for each stage of an in-app purchase: order creation, platform
 * launch and callback, verification, item delivery, failure, order repair and refund queries,
 * subscription checks and ad flags. Most methods put an action value and product or order
 * identifiers into a fresh map and pass it to EventReporter under the event name in_app_purchase.
 * The payEvent helpers send under their own label instead. getRecentPaymentDetails adds the latest
 * Volley request outcome for the GOOGLE and AMAZON pay channels. The success path reads the stored
 * order from PaySqliteHelper, then sends the total amount to several tracking helpers.
 */
package com.common.pay;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.android.volley.RequestStatusRecord;
import com.android.volley.toolbox.Volley;
import com.common.common.Channel;
import com.common.newstatistic.StatisticManager;
import com.google.gson.Gson;

import sdk.ApplovinSdkManager;
import sdk.GravityEngineHelper;
import sdk.ReportHelper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.LogUtil;
import core.PayTypeHelper;

import galtanix.PayRecordHelper;
import stats.GameInfoHelper;
import app.stats.StatisticHelper;
import app.crypto.XorCodec;

import utils.EventReporter;
import app.channel.AppLogger;
import app.channel.ChannelUtil;

import config.FeatureFlags;

/**
 * 支付相关事件统计上报
 */
@Keep
public class PayStatisticUtil {
    private static String TAG = "PayModule-PayStatisticUtil";
    /**
     * Lazily created singleton. volatile lets the double-checked lock in getInstance publish a
     * fully built instance to other threads; the static methods don't need it.
     */
    private static volatile PayStatisticUtil instance = null;
    /**
     * Shared Gson instance, used only to turn the per-order record map in
     * startVerifyOrderStatistic into JSON.
     */
    private static final Gson GSON = new Gson();
    private PayStatisticUtil() {
    }

    public static PayStatisticUtil getInstance() {
        // The outer check skips locking once the instance exists. The inner check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (PayStatisticUtil.class) {
                if (instance == null) {
                    instance = new PayStatisticUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Gives context about the most recent network request, but only for the GOOGLE and AMAZON pay
     * channels. Any other channel, or no recorded request, yields an empty map, so callers can
     * putAll it without checks. With checkNetStatus false only recent_pay_type is added. With true
     * the request's success flag and business name follow, for at most three entries, matching the
     * initial capacity.
     */
    private static HashMap<String, Object> getRecentPaymentDetails(boolean checkNetStatus) {
        HashMap<String, Object> paramPair = new HashMap<>(3);
        String channel = PayManagerCom.getInstance().getPayChannel("");
        if (!TextUtils.equals(Channel.GOOGLE.getChannel(), channel) &&
                !TextUtils.equals(Channel.AMAZON.getChannel(), channel)) {
            return paramPair;
        }
        RequestStatusRecord.RecentStatus lastRecord = Volley.getRecentRequestInfo();
        if (lastRecord == null) {
            return paramPair;
        }
        boolean status = lastRecord.getRequestSuccess();
        String bizName = lastRecord.getBizName();
        paramPair.put("recent_pay_type", PayTypeHelper.getPayType());
        if (!checkNetStatus) {
            return paramPair;
        }
        paramPair.put("recent_net_status", status);
        paramPair.put("recent_net_bizname", bizName);
        LogUtil.debug(TAG, "支付成功事件_recent_request_status_" + bizName + ":" + status);
        return paramPair;
    }

    private void log(String msg) {
        LogUtil.debug(TAG, msg);
    }

    //创建订单事件
    private void newOrderEvent(String productId, String action, int payType, String desc) {
        // payType appears only in this debug line. The reported event carries the action, product
        // id, optional msg and the full recent-request details including network status.
        log("buyProductEvent---sku:" + productId + ",action:" + action + ",payType:" + payType);
        HashMap<String, Object> paramPair = new HashMap<>();
        paramPair.put("action", action);
        paramPair.put("", productId);
        // A null or empty desc leaves msg out of the event instead of sending an empty value.
        if (!TextUtils.isEmpty(desc)) {
            paramPair.put("msg", desc);
        }
        paramPair.putAll(getRecentPaymentDetails(true));
        EventReporter.report("in_app_purchase", paramPair);
    }

    // 移除广告标识
    public static void onRemoveAdsStatic() {
        // Of the four ad-flag events, only this one attaches recent_pay_type, and it does so
        // without network status.
        LogUtil.debug(TAG, "onRemoveAdsStatic");
        HashMap<String, Object> paramPair = new HashMap<>();
        paramPair.put("action", "remove_ads");
        paramPair.putAll(getRecentPaymentDetails(false));
        EventReporter.reportWithFlag("in_app_purchase", paramPair, 1);
    }

    // 移除视频广告标识
    public static void onRemoveVideoAdsStatic() {
        LogUtil.debug(TAG, "onRemoveVideoAdsStatic");
        HashMap<String, Object> paramPair = new HashMap<>();
        paramPair.put("action", "remove_video_ads");
        EventReporter.reportWithFlag("in_app_purchase", paramPair, 1);
    }

    // 恢复广告标识
    public static void onRestoreAdsStatic() {
        LogUtil.debug(TAG, "onRestoreAdsStatic");
        HashMap<String, Object> paramPair = new HashMap<>();
        paramPair.put("action", "restore_ads");
        EventReporter.reportWithFlag("in_app_purchase", paramPair, 1);
    }

    // 恢复视频广告标识
    public static void onRestoreVideoAdsStatic() {
        LogUtil.debug(TAG, "onRestoreVideoAdsStatic");
        HashMap<String, Object> paramPair = new HashMap<>();
        paramPair.put("action", "restore_video_ads");
        EventReporter.reportWithFlag("in_app_purchase", paramPair, 1);
    }

    // 支付成功，道具发放成功
    public static void onSucceedEvent(String orderId, String platformOrderId, Float productPrice, String productDesc, String productId, String productCurrency, String verifyResult, String payOrderType, int productCount) {
        LogUtil.debug(TAG, "onSucceedEvent---orderID:" + orderId + ",platOrderID:" + platformOrderId + ",amount:" + productPrice + ",contentType:" + productDesc + ",contentId:" + productId + ",currency:" + productCurrency + ",verify:" + verifyResult + ",orderType:" + payOrderType);
        // The total is price times count, computed in BigDecimal from the Float's string form. For
        // example, 0.99 with count 3 gives exactly 2.97 before converting back to float. A null
        // price turns into the string "null", which makes the BigDecimal constructor throw
        // NumberFormatException.
        float totalAmount = new BigDecimal("" + productPrice).multiply(new BigDecimal(productCount)).floatValue();
        LogUtil.debug(TAG, "totalPrice:" + totalAmount);
        // The total, not the unit price, goes to StatisticHelper and the trackers below. The
        // in_app_purchase event carries the unit price and the quantity separately.
        StatisticHelper.logPurchaseInfo(totalAmount, productDesc, productId, productCurrency);

        HashMap<String, Object> paramPair = new HashMap<>();
        paramPair.put("action", "complete");
        paramPair.put("result", "succeed");
        paramPair.put(XorCodec.decode(new byte[]{}, new byte[]{}), orderId);
        paramPair.put("plat_orderID", platformOrderId);
        paramPair.put("price", productPrice);
        paramPair.put("_desc", productDesc);
        paramPair.put("", productId);
        paramPair.put("currency", productCurrency);
        paramPair.put("verify", verifyResult);
        paramPair.put("order_type", payOrderType);
        paramPair.put("quantity", productCount);
        paramPair.putAll(getRecentPaymentDetails(true));
        EventReporter.reportWithFlag("in_app_purchase", paramPair, 1);

        // The flag defaults to false when absent. In dry-run mode only trackPurchaseDryRun runs
        // and ReportHelper.reportPurchase is skipped. Both branches pass the total scaled by 100
        // and truncated to an int, so a total of 12.5 becomes 1250.
        if (FeatureFlags.isEnabled("isGravityEngineDryRunMode", false)) {
            //  Gravity引擎支付价值打点
            GravityEngineHelper.getInstance().trackPurchaseDryRun(
                    (int) (totalAmount * 100),
                    productCurrency,
                    orderId,
                    productId,
                    PayManagerCom.getPayChannelStatic(productId),
                    productCount,
                    productId,
                    payOrderType
            );
        } else {
            ReportHelper.getInstance().reportPurchase(payOrderType, productId, orderId, productCount, PayManagerCom.getPayChannelStatic(productId), true, totalAmount);
            //  Gravity引擎支付价值打点
            GravityEngineHelper.getInstance().trackPurchase((int) (totalAmount * 100), productCurrency, orderId, productId, PayManagerCom.getPayChannelStatic(productId));
        }

        // Google 购买进行 applovinValue 传递
        String channelName = ChannelUtil.getInstance().getUmengChannel();
        // This price comes from PayManagerCom's product lookup, not from the order data used
        // above. It is tracked only when non-zero and when the channel name contains the GOOGLE
        // channel string; a null or empty channel name skips it.
        float tempPrice = PayManagerCom.getInstance().getProductPrice(productId);
        if (tempPrice != 0 && !TextUtils.isEmpty(channelName) && channelName.contains(Channel.GOOGLE.getChannel()))
            ApplovinSdkManager.getInstance().trackPrice(tempPrice);
    }

    //支付事件
    private void payEvent(String eventLabel, String productId) {
        LogUtil.debug(TAG, "payEvent---eventId:" + eventLabel + "" + productId);
        // Passes zero for both counts, so the event carries neither subscriptions_count nor
        // quantity.
        payEvent(eventLabel, productId, 0, 0);
    }

    /**
     * Forwards the caller's map unchanged under the pay_performance event name; nothing is added
     * here.
     */
    public static void payPerformanceEvent(HashMap<String, Object> extraPayLog) {
        EventReporter.reportWithFlag("pay_performance", extraPayLog, 1);
    }

    //补单查询事件
    private void queryFixOrderEvent(Map<String, String> queryResultMap) {
        LogUtil.debug(TAG, "queryFixOrderEvent");
        String fixOrderID = queryResultMap.get("orderNo");
        String fixProductId = queryResultMap.get("prodId");
        String fixStatus = queryResultMap.get("action");
        String fixQuantityStr = queryResultMap.get("quantity");
        // Defaults to 1 when quantity is missing or empty. A value that is present must parse as
        // an int; otherwise NumberFormatException propagates to queryFixOrderStatistic.
        int fixQuantity = 1;
        if (fixQuantityStr != null && !TextUtils.isEmpty(fixQuantityStr)) {
            fixQuantity = Integer.parseInt(fixQuantityStr);
        }

        HashMap<String, Object> paramPair = new HashMap<>();
        paramPair.put("action", "fix_order_query");
        paramPair.put(XorCodec.decode(new byte[]{}, new byte[]{}), fixOrderID);
        paramPair.put("", fixProductId);
        // The query map's action value is reported as result, because this event's own action is
        // fix_order_query.
        paramPair.put("result", fixStatus);
        paramPair.put("quantity", fixQuantity);

        EventReporter.reportWithFlag("in_app_purchase", paramPair, 1);
    }

    //补单退款查询事件
    private void queryRefundProductEvent(Map<String, String> queryResultMap) {
        AppLogger.debug(TAG, "queryRefundProductEvent");
        String fixOrderID = queryResultMap.get("orderNo");
        String fixProductId = queryResultMap.get("prodId");
        String fixQuantityStr = queryResultMap.get("quantity");
        int fixQuantity = 1;
        if (fixQuantityStr != null && !TextUtils.isEmpty(fixQuantityStr)) {
            // A malformed quantity is printed and the default of 1 is kept, so one bad entry
            // doesn't stop the remaining refund records.
            try {
                fixQuantity = Integer.parseInt(fixQuantityStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        HashMap<String, Object> paramPair = new HashMap<>();
        paramPair.put("action", "refund_product_query");
        paramPair.put(XorCodec.decode(new byte[]{}, new byte[]{}), fixOrderID);
        paramPair.put("", fixProductId);
        paramPair.put("quantity", fixQuantity);

        EventReporter.reportWithFlag("in_app_purchase", paramPair, 1);
    }

    //上报订阅订单查询事件
    public static void querySubsEvent(String productId) {
        LogUtil.debug(TAG, "querySubsEvent---sku:" + productId);
        HashMap<String, Object> paramPair = new HashMap<>();
        paramPair.put("", productId);
        paramPair.put("action", "query_subscription");
        EventReporter.reportWithFlag("in_app_purchase", paramPair, 1);
    }

    /**
     * Reports a failed completion with the error code and message, then sends a pay_fail event for
     * the product. When orderSku is empty, the product id is taken from the locally stored order
     * via PaySqliteHelper; if no stored row matches, pay_fail is not sent.
     */
    public void buyFailedStatistic(Context context, String orderId, String orderSku, int errorCode, String errorMsg) {
        log("buyFailedStatistic---orderID:" + orderId + ",errorMsg:" + errorMsg);
        HashMap<String, Object> paramPair = new HashMap<>();
        paramPair.putAll(getRecentPaymentDetails(true));
        paramPair.put("action", "complete");
        paramPair.put("result", "failed");
        paramPair.put(XorCodec.decode(new byte[]{}, new byte[]{}), orderId);
        paramPair.put("", orderSku);
        paramPair.put("error_code", errorCode);
        paramPair.put("msg", errorMsg);
        EventReporter.report("in_app_purchase", paramPair);
        if (TextUtils.isEmpty(orderSku)) {
            PaySqliteHelper.getInstance(context).queryOrder(orderId, new PaySqliteHelper.QueryCallback() {
                @Override
                public void onQuerySuccess(List<PayData> result) {
                    if (result.size() > 0) {
                        PayData orderData = result.get(0);
                        payFailEvent(orderData.productId);
                    }
                }
            });
        } else {
            payFailEvent(orderSku);
        }
        // flush is called right after queryOrder is issued. Whether the pay_fail event is included
        // therefore depends on queryOrder invoking its callback before returning.
        StatisticManager.getInstance().flush();
    }


    //支付事件
    public void buyProductEvent(String productId, String action) {
        // Sends only the action and product id, with no recent-request details.
        LogUtil.debug(TAG, "buyProductEvent---sku:" + productId + ",action:" + action);
        HashMap<String, Object> paramPair = new HashMap<>();
        paramPair.put("action", action);
        paramPair.put("", productId);
        EventReporter.report("in_app_purchase", paramPair);
    }

    /**
     * Sends action platform_buy with product and order id, plus recent_pay_type but no network
     * status.
     */
    public void buyProductStatistic(String skuProductId, String orderID) {
        log("buyProductStatistic---productID:" + skuProductId + ",orderID:" + orderID);
        HashMap<String, Object> paramPair = new HashMap<>();
        paramPair.put("action", "platform_buy");
        paramPair.put("", skuProductId);
        paramPair.put(XorCodec.decode(new byte[]{}, new byte[]{}), orderID);
        paramPair.putAll(getRecentPaymentDetails(false));
        EventReporter.report("in_app_purchase", paramPair);
    }

    /**
     * Reporting happens only inside the order-lookup callback. The first stored row for orderId
     * supplies price, description and product id; currency, verify result, order type and count
     * come from the arguments. With no stored row, neither the complete/succeed event nor
     * pay_success is sent.
     */
    public void buySucceedStatistic(Context context, String orderId, String platOrderId, String productCurrency, String verifyResult, String payOrderType, final int productCount) {
        log("buySucceedStatistic---orderID:" + orderId + ",platOrderID:" + platOrderId + ",verify:" + verifyResult + ",orderType:" + payOrderType + ",quantity:" + productCount);
        PaySqliteHelper.getInstance(context).queryOrder(orderId, new PaySqliteHelper.QueryCallback() {
            @Override
            public void onQuerySuccess(List<PayData> result) {
                if (result.size() > 0) {
                    LogUtil.debug("COM-AppsFlyer", "" + result.toString());
                    PayData orderData = result.get(0);
                    LogUtil.debug("COM-AppsFlyer", "" + orderData.toString());
                    onSucceedEvent(orderId, platOrderId, orderData.productPrice, orderData.productDesc, orderData.productId, productCurrency, verifyResult, payOrderType, productCount);
                    paySuccessEvent(orderData.productId, productCount);
                }
            }
        });
        StatisticManager.getInstance().flush();
    }

    /**
     * Calls the four-argument overload with an empty purchase_type; this method's purchaseType
     * argument is sent as the result field.
     */
    public void doOnPurchaseResultStatistic(String skuProductId, String orderID, final String purchaseType) {
        log("doOnPurchasesUpdatedStatistic---productID:" + skuProductId + ",orderID:" + orderID);
        doOnPurchasesUpdatedStatistic(skuProductId, orderID, "", purchaseType);
    }

    /**
     * Sends purchaseType as purchase_type with an empty result. The overload is chosen by argument
     * count, so the two three-argument methods differ only in which field receives the value.
     */
    public void doOnPurchasesUpdatedStatistic(String skuProductId, String orderID, final String purchaseType) {
        log("doOnPurchasesUpdatedStatistic---productID:" + skuProductId + ",orderID:" + orderID + ",purchaseType:" + purchaseType);
        doOnPurchasesUpdatedStatistic(skuProductId, orderID, purchaseType, "");
    }

    public void fixOrderResultStatistic(String orderNO, String orderStats, String msg) {
        LogUtil.debug(TAG, "fixOrderResultStatistic---orderNO:" + orderNO + ",orderStats:" + orderStats + ",msg:" + msg);
        // Sends order number, status and message only, with no recent-request details.
        HashMap<String, Object> paramPair = new HashMap<>();
        paramPair.put("action", "fix_order_result");
        paramPair.put(XorCodec.decode(new byte[]{}, new byte[]{}), orderNO);
        paramPair.put("status", orderStats);
        paramPair.put("msg", msg);
        EventReporter.report("in_app_purchase", paramPair);
    }

    //引导订阅弹窗的事件
    public void inAppMessagingSubsEvent(int status) {
        LogUtil.debug(TAG, "inAppMessagingSubsEvent start.");
        HashMap<String, Object> paramPair = new HashMap<>();
        // status is sent as a string, so 2 becomes "2".
        paramPair.put("status", status + "");
        paramPair.put("action", "in_app_messaging_subscription");
        EventReporter.reportWithFlag("in_app_purchase", paramPair, 1);
    }

    public void initiatePurchaseFlowStatistic(String skuProductId, String orderID) {
        // Same shape as buyProductStatistic, but with action platform_ready.
        log("initiatePurchaseFlowStatistic---productID:" + skuProductId + ",orderID:" + orderID);
        HashMap<String, Object> paramPair = new HashMap<>();
        paramPair.put("action", "platform_ready");
        paramPair.put("", skuProductId);
        paramPair.put(XorCodec.decode(new byte[]{}, new byte[]{}), orderID);
        paramPair.putAll(getRecentPaymentDetails(false));
        EventReporter.report("in_app_purchase", paramPair);
    }

    public void newOrderStatistic(String sku, int payType, String msg) {
        log("newOrderStatistic---productID:" + sku + ",payType:" + payType);
        // Fires two events in order: first pay_click under its own event name, then an
        // in_app_purchase event with action create_order.
        payClickEvent(sku);
        newOrderEvent(sku, "create_order", payType, msg);
    }

    //点击支付事件
    public void payClickEvent(String sku) {
        LogUtil.debug(TAG, "payClickEvent---sku:" + sku);
        payEvent("pay_click", sku);
    }

    //支付失败事件
    public void payFailEvent(String sku) {
        LogUtil.debug(TAG, "payFailEvent---sku:" + sku);
        payEvent("pay_fail", sku);
    }

    //显示支付事件
    public void payShowEvent(String sku) {
        LogUtil.debug(TAG, "payShowEvent---sku:" + sku);
        payEvent("pay_show", sku);
    }

    //支付成功事件
    public void paySuccessEvent(String sku, int productCount) {
        LogUtil.debug(TAG, "paySuccessEvent---sku:" + sku);
        // The count becomes the quantity field; a count of 0 is omitted by payEvent.
        payEvent("pay_success", sku, 0, productCount);
    }

    //补单查询开始事件
    public void queryFixOrderStatistic(List<Map<String, String>> resultMapList) {
        LogUtil.debug(TAG, "queryFixOrderStatistic");

        // A null or empty list reports nothing; each map produces its own fix_order_query event.
        if (resultMapList != null && resultMapList.size() > 0) {
            for (int i = 0; i < resultMapList.size(); i++) {
                Map<String, String> queryResultMap = resultMapList.get(i);
                queryFixOrderEvent(queryResultMap);
            }
        }
    }

    public void queryPayStatusEvent(String productId, String orderID, String status) {
        LogUtil.debug(TAG, "querySubsCompleteEvent---sku:" + productId + ",orderId:" + orderID + ",status:" + status);
        // Initial capacity 4 matches the four fixed keys.
        HashMap<String, Object> paramPair = new HashMap<>(4);
        paramPair.put("", productId);
        paramPair.put(XorCodec.decode(new byte[]{}, new byte[]{}), orderID);
        paramPair.put("status", status);
        paramPair.put("action", "query_pay_status");
        EventReporter.reportWithFlag("in_app_purchase", paramPair, 1);
    }

    //补单退款查询开始事件
    public void queryRefundProductStatistic(List<Map<String, String>> resultMapList) {
        AppLogger.debug(TAG, "queryRefundProductStatistic");

        // A null or empty list reports nothing; each map produces one refund_product_query event.
        if (resultMapList != null && resultMapList.size() > 0) {
            for (int i = 0; i < resultMapList.size(); i++) {
                Map<String, String> queryResultMap = resultMapList.get(i);
                queryRefundProductEvent(queryResultMap);
            }
        }
    }

    //上报订阅订单查询完成事件
    public void querySubsCompleteEvent(String productId, String orderID, final int status, String result) {
        LogUtil.debug(TAG, "querySubsCompleteEvent---sku:" + productId + ",orderId:" + orderID + ",status:" + status + ",expiryTimeStr:" + result);
        HashMap<String, Object> paramPair = new HashMap<>();
        paramPair.put("", productId);
        paramPair.put(XorCodec.decode(new byte[]{}, new byte[]{}), orderID);
        paramPair.put("status", status + "");
        paramPair.put("result", result);
        paramPair.put("action", "query_subscription_complete");
        EventReporter.reportWithFlag("in_app_purchase", paramPair, 1);
    }

    //上报订阅订单查询重试事件
    public void querySubsRetryEvent(String productId, String orderID, final int status, String result) {
        LogUtil.debug(TAG, "querySubsRetryEvent---sku:" + productId + ",orderId:" + orderID + ",status:" + status + ",expiryTimeStr:" + result);
        HashMap<String, Object> paramPair = new HashMap<>();
        paramPair.put("", productId);
        paramPair.put(XorCodec.decode(new byte[]{}, new byte[]{}), orderID);
        paramPair.put("status", status + "");
        paramPair.put("result", result);
        paramPair.put("action", "query_subscription_retry");
        EventReporter.reportWithFlag("in_app_purchase", paramPair, 1);
    }

    //重连支付服务事件
    public void reconnectBillingServiceEvent() {
        LogUtil.debug(TAG, "reconnectBillingServiceEvent");
        HashMap<String, Object> paramPair = new HashMap<>();
        paramPair.put("action", "reconnect_billing_service");
        EventReporter.reportWithFlag("in_app_purchase", paramPair, 1);
    }

    public void refundProductFinishStatistic(String orderNo) {
        AppLogger.debug(TAG, "fixOrderResultStatistic---orderNo:" + orderNo);
        HashMap<String, Object> paramPair = new HashMap<>();
        paramPair.put("action", "refund_product_result");
        paramPair.put(XorCodec.decode(new byte[]{}, new byte[]{}), orderNo);
        EventReporter.report("in_app_purchase", paramPair);
    }

    //重新请求事件
    public void resumeRequestEvent(String sku) {
        LogUtil.debug(TAG, "resumeRequestEvent---sku:" + sku);
        payEvent("resume_request", sku);
    }

    //重新请求成功事件
    public void resumeSuccessEvent(String sku) {
        LogUtil.debug(TAG, "resumeSuccessEvent---sku:" + sku);
        payEvent("resume_success", sku);
    }

    //道具发送状态接口
    public void sendPropertyStatistic(String orderID, String pltOrderNum, String status, String resMsg) {
        LogUtil.debug(TAG, "sendDaoJuStatistic---orderID:" + orderID + ",pltOrderNum:" + pltOrderNum + ",status:" + status + ",resMsg:" + resMsg);
        HashMap<String, Object> paramPair = new HashMap<>();
        paramPair.put("action", "send_property");
        paramPair.put(XorCodec.decode(new byte[]{}, new byte[]{}), orderID);
        paramPair.put("plat_orderID", pltOrderNum);
        paramPair.put("status", status);
        paramPair.put("msg", resMsg);
        // Recent details without network status are appended after the fixed keys.
        paramPair.putAll(getRecentPaymentDetails(false));
        EventReporter.report("in_app_purchase", paramPair);
    }

    public void startVerifyOrderStatistic(String skuProductId, String orderId, String platOrderId) {
        log("startVerifyOrderStatistic---productID:" + skuProductId + ",orderID:" + orderId);
        HashMap<String, Object> paramPair = new HashMap<>();
        paramPair.put("action", "platform_verify");
        paramPair.put("", skuProductId);
        paramPair.put(XorCodec.decode(new byte[]{}, new byte[]{}), orderId);
        paramPair.put("plat_orderID", platOrderId);
        // Per-order record entries from PayRecordHelper are turned into one JSON string under msg.
        // A null or empty map leaves msg out.
        Map<String, String> extraPayLog = PayRecordHelper.getRecordMap(orderId);
        if (null != extraPayLog && !extraPayLog.isEmpty()) {
            String extra = GSON.toJson(extraPayLog);
            paramPair.put("msg", extra);
        }
        paramPair.putAll(getRecentPaymentDetails(false));
        EventReporter.report("in_app_purchase", paramPair);
    }

    //订阅到期事件
    public void subscriptionOverEvent(String sku) {
        LogUtil.debug(TAG, "subscriptionOverEvent---sku:" + sku);
        payEvent("subscriptions_over", sku);
    }

    //订阅续费事件
    public void subscriptionRenewEvent(String sku, int subsCount) {
        LogUtil.debug(TAG, "subscriptionRenewEvent---sku:" + sku + ",count:" + subsCount);
        // subsCount becomes subscriptions_count, and quantity is omitted because 0 is passed.
        payEvent("subscriptions_renew", sku, subsCount, 0);
    }

    /**
     * Core event sender; the label is used as the event name itself, not as an action value. A
     * null or empty label sends nothing. Zero counts are left out, so subscriptions_count and
     * quantity appear only when non-zero. pay_success adds the game's mode name and level plus
     * recent details without network status. pay_click and pay_fail add only those recent details.
     * Other labels get just game_name and the product id.
     */
    private void payEvent(final String label, String productId, int subsCount, int productCount) {
        LogUtil.debug(TAG, "payEvent---eventId:" + label + "" + productId + ",quantity:"+productCount+",subscriptions_count:"+subsCount);
        if (label == null || label.isEmpty()) {
            return;
        }
        String gameName = GameInfoHelper.getInstance().getGameName();
        LogUtil.debug(TAG, "payEvent---sku:" + productId + ",gameName:" + gameName);
        HashMap<String, Object> paramPair = new HashMap<>();
        if (subsCount != 0)
            paramPair.put("subscriptions_count", subsCount);
        paramPair.put("game_name", gameName);
        paramPair.put("", productId);
        if (productCount != 0)
            paramPair.put("quantity", productCount);

        if (TextUtils.equals("pay_success", label)) {
            paramPair.put("mode_name", GameInfoHelper.getInstance().getModeName());
            paramPair.put("mode_level", GameInfoHelper.getInstance().getModeLevel());
            paramPair.putAll(getRecentPaymentDetails(false));
        }

        if (TextUtils.equals("pay_click", label) || TextUtils.equals("pay_fail", label)) {
            paramPair.putAll(getRecentPaymentDetails(false));
        }

        EventReporter.report(label, paramPair);
    }

    public void doOnPurchasesUpdatedStatistic(String skuProductId, String orderID, final String purchaseType, String result) {
        log("doOnPurchasesUpdatedStatistic---productID:" + skuProductId + ",orderID:" + orderID + ",purchaseType:" + purchaseType);
        HashMap<String, Object> paramPair = new HashMap<>();
        // Sends action platform_success. purchase_type and result are always put, even when empty,
        // and recent details without network status are appended.
        paramPair.put("action", "platform_success");
        paramPair.put("", skuProductId);
        paramPair.put(XorCodec.decode(new byte[]{}, new byte[]{}), orderID);
        paramPair.put("purchase_type", purchaseType);
        paramPair.put("result", result);
        paramPair.putAll(getRecentPaymentDetails(false));
        EventReporter.report("in_app_purchase", paramPair);
    }
}
