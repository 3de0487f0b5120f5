package com.common.route.appwidget;

import provider.BaseProvider;

import android.content.Context;

/**
 * Shares its simple name with android.appwidget.AppWidgetProvider. A file using both must fully
 * qualify one of them.
 */
public interface AppWidgetProvider extends BaseProvider {
    /**
     * 判断是否使用外部挂件
     *
     * @param context
     * @return
     */
    boolean isShowExternWidget(Context context);

    /**
     * 游戏内部进行其他挂件操作,如打开手机的外部挂件
     *
     * @param context
     * @param s
     */
    void setExternWidgetInfoStatic(Context context, String s);

    /**
     * 外部挂件需要给请求游戏进行SharedPreferencesImpl 操作
     *
     * @param context
     */
    void notifyWidget(Context context);

    /**
     * 判断是否兼容快捷组件
     * @param context
     * @return
     */
    boolean isSupportQuickAdd(Context context);
}
