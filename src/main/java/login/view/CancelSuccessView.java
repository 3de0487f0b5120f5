/*
 * Shows a modal panel on the current top Activity saying that an account cancellation succeeded,
 * with one button that closes the panel and ends the process. showCancelSuccess, reached through
 * show, first adds a dimming overlay that swallows touches. It then adds this view as a fixed-size
 * centred panel and fills it with a title, a notice, a hint and the exit button. The layout params
 * of each part pass through an empty style hook before the part is attached, so a subclass can
 * change them. finish and the static dismiss both remove the panel and the overlay.
 */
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

public class CancelSuccessView extends RelativeLayout implements LoginView {

    /**
     * Created by addOverlay and read by removeFromParent; only the most recently added overlay is
     * tracked.
     */
    private RelativeLayout overlay; // 添加一个半透明的 overlay


    /**
     * Only stores the tag; no child view is built until showCancelSuccess runs.
     */
    public CancelSuccessView(Context context, String tag) {
        super(context);
        setPadding(0, 0, 0, 0);
        setTag(tag);
    }

    /**
     * Removes the panel first and then the overlay. Each step checks for a parent, so a second
     * call, or a call before showing, does nothing.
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

    /**
     * Adds a full-screen layer to the Activity content before the panel, so the panel draws above
     * it. Alpha 160 of 255 makes the layer about 63% opaque black. The touch listener returns
     * true, which consumes every touch, so the screen behind cannot be used while the panel is up.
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
    private void log(String msg){
         Logger2.log( "CancellationSuccessView ---" + msg);
    }

    /**
     * Lets other code write to the log with this view's prefix.
     */
    public static void logFrom(CancelSuccessView cancelSuccessView, String msg) {
        cancelSuccessView.log(msg);
    }

    /**
     * extInfo is not used.
     */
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
     * Does nothing when there is no top Activity or that Activity is finishing. It is meant to run
     * once per instance: adding this view again while it still has a parent makes addContentView
     * throw, and overlay would then point only at the newer layer.
     */
    public void showCancelSuccess() {
        log(" showCancellationView 展示注销成功页面");

        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        addOverlay(activity);

        // 设置根布局
        this.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_white"));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The panel is fixed at 332 by 305 dp and centred in the content frame; styleRootView can
        // still change lp before it is applied.
        lp.width = ScreenUtil.dp2px(activity, 332);
        lp.height = ScreenUtil.dp2px(activity, 305);
        lp.gravity = Gravity.CENTER;
        styleRootView(this, lp);
        activity.addContentView(this, lp);


        TextView title = new TextView(activity);
        title.setText(Logger2.getStrings().getString("jh_zx_account"));
        // These ids only need to be distinct within the panel. They chain the layout: the notice
        // sits BELOW the title, and the hint sits BELOW the notice.
        title.setId(10022);
        title.setTextColor(Color.parseColor("#515359"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(ScreenUtil.dp2px(activity, 10),ScreenUtil.dp2px(activity, 24), ScreenUtil.dp2px(activity, 10), 0);
        titleParams.addRule(CENTER_HORIZONTAL);
        styleTitle(title, titleParams);
        this.addView(title, titleParams);

        TextView notice = new TextView(activity);
        notice.setText(Logger2.getStrings().getString("jh_zx_suc_notice"));
        notice.setId(100014);
        notice.setTextColor(Color.parseColor("#357AF6"));
        notice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        notice.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        RelativeLayout.LayoutParams noticeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        noticeParams.addRule(BELOW, title.getId());
        noticeParams.setMargins(ScreenUtil.dp2px(activity, 20),ScreenUtil.dp2px(activity, 13), ScreenUtil.dp2px(activity, 20), 0);
        styleNotice(notice, noticeParams);
        this.addView(notice, noticeParams);



        TextView hint = new TextView(activity);
        hint.setText(Logger2.getStrings().getString("jh_zx_suc_down"));
        hint.setId(100023);
        hint.setTextColor(Color.parseColor("#868789"));
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        hint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParams.addRule(BELOW, notice.getId());
        hintParams.setMargins(ScreenUtil.dp2px(activity, 20),ScreenUtil.dp2px(activity, 13), ScreenUtil.dp2px(activity, 20), 0);
        styleHint(hint, hintParams);
        this.addView(hint, hintParams);


        Button exitButton = new Button(activity);
        exitButton.setPadding(0, 0, 0, 0);
        exitButton.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_blue"));
        // Removes the panel and the overlay, then ends the process with System.exit(0). No login
        // listener is called on this path.
        exitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                log(" 确认退出游戏");
                CancelSuccessView.dismiss(CancelSuccessView.this);
                System.exit(0);
            }
        });

        exitButton.setText(Logger2.getStrings().getString("jh_zx_suc_exit"));
        exitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        exitButton.setGravity(Gravity.CENTER);
        exitButton.setTextColor(Color.WHITE);
        exitButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        RelativeLayout.LayoutParams exitButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        exitButtonParams.width = ScreenUtil.dp2px(activity, 288);
        exitButtonParams.height = ScreenUtil.dp2px(activity, 46);
        // Pinned 20dp above the bottom edge of the panel, independent of how tall the text above
        // it runs.
        exitButtonParams.addRule(ALIGN_PARENT_BOTTOM);
        exitButtonParams.addRule(CENTER_HORIZONTAL);
        exitButtonParams.setMargins(0, 0, 0, ScreenUtil.dp2px(activity, 20));
        styleButton(exitButton, exitButtonParams);
        this.addView(exitButton, exitButtonParams);
    }

    /**
     * These empty hooks run just before each part is attached, so a subclass override can restyle
     * the view or change its layout params.
     */
    public void styleTitle(TextView title, LayoutParams titleParams) {

    }

    public void styleButton(Button exitButton, LayoutParams exitButtonParams) {

    }

    public void styleNotice(TextView notice, RelativeLayout.LayoutParams noticeParams) {
    }

    public void styleHint(TextView hint, RelativeLayout.LayoutParams hintParams) {
    }

    public void styleRootView(View rootView, FrameLayout.LayoutParams layoutParams) {
    }
}
