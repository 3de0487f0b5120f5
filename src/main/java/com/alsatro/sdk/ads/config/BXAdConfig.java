/*
 * Holds ad request settings: a code id, a template view size and a native-click flag. Each setter
 * returns the same instance so calls can be chained.
 */
package com.alsatro.sdk.ads.config;

import android.text.TextUtils;

import com.alsatro.sdk.util.LogUtil;

/*
 * @描述 广告配置
 *
 */
public class BXAdConfig {

    public String codeId = "";
    /**
     * Both sizes stay 0 until setTemplateViewSize runs, which stores them as given without range
     * checks.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public String getCodeId() {
        return codeId;
    }

    public BXAdConfig setCodeId(String codeId) {
        // A null or empty argument is stored as an empty string, so this setter never leaves
        // codeId null.
        this.codeId = TextUtils.isEmpty(codeId) ? "" : codeId;
        return this;
    }

    public BXAdConfig setTemplateViewSize(int viewWidth, int viewHeight) {
        LogUtil.d("设置模板尺寸,viewWidth = " + viewWidth +" , viewHeight = " + viewHeight);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        return this;
    }

    public boolean closeNativeViewClick = false;

    public boolean isCloseNativeViewClick() {
        return closeNativeViewClick;
    }

    public BXAdConfig setCloseNativeViewClick(boolean closeNativeViewClick) {
        this.closeNativeViewClick = closeNativeViewClick;
        return this;
    }
}
