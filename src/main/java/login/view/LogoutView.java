/*
 * Shows a modal logout confirmation on the current top Activity, with a close icon, a notice icon,
 * a title, a message, and cancel and confirm buttons. showLogoutView, reached through show, adds a
 * dimming overlay that swallows touches, then this view as a centred panel, then its children.
 * Each child passes through an empty style hook that a subclass can override before it is
 * attached. The listener from setListener is kept as a CancellationCheckListener. Cancel and the
 * close icon call onDisMiss and then remove the panel and the overlay, while confirm only calls
 * onConfirm and leaves the panel showing. finish and dismissSelf remove the panel from outside.
 */
package login.view;

import callback.CancellationCheckListener;
import callback.LoginListener;

import contract.LoginAdapterHolder;
import contract.LoginView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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

import app.channel.ScreenUtil;
import com.common.account.adapter.AbstractLoginAdapter;
import lifecycle.ActivityTracker;
import res.ResourceUtil;
import core.Logger2;

public class LogoutView extends RelativeLayout implements LoginView {

    /**
     * Null until setListener is called; every click handler checks it before use.
     */
    private CancellationCheckListener callback;
    /**
     * Created by addOverlay and read by removeFromParent; only the latest overlay is tracked.
     */
    private RelativeLayout overlay; // 添加一个半透明的 overlay
    public LogoutView(Context context, String tag) {
        super(context);
        setTag(tag);
    }
    private void log(String msg){
        Logger2.log("LogOutView ---" + msg);
    }

    @Override
    public void show(String extInfo) {
        showLogoutView();
    }

    @Override
    public void attachView() {
        LoginAdapterHolder.attach(this);
    }

    /**
     * Casts the listener, so anything that is not a CancellationCheckListener makes this throw
     * ClassCastException. Null passes the cast and turns the callbacks off.
     */
    @Override
    public void setListener(LoginListener listener) {
        this.callback =  (CancellationCheckListener)listener;
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter loginAdapter) {
        LoginAdapterHolder.setLoginAdapter(this,loginAdapter);
    }

    /**
     * Always reports that the view is not dismissed, even after finish has run.
     */
    @Override
    public boolean isDismissed() {
        return false;
    }

    @Override
    public void finish() {
        removeFromParent();
    }

    /**
     * Returns without drawing when there is no top Activity or it is finishing. Run it once per
     * instance: adding this view a second time while it still has a parent makes addContentView
     * throw.
     */
    public void showLogoutView() {
        log( " 展示退出登录页面");
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        addOverlay(activity);

        // 设置根布局
        this.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_white"));
        addCloseButton(activity);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Width is 360dp or the screen width minus 20 pixels, whichever is smaller; the 20 is raw
        // pixels, not dp. For example, if 360dp comes to 1080 px on a screen 1080 px wide, the
        // panel is 1060 px wide.
        lp.width = Math.min(ScreenUtil.dp2px( activity, 360), ScreenUtil.getScreenWidth( activity)-20);
        lp.height = ScreenUtil.dp2px( activity, 336);
        lp.gravity = Gravity.CENTER;
        styleRootView(this,lp);
        activity.addContentView(this, lp);



        ImageView ivNotice = new ImageView(activity);
        // These ids chain the vertical layout: the title sits BELOW the icon and the message sits
        // BELOW the title. They must stay distinct within this panel.
        ivNotice.setId(10009);
        ivNotice.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_notice_blue"));
        RelativeLayout.LayoutParams noticeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        noticeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        noticeParams.setMargins(0, ScreenUtil.dp2px(activity, 48), 0, 0);
        styleNoticeIcon(ivNotice,noticeParams);
        addView(ivNotice, noticeParams);

        TextView title = new TextView(activity);
        title.setId(10010);
        title.setText(Logger2.getStrings().getString("jh_out_log"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        title.setTextColor(Color.parseColor("#000000"));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.BELOW, ivNotice.getId());
        titleParams.setMargins(0, ScreenUtil.dp2px( activity, 24), 0, 0);
        styleTitle(title,titleParams);
        this.addView(title, titleParams);

        // 文案提示
        TextView message = new TextView(activity);
        message.setId(10011);
        message.setGravity(Gravity.CENTER);
        message.setText(Logger2.getStrings().getString("jh_logout_notice"));
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        message.setTextColor(Color.parseColor("#808080"));
        RelativeLayout.LayoutParams msgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        msgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        msgParams.addRule(RelativeLayout.BELOW, title.getId());

        msgParams.setMargins(ScreenUtil.dp2px(activity, 20), ScreenUtil.dp2px( activity, 12), ScreenUtil.dp2px( activity, 20), 0);
        styleMessage(message,msgParams);
        this.addView(message, msgParams);

        // 取消按钮
        Button cancelButton = new Button(activity);
        cancelButton.setPadding(0, 0, 0, 0);
        cancelButton.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_gray"));
        // Tells the listener first, then removes the panel and the overlay.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                log( " 点击取消");
                if(callback != null) callback.onDisMiss();
                LogoutView.dismissSelf(LogoutView.this);

            }
        });
        cancelButton.setText(Logger2.getStrings().getString("jh_zx_check_can"));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextColor(Color.parseColor("#95979D"));
        cancelButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cancelParams.width = ScreenUtil.dp2px( activity, 150);
        cancelParams.height = ScreenUtil.dp2px( activity, 46);
        // Both buttons sit 33dp above the bottom edge, in opposite corners. At the full 360dp
        // width, 20 + 150 + 20 + 150 + 20 leaves a 20dp gap between them.
        cancelParams.addRule(ALIGN_PARENT_BOTTOM);
        cancelParams.addRule(ALIGN_PARENT_LEFT);
        cancelParams.setMargins(ScreenUtil.dp2px( activity, 20), 0, 0, ScreenUtil.dp2px( activity, 33));
        styleCancel(cancelButton,cancelParams);
        this.addView(cancelButton, cancelParams);

        // 确定按钮
        Button confirmButton = new Button(activity);
        confirmButton.setPadding(0, 0, 0, 0);
        confirmButton.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_blue"));
        // Only notifies the listener; the panel stays up until the listener's side calls finish or
        // dismissSelf.
        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                log( " 点击确定");
                if(callback != null) callback.onConfirm();
            }
        });

        confirmButton.setText(Logger2.getStrings().getString("jh_out_log"));
        confirmButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextColor( Color.WHITE);
        RelativeLayout.LayoutParams confirmParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        confirmParams.width = ScreenUtil.dp2px( activity, 150);
        confirmParams.height = ScreenUtil.dp2px( activity, 46);
        confirmParams.addRule(ALIGN_PARENT_BOTTOM);
        confirmParams.addRule(ALIGN_PARENT_RIGHT);
        confirmParams.setMargins(0, 0, ScreenUtil.dp2px( activity, 20), ScreenUtil.dp2px( activity, 33));
        styleConfirm(confirmButton,confirmParams);
        this.addView(confirmButton, confirmParams);
    }

    /**
     * The empty style hooks run just before their child is attached, so a subclass can change the
     * view or its layout params.
     */
    public void styleNoticeIcon(ImageView ivNotice, RelativeLayout.LayoutParams noticeParams) {
    }

    public void styleTitle(TextView title, RelativeLayout.LayoutParams titleParams) {
    }

    public void styleRootView(View rootView, FrameLayout.LayoutParams layoutParams) {
    }

    public static void logFrom(LogoutView logoutView, String  msg){
        logoutView.log(msg);
    }

    /**
     * Lets the click handlers and outside code remove the panel and the overlay, even though
     * removeFromParent is private.
     */
    public static void dismissSelf(LogoutView logoutView){
        logoutView.removeFromParent();
    }

    public void styleCancel(TextView cancel, RelativeLayout.LayoutParams lp) {
    }

    public void styleMessage(TextView message, RelativeLayout.LayoutParams msgParams) {
    }

    public void styleConfirm(TextView confirm, RelativeLayout.LayoutParams confirmParams) {
    }

    /**
     * Returns null if setListener has not been called.
     */
    public static CancellationCheckListener getCallback(LogoutView logoutView) {
        return logoutView.callback;
    }

    /**
     * Removes the panel first and then the overlay. Each step checks for a parent, so repeated
     * calls do nothing.
     */
    private void removeFromParent() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }

        // 移除 overlay
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

    /**
     * Adds a full-screen black layer at about 63% opacity (alpha 160 of 255) before the panel, so
     * the panel draws above it. Returning true from onTouch consumes every touch on the screen
     * behind.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addOverlay(Activity activity) {
        overlay = new RelativeLayout(activity);
        overlay.setBackgroundColor(Color.argb(160, 0, 0, 0)); // 设置半透明的黑色背景
        overlay.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // 拦截触摸事件
            }
        });
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        activity.addContentView(overlay, overlayParams);
    }
    /**
     * Builds the top-right close control: a wrap-content RelativeLayout holding a 20dp icon with
     * 20dp margins on its left, top and right. This makes the tappable area about 60dp wide and
     * 40dp tall instead of just the icon.
     */
    private void addCloseButton(Activity activity) {
        RelativeLayout closeLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(closeLayout, closeLayoutParams);

        ImageView closeImage = new ImageView(activity);
        // The icon is not clickable, so taps fall through to closeLayout, which owns the click
        // listener.
        closeImage.setClickable(false);
        closeImage.setFocusable(false);
        closeImage.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_closebtn"));
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.width = ScreenUtil.dp2px( activity, 20);
        closeParams.height = ScreenUtil.dp2px( activity, 20);
        closeParams.setMargins(ScreenUtil.dp2px( activity, 20),
                ScreenUtil.dp2px( activity, 20), ScreenUtil.dp2px( activity, 20), 0);
        closeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        styleCloseIcon(closeImage,closeParams);
        closeLayout.addView(closeImage, closeParams);

        // Runs the same sequence as the cancel button: notify the listener, then remove the panel.
        closeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) callback.onDisMiss();
                LogoutView.dismissSelf(LogoutView.this);
            }
        });

    }

    /**
     * Empty hook for restyling the close icon or its layout params before it is attached.
     */
    public void styleCloseIcon(ImageView close, RelativeLayout.LayoutParams lp) {
    }
}
