/*
 * Shows a modal login panel over the current activity in one of three states: a spinning
 * connecting icon, a success icon that dismisses itself, or a failure icon with a close button.
 * show maps a status code to a state. Each state goes through showMaskAndPanel, which first tears
 * down whatever was shown, then adds a translucent touch-blocking mask and this panel to the
 * activity's content. The listener, the spinner animator and the handler's pending runnable are
 * shared state reset by removeFromParent, so switching states leaves no old spinner or timer
 * running. Empty public layout hooks receive each child's params just before the child is added.
 */
package login.view;

import contract.LoginAdapterHolder;
import contract.LoginView;
import callback.LoginListener;
import core.Logger2;
import lifecycle.ActivityTracker;
import res.ResourceUtil;
import app.channel.ScreenUtil;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.account.adapter.AbstractLoginAdapter;

/**
 * Login status view
 */
public class LoginStatusView extends RelativeLayout implements LoginView {
    // login result callback
    private LoginListener callback;
    /**
     * Full-screen dim layer added under the panel; it is recreated on each state change and
     * detached with the panel.
     */
    private RelativeLayout maskLayout;
    // the logging state's spinner, cancelled when the panel is cleared
    private ObjectAnimator loggingAnimator;
    // runs the success state's delayed dismiss; cleared with the panel
    private final Handler handler = new Handler();

    public LoginStatusView(Context context, String tag) {
        super(context);
        // It carries its tag, and padding is zeroed so children lay out from the panel edges.
        setPadding(0, 0, 0, 0);
        setTag(tag);
    }

    /**
     * Drops any earlier mask before creating a new one, so only one mask from this view is ever
     * attached. The colour has alpha 0xA0 (160 of 255), about 63% opaque black.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addMaskLayout(Activity activity) {
        if (maskLayout != null) {
            ViewGroup parent = (ViewGroup) maskLayout.getParent();
            if (parent != null) {
                parent.removeView(maskLayout);
            }
        }

        maskLayout = new RelativeLayout(activity);
        maskLayout.setBackgroundColor(Color.argb(0xA0, 0, 0, 0));
        // swallow touches so the content below the mask stays inert
        maskLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // MATCH_PARENT in the content frame makes the mask cover the whole content area. It is
        // added before the panel, so the panel is stacked above it and still receives touches.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        activity.addContentView(maskLayout, flp);
    }

    private void logStatus(String msg) {
        Logger2.log("LoginStatusView ---" + msg);
    }

    /**
     * Places a wrapper at the panel's top-right corner. The icon is neither clickable nor
     * focusable, so taps reach the wrapper's listener. The wrapper's size is the 20 dp icon plus
     * its 20 dp margins: about 60 dp wide by 40 dp tall.
     */
    private void addCloseButton(final Activity activity) {
        RelativeLayout windowView = new RelativeLayout(activity);
        LayoutParams windowParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        windowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        windowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(windowView, windowParams);

        ImageView closeView = new ImageView(activity);
        closeView.setClickable(false);
        closeView.setFocusable(false);
        int iconId = ResourceUtil.getIdentifier("drawable", "login_closebtn");
        closeView.setBackgroundResource(iconId);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.width = ScreenUtil.dp2px(activity, 20);
        lp.height = ScreenUtil.dp2px(activity, 20);
        lp.setMargins(ScreenUtil.dp2px(activity, 20),
                ScreenUtil.dp2px(activity, 20),
                ScreenUtil.dp2px(activity, 20), 0);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutIcon(closeView, lp);
        windowView.addView(closeView, lp);
        windowView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The listener is cleared after firing, so onDisMiss runs at most once per
                // listener, even if another dismiss path runs later.
                if (callback != null) {
                    callback.onDisMiss();
                    callback = null;
                }
                removeFromParent();
            }
        });
    }

    /**
     * Works whether or not the panel or mask is attached, because each parent is checked for null
     * before removal.
     */
    private void removeFromParent() {
        // Clearing children first lets each state rebuild the panel from empty. The spinner and a
        // pending success dismiss belong to the cleared panel, so they stop with it.
        removeAllViews();
        if (loggingAnimator != null) {
            loggingAnimator.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (maskLayout != null) {
            ViewGroup maskParent = (ViewGroup) maskLayout.getParent();
            if (maskParent != null) {
                maskParent.removeView(maskLayout);
            }
        }
    }

    /**
     * If there is no current activity, or it is finishing, this returns and leaves any panel
     * already shown unchanged.
     */
    public void showLoggingState() {
        logStatus(" 展示登录中 view ...");
        final Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing())
            return;
        showMaskAndPanel(activity);
        ImageView loggingView = new ImageView(activity);
        // The id is needed so the text below can be placed with the BELOW rule against this icon.
        loggingView.setId(10006);
        int iconId = ResourceUtil.getIdentifier("drawable", "login_logging");
        loggingView.setBackgroundResource(iconId);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.width = ScreenUtil.dp2px(activity, 60);
        lp.height = ScreenUtil.dp2px(activity, 60);
        layoutLoggingIcon(loggingView, lp);
        addView(loggingView, lp);
        // One full turn every 2000 ms, repeating without end. Only the cancel in removeFromParent
        // stops it, and the next showMaskAndPanel runs that cancel before a new spinner starts.
        ObjectAnimator animator = ObjectAnimator.ofFloat(loggingView, "rotation",
                0f, 360f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        loggingAnimator = animator;

        TextView txtView = new TextView(activity);
        String connectText = Logger2.getStrings().getString("jh_login_connecting");
        txtView.setText(connectText);
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txtView.setTextColor(Color.parseColor("#333333"));
        RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        txtParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        txtParams.addRule(RelativeLayout.BELOW, loggingView.getId());
        txtParams.setMargins(0, ScreenUtil.dp2px(activity, 20), 0, 0);

        addView(txtView, txtParams);
    }

    /**
     * removeFromParent must run first: adding a view that already has a parent throws
     * IllegalStateException. It also stops the previous state's spinner and timer. The panel is
     * 360 by 230 dp and centred. attachFullScreen may change flp before it is used.
     */
    private void showMaskAndPanel(Activity activity) {
        removeFromParent();
        addMaskLayout(activity);
        int backgroundId = ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_white");
        setBackgroundResource(backgroundId);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        flp.width = ScreenUtil.dp2px(activity, 360);
        flp.height = ScreenUtil.dp2px(activity, 230);
        flp.gravity = Gravity.CENTER;
        attachFullScreen(this, flp);
        activity.addContentView(this, flp);
    }

    /**
     * Same activity guard as the logging state. The panel gets a success icon and text, then
     * schedules its own removal.
     */
    public void showSuccessState() {
        logStatus(" 展示登录成功 view ...");
        final Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing())
            return;
        showMaskAndPanel(activity);
        ImageView iconView = new ImageView(activity);
        iconView.setId(10007);
        int iconId = ResourceUtil.getIdentifier("drawable", "login_success");
        iconView.setBackgroundResource(iconId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, 0, ScreenUtil.dp2px(activity, 20), 0);
        params.width = ScreenUtil.dp2px(activity, 60);
        params.height = ScreenUtil.dp2px(activity, 60);
        layoutSuccessIcon(iconView, params);
        addView(iconView, params);

        TextView msgView = new TextView(activity);
        String sucText = Logger2.getStrings().getString("jh_login_suc");
        msgView.setText(sucText);
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        msgView.setTextColor(Color.parseColor("#333333"));
        RelativeLayout.LayoutParams msgParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        msgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        msgParams.addRule(RelativeLayout.BELOW, iconView.getId());
        msgParams.setMargins(0, ScreenUtil.dp2px(activity, 20), 0, 0);
        layoutSuccessText(msgView, msgParams);
        addView(msgView, msgParams);
        // dismiss automatically shortly after showing success
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onDisMiss();
                    callback = null;
                }
                removeFromParent();
            }
        }, 800);
    }

    /**
     * No timer is set here: the failure panel stays until the close wrapper is tapped or finish is
     * called.
     */
    public void showFailState() {
        logStatus(" 展示失败 view ...");
        final Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing())
            return;
        showMaskAndPanel(activity);

        // The close button is added before the icon and text, so it is the first child of the
        // rebuilt panel.
        addCloseButton(activity);
        ImageView iconView = new ImageView(activity);
        iconView.setId(10008);
        int iconId = ResourceUtil.getIdentifier("drawable", "login_fail");
        iconView.setBackgroundResource(iconId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, 0, ScreenUtil.dp2px(activity, 20), 0);
        params.width = ScreenUtil.dp2px(activity, 60);
        params.height = ScreenUtil.dp2px(activity, 60);
        layoutFailIcon(iconView, params);
        addView(iconView, params);

        TextView msgView = new TextView(activity);
        String failText = Logger2.getStrings().getString("jh_dl_login_fail");
        msgView.setText(failText);
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        msgView.setTextColor(Color.parseColor("#333333"));

        RelativeLayout.LayoutParams msgParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        msgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        msgParams.addRule(RelativeLayout.BELOW, iconView.getId());
        msgParams.setMargins(0, ScreenUtil.dp2px(activity, 20), 0, 0);
        layoutFailText(msgView, msgParams);
        addView(msgView, msgParams);
    }

    @Override
    public void attachView() {
        LoginAdapterHolder.attach(this);
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter adapter) {
        LoginAdapterHolder.setLoginAdapter(this, adapter);
    }

    /**
     * Replaces any earlier listener. Both dismiss paths clear it after use, so a fresh listener is
     * needed for each display that should report onDisMiss.
     */
    @Override
    public void setListener(LoginListener callback) {
        this.callback = callback;
    }

    /**
     * Status "1" selects success and "2" selects failure. Any other value, null included, shows
     * the connecting state.
     */
    @Override
    public void show(String status) {
        if ("1".equals(status)) {
            showSuccessState();
        } else if ("2".equals(status)) {
            showFailState();
        } else {
            showLoggingState();
        }
    }

    /**
     * Returns false in every state, whether or not the panel is attached.
     */
    @Override
    public boolean isDismissed() {
        return false;
    }

    /**
     * Unlike the close button and the success timer, this removes the panel without calling the
     * listener.
     */
    @Override
    public void finish() {
        logStatus(" finish");
        removeFromParent();
    }

    /**
     * Called with the panel's FrameLayout params just before the panel is added to the activity. A
     * subclass override can change them; this body changes nothing.
     */
    public void attachFullScreen(View view, FrameLayout.LayoutParams params) {
    }

    /**
     * Receives the spinner icon's params before the icon is added; the spinner icon and the hooks
     * below are all called with the child's final params before addView.
     */
    public void layoutLoggingIcon(ImageView loggingView, RelativeLayout.LayoutParams params) {
    }

    public void layoutFailIcon(ImageView iconView, LayoutParams params) {
    }

    public void layoutFailText(TextView msgView, LayoutParams params) {
    }

    public void layoutSuccessText(TextView msgView, LayoutParams params) {
    }

    public void layoutSuccessIcon(ImageView iconView, LayoutParams params) {
    }

    /**
     * Applied to the close icon's params, after its size, margins and centring are set and before
     * it is added to the wrapper.
     */
    public void layoutIcon(ImageView closeView, LayoutParams params) {

    }
}
