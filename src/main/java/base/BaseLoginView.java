/*
 * Builds a login screen as a FrameLayout that show() attaches to its Activity in two layers: a
 * full-screen clickable mask first, then itself, centred and sized by getMaxWidth, holding the
 * inflated layout that subclasses wire up in bindLoginViews. finish() detaches both layers, and
 * isDismissed reads that back as the view having no parent. The back key, caught in
 * dispatchKeyEvent, goes through onDismiss to finish. The context must be an Activity, or the cast
 * in show fails.
 */
package base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.channel.ScreenUtil;

import callback.LoginListener;

import contract.LoginAdapterHolder;
import contract.LoginView;

import core.Logger2;

/**
 * A login screen made from the layout it is given: shown as a centred card over a dimming mask on
 * the activity it was created with; the back key dismisses it.
 */
public abstract class BaseLoginView extends FrameLayout implements LoginView {

    private final int layoutResId;
    /**
     * Created by show and detached by finish along with this view; it is null until show runs, and
     * finish allows for that.
     */
    private View mask;

    public BaseLoginView(Context context, String tag, int layoutResId) {
        super(context);
        this.layoutResId = layoutResId;
        setTag(tag);
    }

    /** The card's width in px. */
    public float getMaxWidth() {
        // The 360 dp cap is converted to px by ScreenUtil, and the screen width wins when it is
        // smaller; e.g. if the cap comes to 720 px on a 600 px wide screen, the card is 600 px.
        return Math.min(dpToPx(360), ScreenUtil.getScreenWidth(getContext()));
    }

    public int dpToPx(int dp) {
        return ScreenUtil.dp2px(getContext(), dp);
    }

    /** The user dismissed the screen. */
    public void onDismiss() {
        finish();
    }

    /** Binds the views of the inflated layout. */
    public void bindLoginViews(ViewGroup viewGroup) {
    }

    /**
     * Subclasses keep the listener; setListener from LoginView only forwards it here.
     */
    public abstract void setLoginListener(LoginListener loginListener);

    @Override
    public void setListener(LoginListener listener) {
        setLoginListener(listener);
    }

    @Override
    public void show(String extra) {
        Activity activity = (Activity) getContext();
        mask = new View(activity);
        // Alpha 160 of 255 makes the black mask about 63% opaque.
        mask.setBackgroundColor(Color.argb(160, 0, 0, 0));
        // A clickable view consumes touches, so taps on the dimmed area never reach the views
        // beneath it.
        mask.setClickable(true);
        // The mask is added before this view, so the card is drawn above it.
        activity.addContentView(mask, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Passing this as the parent with attachToRoot false gives the layout's root FrameLayout
        // params before addView attaches it.
        ViewGroup content = (ViewGroup) LayoutInflater.from(activity).inflate(layoutResId, this, false);
        addView(content);
        bindLoginViews(content);
        activity.addContentView(this, new FrameLayout.LayoutParams((int) getMaxWidth(), LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Taking focus lets this view receive key events, so dispatchKeyEvent can see the back
        // key.
        setFocusableInTouchMode(true);
        requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both down and up so it never reaches the activity, but it dismisses
        // only on ACTION_UP, once per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onDismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void attachView() {
        LoginAdapterHolder.attach(this);
    }

    @Override
    public boolean isDismissed() {
        // This is also true before show, since the view has no parent then either.
        return getParent() == null;
    }

    @Override
    public void finish() {
        // Both the card and the mask are removed from their parents; null or already detached
        // views are skipped, so a second call does nothing.
        for (View view : new View[]{this, mask}) {
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    protected void log(String msg) {
        Logger2.log("LoginView " + getTag() + " ---" + msg);
    }
}
