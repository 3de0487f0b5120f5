/*
 * Abstract base for a modal dialog over the current activity, holding a title, notice,
 * description, close control, and cancel and confirm buttons. show(error) ignores its argument and
 * calls showCancellationCheckView, which adds a dimming mask and then this view to the activity's
 * content before building the children. Seven abstract hooks each receive a child, or the dialog
 * itself, with its default layout params just before it is added, so subclasses set the final
 * layout. Cancel and close call onDisMiss on the CancellationCheckListener and remove the dialog;
 * confirm only calls onConfirm, leaving the dialog up until finish() removes it.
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

import core.Logger2;

import lifecycle.ActivityTracker;

import res.ResourceUtil;

import app.channel.ScreenUtil;

import com.common.account.adapter.AbstractLoginAdapter;

public abstract class CancellationCheckView extends RelativeLayout implements LoginView {

    /**
     * Only stores the tag; the children are built on each show, and zero padding makes their
     * margins measure from the dialog's edge.
     */
    public CancellationCheckView(Context context, String tag) {
        super(context);
        setPadding(0, 0, 0, 0);
        setTag(tag);
    }

    /**
     * Reference kept for removeViews; it is null before the first show and replaced on every show.
     */
    private RelativeLayout mask;

    // Semi-transparent full-screen mask that swallows touches behind the dialog
    @SuppressLint("ClickableViewAccessibility")
    private void addMaskView(Activity activity) {
        mask = new RelativeLayout(activity);
        // Alpha 160 of 255 dims the activity to roughly 63 percent black.
        mask.setBackgroundColor(Color.argb(160, 0, 0, 0));
        mask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added before the dialog, so the dialog added later to the same content frame is drawn
        // above it.
        activity.addContentView(mask, params);
    }

    private CancellationCheckListener listener;

    @Override
    public void setListener(LoginListener listener) {
        // Only a CancellationCheckListener or null is accepted; another LoginListener type makes
        // this cast throw ClassCastException.
        this.listener = (CancellationCheckListener) listener;
    }

    private void log(String message) {
        Logger2.log("CancellationCheckView ---" + message);
    }

    @Override
    public void finish() {
        log(" finish");
        // The confirm button does not remove the dialog, so after onConfirm a caller closes it
        // through this method.
        removeViews();
    }

    /**
     * Both parent lookups tolerate a missing parent, so calling this twice, or when no show ever
     * built anything, leaves the views as they are.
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

    @Override
    public void attachView() {
        // Registration is handed to LoginAdapterHolder; this class has no adapter field of its
        // own.
        LoginAdapterHolder.attach(this);
    }

    @Override
    public void show(String error) {
        // The error text is ignored; the content comes entirely from resource strings.
        showCancellationCheckView();
    }

    /**
     * 注销确认弹窗
     */
    public void showCancellationCheckView() {
        log(" showCancellationCheckView 注销确认页面");

        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // With no current activity, or one that is finishing, show does nothing and no mask is
        // created.
        if (activity != null && !activity.isFinishing()) {

            addMaskView(activity);

            setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_white"));
            // Starts as wrap-content with no fixed size or gravity; only layoutContainer can set
            // them before addContentView, and this view must not already have a parent, or Android
            // throws IllegalStateException.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutContainer(this, layoutParams);
            activity.addContentView(this, layoutParams);

            addCloseButton(activity);

            TextView titleText = new TextView(activity);
            titleText.setText(Logger2.getStrings().getString("jh_zx_check_title"));
            titleText.setTextColor(Color.parseColor("#515359"));
            // setTextSize with no unit argument treats the value as sp.
            titleText.setTextSize(Logger2.getStrings().getDimension("jh_text_22"));
            titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            final LayoutParams titleLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleLayout.setMargins(0, ScreenUtil.dp2px(activity, 28), 0, 0);
            // Default place is centred horizontally, 28 dp from the top; layoutTitle may change
            // it.
            titleLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutTitle(titleText, titleLayout);
            addView(titleText, titleLayout);


            TextView notice = new TextView(activity);
            notice.setText(Logger2.getStrings().getString("jh_zx_check_notice"));
            // The id is what the BELOW rule for desc looks up, so notice must get it before
            // descLayout reads notice.getId() and must be a child of this same layout.
            notice.setId(100014);
            notice.setTextColor(Color.parseColor("#3875F6"));
            notice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            final LayoutParams noticeLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 72 dp from the top leaves room for the title and the close control above.
            noticeLayout.setMargins(ScreenUtil.dp2px(activity, 20), ScreenUtil.dp2px(activity, 72), ScreenUtil.dp2px(activity, 20), 0);
            layoutNotice(notice, noticeLayout);
            addView(notice, noticeLayout);

            TextView desc = new TextView(activity);
            desc.setText(Logger2.getStrings().getString("jh_zx_check_desc"));
            desc.setId(100022);
            desc.setTextColor(Color.parseColor("#4c4e55"));
            desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            final LayoutParams descLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Because desc is anchored to notice, a layoutNotice override that moves notice also
            // moves desc, keeping the 27 dp gap.
            descLayout.addRule(RelativeLayout.BELOW, notice.getId());
            descLayout.setMargins(ScreenUtil.dp2px(activity, 20), ScreenUtil.dp2px(activity, 27), ScreenUtil.dp2px(activity, 20), 0);
            layoutDesc(desc, descLayout);
            addView(desc, descLayout);


            Button cancelButton = new Button(activity);
            cancelButton.setPadding(0, 0, 0, 0);
            cancelButton.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_gray"));
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    log(" 取消");
                    // Cancel reports the same onDisMiss as the close control, so the listener
                    // cannot tell the two apart.
                    if (listener != null) {
                        listener.onDisMiss();
                    }
                    removeViews();
                }
            });
            cancelButton.setText(Logger2.getStrings().getString("jh_zx_check_can"));
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, Logger2.getStrings().getDimension("jh_text_button"));
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setTextColor(Color.parseColor("#3875F6"));
            LayoutParams cancelButtonLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            cancelButtonLayout.width = ScreenUtil.dp2px(activity, 138);
            cancelButtonLayout.height = ScreenUtil.dp2px(activity, 45);
            cancelButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            cancelButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cancelButtonLayout.setMargins(ScreenUtil.dp2px(activity, 20), 0, 0, ScreenUtil.dp2px(activity, 28));
            layoutCancelButton(cancelButton, cancelButtonLayout);
            addView(cancelButton, cancelButtonLayout);

            Button enterButton = new Button(activity);
            enterButton.setPadding(0, 0, 0, 0);
            enterButton.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_blue"));
            // Unlike cancel and close, this handler neither logs nor removes the dialog; it stays
            // on screen, mask included, after onConfirm returns.
            enterButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
            enterButton.setText(Logger2.getStrings().getString("jh_zx_check_conf"));
            enterButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, Logger2.getStrings().getDimension("jh_text_button"));
            enterButton.setGravity(Gravity.CENTER);
            enterButton.setTextColor(Color.WHITE);
            LayoutParams enterButtonLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            enterButtonLayout.width = ScreenUtil.dp2px(activity, 138);
            enterButtonLayout.height = ScreenUtil.dp2px(activity, 45);
            enterButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            enterButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Both buttons are 138 dp with 20 dp outer margins, so 20 + 138 + 138 + 20 = 316 dp;
            // if layoutContainer makes the dialog narrower than that, the buttons overlap.
            enterButtonLayout.setMargins(0, 0, ScreenUtil.dp2px(activity, 20), ScreenUtil.dp2px(activity, 28));
            layoutConfirmButton(enterButton, enterButtonLayout);
            addView(enterButton, enterButtonLayout);
        }
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter adapter) {
        LoginAdapterHolder.setLoginAdapter(this, adapter);
    }

    /**
     * The clickable container wraps the 20 dp icon and its margins, making a 60 by 40 dp target in
     * the top right corner.
     */
    private void addCloseButton(Activity activity) {
        final RelativeLayout btnContainer = new RelativeLayout(activity);
        LayoutParams btnContainerLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnContainerLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnContainerLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(btnContainer, btnContainerLayout);

        ImageView closeBtn = new ImageView(activity);
        closeBtn.setClickable(false);
        closeBtn.setFocusable(false);
        closeBtn.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_closebtn"));
        LayoutParams closeLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeLayout.width = ScreenUtil.dp2px(activity, 20);
        closeLayout.height = ScreenUtil.dp2px(activity, 20);
        closeLayout.setMargins(ScreenUtil.dp2px(activity, 20), ScreenUtil.dp2px(activity, 20), ScreenUtil.dp2px(activity, 20), 0);
        closeLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The hook receives the icon's params, not the container's; the container stays top right
        // and wraps whatever size the icon ends up with.
        layoutCloseIcon(closeBtn, closeLayout);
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

    @Override
    public boolean isDismissed() {
        // Returns false in every case, even after removeViews has run.
        return false;
    }

    public abstract void layoutCloseIcon(ImageView closeBtn, LayoutParams layoutParam);

    public abstract void layoutTitle(TextView title, LayoutParams layoutParam);

    public abstract void layoutNotice(TextView notice, LayoutParams layoutParam);

    public abstract void layoutDesc(TextView desc, LayoutParams layoutParam);

    public abstract void layoutContainer(View contentView, FrameLayout.LayoutParams layoutParams);

    public abstract void layoutCancelButton(Button cancelButton, LayoutParams layoutParam);

    public abstract void layoutConfirmButton(Button enterButton, LayoutParams layoutParam);

    /**
     * Converts dp to pixels through ScreenUtil with this view's context, for use inside the layout
     * hooks.
     */
    public int dp(int dp) {
        return ScreenUtil.dp2px(getContext(), dp);
    }

}
