/*
 * Looks up a string resource id for a label through LocaleUtils, using the context held by
 * ActivityTracker.
 */
package app.channel;

import com.common.common.utils.LocaleUtils;
import lifecycle.ActivityTracker;

/**
 * 国际化对外接口
 */
public class LocaleCompat {

    /**
     * 获取国际化版本名称.
     *
     * @return 国际化标签
     */
    @Deprecated
    public static int getLocaleLabel(String label) {
        return LocaleUtils.getInstance().getStringId(ActivityTracker.getContext(), label);
    }
}
