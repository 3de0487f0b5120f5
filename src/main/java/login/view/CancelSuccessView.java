package login.view;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.channel.ScreenUtil;
import com.common.account.adapter.AbstractLoginAdapter;
import lifecycle.ActivityTracker;
import res.ResourceUtil;
import core.Logger2;

/**
 * Modal card added over the top activity's content, on top of a dimming overlay; its only action
 * ends the process.
 */
public class CancelSuccessView extends RelativeLayout implements LoginView {

    private RelativeLayout overlay; // 添加一个半透明的 overlay


    public CancelSuccessView(Context context, String type) {
        super(context);
        setPadding(0, 0, 0, 0);
        setTag(type);
    }

    /**
     * Removes the card first, then the overlay. Both null checks let this run before show() or
     * more than once without error.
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

    public static void dismiss(CancelSuccessView cancelSuccessView) {
        cancelSuccessView.removeFromParent();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addOverlay(Activity activity) {
        overlay = new RelativeLayout(activity);
        // Alpha 160 of 255 makes the overlay roughly 63% opaque black.
        overlay.setBackgroundColor(Color.argb(160, 0, 0, 0)); // 设置半透明的黑色背景
        // Returning true consumes every touch, so views under the overlay get no input while it is
        // attached.
        overlay.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // 拦截触摸事件
            }
        });
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The overlay is added to the content view before the card, so the card, added later,
        // draws above it.
        activity.addContentView(overlay, overlayParams);
    }
    private void log(String msg){
         Logger2.log( "CancellationSuccessView ---" + msg);
    }

    public static void logFrom(CancelSuccessView cancelSuccessView, String msg) {
        cancelSuccessView.log(msg);
    }

    @Override
    public void show(String extInfo) {
        showCancelSuccess();
    }

    @Override
    public void attachView() {
        LoginAdapterHolder.attach(this);
    }

    @Override
    public void setListener(LoginListener listener) {
        LoginAdapterHolder.setListener(this, listener);
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter loginAdapter) {
        LoginAdapterHolder.setLoginAdapter(this, loginAdapter);
    }

    @Override
    public boolean isDismissed() {
        return false;
    }

    @Override
    public void finish() {
        removeFromParent();



    }


    public void showCancelSuccess() {
        log(" showCancellationView 展示注销成功页面");

        // With no tracked activity, or one that is already finishing, nothing is added, not even
        // the overlay.
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        addOverlay(activity);

        // 设置根布局
        this.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_white"));
        // Fixed 332 x 305 dp card, centred in the content area.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.width = ScreenUtil.dp2px(activity, 332);
        lp.height = ScreenUtil.dp2px(activity, 305);
        lp.gravity = Gravity.CENTER;
        // This hook runs before addContentView, so a subclass can still change the background or
        // the size in lp.
        styleRootView(this, lp);
        activity.addContentView(this, lp);


        TextView tvMsg = new TextView(activity);
        tvMsg.setText(Logger2.getStrings().getString("jh_zx_account"));
        // Ids only need to be distinct inside this card, so the BELOW rules resolve: the notice
        // sits below the title, and the hint sits below the notice.
        tvMsg.setId(10022);
        tvMsg.setTextColor(Color.parseColor("#515359"));
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvMsg.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.setMargins(ScreenUtil.dp2px(activity, 10),ScreenUtil.dp2px(activity, 24), ScreenUtil.dp2px(activity, 10), 0);
        lp2.addRule(CENTER_HORIZONTAL);
        styleTitle(tvMsg, lp2);
        this.addView(tvMsg, lp2);

        TextView tvMsg01 = new TextView(activity);
        tvMsg01.setText(Logger2.getStrings().getString("jh_zx_suc_notice"));
        tvMsg01.setId(100014);
        tvMsg01.setTextColor(Color.parseColor("#357AF6"));
        tvMsg01.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvMsg01.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp10.addRule(BELOW, tvMsg.getId());
        lp10.setMargins(ScreenUtil.dp2px(activity, 20),ScreenUtil.dp2px(activity, 13), ScreenUtil.dp2px(activity, 20), 0);
        styleNotice(tvMsg01, lp10);
        this.addView(tvMsg01, lp10);



        TextView tvMsg02 = new TextView(activity);
        tvMsg02.setText(Logger2.getStrings().getString("jh_zx_suc_down"));
        tvMsg02.setId(100023);
        tvMsg02.setTextColor(Color.parseColor("#868789"));
        tvMsg02.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvMsg02.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp11.addRule(BELOW, tvMsg01.getId());
        lp11.setMargins(ScreenUtil.dp2px(activity, 20),ScreenUtil.dp2px(activity, 13), ScreenUtil.dp2px(activity, 20), 0);
        styleHint(tvMsg02, lp11);
        this.addView(tvMsg02, lp11);


        Button safeBt = new Button(activity);
        safeBt.setPadding(0, 0, 0, 0);
        safeBt.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_blue"));
        safeBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                log(" 确认退出游戏");
                // Card and overlay are removed before System.exit(0) ends the process, so nothing
                // after exit runs.
                CancelSuccessView.dismiss(CancelSuccessView.this);
                System.exit(0);
            }
        });

        safeBt.setText(Logger2.getStrings().getString("jh_zx_suc_exit"));
        safeBt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        safeBt.setGravity(Gravity.CENTER);
        safeBt.setTextColor(Color.WHITE);
        safeBt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp6.width = ScreenUtil.dp2px(activity, 288);
        lp6.height = ScreenUtil.dp2px(activity, 46);
        // Pinned to the bottom edge with a 20 dp gap, independent of the text above.
        lp6.addRule(ALIGN_PARENT_BOTTOM);
        lp6.addRule(CENTER_HORIZONTAL);
        lp6.setMargins(0, 0, 0, ScreenUtil.dp2px(activity, 20));
        styleButton(safeBt, lp6);
        this.addView(safeBt, lp6);
    }

    /**
     * Empty styling hooks for subclasses. Each is called after the defaults are set and before its
     * view is added, so changes to the view or params take effect.
     */
    public void styleTitle(TextView tvMsg, LayoutParams lp2) {

    }

    public void styleButton(Button safeBt, LayoutParams lp3) {

    }

    public void styleNotice(TextView tvMsg01, RelativeLayout.LayoutParams lp) {
    }

    public void styleHint(TextView tvMsg02, RelativeLayout.LayoutParams lp2) {
    }

    public void styleRootView(View rootView, FrameLayout.LayoutParams layoutParams) {
    }
}
