/*
 * Shows a modal dialog over the activity that ActivityTracker reports as current. The dialog holds
 * a message, a close control and two buttons, whose clicks become onDisMiss, onContinue and
 * onSwitchAccount calls on the BindDialogListener set through setListener. show(error) ignores its
 * argument and calls showBindFailView, which adds a dimming mask and then this view to the
 * activity's content, and only then builds the children. Every control notifies the listener first
 * and then calls removeViews, which detaches both this view and the mask; finish() performs the
 * same removal when the caller closes the dialog itself.
 */
package login.view;

import callback.BindDialogListener;

import callback.LoginListener;

import contract.LoginAdapterHolder;

import contract.LoginView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.Logger2;

import lifecycle.ActivityTracker;

import res.ResourceUtil;

import app.channel.ScreenUtil;

import com.common.account.adapter.AbstractLoginAdapter;

public class BindFailView extends RelativeLayout implements LoginView {

    /**
     * Only stores the tag; no children exist until showBindFailView runs, and zero padding makes
     * every child margin measure from the edge of the rounded background.
     */
    public BindFailView(Context context, String tag) {
        super(context);
        setPadding(0, 0, 0, 0);
        setTag(tag);
    }
    /**
     * Stays null until setListener is called; every click handler checks for null, so the dialog
     * still closes when no listener was given.
     */
    private BindDialogListener listener;

    @Override
    public void setListener(LoginListener listener) {
        // The argument must be a BindDialogListener or null; any other LoginListener makes this
        // cast throw ClassCastException.
        this.listener = (BindDialogListener) listener;
    }

    @Override
    public void finish() {
        log(" finish");
        removeViews();
    }

    /**
     * Kept so removeViews can detach the mask later; it is null until the first show and is
     * replaced by a new mask on each later show.
     */
    private RelativeLayout mask;

    // Semi-transparent full-screen mask that swallows touches behind the dialog
    @SuppressLint("ClickableViewAccessibility")
    private void addMaskView(Activity activity) {
        mask = new RelativeLayout(activity);
        // Alpha 160 of 255 gives roughly 63 percent black over the activity.
        mask.setBackgroundColor(Color.argb(160, 0, 0, 0));
        mask.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added before the dialog itself, so the dialog, added later to the same content frame, is
        // drawn above the mask.
        activity.addContentView(mask, params);
    }

    private void log(String message) {
        Logger2.log("LoginTouristBindFailView ---" + message);
    }

    public void showBindFailView() {
        log(" showBindFailView 绑定已存在的账号失败弹窗");
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // Nothing is built when there is no current activity or it is finishing, so show can
        // silently do nothing.
        if (activity != null && !activity.isFinishing()) {
            addMaskView(activity);

            setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_white"));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The dialog is a fixed 340 by 260 dp box centred in the content frame; both buttons
            // below must fit its width, as 20 + 138 + 138 + 20 = 316 dp, leaving 24 dp between
            // them.
            layoutParams.width = ScreenUtil.dp2px(activity, 340);
            layoutParams.height = ScreenUtil.dp2px(activity, 260);
            layoutParams.gravity = Gravity.CENTER;
            // This view must have no parent at this point; Android throws IllegalStateException
            // when a view that already has one is added again, so a second show needs removeViews
            // in between.
            activity.addContentView(this, layoutParams);

            addCloseButton(activity);

            TextView fail = new TextView(activity);
            fail.setText(Logger2.getStrings().getString("jh_dl_bind_exist"));
            fail.setId(100014);
            fail.setTextColor(Color.BLACK);
            fail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            LayoutParams failLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 72 dp from the top keeps the message clear of the close control, whose container
            // reaches 40 dp down.
            failLayout.setMargins(ScreenUtil.dp2px(activity, 20), ScreenUtil.dp2px(activity, 72), ScreenUtil.dp2px(activity, 20), 0);
            addView(fail, failLayout);

            Button loginButton = new Button(activity);
            loginButton.setPadding(0, 0, 0, 0);
            loginButton.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_gray"));
            // The listener is told before the views are removed, so its callback runs while the
            // dialog is still attached.
            loginButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    log(" 直接登录");
                    if (listener != null) {
                        listener.onContinue();
                    }
                    removeViews();
                }
            });
            loginButton.setText(Logger2.getStrings().getString("jh_dl_bind_login"));
            loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, Logger2.getStrings().getDimension("jh_text_button"));
            loginButton.setGravity(Gravity.CENTER);
            loginButton.setTextColor(Color.parseColor("#3875F6"));
            LayoutParams loginButtonLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            loginButtonLayout.width = ScreenUtil.dp2px(activity, 138);
            loginButtonLayout.height = ScreenUtil.dp2px(activity, 45);
            loginButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            loginButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            loginButtonLayout.setMargins(ScreenUtil.dp2px(activity, 20), 0, 0, ScreenUtil.dp2px(activity, 28));
            // Called after the default size, alignment and margins are set and before addView, so
            // an override can change any of them.
            layoutCancelButton(loginButton, loginButtonLayout);
            addView(loginButton, loginButtonLayout);

            Button bindOtherButton = new Button(activity);
            bindOtherButton.setPadding(0, 0, 0, 0);
            bindOtherButton.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_blue"));
            bindOtherButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    log(" 绑定其它账号");
                    if (listener != null) {
                        listener.onSwitchAccount();
                    }
                    removeViews();
                }
            });
            bindOtherButton.setText(Logger2.getStrings().getString("jh_dl_bind_other"));
            bindOtherButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, Logger2.getStrings().getDimension("jh_text_button"));
            bindOtherButton.setGravity(Gravity.CENTER);
            bindOtherButton.setTextColor(Color.WHITE);
            LayoutParams bindOtherButtonLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            bindOtherButtonLayout.width = ScreenUtil.dp2px(activity, 138);
            bindOtherButtonLayout.height = ScreenUtil.dp2px(activity, 45);
            bindOtherButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bindOtherButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bindOtherButtonLayout.setMargins(0, 0, ScreenUtil.dp2px(activity, 20), ScreenUtil.dp2px(activity, 28));
            layoutConfirmButton(bindOtherButton, bindOtherButtonLayout);
            addView(bindOtherButton, bindOtherButtonLayout);

        }
    }

    @Override
    public void show(String error) {
        // The error text is not used; the dialog shows the same resource strings every time.
        showBindFailView();
    }

    @Override
    public void attachView() {
        LoginAdapterHolder.attach(this);
    }

    /**
     * Detaches this view and the mask from their own parents; both lookups tolerate a missing
     * parent, so repeated calls, or a call after a show that built nothing, leave things
     * unchanged.
     */
    private void removeViews() {
        log(" view 移除");
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (mask != null) {
            parent = (ViewGroup) mask.getParent();
            if (parent != null) {
                parent.removeView(mask);
            }
        }
    }

    /**
     * The clickable target is the wrap-content container, not the icon: a 20 dp icon with 20 dp
     * margins left, top and right makes the container 60 dp wide and 40 dp tall in the dialog's
     * top right corner.
     */
    private void addCloseButton(Activity activity) {
        final RelativeLayout btnContainer = new RelativeLayout(activity);
        LayoutParams btnContainerLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnContainerLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnContainerLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(btnContainer, btnContainerLayout);

        ImageView closeBtn = new ImageView(activity);
        // With the icon not clickable, taps on it pass to the container, whose listener handles
        // closing.
        closeBtn.setClickable(false);
        closeBtn.setFocusable(false);
        closeBtn.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_closebtn"));
        LayoutParams closeLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeLayout.width = ScreenUtil.dp2px(activity, 20);
        closeLayout.height = ScreenUtil.dp2px(activity, 20);
        closeLayout.setMargins(ScreenUtil.dp2px(activity, 20), ScreenUtil.dp2px(activity, 20), ScreenUtil.dp2px(activity, 20), 0);
        closeLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        btnContainer.addView(closeBtn, closeLayout);

        btnContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                log(" 关闭");
                if (listener != null) {
                    listener.onDisMiss();
                }
                removeViews();
            }
        });
    }

    /**
     * Both hooks are empty here and do nothing unless a subclass overrides them.
     */
    public void layoutCancelButton(Button cancelButton, LayoutParams layoutParam) {
    }

    public void layoutConfirmButton(Button confirmButton, LayoutParams layoutParam) {
    }

    @Override
    public boolean isDismissed() {
        // Returns false in every case, even after removeViews has detached the dialog.
        return false;
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter adapter) {
        LoginAdapterHolder.setLoginAdapter(this, adapter);
    }
}
