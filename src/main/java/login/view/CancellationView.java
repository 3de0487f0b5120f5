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
     * Each onStyle* and onLayoutMain hook runs after the defaults are set and before the view is
     * added. A subclass can therefore override any size, margin or style.
     */
    private CancellationCheckListener listener;

    private LoginView cancelCheck;

    private RelativeLayout overlay;
    private int secondsLeft = 15;
    private CountDownTimer countDownTimer;

    private boolean removed = false;
    private TextView continueView;
    private CheckBox policyCheckBox;
    public CancellationView(Context context, String tag) {
        super(context);

        setPadding(0, 0, 0, 0);
        setOrientation(VERTICAL);
        setTag(tag);

    }

    @SuppressLint("ClickableViewAccessibility")
    private void addOverlay(Activity activity) {
        // 初始化遮罩层
        overlay = new RelativeLayout(activity);
        overlay.setBackgroundColor(Color.argb(160, 0, 0, 0)); // 设置黑色半透明

        // 设置触摸监听器，拦截所有触摸事件
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so nothing under the dimmed layer can be
                // reached while the card is shown.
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
     * The prefix lets these lines be filtered out in the shared log.
     */
    private void log(String msg){
        Logger2.log("CancellationMainView ---" + msg);
    }

    /**
     * The close container is added right after the card is attached, so it is the card's first
     * child, aligned to the right.
     */
    private void addCloseButton(Activity activity){
        //关闭按钮
        RelativeLayout closeBtnView = new RelativeLayout(activity);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT|Gravity.TOP;
        this.addView(closeBtnView, layoutParams);

        ImageView btnCloseBottom = new ImageView(activity);
        // The image does not take clicks, so taps fall through to closeBtnView, which owns the
        // listener.
        btnCloseBottom.setClickable(false);
        btnCloseBottom.setFocusable(false);
        int bottomImgRes = ResourceUtil.getIdentifier("drawable", "login_closebtn");
        btnCloseBottom.setBackgroundResource(bottomImgRes);
        RelativeLayout.LayoutParams layoutParamsClose = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsClose.width = ScreenUtil.dp2px(activity, 20);
        layoutParamsClose.height = ScreenUtil.dp2px(activity, 20);
        layoutParamsClose.setMargins(ScreenUtil.dp2px(activity, 20), ScreenUtil.dp2px(activity, 20), ScreenUtil.dp2px(activity, 20), 0);
        layoutParamsClose.addRule(RelativeLayout.CENTER_IN_PARENT);
        onStyleCloseButton(btnCloseBottom,layoutParamsClose);
        closeBtnView.addView(btnCloseBottom,layoutParamsClose);
        closeBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log(" 关闭");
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

        ViewGroup     group = (ViewGroup) this.getParent();
        if(group != null){
            group.removeView(this);
        }

        if(overlay != null){
            ViewGroup group2 = (ViewGroup) overlay.getParent();
            if(group2 != null){
                group2.removeView(overlay);
            }
        }

        if(countDownTimer != null){
            // Calling onFinish() by hand before cancel() puts the continue label back to its idle
            // text, makes it clickable and resets secondsLeft to 15, since cancel() alone never
            // runs onFinish. Setting removed makes any tick still queued do nothing.
            countDownTimer.onFinish();
            countDownTimer.cancel();
            removed = true;
        }



    }

    private void startCountdown(){
        if(continueView == null){
            return;
        }
        continueView.setClickable(false);
        // A new countdown's ticks count again after an earlier one was stopped by removeViews.
        removed = false;
        //倒计时
        countDownTimer = new CountDownTimer(secondsLeft * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once removeViews has run, later ticks leave the label alone.
                if(removed){
                   return;
                }
                // The count drops before it is drawn, so starting from 15 the label first reads
                // "(14)s".
                secondsLeft--;
                if(continueView != null) {
                    continueView.setText(Logger2.getStrings().getString("jh_zx_continue") + "("+secondsLeft+")s");
                    continueView.setTextColor(Color.GRAY);
                }
            }
            @Override
            public void onFinish() {
                if(continueView != null){
                    continueView.setClickable(true);
                    continueView.setText(Logger2.getStrings().getString("jh_zx_continue"));
                    secondsLeft = 15;
                }
            }
        }.start();
    }


    @Override
    public void show(String s) {
        showCancellationView();
    }

    public void showCancellationView(){

        log(" showCancellationView 注销主页面 view");
        Activity activity = ActivityTracker.getTracker().getCurrentActivity();
        // If there is no current activity, or it is finishing, nothing is shown and no countdown
        // starts.
        if(activity != null && !activity.isFinishing()){

            //添加遮罩
            addOverlay(activity);

            setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_white"));

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // The card is the smaller of 360dp and the screen width minus 20 raw pixels. At 1080
            // px wide and density 3, that is min(1080, 1060) = 1060.
            layoutParams.width = Math.min(ScreenUtil.dp2px(activity, 360),
                    ScreenUtil.getScreenWidth(activity) - 20);

            layoutParams.gravity = Gravity.CENTER;

            onLayoutMain(CancellationView.this,layoutParams);

            // addContentView puts the card into the activity's content FrameLayout, which is why
            // the params are FrameLayout ones. Calling this method again while the card is still
            // attached throws, because a view with a parent cannot be added again.
            activity.addContentView(this, layoutParams);

            //增加关闭按钮
            addCloseButton(activity);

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
            CancellationView.this.addView(titleView, titleLayoutParams);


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
            noticeLayoutParams.setMargins(ScreenUtil.dp2px(activity, 20),
                    ScreenUtil.dp2px(activity,portraitScale(20)),ScreenUtil.dp2px(activity, 10), 0);
            onStyleLink(notice,noticeLayoutParams);
            CancellationView.this.addView(notice, noticeLayoutParams);
            /**
             * 包含滚动列表
             */
            ScrollView scrollView = new ScrollView(activity);
            scrollView.setId(100015);
            scrollView.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams midLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            midLayoutParams.width = ScreenUtil.dp2px(activity, 320);
            midLayoutParams.setMargins(ScreenUtil.dp2px(activity, 20),
                    ScreenUtil.dp2px(activity, portraitScale(16)), ScreenUtil.dp2px(activity, 20), 0);
            onStyleScroll(scrollView,midLayoutParams);
            CancellationView.this.addView(scrollView, midLayoutParams);

            LinearLayout scrollView_L = new LinearLayout(activity);
            scrollView_L.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams scrollViewL_LayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            scrollViewL_LayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            // This sets the weight on the params already attached to the scrollView, so it still
            // applies at the next layout. The scroll area then takes the leftover height, which
            // keeps the buttons below it on screen.
            midLayoutParams.weight = 1;
            scrollView.addView(scrollView_L, scrollViewL_LayoutParams);


            //标题 须知
            TextView when1 = new TextView(activity);
            when1.setText(Logger2.getStrings().getString("jh_zx_policy_bz"));
            when1.setId(100014);
            when1.setTextColor(Color.BLACK);
            when1.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    Logger2.getStrings().getDimension("jh_text_16"));
            when1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            LinearLayout.LayoutParams when1LayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            when1LayoutParams.setMargins(0, ScreenUtil.dp2px(activity, portraitScale(10)), ScreenUtil.dp2px(activity, 10), 0);
            onStyleTitle(when1,when1LayoutParams);
            scrollView_L.addView(when1, when1LayoutParams);

            addPolicyDetail(activity,scrollView_L);

            TextView whenNotice = new TextView(activity);
            whenNotice.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    Logger2.getStrings().getDimension("jh_text_14"));
            whenNotice.setBackgroundColor(Color.WHITE);
            whenNotice.setText(Logger2.getStrings().getString("jh_zx_policy_notice_down"));
            whenNotice.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams whenNoticeML = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            whenNoticeML.setMargins(0, ScreenUtil.dp2px(activity, 10), 0, 0);
            onStyleNotice(whenNotice,whenNoticeML);
            scrollView_L.addView(whenNotice,whenNoticeML);

            //协议选择
            LinearLayout xyLL = new LinearLayout(activity);
            xyLL.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams xyyLL = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            xyyLL.setMargins(ScreenUtil.dp2px(activity, 20),
                    ScreenUtil.dp2px(activity, portraitScale(20)),
                    ScreenUtil.dp2px(activity, 20), 0);
            addView(xyLL,xyyLL);

            //勾选框
            policyCheckBox = new CheckBox(activity);
            int checkResId = ResourceUtil.getIdentifier("drawable", "login_checkbox_selector");
            // Removing the default button drawable leaves the background selector as the only
            // checked indicator.
            policyCheckBox.setButtonDrawable(null);
            policyCheckBox.setBackgroundResource(checkResId);

            LayoutParams layoutParamsyd = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParamsyd.gravity =  Gravity.CENTER_VERTICAL;
            layoutParamsyd.width =  ScreenUtil.dp2px(activity, 18);
            layoutParamsyd.height =  ScreenUtil.dp2px(activity, 18);
            layoutParamsyd.setMargins(ScreenUtil.dp2px(activity, 10),
                    0, ScreenUtil.dp2px(activity, 6), 0);
            onStyleCheckBox(policyCheckBox,layoutParamsyd);
            xyLL.addView(policyCheckBox,layoutParamsyd);

            TextView tv = new TextView(activity);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Logger2.getStrings().getDimension("jh_text_14"));
            tv.setText(Logger2.getStrings().getString("jh_zx_policy_xy1"));
            tv.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams xy1 = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            xy1.gravity = Gravity.CENTER_VERTICAL;
            onStyleAgreement(tv,xy1);
            xyLL.addView(tv, xy1);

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
                    // The color string must be something Color.parseColor accepts, or drawing
                    // throws IllegalArgumentException.
                    ds.setColor(Color.parseColor(getXySpanUpdateColor()));
                }
            }, 0, privacyString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            // ClickableSpan gets no clicks unless the TextView uses LinkMovementMethod.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.append(privacyString);

            // Concatenating with "" turns a null config value into the text "null" instead of
            // passing null.
            SpannableString privacy2String = new SpannableString(""+Logger2.getStrings().getString("jh_zx_policy_xy3"));
            tv.append(privacy2String);

            /**
             * 增加按钮
             */
            final Button btn = new Button(activity);
            btn.setPadding(0, 0, 0, 0);
            btn.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_blue"));
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    log(" 点击取消");
                    if(listener != null){
                        listener.onDisMiss();
                    }
                    removeViews();
                }
            });
            btn.setText(Logger2.getStrings().getString("jh_zx_close"));
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, Logger2.getStrings().getDimension("jh_text_button"));
            btn.setGravity(Gravity.CENTER);
            btn.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams layoutParamsbtn1 = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParamsbtn1.width = ScreenUtil.dp2px(activity, 300);
            layoutParamsbtn1.height = ScreenUtil.dp2px(activity, 50);
            layoutParamsbtn1.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParamsbtn1.setMargins(0, ScreenUtil.dp2px(activity, portraitScale(20)), 0, 0);
            onStyleButton(btn,layoutParamsbtn1);
            CancellationView.this.addView(btn, layoutParamsbtn1);



            continueView = new TextView(activity);
            continueView.setId(100017);
            continueView.setBackgroundColor(Color.WHITE);
            continueView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                        log(" 点击继续");
                        //勾选选项提示
                        if(policyCheckBox.isChecked()) {
                            startCancellationCheck();
                            removeViews();
                        }else{
                            Logger2.getStrings().showToast(Logger2.getStrings().getString("jh_zx_policy_gx"));
                        }
                }
            });
            continueView.setText(Logger2.getStrings().getString("jh_zx_continue"));
            continueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Logger2.getStrings().getDimension("jh_text_button"));
            continueView.setGravity(Gravity.CENTER);
            // This must come after setOnClickListener, because setting a click listener makes the
            // view clickable again. The countdown enables it in onFinish.
            continueView.setClickable(false);
            continueView.setTextColor(Color.parseColor("#FF898989"));
            LinearLayout.LayoutParams continueLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            continueLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            continueLayoutParams.height = ScreenUtil.dp2px(activity, 46);
            continueLayoutParams.setMargins(0, ScreenUtil.dp2px(activity, portraitScale(8)),
                    0, ScreenUtil.dp2px(activity, portraitScale(8)));
            onStyleContinue(continueView,continueLayoutParams);
            CancellationView.this.addView(continueView, continueLayoutParams);

            startCountdown();
        }


    }
    public void addPolicyDetail(Activity activity,LinearLayout scrollView_L){
        TextView when1_1 = new TextView(activity);
        when1_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Logger2.getStrings().getDimension("jh_text_16"));
        when1_1.setBackgroundColor(Color.parseColor("#F5FAFE"));
        when1_1.setText("1."
                + Logger2.getStrings().getString("jh_zx_policy_check")
                + "\n\n2."+ Logger2.getStrings().getString("jh_zx_policy_down") +"\n");
        when1_1.setTextColor(Color.GRAY);
        // These paddings are raw pixels, not dp.
        when1_1.setPadding(20, 25, 10, 20);
        LinearLayout.LayoutParams when1_1LayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        when1_1LayoutParams.setMargins(0, ScreenUtil.dp2px(activity, 10), 0, 0);
        onStyleDetail(when1_1,when1_1LayoutParams);
        scrollView_L.addView(when1_1, when1_1LayoutParams);
    }

    /**
     * In landscape the value is halved with integer division, so 20 becomes 10, 8 becomes 4 and 9
     * becomes 4.
     */
    public int portraitScale(int num){
        Activity activity = ActivityTracker.getTracker().getCurrentActivity();
        if(com.common.common.ScreenUtil.isPortrait(activity)){
            return num;
        }else{
            return num/2;
        }
    }
    public void onLayoutMain(View mainView,FrameLayout.LayoutParams layoutParams){

    }

    public void onStyleTitle(TextView titleTv,LinearLayout.LayoutParams layoutParams){

    }

    public void onStylePolicy(TextView policyTv, LinearLayout.LayoutParams layoutParams){

    }

    public void onStyleCloseButton(ImageView closeImgBtn, RelativeLayout.LayoutParams layoutParams){

    }

    public void onStyleNotice(TextView policyTv, LinearLayout.LayoutParams layoutParams){

    }

    public void onStyleDetail(TextView policyTv, LinearLayout.LayoutParams layoutParams){

    }

    public void onStyleAgreement(TextView policyTv, LinearLayout.LayoutParams layoutParams){

    }

    public void onStyleLink(TextView policyTv, LinearLayout.LayoutParams layoutParams){

    }


    public void onStyleScroll(ScrollView scrollView, LinearLayout.LayoutParams layoutParams){

    }


    public void onStyleContinue(TextView continueTv, LinearLayout.LayoutParams layoutParams){

    }

    public void onStyleButton(Button button, LinearLayout.LayoutParams layoutParams){

    }

    public void onStyleCheckBox(CheckBox checkBox, LinearLayout.LayoutParams layoutParams){

    }

    //xy协议点击部分字体颜色 默认 #FF2787F5
    public String getXySpanUpdateColor(){
        return "#FF2787F5";
    }


    @Override
    public void attachView() {
        LoginAdapterHolder.attach(this);
    }

    @Override
    public boolean isDismissed() {
        // This view cannot be skipped.
        return false;
    }

    @Override
    public void setListener(LoginListener callback) {
        // The callback must be a CancellationCheckListener, or this cast throws
        // ClassCastException. A null callback leaves the listener null, and every call on it is
        // guarded.
        listener = (CancellationCheckListener) callback;
    }



    @Override
    public void setLoginAdapter(AbstractLoginAdapter adapter) {
        LoginAdapterHolder.setLoginAdapter(this,adapter);
    }

    public LoginView startCancellationCheck(){

        // The registered view is kept so that finish() can close it too. Its confirm and dismiss
        // events are passed on to this view's listener, and onNoUiMiss is ignored.
        cancelCheck = LoginTagManager.getInstance().show(
                "Cancellation_Check_tag",
                "",
                new CancellationCheckListener() {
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

            @Override
            public void onNoUiMiss() {

            }
        });
        // This always returns null. The registered view is reachable only through cancelCheck.
        return null;
    }



    /**
     * This closes this card and its overlay, then any cancellation check view started from the
     * continue path.
     */
    @Override
    public void finish() {
        log("finish");
        removeViews();
        if (cancelCheck != null) {
            cancelCheck.finish();
        }

    }
}
