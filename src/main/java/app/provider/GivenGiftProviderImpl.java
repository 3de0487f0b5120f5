/*
 * Fetches gifts granted to this device from the pay server and reports back which ones were
 * delivered. getQryGivenGift asks the server only when the given_gift online setting is 1 and no
 * earlier query has succeeded. It turns each gift into a map of orderNo, prodId and quantity,
 * caches that list in GivenGiftCache and hands it to the callback; every other outcome hands the
 * callback an empty list. upSendGivenGiftResult removes the delivered orders from the cache and
 * posts their ids. Both requests identify the caller by aid and deviceId and go to the host chosen
 * by getBaseUrl.
 */
package app.provider;

import android.text.TextUtils;

import com.common.common.AppType;
import com.common.common.OnlineConfigUtil;
import com.common.common.givengift.bean.GivenGift;
import com.common.common.givengift.bean.GivenGiftData;
import com.common.common.givengift.bean.PayQryGivenGiftOut;
import com.common.common.givengift.bean.UpGivenGiftResult;
import com.common.common.givengift.net.NetCallback;
import com.common.route.givengift.GivenGiftProvider;
import com.common.route.givengift.callback.GetGivenGiftCallback;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cache.GivenGiftCache;
import core.ActivityTracker;
import core.FeatureFlags;
import http.HttpHelper;
import response.UpSendGivenGiftOut;
import app.channel.AppLogger;
import app.channel.PriceUtil;
import app.channel.UnionIdUtils;

public class GivenGiftProviderImpl implements GivenGiftProvider {

    private String TAG = "GivenGiftProviderImp";
    private static String qryGivenGiftPath = "/PayServer/givenGift/qryGivenGift";
    private static String giftConfigKey = "given_gift";
    private static String upSendResultPath = "/PayServer/givenGift/upSendGivenGiftResult";
    /**
     * Set after a successful query that had a callback; failed requests leave it false, so a later
     * call asks again.
     */
    private boolean queried = false;

    /**
     * The host depends on enable_remove_new_order from online config, with the FeatureFlags value
     * enableRemoveNewOrder (default 0) passed as the fallback to PriceUtil.toIntOrDefault. Only 1
     * selects the first host; any other number selects the second.
     */
    private String getBaseUrl() {
        int enableRemoveNewOrder = PriceUtil.toIntOrDefault(OnlineConfigUtil.getOnlineConfigParams("enable_remove_new_order"), FeatureFlags.getInt("enableRemoveNewOrder", 0));
        String baseUrl;
        if (enableRemoveNewOrder == 1) {
            baseUrl = "https://payverify.example:8640";
        } else {
            baseUrl = "https://pay.example:8609";
        }
        return baseUrl;
    }

    @Override
    public void getQryGivenGift(GetGivenGiftCallback callback) {
        // Only an online value that converts to exactly 1 enables the query; a missing setting
        // uses the default 0.
        boolean haveGivenGift = PriceUtil.toIntOrDefault(OnlineConfigUtil.getOnlineConfigParams(giftConfigKey), 0) == 1;
        AppLogger.info(TAG, "getQryGivenGift: haveGivenGift = " + haveGivenGift + ", queryGivenGift = " + queried);
        if (queried || !haveGivenGift) {
            if (callback != null) {
                callback.onGivenGiftCallback(new ArrayList<>());
            }
            return;
        }

        HashMap<String, Object> requestParam = new HashMap<>();
        // SDK-type apps send their app key as aid, other apps send the aid from ActivityTracker;
        // the same rule is repeated in upSendGivenGiftResult.
        if (AppType.SDK.equals(ActivityTracker.getAppType())) {
            requestParam.put("aid", UnionIdUtils.getAppKey(ActivityTracker.getCurrentActivity()));
        } else {
            requestParam.put("aid", ActivityTracker.getAid());
        }
        requestParam.put("deviceId", ActivityTracker.getDeviceId(false));

        Type type = new TypeToken<PayQryGivenGiftOut>() {
        }.getType();

        //aid, deviceid
        HttpHelper.request(requestParam, getBaseUrl() + qryGivenGiftPath, 1,
                type, new NetCallback<PayQryGivenGiftOut>() {
                    @Override
                    public void onSuccess(PayQryGivenGiftOut retObj) {
                        AppLogger.info(TAG, "getQryGivenGift---onSuccess---code:" + retObj.getCode() + ",msg:" + retObj.getMsg());
                        List<HashMap<String, Object>> retList = new ArrayList<>();
                        GivenGiftData data = retObj.getData();
                        if (data != null && data.getGiftList() != null) {
                            List<GivenGift> giftList = data.getGiftList();
                            for (GivenGift giftRes : giftList) {
                                HashMap<String, Object> payMap = new HashMap<>();
                                payMap.put("orderNo", giftRes.getId());//1 订单号
                                payMap.put("prodId", giftRes.getProdId());//2 产品id
                                // Quantity is sent as a string, so a product count of 3 becomes
                                // "3".
                                payMap.put("quantity", "" + giftRes.getProdNum());//3 数量
                                retList.add(payMap);
                            }
                        }
                        // The list, empty when the response carries no gifts, is saved to
                        // GivenGiftCache before the callback sees it.
                        GivenGiftCache.save(retList);
                        if (callback != null) {
                            queried = true;
                            AppLogger.info(TAG, "getQryGivenGift result = " + retList);
                            callback.onGivenGiftCallback(retList);
                        }
                    }

                    @Override
                    public void onFailed(String errorCode, String error) {
                        AppLogger.info(TAG, "getQryGivenGift---onFailed---code:" + errorCode + ",errorMsg:" + error);
                        if (callback != null) {
                            callback.onGivenGiftCallback(new ArrayList<>());
                        }
                    }
                });

    }

    @Override
    public void upSendGivenGiftResult(String orderNos) {
        AppLogger.info(TAG, "upSendGivenGiftResult: orderNO:" + orderNos);
        // Empty or null input stops here, so neither the cache nor the server is touched.
        if (TextUtils.isEmpty(orderNos)) {
            AppLogger.warn(TAG, "upSendGivenGiftResult: empty orderNo !");
            return;
        }
        // The cache is updated with the whole comma-separated string before the request is sent,
        // regardless of whether the server later accepts it.
        GivenGiftCache.remove(orderNos);
        HashMap<String, Object> requestParam = new HashMap<>();
        if (AppType.SDK.equals(ActivityTracker.getAppType())) {
            requestParam.put("aid", UnionIdUtils.getAppKey(ActivityTracker.getCurrentActivity()));
        } else {
            requestParam.put("aid", ActivityTracker.getAid());
        }
        requestParam.put("deviceId", ActivityTracker.getDeviceId(false));

        List<UpGivenGiftResult> upSendGiftResList = new ArrayList<>();
        // Each comma-separated part becomes one result id: "a,b" gives two entries, "a,,b" gives
        // an empty id in the middle, and trailing commas add nothing because String.split drops
        // trailing empty strings.
        String[] orderNoList = orderNos.split(",");
        for (String orderNo : orderNoList) {
            UpGivenGiftResult result = new UpGivenGiftResult();
            result.setId(orderNo);
            upSendGiftResList.add(result);
        }
        requestParam.put("upSendGiftResList", upSendGiftResList);

        Type type = new TypeToken<UpSendGivenGiftOut>() {
        }.getType();
        HttpHelper.request(requestParam, getBaseUrl() + upSendResultPath, 1,
                type, new NetCallback<UpSendGivenGiftOut>() {
                    // Responses are only logged; there is no retry, and the removed cache entries
                    // are not restored on failure.
                    @Override
                    public void onSuccess(UpSendGivenGiftOut retObj) {
                        AppLogger.info(TAG, "upSendGivenGiftResult---onSuccess---code:" + retObj.getCode() + ",msg:" + retObj.getMsg());
                    }

                    @Override
                    public void onFailed(String errorCode, String error) {
                        AppLogger.info(TAG, "upSendGivenGiftResult---onFailed---code:" + errorCode + ",errorMsg:" + error);
                    }
                });
    }
}
