/*
 * One layout serves both phone and e-mail login, and LoginTagManager builds it for both tags. The
 * adapter's login format decides both the login type sent to LoginProcessor and the account
 * field's hint.
 */
package login.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;

import base.BaseLoginView;

import callback.LoginListener;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.login.ui.R;

import login.LoginProcessor;

import loginpage.LoginPageView;

/**
 * The phone and the e-mail login page: the account field, a button that has the account server
 * send a code to the account, the code field and the login button.
 */
public class CodeLoginView extends BaseLoginView implements LoginPageView {

    private AbstractLoginAdapter adapter;
    private EditText account;

    public CodeLoginView(Context context, String tag) {
        super(context, tag, R.layout.login_code_view);
    }

    @Override
    public void bindLoginViews(ViewGroup viewGroup) {
        account = viewGroup.findViewById(R.id.login_account);
        EditText code = viewGroup.findViewById(R.id.login_code);
        // The type and account are read at tap time, so setLoginAdapter must have run before
        // either button is tapped.
        viewGroup.findViewById(R.id.login_get_code).setOnClickListener(v -> LoginProcessor.getInstance()
                .requestVerifyCode(loginType(), account.getText().toString(), adapter.getGameCallback()));
        viewGroup.findViewById(R.id.login_submit).setOnClickListener(v -> LoginProcessor.getInstance()
                .loginWithCredentials(loginType(), account.getText().toString(), code.getText().toString(),
                        adapter.getGameCallback()));
    }

    private String loginType() {
        return adapter.getLoginFormat().getLoginType();
    }

    /**
     * Empty, because results go to the adapter's game callback instead of a listener.
     */
    @Override
    public void setLoginListener(LoginListener loginListener) {
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter adapter) {
        // The account field is used here, so bindLoginViews must already have run.
        this.adapter = adapter;
        account.setHint(adapter.getLoginFormat().getLoginName());
    }
}
