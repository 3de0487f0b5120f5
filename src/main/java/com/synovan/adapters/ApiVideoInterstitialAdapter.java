/*
 * Adapts an interstitial view from the advview and advapi packages to the SdkCallbacks request,
 * show and close lifecycle. startRequestAd turns the configured id values into an appid and pid
 * and resolves an api id. It then schedules loadAd on the UI thread, after SDK initialisation when
 * the api id is 21. loadAd builds the view, optionally sizes its close button and starts loading.
 * The delegate turns view events into notify calls, and startShowAd attaches the view full screen
 * to the activity and shows it.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import adcore.SdkCallbacks;
import adcore.ApiSdkManager;
import adcore.ApiIdUtil;
import adconfig.AdPlatformConfig;
import adconfig.AdCallback;
import adtrack.AdRequestParams;
import logging.LogUtil;

public class ApiVideoInterstitialAdapter extends SdkCallbacks {

    public static final int ADPLAT_ID = 0;
    /**
     * Replaced by each loadAd call and read by isLoaded and startShowAd; it stays null until the
     * first load runs on the UI thread.
     */
    private advview.AdvInterstitialView instertitial;
    /**
     * Reassigned in startRequestAd so that every later log line carries the platId prefix.
     */
    private String TAG = "AdvApi Video Inters";

    /**
     * Set only by a successful load callback and cleared by startRequestAd and onFinishClearCache;
     * onClosedAd uses it to decide whether a close is forwarded.
     */
    private boolean isloaded = false;

    /**
     * Request start time, used only to log how long the load took in onRecieveSuccess.
     */
    private long time;

    public ApiVideoInterstitialAdapter(Context ctx, AdPlatformConfig adPlatConfig, AdCallback extAdCallback, AdRequestParams adRequestParams) {
        super(ctx, adPlatConfig, extAdCallback, adRequestParams);

    }

    public advapi.AdvDelegate mAdvDelegate = new advapi.AdvDelegate() {
        @Override
        public void onRecieveSuccess(View v, String creativeId, boolean canOnlineInstall) {
            // Once the request has timed out, load results are dropped, so no success or failure
            // is reported after the timeout.
            if (isTimeOut) {
                return;
            }
            // ctx is cast to Activity here and throughout, so a context that is not an Activity
            // throws ClassCastException.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return ;
            }
            log("请求成功  " + (System.currentTimeMillis() - time));
            isloaded = true;
            setCanOnlineInstall(canOnlineInstall);
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }
        
        @Override
        public void onRecieveFailed(View v, String failMsg) {
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return ;
            }
            log("请求失败 " + failMsg);
            notifyRequestAdFail(-999, failMsg);
        }

        @Override
        public void onDisplayed(View v) {
            log("展示成功  ");
            notifyShowAd();
        }

        @Override
        public void onClicked(View v) {
            log("点击  ");
            notifyClickAd();
        }
        
        @Override
        public void onCompleted(View v) {
            
        }
        @Override
        public void onSpreadPrepareClosed() {
            log("SpreadPrepareClosed");
        }

        @Override
        public void onClosedAd(View v) {
            log("onClosedAd isloaded : " + isloaded);
            // A close is forwarded only after a successful load; a close from a view that never
            // loaded, or after a cache clear, is not reported.
            if(ctx == null || ((Activity) ctx).isFinishing() || !isloaded){
                return ;
            }
            log("关闭  ");
            notifyCloseAd();
        }

    };
    
    private void loadAd(int apiVal, String pid, String appid){

        // Each load builds a fresh view, and the delegate is shared across them.
        instertitial = new advview.AdvInterstitialView(ctx, apiVal,
                            appid, pid, mAdvDelegate);

        instertitial.setRotate(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;

        String size  = adPlatConfig.clsbtnSize; //关闭按钮尺寸，取第一个值作为宽度
        log(" adPlatConfig.clsbtnPosition : " + adPlatConfig.clsbtnPosition);
        // The close button is configured only when a non-zero position and a size string are both
        // present; otherwise the view keeps its own default.
        if(adPlatConfig.clsbtnPosition != 0 && size != null) {
            String[] sizes = size.split(",");
            double doubleVal = 0;
            int width = 0;
            try {
                doubleVal = Double.parseDouble(sizes[0]);
                if (doubleVal != 0) {
                    // Converts dp to pixels, rounding to the nearest value: a size of "20,20" at
                    // density 2.75 gives 20*2.75+0.5=55.5, which becomes 55. A zero or unparsable
                    // value leaves width at 0, and 0 is still passed to setClsBtn.
                    width = (int) (doubleVal * density + 0.5);
                }
            }catch (NumberFormatException e){
                e.printStackTrace();
                log(" parseDouble failed"+e);
            }
            log(" width : " + width+ "  adPlatConfig.clsbtnPosition : " + adPlatConfig.clsbtnPosition);
            if(instertitial != null){
                instertitial.setClsBtn(adPlatConfig.clsbtnPosition,width);
            }
        }

        if(instertitial != null) {
            instertitial.load();
        }
    }
    
    @Override
    public boolean isLoaded() {
        if(instertitial != null){
             // The answer comes from the view itself rather than from the isloaded flag.
             return instertitial.isLoadAds();
        }else{
            return false;
        }
    }

    @Override
    public void onFinishClearCache() {
        isloaded = false;
    }

    @Override
    public void startShowAd() {

        if(instertitial == null|| ctx == null || ((Activity) ctx).isFinishing()){
            return ;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A view that already has a parent is neither added again nor shown again, so a
                // repeated show while the ad is on screen does nothing.
                if(instertitial.getParent() != null){
                    return ;
                }
                ((Activity) ctx).addContentView(instertitial, new ViewGroup.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                instertitial.show();
            }
        });


    }

    @Override
    public boolean startRequestAd(){

        // Clears any creative id left from an earlier request; a successful load sets the new one.
        setCreativeId("");

        TAG = adPlatConfig.platId + "---Api Video Inters---";

        log("广告开始");
        
        time = System.currentTimeMillis();
        
        isloaded = false;
        
        int realPlatId = adPlatConfig.platId;
        // 大于10000的平台ID除以100还原
        if (realPlatId > 10000) {
            // For example, a platId of 52100 becomes 521.
            realPlatId = realPlatId / 100;
        }
        // adIdVals is read as "appid,pid".
        String[] idVals = adPlatConfig.adIdVals.split(",");
        if(521 == realPlatId){
            // For 521 the configured values are ignored, and appid and pid are both fixed to "1".
            idVals = new String[] {"1","1"};
        }

        if (523 == realPlatId) {
            return false;
        }

        // For 528 and 532 the single configured value is the pid and appid is fixed to "1".
        // idVals[0] always exists because split returns at least one element.
        if(528 == realPlatId || 532 == realPlatId){
            idVals = new String[] {"1",idVals[0]};
        }

        // Both an appid and a pid are required, so a configuration with a single value is declined
        // here.
        if (idVals.length < 2) {
            return false;
        }

        final String appid = idVals[0];
        final String pid = idVals[1];
        log("appid : " + appid);
        log("pid : " + pid);

        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid) ) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // The api id used for the view is the second element of the array for the real platform
        // id.
        final int apiId = ApiIdUtil.getApiIds(realPlatId)[1];

        log("apiId : " + apiId);

        // For api id 21 the request also needs canRequestAds, and loading waits for initSDK to
        // succeed; an init failure is only logged.
        if(apiId == 21){
            if(!ApiSdkManager.getInstance().canRequestAds()){
                return false;
            }

            ApiSdkManager.getInstance().initSDK(ctx, null, new AdsSdkManager.SdkInitCallback() {
                @Override
                public void onInitSucceed(Object o) {
                    log(" onInitSucceed ");
                    ((Activity) ctx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadAd(apiId, pid,appid);
                        }
                    });
                }

                @Override
                public void onInitFail(Object o) {
                    log(" onInitFail ");
                }
            });
        }else {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAd(apiId, pid,appid);
                }
            });
        }

        // true means loading was scheduled, not that an ad arrived; the result comes later through
        // mAdvDelegate.
        return true;
    }


    @Override
    public void requestTimeOut() {
        // Only logs; timeout handling relies on the isTimeOut checks in the delegate.
        log("requestTimeOut");

    }
    

    
    private void log(String msg) {
          LogUtil.LogDByDebug(TAG+msg);
    }
    
}
