package login.view;

import android.content.Context;
import android.graphics.Color;

/**
 * The user centre as the SDK shows it: a black title, a blue log-out and a grey delete button.
 */
public class DefaultAccountSecurityView extends AccountSecurityView {

    public DefaultAccountSecurityView(Context context, String tag) {
        super(context, tag);
    }

    @Override
    public int getTitleColor() {
        return Color.BLACK;
    }

    @Override
    public String getLogoutBtnBgName() {
        return "login_shape_round_bg_blue";
    }

    @Override
    public String getZxBtnBgName() {
        return "login_shape_round_bg_gray";
    }
}
