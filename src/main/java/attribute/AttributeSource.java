package attribute;

import com.common.common.utils.SharedPreferencesUtil;

/**
 * The user's custom attributes (uatt) as a JSON object of keys and values, as saved for the app;
 * "" when there are none.
 */
public class AttributeSource {

    public static String getAttributeJson() {
        return SharedPreferencesUtil.getInstance().getString("uatt", "");
    }
}
