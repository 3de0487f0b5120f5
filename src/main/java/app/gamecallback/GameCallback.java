/*
 * Converts events reported by the surrounding app into tagged payloads and hands each one to a
 * subclass-defined send method. getInstance creates one concrete subclass on its first call and
 * stores it in a shared static field. It picks GameAppCallback when the user app type equals
 * AppType.C_GAME_APP and DefaultCallback otherwise. Most public helpers log a line, pack their
 * arguments into a HashMap under fixed keys, and call sendCallback with a numeric tag string. List
 * results go through sendListCallback instead. The static appType is refreshed on every
 * getInstance call and read by log, which puts it in front of every message.
 */
package app.gamecallback;

import com.common.common.AppType;
import com.common.common.UserApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.channel.AppLogger;

/**
 * Subclasses provide the transport (the send methods) and state queries, and inherit every event
 * helper below unchanged. Receivers match on the tag string and the key names, so both act as a
 * wire contract that must stay fixed when the Java parameters are renamed.
 */
public abstract class GameCallback {

    /**
     * Declared volatile so that a thread which sees it non-null outside the lock also sees a fully
     * constructed object. It is public and not final, so code outside getInstance can assign it,
     * and getInstance then returns whatever value it finds without re-choosing.
     */
    public static volatile GameCallback instance;

    /**
     * The tag passed to AppLogger for every log line of this class and its subclasses; the
     * concatenation yields a single fixed string.
     */
    private static String  logTag = "COM-" + "GameCallbackHelper";
    /**
     * Holds "Undefined" until the first getInstance call. After that it holds whatever
     * UserApp.getAppType returned on the most recent call, which log uses as a prefix.
     */
    private static String appType = "Undefined";

    /**
     * 每次调用都会刷新应用类型，首次调用时按应用类型创建对应的回调实现
     */
    public static GameCallback getInstance() {
        // Runs before the null check, so even calls that reuse an existing instance update the
        // prefix that log prints. The subclass choice itself is never revisited after creation.
        appType = UserApp.getAppType();
        // Double-checked locking. The unsynchronized check keeps the common path lock-free, and
        // the second check inside the lock stops two racing threads from each creating an
        // instance.
        if (instance == null) {
            synchronized (GameCallback.class) {
                if (instance == null) {
                    // Only an exact equals match selects the game-app implementation; any other
                    // value, including one returned later, leaves DefaultCallback in place once it
                    // has been created.
                    if (AppType.C_GAME_APP.equals(appType)) {
                        instance = new GameAppCallback();
                    } else {
                        instance = new DefaultCallback();
                    }
                }
            }
        }
        // Returns the same object on every call once it is set. Callers may therefore cache the
        // result, but later changes to the app type do not switch implementations.
        return instance;
    }


    // ****************** 子类实现 start ************************

    public abstract void setStatus(int status);

    /**
     * The caller supplies defaultValue; what the subclass returns in its place is decided by the
     * implementation getInstance chose.
     */
    public abstract int getStatus(int defaultValue);

    public abstract boolean isLoggedIn();

    public abstract int getLoginType();

    public abstract int getVersionCode();

    /**
     * Every map-based helper ends here with a numeric tag string. The payload may be null (tags 4,
     * 5, 6, 7, 8, 87, 88, 93, 102), an empty map (tags 3 and 65), a filled map, or, for tag 72,
     * the caller's own map. Implementations must handle all of these.
     */
    public abstract void sendCallback(String tag, HashMap<String, Object> result);

    /**
     * Receives the caller's list for tags 26, 27, 28, 30 and 31; no map is built around it.
     */
    public abstract void sendListCallback(String tag, List<Map<String, String>> result);

    public abstract void sendStringCallback(String tag, String result);

    public abstract void sendResultCallback(String tag, int code, String message);

    public abstract int getIntStringResult(int code, String info);

    public abstract void sendMessage(String message);

    public abstract void release();

    // ****************** 子类实现 end ************************


    // ****************** 功能相关 start ************************

    /**
     * 同步服务器CP登录结果
     * @param state 登录状态
     * @param serverCode serverCode
     */
    public void serverLoginResultCallback(int state, String serverCode){
        // The int state is sent under the key "type", not "state". The HashMap initial capacity of
        // 4 with the default load factor of 0.75 gives a resize threshold of 3, so two entries fit
        // without rehashing.
        log("serverLoginResultCallBack(1)---type:" + state + " serverCode:" + serverCode);
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("type", state);
        ret.put("serverCode", serverCode);
        sendCallback("1", ret);
    }

    /**
     * 无UI登录结果
     * @param state 登录状态
     * @param serverCode serverCode
     */
    public void serverNoUiLoginCallback(String state, String serverCode){
        // Unlike tag 1, state here is a String and keeps the key "state", so receivers must read
        // tags 1 and 2 differently.
        log("serverNoUiLoginCallBack(2) -- state:" + state + " serverCode:" + serverCode);
        HashMap<String, Object> result = new HashMap<>(4);
        result.put("state", state);
        result.put("serverCode", serverCode);
        sendCallback("2", result);
    }

    /**
     * 服务器验证token已失效
     */
    public void serverNoUiLoginTokenInvalidCallback(){
        log("serverNoUiLoginTokenInvalidCallBack(4)");
        // Sends null rather than an empty map, so sendCallback implementations must not
        // dereference the payload without checking it.
        sendCallback("4", null);
    }

    /**
     * 服务器验证state已失效
     */
    public void serverLoginStateInvalidCallback(){
        log("serverLoginStateInvalidCallBack(3)");
        // Sends an empty map where the neighbouring no-data helpers send null; a receiver checking
        // for null tells these tags apart.
        HashMap<String, Object> result = new HashMap<>(2);
        sendCallback("3", result);
    }

    /**
     * 服务器验证用户结束
     */
    public void serverLoginUserOverCallback(){
        log("serverLoginUserOverCallBack(5)");
        sendCallback("5", null);
    }

    /**
     * 服务器登录state已退出
     */
    public void serverLoginStateExitCallback(){
        log("serverLoginStateExitCallBack(6)");
        sendCallback("6", null);
    }

    /**
     * 无UI登录账号退出
     */
    public void serverNoUiLoginAccountExitCallback(){
        log("serverNoUiLoginAccountExitCallBack(7)");
        sendCallback("7", null);
    }

    /**
     * 用户中心已关闭
     */
    public void serverLoginUserCenterCloseCallback(){
        log("serverLoginUserCenterCloseCallBack(8)");
        sendCallback("8", null);
    }

    /**
     * 上报数据的回调
     */
    public void serverLoginUploadDataCallback(int codeInt, String serverCode){
        log("serverLoginUploadDataCallBack(9)");
        HashMap<String, Object> ret = new HashMap<>(4);
        // serverCode is sent under "key", the same key that tags 10, 13 and 14 use for their key
        // argument.
        ret.put("code", codeInt);
        ret.put("key", serverCode);
        sendCallback("9", ret);
    }

    /**
     * 获取服务器数据的回调
     */
    public void serverLoginGetDataCallback(int codeInt, String serverCode, String subInfo){
        log("serverLoginGetDataCallBack(10)");
        // Three entries fit within capacity 4, since the resize threshold is 4 × 0.75 = 3.
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("code", codeInt);
        ret.put("key", serverCode);
        ret.put("value", subInfo);
        sendCallback("10", ret);
    }

    /**
     * sdk游戏登录
     */
    public void loginCallback2(int loginStatus, String userInfo){
        log("loginCallback(11) 游戏登入回调, code:" + loginStatus + ",userInfo:" + userInfo);
        HashMap<String, Object> ret = new HashMap<>(4);
        // loginStatus travels under "code", and userInfo is passed through as the caller's string
        // without parsing.
        ret.put("code", loginStatus);
        ret.put("userInfo", userInfo);
        sendCallback("11", ret);
    }

    /**
     * 登录应用服务器的回调
     */
    public void loginAppServerCallback2(int loginStatus, String userInfo){
        log("loginAppServerCallback(12), code:" + loginStatus + ",userInfo:" + userInfo);
        HashMap<String, Object> ret = new HashMap<>(4);
        // Same payload shape as tag 11; only the tag differs, so the tag alone tells the receiver
        // which login step finished.
        ret.put("code", loginStatus);
        ret.put("userInfo", userInfo);
        sendCallback("12", ret);
    }

    /**
     * CP上传用户信息的回调
     */
    public void loginUploadUserDataCallback2(int state, String key){
        log("loginUploadUserDataCallback(13), code:" + state + ",key:" + key);
        HashMap<String, Object> ret = new HashMap<>(4);
        // state is sent as "code" and key as "key"; tag 14 reuses these key names and adds "info"
        // for the value.
        ret.put("code", state);
        ret.put("key", key);
        sendCallback("13", ret);
    }

    /**
     * CP获取用户信息的回调
     */
    public void loginGetUserInfoWithKeyCallback(int state, String key, String value){
        log("loginGetUserDataCallback(14), code:" + state + ",key:" + key + ",info:" + value);
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("code", state);
        ret.put("key", key);
        ret.put("info", value);
        sendCallback("14", ret);
    }

    public void cancelAccountCallback2(int loginStatus, int type, String data){
        // type is sent under "status" and data under "result". This helper uses tag 16 while
        // getCancelAccountStatusCallback2 uses tag 15, even though their payloads have the same
        // shape.
        log("cancelAccountCallback(16)---code:" + loginStatus + ",status:" + type + ",result:" + data);
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("code", loginStatus);
        ret.put("status", type);
        ret.put("result", data);
        sendCallback("16", ret);
    }

    public void getCancelAccountStatusCallback2(int loginStatus, int type, String data){
        // Payload keys match tag 16 exactly; only the tag string distinguishes a status query from
        // a cancellation result.
        log("getCancelAccountStatusCallback(15)---code:" + loginStatus + ",status:" + type + ",result:" + data);
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("code", loginStatus);
        ret.put("status", type);
        ret.put("result", data);
        sendCallback("15", ret);
    }

    public void loginGetUserInfoCallback2(String userInfo){
        log("loginGetUserInfoCallback(17)---userInfo:" + userInfo);
        // Capacity 2 gives a resize threshold of 1 (2 × 0.75 rounded down), which is enough for
        // the single userInfo entry.
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("userInfo", userInfo);
        sendCallback("17", ret);
    }

    public void loginGetUserDataCallback2(int state, String userId, String key, String value){
        log("loginGetUserDataCallback(52), code:" + state + ",userId:" + userId + ",key:" + key + ",info:" + value);
        // Capacity 8 gives a threshold of 6, which covers the four entries. The tag is "52",
        // although the log text names the method loginGetUserDataCallback.
        HashMap<String, Object> ret = new HashMap<>(8);
        ret.put("code", state);
        ret.put("userId", userId);
        ret.put("key", key);
        ret.put("info", value);
        sendCallback("52", ret);
    }

    /**
     * Still sends tag 20 when called; the deprecation marker does not change what is dispatched.
     */
    @Deprecated
    public void needCertificationCallback2(int state){
        log("needCertificationCallback(20)---result:" + state);
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("result", state);
        sendCallback("20", ret);
    }

    /**
     * The int state goes out under "result", the same key that tags 20 and 22 use.
     */
    public void certificationCallback2(int state){
        log("certificationCallback(21)---result:" + state);
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("result", state);
        sendCallback("21", ret);
    }

    public void checkCertificationedCallback2(int state){
        log("checkCertificationedCallback(22)---result:" + state);
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("result", state);
        sendCallback("22", ret);
    }

    public void getSubscriptionResultCallback(String productId, int state, String expiresDate){
        log("getSubscriptionResultCallBack(29), pProductID:" + productId + ",iStatue:" + state + ",expiresDate:" + expiresDate);
        HashMap<String, Object> ret = new HashMap<>(4);
        // state is sent under "iStatue". Keep these key strings as they are when renaming
        // parameters.
        ret.put("pProductID", productId);
        ret.put("iStatue", state);
        ret.put("expiresDate", expiresDate);
        sendCallback("29", ret);
    }

    /**
     * No map and no copy are made here; the list object the caller passed goes to sendListCallback
     * as is.
     */
    public void startRestoreStaticCallback2(List<Map<String, String>> result){
        log("startRestoreStaticCallback(26)");
        sendListCallback("26", result);
    }

    public void getFailedOrdersByPlatCallback2(List<Map<String, String>> result){
        log("getFailedOrdersByPlatCallback(27)");
        sendListCallback("27", result);
    }

    public void getFixOrdersByPlatCallback2(List<Map<String, String>> result){
        log("getFixOrdersByPlatCallback(28)");
        sendListCallback("28", result);
    }

    public void getRefundProductCallback(List<Map<String, String>> result){
        log("getRefundProductCallback(30)");
        sendListCallback("30", result);
    }

    public void getQryGivenGiftCallback(List<Map<String, String>> result){
        log("getQryGivenGiftCallback(31)");
        sendListCallback("31", result);
    }

    /**
     * Keys are spelled "ordrID" and "ordrStatus" and receivers match them literally. finishDate is
     * autoboxed to a Long, and receipt is forwarded unchanged.
     */
    public void trackPlatPayResultToServer2(String orderId, String orderStatus, String resMsg, String platOrderID, long finishDate, String receipt){
        log("trackPlatPayResultToServer(33)---ordrID:" + orderId + ",orderStatus:" + orderStatus + ",resMsg:" + resMsg + ",platOrderID:" + platOrderID + ",finishDate:" + finishDate + ",receipt:" + receipt);
        HashMap<String, Object> ret = new HashMap<>(8);
        ret.put("ordrID", orderId);
        ret.put("ordrStatus", orderStatus);
        ret.put("resMsg", resMsg);
        ret.put("platOrderID", platOrderID);
        ret.put("finishDate", finishDate);
        ret.put("receipt", receipt);
        sendCallback("33", ret);
    }

    public void ranklistQueryRankCallback(int state, String result){
        // The four rank helpers share the payload shape code/result. QueryRankList uses tag 37 and
        // QueryUserRankList uses tag 36, so their tags are not in method order.
        log("ranklistQueryRankCallback(34), code:" + state + ",result:" + result);
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("code", state);
        ret.put("result", result);
        sendCallback("34", ret);
    }

    public void ranklistAddRankDataCallback2(int state, String result){
        log("ranklistAddRankDataCallback(35), code:" + state + ",result:" + result);
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("code", state);
        ret.put("result", result);
        sendCallback("35", ret);
    }

    public void ranklistQueryRankListCallback2(int state, String result){
        log("ranklistQueryRankListCallback(37), code:" + state + ",result:" + result);
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("code", state);
        ret.put("result", result);
        sendCallback("37", ret);
    }

    public void ranklistQueryUserRankListCallback2(int state, String result){
        log("ranklistQueryUserRankListCallback(36), code:" + state + ",result:" + result);
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("code", state);
        ret.put("result", result);
        sendCallback("36", ret);
    }

    public void photoAlbumResultCallback(int type, int state){
        // The two ints are sent under "type" and "result"; the log text omits a separator before
        // "result:".
        log("图片相册和拍照获取成功的回调(39), type:" + type + "result:" + state);
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("type", type);
        ret.put("result", state);
        sendCallback("39", ret);
    }

    public void qrCodePathCallback(String path){
        // Carries only the path string; tag 43 uses the same "path" key for a different event, so
        // only the tag separates them.
        log("获取二维码的回调(42), path:" + path);
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("path", path);
        sendCallback("42", ret);
    }

    public void photoPathCallback(String path){
        log("图片相册和拍照获取成功的回调(43), path:" + path);
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("path", path);
        sendCallback("43", ret);
    }

    public void photoPermissionCallback(boolean state){
        // The boolean is autoboxed and stored under "permission".
        log("图片相册和拍照获取成功的回调(44), permission:" + state);
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("permission", state);
        sendCallback("44", ret);
    }

    public void copy2SystemDCIMCallback2(int state){
        // The int state goes out under "status", not "result".
        log("copy2SystemDCIMCallback(40)---status:" + state);
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("status", state);
        sendCallback("40", ret);
    }

    /**
     * Built with a default-capacity HashMap and sent under tag 118. The log line carries no tag
     * number, unlike most helpers.
     */
    public void gameServiceSignInCallback(int status, String message){
        log("gameServiceSignInCallback---code:" + status + "---message:" + message);
        HashMap<String, Object> ret = new HashMap<>();
        ret.put("code", status);
        ret.put("message", message);
        sendCallback("118", ret);
    }

    public void gameServiceGetUserInfoCallback2(int status, String message){
        // message is sent under "userInfo", so the receiver's key does not follow the parameter
        // name.
        log("gameServiceGetUserInfoCallback(38)---code:" + status + ",userInfo:" + message);
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("code", status);
        ret.put("userInfo", message);
        sendCallback("38", ret);
    }

    public void pullCloudArchiveCallback2(int state, String msg, String key, String value){
        log("pullCloudArchiveCallback(50)");
        // state is sent as "code". Four entries exceed this map's resize threshold of 3, so the
        // table grows once during these puts.
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("code", state);
        ret.put("msg", msg);
        ret.put("key", key);
        ret.put("value", value);
        sendCallback("50", ret);
    }

    public void uploadCloudArchiveCallback2(int state, String msg, String key){
        log("uploadCloudArchiveCallback(49)");
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("code", state);
        ret.put("msg", msg);
        ret.put("key", key);
        sendCallback("49", ret);
    }

    public void deleteCloudArchiveCallback2(int state, String msg, String key){
        log("deleteCloudArchiveCallback(51)");
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("code", state);
        ret.put("msg", msg);
        // The single key argument is stored under the plural "keys", while the upload helper for
        // tag 49 uses "key".
        ret.put("keys", key);
        sendCallback("51", ret);
    }

    public void redeemOffCodeCallback2(String code, String msg){
        // The redeem and exchange helpers for tags 53 to 58 all take String code and msg and send
        // them under "code" and "msg", unlike the int codes used elsewhere.
        log("redeemOffCodeCallback(58)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("code", code);
        ret.put("msg", msg);
        sendCallback("58", ret);
    }

    public void redeemVerifyCodeCallback2(String code, String msg){
        log("redeemVerifyCodeCallback(57)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("code", code);
        ret.put("msg", msg);
        sendCallback("57", ret);
    }

    public void redeemGetCodeCallback2(String code, String msg){
        log("redeemGetCodeCallback(56)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("code", code);
        ret.put("msg", msg);
        sendCallback("56", ret);
    }

    public void redeemGetAllInfoCallback2(String code, String msg){
        log("redeemGetAllInfoCallback(55)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("code", code);
        ret.put("msg", msg);
        sendCallback("55", ret);
    }

    public void exchangeCodeVerifyCallback2(String code, String msg){
        log("exchangeCodeVerifyCallback(53)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("code", code);
        ret.put("msg", msg);
        sendCallback("53", ret);
    }

    public void exchangeCodeConfirmCallback2(String code, String msg){
        log("exchangeCodeConfirmCallback(54)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("code", code);
        ret.put("msg", msg);
        sendCallback("54", ret);
    }

    public void checkThirdSensitiveInfoCallback2(String result){
        // The caller's result string is forwarded under "result" without interpretation.
        log("checkThirdSensitiveInfoCallback(60)---result:" + result);
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("result", result);
        sendCallback("60", ret);
    }

    public void locationByIpCallback2(String code, String msg){
        log("locationByIpCallback(62)---code:" + code + ",msg:" + msg);
        // code stays a String here, matching the redeem group rather than the int-code helpers.
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("code", code);
        ret.put("msg", msg);
        sendCallback("62", ret);
    }

    public void onlineIsoCountryCodeCallback(String result){
        log("OnlineIsoCountryCodeCallback(61)---result:" + result);
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("result", result);
        sendCallback("61", ret);
    }

    public void locationCallback2(int status, String country, String state, String city, String zipCode, double longitude, double latitude){
        // The parameter order is longitude then latitude, but the keys are "lat" and "lng", each
        // taken from the matching parameter. zipCode is sent under "subLocality".
        log("locationCallback(63), code:" + status + ",country:" + country + ",state:" + state + ",city:" + city + ",subLocality:" + zipCode + ",lat:" + latitude + ",lng:" + longitude);
        // Capacity 16 gives a threshold of 12, well above the seven entries.
        HashMap<String, Object> ret = new HashMap<>(16);
        ret.put("code", status);
        ret.put("country", country);
        ret.put("state", state);
        ret.put("city", city);
        ret.put("subLocality", zipCode);
        ret.put("lat", latitude);
        ret.put("lng", longitude);
        sendCallback("63", ret);
    }

    public void showInterstitialResultCallback2(int state){
        log("插屏广告展示回调 showInterstitialResultCallback(64)---result:" + state);
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("result", state);
        // The timestamp is taken at the moment this method runs, in milliseconds since the epoch,
        // not when the ad event happened.
        ret.put("actionTime", System.currentTimeMillis());
        sendCallback("64", ret);
    }

    public void showInterstitialCloseCallback2(){
        log("插屏广告关闭回调 showInterstitialCloseCallback(65)");
        // Sends an empty map rather than null, like tag 3.
        HashMap<String, Object> ret = new HashMap<>(2);
        sendCallback("65", ret);
    }

    public void videoPlayResultCallback(int videoFlag, long actionTime){
        // Forwards with status 0, so a result-only report reaches tag 67 with "result" set to 0
        // and the caller's actionTime.
        videoPlayCallback(videoFlag, 0, actionTime);
    }

    public void videoPlayStatusCallback(int videoFlag, int status){
        // Shares tag 67 with videoPlayCallback but omits "actionTime", so receivers of tag 67 must
        // tolerate that key being absent.
        log("视频播放回调(67), videoFlag:" + videoFlag + ",result:" + status);
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("videoFlag", videoFlag);
        ret.put("result", status);
        sendCallback("67", ret);
    }

    public void videoPlayCallback(int videoFlag, int status, long actionTime){
        log("视频播放回调(67), videoFlag:" + videoFlag + ",result:" + status);
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("videoFlag", videoFlag);
        ret.put("result", status);
        ret.put("actionTime", actionTime);
        sendCallback("67", ret);
    }

    public void adECPMCallback(int adzType, double ecpm){
        log("adECPMCallBack(69), adzType:" + adzType + " ecpm:" + ecpm);
        // The double ecpm is autoboxed and passed through without rounding.
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("adzType", adzType);
        ret.put("ecpm", ecpm);
        sendCallback("69", ret);
    }

    public void adValueCallback(String priceCurrencyCode, double valueMicroUnits, HashMap<String, Object> extMap){
        // extMap appears only in the log line; the payload carries the currency code under
        // "adzCode" and valueMicroUnits under "revenue".
        log("adValueCallBack(68), adzCode:" + priceCurrencyCode + " revenue:" + valueMicroUnits + " gameParam:" + extMap);
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("adzCode", priceCurrencyCode);
        ret.put("revenue", valueMicroUnits);
        sendCallback("68", ret);
    }

    public void requestGameOverBigAdsCallback2(int status){
        log("requestGameOverBigAdsCallback(70),result:" + status);
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("result", status);
        sendCallback("70", ret);
    }

    public void onAdsClick2(int adzType){
        log("onAdsClick(71)---adzType: " + adzType);
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("adzType", adzType);
        sendCallback("71", ret);
    }

    public void setGameAdsConfig2(HashMap<String, Object> map){
        log(" setGameAdsConfig(72) gameAdsConfig " + map);
        // The caller's map object itself becomes the payload, and a null map is passed through as
        // null.
        sendCallback("72", map);
    }

    public void setRewardVideoButtonStateCallback(int state){
        log("设置激励视频按钮状态(66), status:" + state);
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("status", state);
        sendCallback("66", ret);
    }

    public void downloadGoogleAssetScheduleCallback(String moduleName, long fileSize, long downFileSize){
        log("downloadGoogleAssetScheduleCallBack(76)");
        // fileSize is renamed to "totalSize" and downFileSize to "downloadSize"; both are longs.
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("moduleName", moduleName);
        ret.put("totalSize", fileSize);
        ret.put("downloadSize", downFileSize);
        sendCallback("76", ret);
    }

    public void downloadGoogleAssetSuccessCallback(String moduleName, String assetPath){
        log("downloadGoogleAssetSuccessCallBack(77)");
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("moduleName", moduleName);
        ret.put("assetPath", assetPath);
        sendCallback("77", ret);
    }

    public void downloadGoogleAssetFailCallback(String moduleName, int errorCode){
        log("downloadGoogleAssetFailCallBack(78)");
        // Uses a default-capacity map; both entries fit under its threshold of 12.
        HashMap<String, Object> ret = new HashMap<>();
        ret.put("moduleName", moduleName);
        ret.put("errorCode", errorCode);
        sendCallback("78", ret);
    }

    public void serverFileSelectorCallback(String filePath){
        log("serverFileSelectorCallBack(81)");
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("path", filePath);
        sendCallback("81", ret);
    }

    public void onlineParamLoadStateCallback(int loadState){
        // The int load state is sent under "code".
        log("onlineParamLoadStateCallBack(83)，code：" + loadState);
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("code", loadState);
        sendCallback("83", ret);
    }

    public void afterShareAppCallback(int shareType){
        log("afterShareApp(84)，platType：" + shareType);
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("platType", shareType);
        sendCallback("84", ret);
    }

    public void notifyScreenSizeChanged2(int width, int height){
        log("notifyScreenSizeChanged(86)");
        HashMap<String, Object> ret = new HashMap<>(4);
        // Width and height are sent as given, with no check for zero or negative values.
        ret.put("width", width);
        ret.put("height", height);
        sendCallback("86", ret);
    }

    public void onAppEnterForeground2(){
        log("onAppEnterForeground(87)");
        // The foreground and background notices carry no data and send null; the tag alone tells
        // them apart.
        sendCallback("87", null);
    }

    public void onAppEnterBackground2(){
        log("onAppEnterBackground(88)");
        sendCallback("88", null);
    }

    public void unZipPathToPathCallback2(int status, String msg, String mark){
        log("unZipPathToPathCallback(90), mark: " + mark);
        HashMap<String, Object> ret = new HashMap<>(4);
        // status becomes "code" and msg becomes "info"; mark comes back to the caller so it can
        // match the result to its request.
        ret.put("code", status);
        ret.put("info", msg);
        ret.put("mark", mark);
        sendCallback("90", ret);
    }

    public void isRequestLocationInEeaCallback(boolean result){
        log("isRequestLocationInEeaOrUnknownCallback(91)，result：" + result);
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("result", result);
        sendCallback("91", ret);
    }

    public void feedbackOverCallback2(String tag){
        log("feedbackOverCallback(92) tag:" + tag);
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("tag", tag);
        sendCallback("92", ret);
    }

    public void gameLogUploadSuccessCallback(){
        log("gameLogUploadSusCallback(93)");
        sendCallback("93", null);
    }

    public void setWallpaperForResultCallback(boolean result){
        // The boolean is autoboxed into "result".
        log("setWallpaperForResult(95)---result:" + result);
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("result", result);
        sendCallback("95", ret);
    }

    public void showGDPRInAppCallback2(int type, int code, String errorMsg){
        log("showGDPRInAppCallback(96)---requestType:" + type + ",code:" + code + ",msg:" + errorMsg);
        HashMap<String, Object> ret = new HashMap<>(4);
        // type is sent as "requestType" next to the int code and the message text.
        ret.put("requestType", type);
        ret.put("code", code);
        ret.put("msg", errorMsg);
        sendCallback("96", ret);
    }

    public void closedOfferWallAdsPageCallback2(String zoneName){
        // zoneName is sent under "adsCode", and tag 98 uses the same key.
        log("closedOfferWallAdsPageCallback(97)---adsCode:" + zoneName);
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("adsCode", zoneName);
        sendCallback("97", ret);
    }

    public void offerWallAdsRewardCallback2(String zoneName, int reward){
        log("offerWallAdsRewardCallback(98)---adsCode:" + zoneName + ",reward:" + reward);
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("adsCode", zoneName);
        ret.put("reward", reward);
        sendCallback("98", ret);
    }

    public void uattCallback(String status){
        log("uattCallBack(106)");
        HashMap<String, Object> ret = new HashMap<>(4);
        // "code" is the constant 1 on every call, whatever status holds; the status string travels
        // in "value".
        ret.put("code", 1);
        ret.put("value", status);
        sendCallback("106", ret);
    }

    public void initWatchConnect2(int state){
        log("initWatchConnect(107)");
        HashMap<String, Object> ret = new HashMap<>(2);
        // The int is stored under "state", while the send-result helpers for tags 111, 112 and 114
        // use "code".
        ret.put("state", state);
        sendCallback("107", ret);
    }

    public void receiveMessageFromWatchCallback(String msg){
        log("receiveMessageFromWatchCallBack(108)");
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("msg", msg);
        sendCallback("108", ret);
    }

    public void receiveFileFromWatchCallback(String filePath){
        log("receiveFileFromWatchCallBack(109)");
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("filePath", filePath);
        sendCallback("109", ret);
    }

    public void receiveMessageConnectStateCallback(int state){
        log("receiveMessageConnectStateCallBack(110)");
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("state", state);
        sendCallback("110", ret);
    }

    public void sendMessageToWatchSendResultCallback(int state){
        log("sendMessageToWatchSendResultCallBack(111)");
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("code", state);
        sendCallback("111", ret);
    }

    public void sendFileToWatchSendResultCallback(int state){
        log("sendFileToWatchSendResultCallBack(112)");
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("code", state);
        sendCallback("112", ret);
    }

    public void querySendFileToWatchProgressCallback(long progress){
        log("querySendFileToWatchProgress(113)");
        HashMap<String, Object> ret = new HashMap<>(2);
        // The long progress is sent unscaled under "progress".
        ret.put("progress", progress);
        sendCallback("113", ret);
    }

    public void cancelFileToWatchCallback(int state){
        log("cancelFileToWatchCancelResultCallBack(114)");
        HashMap<String, Object> ret = new HashMap<>(2);
        ret.put("code", state);
        sendCallback("114", ret);
    }

    public void backKeyBoard2(){
        log("backKeyBoard(102)");
        // Sends null with tag 102.
        sendCallback("102", null);
    }

    public void requestRecordAudioPermissionCallback2(boolean result){
        log("requestRecordAudioPermissionCallback(119), success:" + result);
        HashMap<String, Object> ret = new HashMap<>(2);
        // The boolean outcome is autoboxed into "result" under tag 119.
        ret.put("result", result);
        sendCallback("119", ret);
    }

    public void onExternalPurchaseSuccessCallback(String orderId, String sku){
        log("onExternalPurchaseSuccessCallBack(118)");
        HashMap<String, Object> ret = new HashMap<>(2);
        // Keys and tag go out exactly as written here: sku under "errorMsg" and tag "117", while
        // the log text says 118. Receivers depend on these strings, so keep them when renaming.
        ret.put("orderID", orderId);
        ret.put("errorMsg", sku);
        sendCallback("117", ret);
    }

    // ****************** 功能相关 end ************************


    // ******************** 公共方法 start *****************

    public void log(String msg) {
        // Reads the shared static appType, so the prefix reflects the latest getInstance call, or
        // "Undefined" before the first one.
        AppLogger.log(logTag, appType + " " + msg);
    }


    // *********************** 公共方法 end ***************************
}
