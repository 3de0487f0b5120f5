/*
 * Builds the main login chooser screen. bindLoginViews reads the configured login types from
 * LoginAdapterManager, shows phone, email and tourist entries for the types present, and places
 * the remaining third-party types in a one-row RecyclerView grid. Each entry's click goes through
 * canLogin, which in app locale 0 refuses until the agreement checkbox is ticked, and then passes
 * the type string to the LoginCallback given to setLoginListener. getMaxWidth reads the
 * onlyThirdParty flag that bindLoginViews sets, so it depends on binding having run first. Empty
 * hook methods let subclasses adjust the layout as each section is shown.
 */
package login.view;

import base.BaseLoginView;

import callback.LoginCallback;
import callback.LoginListener;

import core.Logger2;
import contract.LoginAdapterHolder;
import login.LoginAccountStore;
import policy.DevIdPolicy;
import app.channel.ScreenUtil;
import lifecycle.ActivityTracker;
import res.ResourceUtil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.adapter.LoginAdapterManager;
import com.common.account.utils.LoginFormat;
import com.common.game.GameActHelper;
import com.common.login.ui.R;

import java.util.ArrayList;
import java.util.List;

import app.login.other.type.adapter.OtherLoginTypeAdapter;

public class LoginMainView extends BaseLoginView {
    /**
     * Stays null until bindLoginViews assigns it, and createOtherTypeAdapter dereferences it, so
     * that method only works after binding.
     */
    public RecyclerView otherTypeList;
    private LoginCallback loginCallback;

    private TextView touristView;
    /**
     * True when neither phone nor email is configured. It is set in bindLoginViews and later read
     * by getMaxWidth.
     */
    private boolean onlyThirdParty;
    /**
     * Mirrors the checkbox state and starts false, so in locale 0 every login click is refused
     * until the user ticks the box.
     */
    private boolean agreementChecked = false;

    public LoginMainView(@NonNull Context context, String tag) {
        super(context, tag, R.layout.login_main_view);
    }

    /**
     * For any locale other than 0 this returns true at once. Otherwise it shows a toast and
     * returns false while agreementChecked is still false.
     */
    private boolean canLogin() {
        // Only app locale 0 shows the agreement checkbox, so only it requires the checkbox to have
        // been ticked first.
        if (GameActHelper.getAppLocal() != 0) {
            return true;
        }
        if (!agreementChecked) {
            Logger2.getStrings()
                    .showToast(Logger2.getStrings().getString("jh_login_yd_login"));
            return false;
        }
        return true;
    }

    private void onAgreementChecked(CompoundButton buttonView, boolean isChecked) {
        agreementChecked = isChecked;
        log(String.format("用户%s了用户协议", isChecked ? "勾选" : "取消"));
    }

    /**
     * Wraps the whole localized string in one ClickableSpan, so a tap anywhere in that segment
     * calls onAgreementLinkClick with its id. updateDrawState runs each time the span is drawn, so
     * the colour and underline are applied again on every draw.
     */
    private SpannableString createAgreementSpan(String id, int colorRes) {
        SpannableString spannableString = new SpannableString(
                Logger2.getStrings().getString(id));
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                onAgreementLinkClick(id);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                setUnderline(id, ds);
                ds.setColor(getContext().getResources().getColor(colorRes));
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Only the two link segments get an underline. The underline is turned off explicitly for the
     * others because the default ClickableSpan drawing underlines link text.
     */
    private void setUnderline(String id, TextPaint ds) {
        if (id.equals("jh_login_xy_login2") || id.equals("jh_login_xy_login4")) {
            ds.setUnderlineText(true);
        } else {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Ids ending in 1 and 3 match neither branch, so taps on the plain-text segments do nothing.
     * The policy pages open from the activity that ActivityTracker currently reports.
     */
    private void onAgreementLinkClick(String id) {
        if ("jh_login_xy_login2".equals(id)) {
            log("点击用户协议");
            DevIdPolicy.gotoTermsServiceStatic(ActivityTracker.getInstance().getCurrentActivity());
        } else if ("jh_login_xy_login4".equals(id)) {
            log("点击隐私协议");
            DevIdPolicy.gotoPrivacyPolicyStatic(ActivityTracker.getInstance().getCurrentActivity());
        }
    }

    @Override
    public void setLoginListener(LoginListener loginListener) {
        // The listener must actually be a LoginCallback; any other implementation fails this cast
        // with a ClassCastException.
        this.loginCallback = (LoginCallback) loginListener;
    }

    @Override
    public float getMaxWidth() {
        // The width is computed only for third-party-only layouts outside locale 0. It counts
        // every configured type, including tourist and ATM, which never appear in the grid. For
        // example, three configured types give dpToPx(110 + 3 * 50) = dpToPx(260).
        if (onlyThirdParty && GameActHelper.getAppLocal() != 0) {
            return dpToPx(110 + LoginAdapterManager.getInstance().getAppLoginType().size() * 50);
        }
        return super.getMaxWidth();
    }

    public OtherLoginTypeAdapter createOtherTypeAdapter(List<String> dataList, boolean onlyThirdParty) {
        // Uses one grid column per item so all types sit on a single row. A span count of zero is
        // rejected by GridLayoutManager, but bindLoginViews only calls this with a non-empty list.
        this.otherTypeList.setLayoutManager(new GridLayoutManager(getContext(), dataList.size()));
        return new OtherLoginTypeAdapter(getContext(), dataList);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (this.loginCallback != null) {
            this.loginCallback.onDisMiss();
        }
    }

    @Override
    public void bindLoginViews(ViewGroup viewGroup) {
        super.bindLoginViews(viewGroup);
        // A copy, so the removals further down do not change the manager's list.
        List<String> loginTypeList = new ArrayList<>(
                LoginAdapterManager.getInstance().getAppLoginType()
        );
        // Both flags are used later to choose which tourist view to use.
        boolean isPhone = false;
        boolean isEmail = false;

        if (loginTypeList.contains(LoginFormat.PHONE.getLoginType())) {
            isPhone = true;
            View phoneGroup = viewGroup.findViewById(R.id.login_phone_type);
            // The drawables are looked up by name at runtime through ResourceUtil rather than
            // through generated ids.
            phoneGroup.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_phone_button"));
            ImageView phoneImage = viewGroup.findViewById(R.id.login_phone_iv);
            phoneImage.setImageResource(ResourceUtil.getIdentifier("drawable", "login_phone"));
            phoneGroup.setVisibility(View.VISIBLE);
            phoneGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    log(" 点击手机登录 ");
                    if (canLogin()) {
                        if (loginCallback != null) {
                            loginCallback.onLoginTypeClick(getContext(), LoginFormat.PHONE.getLoginType());
                        }
                    }
                }
            });
            onPhoneTypeShown(viewGroup);
        }
        if (loginTypeList.contains(LoginFormat.EMAIL.getLoginType())) {
            isEmail = true;
            View emailGroup = viewGroup.findViewById(R.id.login_email_type);
            emailGroup.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_email_button"));
            emailGroup.setVisibility(View.VISIBLE);
            ImageView emailImage = viewGroup.findViewById(R.id.login_email_iv);
            emailImage.setImageResource(ResourceUtil.getIdentifier("drawable", "login_email"));
            emailGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    log(" 点击邮箱登录 ");
                    if (canLogin()) {
                        if (loginCallback != null) {
                            loginCallback.onLoginTypeClick(getContext(), LoginFormat.EMAIL.getLoginType());
                        }
                    }
                }
            });
            onEmailTypeShown(viewGroup);
        }
        if (loginTypeList.contains(LoginFormat.TU.getLoginType())) {
            // The tourist entry is left hidden when the stored login mode is 1.
            if (LoginAccountStore.getInstance().getLoginMode() != 1) {
                int touristId;
                // With neither phone nor email shown, the tourist link uses the alternate view
                // login_tourist1_type; otherwise it uses login_tourist_type.
                if (!isPhone && !isEmail) {
                    touristId = R.id.login_tourist1_type;
                } else {
                    touristId = R.id.login_tourist_type;
                }
                touristView = viewGroup.findViewById(touristId);
                touristView.setVisibility(View.VISIBLE);
                TextPaint paint = touristView.getPaint();
                // Draws the tourist text underlined so that it reads as a link.
                paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                touristView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        log(" 点击游客登录 ");
                        if (canLogin()) {
                            if (loginCallback != null) {
                                loginCallback.onLoginTypeClick(getContext(), LoginFormat.TU.getLoginType());
                            }
                        }
                    }
                });
            }
        }

        this.otherTypeList = viewGroup.findViewById(R.id.login_other_type_list);
        // Computed from the full list, before the built-in types are removed below.
        this.onlyThirdParty = !loginTypeList.contains(LoginFormat.PHONE.getLoginType()) &&
                !loginTypeList.contains(LoginFormat.EMAIL.getLoginType());
        // Removes the built-in types so that only third-party types are left. For example, [PHONE,
        // TU, X, Y] becomes [X, Y], which gives a two-column grid.
        loginTypeList.remove(LoginFormat.TU.getLoginType());
        loginTypeList.remove(LoginFormat.ATM.getLoginType());
        loginTypeList.remove(LoginFormat.EMAIL.getLoginType());
        loginTypeList.remove(LoginFormat.PHONE.getLoginType());

        if (!loginTypeList.isEmpty()) {
            View otherTypeGroup = viewGroup.findViewById(R.id.login_other_type_group);
            // When no phone or email entry exists, the tips/divider view is hidden and subclasses
            // get a chance to relayout the group.
            if (onlyThirdParty) {
                View divideView = viewGroup.findViewById(R.id.login_other_type_tips);
                divideView.setVisibility(View.GONE);
                onOtherTypeLayout(viewGroup, otherTypeGroup, otherTypeList);
            }
            otherTypeGroup.setVisibility(View.VISIBLE);
            onOtherGroupShown(viewGroup, otherTypeGroup);

            OtherLoginTypeAdapter otherTypeAdapter = createOtherTypeAdapter(loginTypeList, onlyThirdParty);

            otherTypeAdapter.setOnItemClickListener(new OtherLoginTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View itemView, int position, String data) {
                    log(" 点击三方登录登录 " + data);
                    // Third-party clicks pass through the same agreement check as the built-in
                    // entries and forward the item's type string unchanged.
                    if (canLogin()) {
                        if (loginCallback != null) {
                            loginCallback.onLoginTypeClick(getContext(), data);
                        }
                    }
                }
            });
            otherTypeList.setAdapter(otherTypeAdapter);
        } else {
            log("没有配置三方类型");
        }

        // Only locale 0 shows the agreement row; other locales get a 150dp minimum width instead.
        if (GameActHelper.getAppLocal() == 0) {
            View agreeGroup = viewGroup.findViewById(R.id.login_user_agreement_group);
            agreeGroup.setVisibility(View.VISIBLE);
            CheckBox checkAgree = viewGroup.findViewById(R.id.login_check_box);
            checkAgree.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreementChecked(buttonView, isChecked));
            TextView agreeText = viewGroup.findViewById(R.id.login_agreement);
            // The four segments are appended in order to form one sentence, alternating between
            // text colour (segments 1 and 3) and link colour (segments 2 and 4).
            agreeText.append(createAgreementSpan("jh_login_xy_login1", R.color.login_privacy_text));
            agreeText.append(createAgreementSpan("jh_login_xy_login2", R.color.login_privacy_link));
            agreeText.append(createAgreementSpan("jh_login_xy_login3", R.color.login_privacy_text));
            agreeText.append(createAgreementSpan("jh_login_xy_login4", R.color.login_privacy_link));

            //去除点击后的背景色
            agreeText.setHighlightColor(Color.TRANSPARENT);
            // 添加后要设置超链接才能点击
            agreeText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            setMinimumWidth(ScreenUtil.dp2px(getContext(), 150.0F));
        }
    }

    /**
     * Empty hook called right after the phone entry becomes visible, for subclasses to override.
     */
    public void onPhoneTypeShown(View root) {

    }

    public void onEmailTypeShown(View root) {

    }

    /**
     * Empty hook called only in the third-party-only case, before the group is made visible.
     */
    public void onOtherTypeLayout(View root, View otherTypeGroup, RecyclerView otherTypeList) {

    }

    public void onOtherGroupShown(View root, View otherTypeGroup) {

    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter adapter) {
        // Hands the adapter to LoginAdapterHolder together with this view, rather than keeping it
        // in a field here.
        LoginAdapterHolder.setLoginAdapter(this, adapter);
    }
}
