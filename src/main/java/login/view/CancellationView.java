/*
 * Builds and shows a modal account-cancellation notice card inside the current activity's content
 * view. It puts a dimming overlay that swallows touches underneath a card holding a close icon,
 * title, scrolling notes, an agreement checkbox, a cancel button and a continue label.
 * showCancellationView builds everything anew on each call, and startCountdown keeps the continue
 * label unclickable until a CountDownTimer finishes. Continuing with the box ticked opens the next
 * step through LoginTagManager and relays its confirm and dismiss callbacks to the listener given
 * by setListener. Closing, cancelling, continuing and finish() all go through removeViews, and the
 * empty onStyle hooks run just before each view is added so a subclass can restyle it.
 */
package login.view;

import callback.CancellationCheckListener;
import callback.LoginListener;

import contract.LoginAdapterHolder;
import contract.LoginView;

import core.Logger2;

import res.ResourceUtil;

import app.channel.ScreenUtil;

import loginui.LoginTagManager;

import lifecycle.ActivityTracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.common.account.adapter.AbstractLoginAdapter;

/**
 * 注销勾选隐私协议
 * 勾选隐私协议弹框
 */
public class CancellationView extends LinearLayout implements LoginView {

    /**
     * Stays null until setListener runs, so every call site checks it for null before calling it.
     */
    private CancellationCheckListener listener;

    /**
     * View returned by LoginTagManager for the next step; finish() closes it as well when it is
     * non-null.
     */
    private LoginView cancelCheck;

    /**
     * Recreated on each show; removeViews only detaches it from its parent and keeps the
     * reference.
     */
    private RelativeLayout overlay;
    /**
     * Read when the timer is created to set its length, lowered on each tick and put back to 15 in
     * onFinish, so a later show counts from 15 seconds again.
     */
    private int secondsLeft = 15;
    private CountDownTimer countDownTimer;

    /**
     * Set by removeViews after it stops the timer, so a tick still delivered afterwards neither
     * lowers secondsLeft nor rewrites the label.
     */
    private boolean removed = false;
    /**
     * Created in showCancellationView and read by the timer callbacks and by the continue click
     * handler.
     */
    private TextView continueView;
    /**
     * Read by the continue handler to choose between moving on to the next step and showing a
     * toast.
     */
    private CheckBox policyCheckBox;
    /**
     * Only sets up the vertical container and its tag; no child views exist until show runs,
     * because they are built from the current activity.
     */
    public CancellationView(Context context, String tag) {
        super(context);

        setPadding(0, 0, 0, 0);
        setOrientation(VERTICAL);
        setTag(tag);

    }

    /**
     * Adds a full-screen dim layer to the activity's content view; the card is added to the same
     * view afterwards, so it draws and takes touches above this layer.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addOverlay(Activity activity) {
        // 初始化遮罩层
        overlay = new RelativeLayout(activity);
        // Alpha 160 of 255 darkens the activity underneath without hiding it.
        overlay.setBackgroundColor(Color.argb(160, 0, 0, 0)); // 设置黑色半透明

        // 设置触摸监听器，拦截所有触摸事件
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, so taps that miss the card never reach the
                // activity's own views.
                return true; // 拦截所有触摸事件
            }
        });

        // 设置遮罩页的布局参数
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // 添加遮罩页到 Activity 的根视图
        activity.addContentView(overlay, layoutParams);
    }

    /**
     * Prefixes every message so this view's lines can be picked out of the shared log.
     */
    private void log(String msg){
        Logger2.log("CancellationMainView ---" + msg);
    }

    /**
     * Adds the close control as the card's first child, so it sits above the title at the right;
     * the wrapper layout, not the icon, owns the click listener.
     */
    private void addCloseButton(Activity activity){
        //关闭按钮
        RelativeLayout closeBtnView = new RelativeLayout(activity);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT|Gravity.TOP;
        this.addView(closeBtnView, layoutParams);

        ImageView closeIcon = new ImageView(activity);
        // The icon takes neither clicks nor focus, so taps on it fall through to closeBtnView.
        closeIcon.setClickable(false);
        closeIcon.setFocusable(false);
        int closeIconRes = ResourceUtil.getIdentifier("drawable", "login_closebtn");
        closeIcon.setBackgroundResource(closeIconRes);
        RelativeLayout.LayoutParams closeIconParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A fixed 20dp square with 20dp margins on the left, top and right, which gives a larger
        // tap area around the small icon.
        closeIconParams.width = ScreenUtil.dp2px(activity, 20);
        closeIconParams.height = ScreenUtil.dp2px(activity, 20);
        closeIconParams.setMargins(ScreenUtil.dp2px(activity, 20), ScreenUtil.dp2px(activity, 20), ScreenUtil.dp2px(activity, 20), 0);
        closeIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The hook runs after the defaults are set and before addView, so any change it makes to
        // the parameters takes effect.
        onStyleCloseButton(closeIcon,closeIconParams);
        closeBtnView.addView(closeIcon,closeIconParams);
        closeBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log(" 关闭");
                // The listener hears the dismissal before the views are torn down.
                if(listener != null){
                    listener.onDisMiss();
                }
                removeViews();
            }
        });
    }

    /**
     * Every step checks for null or a missing parent, so this can run more than once. The close
     * button, the cancel button, the continue path and finish() all call it. The card's children
     * are cleared so that showing it again builds it from empty.
     */
    private void removeViews(){
        log(" 移除 view");
        removeAllViews();

        // Detaches the card from the content view it was added to in showCancellationView.
        ViewGroup parent = (ViewGroup) this.getParent();
        if(parent != null){
            parent.removeView(this);
        }

        if(overlay != null){
            ViewGroup overlayParent = (ViewGroup) overlay.getParent();
            if(overlayParent != null){
                overlayParent.removeView(overlay);
            }
        }

        // Calling onFinish by hand restores the plain continue label and resets secondsLeft to 15
        // before cancel stops the timer. cancel alone does not run onFinish, so the count would
        // stay where it stopped, e.g. at 9.
        if(countDownTimer != null){
            countDownTimer.onFinish();
            countDownTimer.cancel();
            removed = true;
        }



    }

    private void startCountdown(){
        // Without a continue label there is nothing to count down on, so no timer is created.
        if(continueView == null){
            return;
        }
        // Keeps the label from taking clicks until onFinish makes it clickable again.
        continueView.setClickable(false);
        // A new countdown's ticks count again after an earlier one was stopped by removeViews.
        removed = false;
        //倒计时
        countDownTimer = new CountDownTimer(secondsLeft * 1000, 1000) {
            // The timer runs secondsLeft * 1000 ms, 15000 ms at first, with a tick every 1000 ms.
            // Each tick lowers secondsLeft by one and shows it, so 15 becomes 14 and the label
            // reads the continue text followed by (14)s.
            @Override
            public void onTick(long millisUntilFinished) {
                if(removed){
                   return;
                }
                secondsLeft--;
                if(continueView != null) {
                    continueView.setText(Logger2.getStrings().getString("jh_zx_continue") + "("+secondsLeft+")s");
                    continueView.setTextColor(Color.GRAY);
                }
            }
            // Runs when the time is up and also when removeViews calls it directly; either way the
            // label becomes clickable and shows its plain text.
            @Override
            public void onFinish() {
                if(continueView != null){
                    continueView.setClickable(true);
                    continueView.setText(Logger2.getStrings().getString("jh_zx_continue"));
                    // The reset sits inside the null check, so it happens only while the label
                    // exists.
                    secondsLeft = 15;
                }
            }
        }.start();
    }


    /**
     * Ignores its argument and always builds the same card.
     */
    @Override
    public void show(String extra) {
        showCancellationView();
    }

    public void showCancellationView(){

        log(" showCancellationView 注销主页面 view");
        // Needs the activity in front; if there is none or it is finishing, nothing is built and
        // no timer starts.
        Activity activity = ActivityTracker.getTracker().getCurrentActivity();
        if(activity != null && !activity.isFinishing()){

            //添加遮罩
            addOverlay(activity);

            setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_white"));

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // The width is the smaller of 360dp and the screen width less 20 pixels. On a
            // 1080-pixel screen at density 3, 360dp is 1080 px, so the card gets 1060 px.
            layoutParams.width = Math.min(ScreenUtil.dp2px(activity, 360),
                    ScreenUtil.getScreenWidth(activity) - 20);

            layoutParams.gravity = Gravity.CENTER;

            // The hook runs before the card is added, so a subclass can still change its size or
            // gravity.
            onLayoutMain(this,layoutParams);

            // Added after the overlay so the card sits above it.
            activity.addContentView(this, layoutParams);

            //增加关闭按钮
            addCloseButton(activity);

            // Children stack top to bottom in the order they are added: close icon, title, notice,
            // scroll area, agreement row, cancel button, continue label.
            TextView titleView = new TextView(activity);
            titleView.setText(Logger2.getStrings().getString("jh_zx_policy"));
            titleView.setId(100013);
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    Logger2.getStrings().getDimension("jh_text_20"));
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            titleLayoutParams.setMargins(0, 0, ScreenUtil.dp2px(activity, 10), 0);
            titleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            onStylePolicy(titleView,titleLayoutParams);
            addView(titleView, titleLayoutParams);


            TextView notice = new TextView(activity);
            notice.setText(Logger2.getStrings().getString("jh_zx_policy_notice"));
            notice.setId(100010);
            notice.setTextColor(Color.parseColor("#FF3875F6"));
            notice.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    Logger2.getStrings().getDimension("jh_text_18"));
            notice.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            LinearLayout.LayoutParams noticeLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // portraitScale halves the top margin in landscape, so 20 becomes 10.
            noticeLayoutParams.setMargins(ScreenUtil.dp2px(activity, 20),
                    ScreenUtil.dp2px(activity,portraitScale(20)),ScreenUtil.dp2px(activity, 10), 0);
            onStyleLink(notice,noticeLayoutParams);
            addView(notice, noticeLayoutParams);
            /**
             * 包含滚动列表
             */
            ScrollView scrollView = new ScrollView(activity);
            scrollView.setId(100015);
            scrollView.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // A fixed 320dp width plus 20dp margins on each side fits within the 360dp upper bound
            // of the card.
            scrollLayoutParams.width = ScreenUtil.dp2px(activity, 320);
            scrollLayoutParams.setMargins(ScreenUtil.dp2px(activity, 20),
                    ScreenUtil.dp2px(activity, portraitScale(16)), ScreenUtil.dp2px(activity, 20), 0);
            onStyleScroll(scrollView,scrollLayoutParams);
            addView(scrollView, scrollLayoutParams);

            LinearLayout scrollContent = new LinearLayout(activity);
            scrollContent.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams scrollContentParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            scrollContentParams.gravity = Gravity.CENTER_HORIZONTAL;
            scrollLayoutParams.weight = 1;
            // A ScrollView holds a single child, so the notes title, the numbered details and the
            // bottom notice all share this column.
            scrollView.addView(scrollContent, scrollContentParams);


            //标题 须知
            TextView notesTitle = new TextView(activity);
            notesTitle.setText(Logger2.getStrings().getString("jh_zx_policy_bz"));
            notesTitle.setId(100014);
            notesTitle.setTextColor(Color.BLACK);
            notesTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    Logger2.getStrings().getDimension("jh_text_16"));
            notesTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            LinearLayout.LayoutParams notesTitleParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            notesTitleParams.setMargins(0, ScreenUtil.dp2px(activity, portraitScale(10)), ScreenUtil.dp2px(activity, 10), 0);
            onStyleTitle(notesTitle,notesTitleParams);
            scrollContent.addView(notesTitle, notesTitleParams);

            addPolicyDetail(activity,scrollContent);

            TextView bottomNotice = new TextView(activity);
            bottomNotice.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    Logger2.getStrings().getDimension("jh_text_14"));
            bottomNotice.setBackgroundColor(Color.WHITE);
            bottomNotice.setText(Logger2.getStrings().getString("jh_zx_policy_notice_down"));
            bottomNotice.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams bottomNoticeParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            bottomNoticeParams.setMargins(0, ScreenUtil.dp2px(activity, 10), 0, 0);
            onStyleNotice(bottomNotice,bottomNoticeParams);
            scrollContent.addView(bottomNotice,bottomNoticeParams);

            //协议选择
            LinearLayout agreementRow = new LinearLayout(activity);
            agreementRow.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams agreementRowParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            agreementRowParams.setMargins(ScreenUtil.dp2px(activity, 20),
                    ScreenUtil.dp2px(activity, portraitScale(20)),
                    ScreenUtil.dp2px(activity, 20), 0);
            addView(agreementRow,agreementRowParams);

            //勾选框
            policyCheckBox = new CheckBox(activity);
            int checkResId = ResourceUtil.getIdentifier("drawable", "login_checkbox_selector");
            // Clearing the button drawable and using the selector as background makes the 18dp
            // background the only visible box.
            policyCheckBox.setButtonDrawable(null);
            policyCheckBox.setBackgroundResource(checkResId);

            LayoutParams checkBoxParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            checkBoxParams.gravity =  Gravity.CENTER_VERTICAL;
            checkBoxParams.width =  ScreenUtil.dp2px(activity, 18);
            checkBoxParams.height =  ScreenUtil.dp2px(activity, 18);
            checkBoxParams.setMargins(ScreenUtil.dp2px(activity, 10),
                    0, ScreenUtil.dp2px(activity, 6), 0);
            // Receives the same LinearLayout.LayoutParams that are then used to add the box to the
            // agreement row.
            onStyleCheckBox(policyCheckBox,checkBoxParams);
            agreementRow.addView(policyCheckBox,checkBoxParams);

            TextView agreementText = new TextView(activity);
            agreementText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Logger2.getStrings().getDimension("jh_text_14"));
            agreementText.setText(Logger2.getStrings().getString("jh_zx_policy_xy1"));
            agreementText.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams agreementParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            agreementParams.gravity = Gravity.CENTER_VERTICAL;
            onStyleAgreement(agreementText,agreementParams);
            agreementRow.addView(agreementText, agreementParams);

            // The span covers the whole second string, and a click on it only logs the tapped
            // text.
            SpannableString privacyString = new SpannableString(Logger2.getStrings().getString("jh_zx_policy_xy2"));
            privacyString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    TextView widget = (TextView) view;
                    log(widget.getText().toString());

                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // The colour comes from getXySpanUpdateColor, so a subclass can change it
                    // without touching the span.
                    ds.setColor(Color.parseColor(getXySpanUpdateColor()));
                }
            }, 0, privacyString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView would not route taps to the span.
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            agreementText.append(privacyString);

            // The third piece is appended without a span, so it shows as plain text.
            SpannableString privacy2String = new SpannableString(""+Logger2.getStrings().getString("jh_zx_policy_xy3"));
            agreementText.append(privacy2String);

            /**
             * 增加按钮
             */
            final Button closeButton = new Button(activity);
            closeButton.setPadding(0, 0, 0, 0);
            closeButton.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_blue"));
            // Takes the same steps as the close icon: tell the listener, then tear everything
            // down.
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    log(" 点击取消");
                    if(listener != null){
                        listener.onDisMiss();
                    }
                    removeViews();
                }
            });
            closeButton.setText(Logger2.getStrings().getString("jh_zx_close"));
            closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, Logger2.getStrings().getDimension("jh_text_button"));
            closeButton.setGravity(Gravity.CENTER);
            closeButton.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            closeButtonParams.width = ScreenUtil.dp2px(activity, 300);
            closeButtonParams.height = ScreenUtil.dp2px(activity, 50);
            closeButtonParams.gravity = Gravity.CENTER_HORIZONTAL;
            closeButtonParams.setMargins(0, ScreenUtil.dp2px(activity, portraitScale(20)), 0, 0);
            onStyleButton(closeButton,closeButtonParams);
            addView(closeButton, closeButtonParams);



            continueView = new TextView(activity);
            continueView.setId(100017);
            continueView.setBackgroundColor(Color.WHITE);
            // The checkbox is read at click time, so ticking it at any point before the tap is
            // enough.
            continueView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                        log(" 点击继续");
                        //勾选选项提示
                        if(policyCheckBox.isChecked()) {
                            // The next step opens before this card is removed; removeViews then
                            // also stops the timer.
                            startCancellationCheck();
                            removeViews();
                        }else{
                            // With the box unticked the card stays open and only a toast is shown.
                            Logger2.getStrings().showToast(Logger2.getStrings().getString("jh_zx_policy_gx"));
                        }
                }
            });
            continueView.setText(Logger2.getStrings().getString("jh_zx_continue"));
            continueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Logger2.getStrings().getDimension("jh_text_button"));
            continueView.setGravity(Gravity.CENTER);
            // setOnClickListener makes a view clickable, so this call must come after it to keep
            // the label disabled until the countdown ends.
            continueView.setClickable(false);
            continueView.setTextColor(Color.parseColor("#FF898989"));
            LinearLayout.LayoutParams continueLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            continueLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            // The label is 46dp tall, and its 8dp top and bottom margins become 4dp in landscape.
            continueLayoutParams.height = ScreenUtil.dp2px(activity, 46);
            continueLayoutParams.setMargins(0, ScreenUtil.dp2px(activity, portraitScale(8)),
                    0, ScreenUtil.dp2px(activity, portraitScale(8)));
            onStyleContinue(continueView,continueLayoutParams);
            addView(continueView, continueLayoutParams);

            // Started last, once continueView exists, because startCountdown returns early without
            // it.
            startCountdown();
        }


    }
    /**
     * Adds one grey block with two numbered points, each taken from a string resource, then passes
     * the block through onStyleDetail.
     */
    public void addPolicyDetail(Activity activity,LinearLayout scrollContent){
        TextView detail = new TextView(activity);
        detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, Logger2.getStrings().getDimension("jh_text_16"));
        detail.setBackgroundColor(Color.parseColor("#F5FAFE"));
        detail.setText("1."
                + Logger2.getStrings().getString("jh_zx_policy_check")
                + "\n\n2."+ Logger2.getStrings().getString("jh_zx_policy_down") +"\n");
        detail.setTextColor(Color.GRAY);
        // These paddings are raw pixels, unlike the dp margins used elsewhere.
        detail.setPadding(20, 25, 10, 20);
        LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        detailParams.setMargins(0, ScreenUtil.dp2px(activity, 10), 0, 0);
        onStyleDetail(detail,detailParams);
        scrollContent.addView(detail, detailParams);
    }

    /**
     * Halves spacing when the current activity is not in portrait, so 20 becomes 10, 16 becomes 8
     * and 8 becomes 4. Integer division drops an odd remainder.
     */
    public int portraitScale(int num){
        // Looks the activity up again on each call instead of using the one the card is being
        // built on.
        Activity activity = ActivityTracker.getTracker().getCurrentActivity();
        if(com.common.common.ScreenUtil.isPortrait(activity)){
            return num;
        }else{
            return num/2;
        }
    }
    /**
     * Each hook from here down is empty and is called once per show, just before its view is
     * added, with that view's own layout parameters.
     */
    public void onLayoutMain(View mainView,FrameLayout.LayoutParams layoutParams){

    }

    public void onStyleTitle(TextView title,LinearLayout.LayoutParams layoutParams){

    }

    public void onStylePolicy(TextView policyTitle, LinearLayout.LayoutParams layoutParams){

    }

    public void onStyleCloseButton(ImageView closeIcon, RelativeLayout.LayoutParams layoutParams){

    }

    public void onStyleNotice(TextView notice, LinearLayout.LayoutParams layoutParams){

    }

    public void onStyleDetail(TextView detail, LinearLayout.LayoutParams layoutParams){

    }

    public void onStyleAgreement(TextView agreement, LinearLayout.LayoutParams layoutParams){

    }

    public void onStyleLink(TextView link, LinearLayout.LayoutParams layoutParams){

    }


    public void onStyleScroll(ScrollView scrollView, LinearLayout.LayoutParams layoutParams){

    }


    public void onStyleContinue(TextView continueText, LinearLayout.LayoutParams layoutParams){

    }

    public void onStyleButton(Button button, LinearLayout.LayoutParams layoutParams){

    }

    public void onStyleCheckBox(CheckBox checkBox, LinearLayout.LayoutParams layoutParams){

    }

    //xy协议点击部分字体颜色 默认 #FF2787F5
    public String getXySpanUpdateColor(){
        // The default colour for the clickable agreement text; a subclass can override it.
        return "#FF2787F5";
    }


    @Override
    public void attachView() {
        // Hands this view to LoginAdapterHolder.
        LoginAdapterHolder.attach(this);
    }

    @Override
    public boolean isDismissed() {
        // Always false, whether or not the card is showing.
        return false;
    }

    @Override
    public void setListener(LoginListener callback) {
        // The cast throws ClassCastException if the callback is not a CancellationCheckListener; a
        // null callback passes and leaves the listener unset.
        listener = (CancellationCheckListener) callback;
    }



    @Override
    public void setLoginAdapter(AbstractLoginAdapter adapter) {
        // Hands the adapter and this view to LoginAdapterHolder.
        LoginAdapterHolder.setLoginAdapter(this,adapter);
    }

    /**
     * Opens the next view under a fixed tag through LoginTagManager and keeps it in cancelCheck.
     * Callers get null, so finish() is the only path here that reaches that view.
     */
    public LoginView startCancellationCheck(){

        cancelCheck = LoginTagManager.getInstance().show(
                "Cancellation_Check_tag",
                "",
                new CancellationCheckListener() {
            // Forwards confirm and dismiss to this view's listener, read at call time, so a
            // listener set after the next step opens still receives them.
            @Override
            public void onConfirm() {
                if(listener != null){
                    listener.onConfirm();
                }
            }

            @Override
            public void onDisMiss() {
                if(listener != null){
                    listener.onDisMiss();
                }
            }

            // A no-UI dismissal of the next step is not passed on.
            @Override
            public void onNoUiMiss() {

            }
        });
        return null;
    }



    @Override
    public void finish() {
        log("finish");
        // Removes this card first, then closes the next-step view if one was opened.
        removeViews();
        if (cancelCheck != null) {
            cancelCheck.finish();
        }

    }
}
