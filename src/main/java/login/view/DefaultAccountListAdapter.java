package login.view;

import android.content.Context;
import android.graphics.Color;

import com.common.account.bean.AccountBindBean;

import java.util.ArrayList;

/**
 * The user centre's account rows as the SDK shows them: grey rows with blue status text.
 */
public class DefaultAccountListAdapter extends AccountListAdapter {

    public DefaultAccountListAdapter(Context context, ArrayList<AccountBindBean> accounts, int bindCount) {
        super(context, accounts, bindCount);
    }

    @Override
    public int getStatusColor() {
        return Color.parseColor("#FF3875F6");
    }

    @Override
    public String getBackgroundName() {
        return "login_shape_round_bg_gray";
    }
}
