/*
 * Shows a fixed-size notice dialog over the top activity that tells the user to log in again, with
 * a close button and a re-login button. showContent adds a dimming, touch-blocking mask and then
 * this panel to the activity content. It then builds the icon, title, notice text and button,
 * stacking them with RelativeLayout rules that chain by view id. Both buttons notify the
 * OffsiteDialogListener first and then remove the panel and mask through removeViews. Each part
 * passes its default layout params through an empty layoutX hook just before it is added, so a
 * subclass can restyle it without rebuilding the dialog.
 */
package login.view;

import callback.LoginListener;

import logincallback.OffsiteDialogListener;

import contract.LoginAdapterHolder;

import contract.LoginView;

import core.Logger2;

import lifecycle.ActivityTracker;

import res.ResourceUtil;

import app.channel.ScreenUtil;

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

import com.common.account.adapter.AbstractLoginAdapter;

public class ReLoginNoticeView extends RelativeLayout implements LoginView {

    private OffsiteDialogListener listener;
    /**
     * Overlay added before the panel and removed with it in removeViews.
     */
    private RelativeLayout mask;

    public ReLoginNoticeView(Context context, String tag) {
        super(context);
        this.setPadding(0, 0, 0, 0);
        this.setTag(tag);
    }

    /**
     * Panel and mask are detached separately from their own parents. No dismissed flag is kept, so
     * isDismissed stays false after this.
     */
    private void removeViews() {
        ViewGroup parent = (ViewGroup) this.getParent();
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

    public static void dismiss(ReLoginNoticeView rootView) {
        rootView.removeViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addMaskView(Activity activity) {
        mask = new RelativeLayout(activity);
        mask.setBackgroundColor(Color.argb(0xa0, 0, 0, 0));
        mask.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;// 拦截遮罩下的触摸事件
            }
        });

        FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        activity.addContentView(mask, maskParams);
    }

    /**
     * The click handlers read the listener through this accessor, so they see whatever setListener
     * last stored, which may be null.
     */
    public static OffsiteDialogListener getListener(ReLoginNoticeView view) {
        return view.listener;
    }

    public void addCloseButton(Activity activity) {
        RelativeLayout closeLay = new RelativeLayout(activity);
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Pins the tappable wrapper to the panel's top-right corner.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(closeLay, closeParams);

        ImageView closeBtn = new ImageView(activity);
        // The icon is not clickable, so taps reach the wrapper's listener.
        closeBtn.setClickable(false);
        closeBtn.setFocusable(false);
        int closeViewId = ResourceUtil.getIdentifier("drawable", "login_closebtn");
        closeBtn.setBackgroundResource(closeViewId);
        RelativeLayout.LayoutParams closeBtnParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeBtnParam.width = ScreenUtil.dp2px(activity, 20);
        closeBtnParam.height = ScreenUtil.dp2px(activity, 20);

        closeBtnParam.setMargins(ScreenUtil.dp2px(activity, 20), ScreenUtil.dp2px(activity, 20),
                ScreenUtil.dp2px(activity, 20), 0);
        closeBtnParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The hook runs after the default size, margins and centering are set, so an override can
        // change them before the icon is added.
        layoutCloseIcon(closeBtn,closeBtnParam);
        closeLay.addView(closeBtn, closeBtnParam);
        closeLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener(ReLoginNoticeView.this) != null) {
                    getListener(ReLoginNoticeView.this).onDisMiss();
                }
                // Removes the dialog whether or not a listener is set.
                dismiss(ReLoginNoticeView.this);
            }
        });
    }

    @Override
    public void show(String extra) {
        showContent();
    }

    @Override
    public void setListener(LoginListener listener) {
        // The cast throws ClassCastException for a listener that is not an OffsiteDialogListener.
        this.listener = (OffsiteDialogListener) listener;
    }


    public void showContent() {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        // With no live activity nothing is drawn, not even the mask.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The mask goes in first, so the panel added after it sits on top.
        addMaskView(activity);
        // 设置整体布局
        this.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_white"));
        FrameLayout.LayoutParams containerParam = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Width is 370 dp or the screen width minus 20 px, whichever is smaller. For example, at
        // density 2 on a 720 px screen, 740 px against 700 px gives 700 px. Height is fixed at 330
        // dp.
        containerParam.width = Math.min(ScreenUtil.dp2px(activity, 370), ScreenUtil.getScreenWidth(activity) - 20);
        containerParam.height = ScreenUtil.dp2px(activity, 330);
        containerParam.gravity = Gravity.CENTER;
        // The hook may change the params before addContentView uses them.
        layoutContainer(this,containerParam);

        activity.addContentView(this, containerParam);


        // 关闭按钮
        addCloseButton(activity);


        // 顶部提示图标
        ImageView topIcon = new ImageView(activity);
        // Ids 10009 and 10010 are the targets of the BELOW rules that place the title under the
        // icon and the notice under the title.
        topIcon.setId(10009);
        int iconId = ResourceUtil.getIdentifier("drawable", "login_notice_blue");
        topIcon.setBackgroundResource(iconId);
        RelativeLayout.LayoutParams topIconLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        topIconLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        topIconLp.setMargins(0, ScreenUtil.dp2px(activity, 48), 0, 0);
        layoutIcon(topIcon,topIconLp);
        addView(topIcon, topIconLp);


        // 其他账号登录提示
        TextView title = new TextView(activity);
        title.setId(10010);
        title.setText(Logger2.getStrings().getString("jh_login_other"));
        // The size comes from a dimension looked up by name and is applied as sp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Logger2.getStrings().getDimension("jh_text_16"));
        title.setTextColor(Color.parseColor("#54545a"));
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParam.addRule(RelativeLayout.BELOW, topIcon.getId());
        titleParam.setMargins(ScreenUtil.dp2px(activity, 40), ScreenUtil.dp2px(activity, 14),
                ScreenUtil.dp2px(activity, 40), 0);
        layoutTitle(title,titleParam);
        addView(title, titleParam);


        // 其他账号提示文字
        TextView notice= new TextView(activity);
        notice.setId(10011);
        notice.setGravity(Gravity.CENTER);
        notice.setText(Logger2.getStrings().getString("jh_login_other_notice"));
        notice.setTextSize(TypedValue.COMPLEX_UNIT_SP, Logger2.getStrings().getDimension("jh_text_16"));
        notice.setTextColor(Color.parseColor("#909190"));
        RelativeLayout.LayoutParams noticeParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        noticeParam.addRule(RelativeLayout.BELOW, title.getId());
        noticeParam.setMargins(ScreenUtil.dp2px(activity, 20), ScreenUtil.dp2px(activity, 14),
                ScreenUtil.dp2px(activity, 20), 0);

        layoutNotice(notice,noticeParam);
        addView(notice, noticeParam);

        // 重新登录按钮
        Button reloginButton = new Button(activity);
        reloginButton.setPadding(0, 0, 0, 0);
        reloginButton.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_blue"));
        reloginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener(ReLoginNoticeView.this) != null) {
                    getListener(ReLoginNoticeView.this).onRelogin();
                }
                dismiss(ReLoginNoticeView.this);
            }
        });
        reloginButton.setText(Logger2.getStrings().getString("jh_re_login"));
        reloginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, Logger2.getStrings().getDimension("jh_text_button"));
        reloginButton.setGravity(Gravity.CENTER);
        reloginButton.setTextColor(Color.WHITE);
        reloginButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        RelativeLayout.LayoutParams reloginButtonParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        reloginButtonParam.width = ScreenUtil.dp2px(activity, 322);
        reloginButtonParam.height = ScreenUtil.dp2px(activity, 46);
        // The button is anchored 23 dp above the panel bottom, independent of the
        // icon-title-notice chain above it.
        reloginButtonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        reloginButtonParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        reloginButtonParam.setMargins(0, 0, 0, ScreenUtil.dp2px(activity, 23));

        layoutButton(reloginButton,reloginButtonParam);
        addView(reloginButton, reloginButtonParam);
    }

    /**
     * These empty hooks each receive a view and its default params after the defaults are set and
     * before addView or addContentView, so a subclass can override any of them to adjust layout.
     */
    public void layoutCloseIcon(ImageView closeBtn, RelativeLayout.LayoutParams closeBtnParam) {

    }

    public void layoutContainer(View container, FrameLayout.LayoutParams containerParam) {

    }

    public void layoutTitle(TextView title, RelativeLayout.LayoutParams titleParam) {

    }

    public void layoutIcon(ImageView icon, RelativeLayout.LayoutParams topIconLp) {

    }

    public void layoutNotice(TextView notice, RelativeLayout.LayoutParams noticeParam) {

    }

    public void layoutButton(TextView button, RelativeLayout.LayoutParams buttonParam) {

    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter adapter) {
        LoginAdapterHolder.setLoginAdapter(this,adapter);
    }

    @Override
    public void attachView() {
        // Unlike show, this only hands the view to LoginAdapterHolder and builds nothing here.
        LoginAdapterHolder.attach(this);
    }

    @Override
    public boolean isDismissed() {
        // Always false, even after removeViews has run.
        return false;
    }

    @Override
    public void finish() {
        // Performs the same removal as the close and re-login buttons but does not notify the
        // listener.
        removeViews();
    }
}
