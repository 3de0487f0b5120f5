/*
 * Builds an account-security panel over the top activity. The panel lists each supported login
 * type with its bound account and has logout and account-deletion buttons. Both show and
 * attachView start with getUserBean, which rebuilds the row list from LoginAdapterManager's
 * supported types and LoginAccountStore's saved accounts and also recounts bindCount; that count
 * is then handed to the list adapter. showContent adds a dimming mask and then this view to the
 * activity content, and removeViews takes both off and marks the view dismissed. Subclasses supply
 * the title color and the two button background drawable names, and user actions go out through
 * the AccountSecurityListener.
 */
package login.view;

import callback.LoginListener;

import logincallback.AccountSecurityListener;

import contract.LoginAdapterHolder;

import contract.LoginView;

import login.LoginAccountStore;

import core.Logger2;

import lifecycle.ActivityTracker;

import res.ResourceUtil;

import app.channel.PriceUtil;

import app.channel.ScreenUtil;

import login.view.AccountListAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.adapter.LoginAdapterManager;
import com.common.account.bean.AccountBindBean;
import com.common.account.bean.LoginAccountInfo;
import com.common.account.bean.LoginIconBean;
import com.common.account.bean.LoginSupportItemInfo;
import com.common.account.utils.LoginFormat;

import java.util.ArrayList;
import java.util.List;

public abstract class AccountSecurityView extends LinearLayout implements LoginView {
    /**
     * Rows shown in the list, replaced by showContent and updateList; onAccountClick indexes into
     * it using the clicked view's tag.
     */
    public ArrayList<AccountBindBean> accountBeans;
    /**
     * Null until showContent builds it, which is why updateList checks it before changing its
     * visibility.
     */
    public Button logoutButton;
    public ListView listView;


    public AccountSecurityListener listener;
    /**
     * Full-screen overlay added just before this view; it is hidden, shown and removed together
     * with the panel.
     */
    public RelativeLayout maskView;
    public AccountListAdapter adapter;
    /**
     * Set by removeViews and cleared by showContent; while true, setViewVisible does nothing.
     */
    public boolean dismissed = false;
    /**
     * Number of bound rows found by the latest getUserBean call. It is reset to zero at the start
     * of that call and raised once per bound row in fillBindInfo, so it is only current right
     * after getUserBean returns.
     */
    private int bindCount = 0;


    public AccountSecurityView(Context context, String tag) {
        super(context);
        this.setPadding(0, 0, 0, 0);
        this.setTag(tag);
    }


    /**
     * Every row button is routed here by createAdapter.
     */
    private void onAccountClick(View v) {

        // The clicked view's tag becomes an index into accountBeans. Only a row whose type equals
        // TU's login type triggers onSwitchAccount; other rows do nothing here.
        int position = PriceUtil.getPosition(v.getTag());
        log("position: " + position);
        // With no listener there is nobody to notify, so the click is dropped after logging.
        if (this.listener == null) {
            return;
        }
        if (TextUtils.equals(LoginFormat.TU.getLoginType(), accountBeans.get(position).getType())) {
            this.listener.onSwitchAccount();
        }
    }

    private void removeViews() {
        // The panel and the mask are separate children of the activity content, so each is
        // detached from its own parent; a view that was never added has no parent and is skipped.
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (maskView != null) {
            parent = (ViewGroup) maskView.getParent();
            if (parent != null) {
                parent.removeView(maskView);
            }
        }
        // Set even when neither view was attached, so a later setViewVisible call cannot make a
        // removed panel visible again.
        dismissed = true;
    }

    public static void dismiss(AccountSecurityView rootView) {
        rootView.removeViews();
    }

    private void log(String msg) {
        Logger2.log("login ActSecurityView ---" + msg);
    }

    /**
     * Builds one row per supported login type that has an icon bean; types without one get no row.
     * Bound rows are inserted at the front and unbound ones appended, so bound rows come first but
     * in reverse of their type order. For example, supported types A, B, C with A and C bound give
     * [C, A, B].
     */
    private ArrayList<AccountBindBean> getUserBean() {
        bindCount = 0;
        ArrayList<AccountBindBean> accounts = new ArrayList<>();
        List<LoginSupportItemInfo> types = LoginAdapterManager.getInstance().getAppSupportLoginType();
        log("getUserBean types : " + types);
        for (LoginSupportItemInfo type : types) {
            LoginIconBean iconBean = type.getAdapter().getIconBean();
            if (iconBean == null) {
                continue;
            }
            LoginFormat format = type.getAdapter().getLoginFormat();
            log(" 创建 " + format.getLoginName() + " 视图");
            AccountBindBean data = new AccountBindBean();
            // The icon is looked up by the bean's drawable name, and the row stores the resolved
            // resource id.
            int iconId = ResourceUtil.getIdentifier("drawable", iconBean.getNoBgIconName());

            data.setIconId(iconId);
            data.setSf(format.getType() == 2);
            data.setType(format.getLoginType());

            // 已绑定的账号排在最前
            boolean bind = fillBindInfo(format.getType(), format.getSubType(), data);
            if (bind) {
                accounts.add(0,data);
            } else {
                accounts.add(data);
            }

        }
        return accounts;
    }

    /**
     * Fills the row from the first stored account whose type and sub-type both match, skipping
     * null entries, and returns true. Phone and email names are masked and get their own status
     * string, TU gets the bind status, and other bound types keep their name unmasked with no
     * status set here. With no match the row gets the unbound name and bind status, and false is
     * returned.
     */
    private boolean fillBindInfo(int formatType,int formatSubType,AccountBindBean account) {
        List<LoginAccountInfo> beans = LoginAccountStore.getInstance().getAccounts();
        for (int i = 0; i < beans.size(); i++) {
            if(beans.get(i) == null){
                continue;
            }
            int type = beans.get(i).getType();
            int subType = beans.get(i).getSubType();
            if (formatType == type && formatSubType == subType ) {
                account.setOpenId(beans.get(i).getOpenId());
                account.setUnionId(beans.get(i).getUnionId());
                if (type == LoginFormat.PHONE.getType() || type == LoginFormat.EMAIL.getType()) {
                    account.setName(Logger2.getStrings().maskName(beans.get(i).getName()));
                    account.setStatus(Logger2.getStrings().getString("jh_dl_gh"));
                } else {
                    account.setName(beans.get(i).getName());
                    if(formatType == LoginFormat.TU.getType()) {
                        account.setStatus(Logger2.getStrings().getString("jh_bind"));
                    }
                }
                account.setBind(true);
                // This increment is what the caller of getUserBean later reads as bindCount.
                bindCount++;
                return true;
            }
        }
        account.setName(Logger2.getStrings().getString("jh_unbind"));
        account.setStatus(Logger2.getStrings().getString("jh_bind"));
        account.setBind(false);
        return false;
    }


    /**
     * Returns the dp value unchanged in portrait and 10 dp smaller in landscape, so a 20 dp margin
     * becomes 10 dp; callers pass the result to dp2px.
     */
    public int portraitOffset(int offset) {
        if (com.common.common.ScreenUtil.isPortrait(ActivityTracker.getInstance().getTopActivity())) {
            return offset;
        } else {
            return offset - 10;
        }
    }

    /**
     * Places a tappable wrapper at the top right of this vertical layout; the icon inside is not
     * clickable, so taps land on the wrapper.
     */
    public void addCloseButton(Activity activity) {
        RelativeLayout closeLay = new RelativeLayout(activity);
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
        addView(closeLay, closeParams);

        ImageView closeBtn = new ImageView(activity);
        closeBtn.setClickable(false);
        closeBtn.setFocusable(false);
        int closeViewId = ResourceUtil.getIdentifier("drawable", "login_closebtn");
        closeBtn.setBackgroundResource(closeViewId);
        RelativeLayout.LayoutParams closeBtnParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeBtnParam.width = ScreenUtil.dp2px(activity, 20);
        closeBtnParam.height = ScreenUtil.dp2px(activity, 20);
        closeBtnParam.setMargins(ScreenUtil.dp2px(activity, 20), ScreenUtil.dp2px(activity, portraitOffset(20)), ScreenUtil.dp2px(activity, portraitOffset(20)), 0);
        closeBtnParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        closeLay.addView(closeBtn, closeBtnParam);

        // Tells the listener first, then removes the panel and mask for good, whereas the logout
        // and deletion buttons only hide them.
        closeLay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDisMiss();
                }
                dismiss(AccountSecurityView.this);
            }
        });
    }



    @Override
    public void attachView() {
        setViewVisible(View.VISIBLE);
        // getUserBean runs as the first argument, so by the time bindCount is read as the second
        // argument it already holds the fresh count, because Java evaluates arguments left to
        // right.
        updateList(getUserBean(), bindCount);
    }

    /**
     * Every row's button click is routed to onAccountClick.
     */
    public void createAdapter(Activity activity, ArrayList<AccountBindBean> accountBeans, int bindCount) {
        adapter = new DefaultAccountListAdapter(activity, accountBeans, bindCount);
        adapter.setOnButtonClick((view) -> onAccountClick(view));
    }

    @Override
    public void show(String extra) {

        // The same left-to-right argument order as in attachView keeps bindCount in step with the
        // rows.
        showContent(getUserBean(), bindCount);
    }
    @Override
    public void setListener(LoginListener listener) {
        // The cast throws ClassCastException for any LoginListener that is not an
        // AccountSecurityListener.
        this.listener = (AccountSecurityListener) listener;

    }

    @Override
    public boolean isDismissed() {
        return dismissed;
    }

    @Override
    public void finish() {
        removeViews();
    }

    public void showContent(ArrayList<AccountBindBean> accountBeans, int bindCount) {
        // Cleared first, so a view removed earlier can be shown again and then hidden or shown by
        // setViewVisible.
        this.dismissed = false;
        // Stored before the activity check, so the rows are kept even when nothing is drawn.
        this.accountBeans = accountBeans;

        Activity activity = ActivityTracker.getInstance().getTopActivity();
        // With no live activity, no mask, panel, list or buttons are created, and listView and
        // logoutButton keep their earlier values.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The mask is added to the content before the panel, so the panel is stacked on top of it
        // and stays touchable while the mask takes every other touch.
        addMaskView(activity);
        // 设置整体布局
        this.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_white"));
        FrameLayout.LayoutParams containerParam = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Width is 370 dp capped at the screen width minus 20 pixels (not dp). For example, on a
        // 1080 px screen at density 3, 370 dp is 1110 px, so the panel gets 1080 - 20 = 1060 px.
        containerParam.width = Math.min(ScreenUtil.dp2px(activity, 370), ScreenUtil.getScreenWidth(activity) - 20);
        containerParam.gravity = Gravity.CENTER;
        this.setOrientation(LinearLayout.VERTICAL);
        activity.addContentView(this, containerParam);

        // 关闭按钮
        addCloseButton(activity);

        //安全中心icon
        RelativeLayout iconLay = new RelativeLayout(activity);
        LayoutParams iconLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        iconLp.setMargins(ScreenUtil.dp2px(activity, 28), 0, 0, 0);
        addView(iconLay, iconLp);
        ImageView icon = new ImageView(activity);
        // The id lets the title be placed to the icon's right with RIGHT_OF.
        icon.setId(1004);
        int resourceId = ResourceUtil.getIdentifier("drawable", "login_sercurity");
        Drawable backDrawable = getResources().getDrawable(resourceId);
        // SRC_ATOP tints only the drawable's non-transparent pixels with the fixed blue.
        backDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#2787F5"), PorterDuff.Mode.SRC_ATOP));
        icon.setImageDrawable(backDrawable);
        RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconLay.addView(icon, iconParam);

        //标题
        TextView title = new TextView(activity);
        title.setText(Logger2.getStrings().getString("jh_act_sec"));
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        title.setTextColor(getTitleColor());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParam.addRule(RelativeLayout.RIGHT_OF, icon.getId());
        titleParam.setMargins(ScreenUtil.dp2px(activity, 2), 0, 0, 0);
        iconLay.addView(title, titleParam);

        listView = new ListView(activity);
        createAdapter(activity, this.accountBeans, bindCount);

        listView.setAdapter(adapter);
        listView.setDivider(null);
        int selectorId = ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_trans");
        listView.setSelector(selectorId);
        listView.setBackgroundColor(Color.WHITE);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSmoothScrollbarEnabled(false);
        listView.setScrollbarFadingEnabled(false);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        // Weight 1 makes the list the only child here that takes a share of any height the
        // vertical layout distributes.
        lp.weight = 1;
        lp.width = ScreenUtil.dp2px(activity, 300);
        lp.setMargins(0, ScreenUtil.dp2px(activity, portraitOffset(20)), 0, 0);
        this.addView(listView, lp);


        // 退出登录按钮
        logoutButton = new Button(activity);
        logoutButton.setPadding(0, 0, 0, 0);

        int logoutBackgroundId = ResourceUtil.getIdentifier("drawable", getLogoutBtnBgName());

        logoutButton.setBackgroundResource(logoutBackgroundId);
        logoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLogoutClick();
                }
                // Only hides the panel and mask without removing them, so attachView can bring
                // them back with refreshed rows.
                setViewVisible(View.GONE);
            }

        });
        logoutButton.setText(Logger2.getStrings().getString("jh_out_log"));
        logoutButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        logoutButton.setGravity(Gravity.CENTER);
        logoutButton.setTextColor(Color.WHITE);

        LayoutParams logoutButtonParam = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoutButtonParam.width = ScreenUtil.dp2px(activity, 300);
        logoutButtonParam.height = ScreenUtil.dp2px(activity, 50);
        logoutButtonParam.gravity = Gravity.CENTER_HORIZONTAL;
        logoutButtonParam.setMargins(ScreenUtil.dp2px(activity, 30), ScreenUtil.dp2px(activity, portraitOffset(20)), ScreenUtil.dp2px(activity, 30), 0);
        addView(logoutButton, logoutButtonParam);
        // Logout is hidden when the first row's type is the TU login type; updateList applies the
        // same rule on later refreshes.
        if(!accountBeans.isEmpty() && accountBeans.get(0).getType().equals(LoginFormat.TU.getLoginType())){
            logoutButton.setVisibility(View.GONE);
        }

        // 注销账号按钮
        Button cancellationButton = new Button(activity);
        cancellationButton.setPadding(0, 0, 0, 0);
        cancellationButton.setBackgroundResource(ResourceUtil.getIdentifier("drawable", getZxBtnBgName()));
        cancellationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancellationClick();
                }
                // Like logout, this only hides the panel and the mask.
                setViewVisible(View.GONE);
            }
        });
        cancellationButton.setText(Logger2.getStrings().getString("jh_deletion_act"));
        cancellationButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        cancellationButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancellationButton.setGravity(Gravity.CENTER);
        cancellationButton.setTextColor(Color.parseColor("#FF898989"));

        LayoutParams cancellationButtonParam = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cancellationButtonParam.width = ScreenUtil.dp2px(activity, 300);
        cancellationButtonParam.height = ScreenUtil.dp2px(activity, 50);
        cancellationButtonParam.gravity = Gravity.CENTER_HORIZONTAL;
        // The bottom margin also goes through portraitOffset, so in landscape it drops from 20 dp
        // to 10 dp.
        cancellationButtonParam.setMargins(ScreenUtil.dp2px(activity, 30), ScreenUtil.dp2px(activity, 10), ScreenUtil.dp2px(activity, 30), ScreenUtil.dp2px(activity, portraitOffset(20)));
        addView(cancellationButton, cancellationButtonParam);
    }
    @SuppressLint("ClickableViewAccessibility")
    public void addMaskView(Activity activity) {
        maskView = new RelativeLayout(activity);
        // Alpha 0xa0 gives a semi-transparent black dim over the activity.
        maskView.setBackgroundColor(Color.argb(0xa0, 0, 0, 0));
        maskView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch stops taps from reaching the views under the mask.
                return true;
            }
        });

        FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        activity.addContentView(maskView, maskParams);
    }

    public void setViewVisible(int visible) {
        // After dismissal both views are already detached, so visibility changes are ignored.
        if (!dismissed) {
            setVisibility(visible);
            if (maskView != null) {
                maskView.setVisibility(visible);
            }
        }
    }

    public void updateList(ArrayList<AccountBindBean> accountBeans, int bindCount) {

        this.accountBeans = accountBeans;
        // The adapter exists only after showContent has run, so before that only the field is
        // updated.
        if(adapter != null) {
            adapter.setAccounts(accountBeans, bindCount);
        }
        // With an empty list, or before showContent has built the button, there is no logout
        // button visibility to change.
        if(accountBeans.isEmpty() || logoutButton == null){
            return;
        }
        logoutButton.setVisibility(accountBeans.get(0).getType().equals(LoginFormat.TU.getLoginType()) ? View.GONE: View.VISIBLE);
    }

    /**
     * Subclasses provide the title text color and the drawable names for the logout and deletion
     * button backgrounds, which are resolved with ResourceUtil.getIdentifier.
     */
    public abstract int getTitleColor();

    public abstract String getLogoutBtnBgName();

    public abstract String getZxBtnBgName();

    @Override
    public void setLoginAdapter(AbstractLoginAdapter adapter) {
        // The adapter is registered in LoginAdapterHolder against this view; this class keeps no
        // field for it.
        LoginAdapterHolder.setLoginAdapter(this,adapter);
    }
}
