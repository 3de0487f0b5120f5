/*
 * Shows a fixed-size, centred, cancelable confirmation dialog whose layout has a yes button and a
 * no button. Window setup runs once from onCreate, so the positive click listener must be supplied
 * through setPositiveListener before the dialog is first shown. The no button always just cancels.
 * An optional DialogListener is told about each onStart and onStop after the superclass has
 * handled them.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.common.common.R;

import app.channel.ScreenUtil;

public class ExitDialog extends Dialog {

    private DialogListener listener;
    private View.OnClickListener positiveListener;

    public ExitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Must run from onCreate: requestWindowFeature only works before setContentView, and the
     * buttons can only be found once the layout is set.
     */
    private void setupWindow(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.com_exit_dialog);
        setCancelable(true);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window size is 280 by 200 passed through ScreenUtil.dp2px, and 0.8 dims whatever
        // lies behind the dialog on a 0 to 1 scale.
        params.width = ScreenUtil.dp2px(context, 280.0f);
        params.height = ScreenUtil.dp2px(context, 200.0f);
        params.dimAmount = 0.8f;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        if (null != positiveListener) {
            findViewById(R.id.com_exit_submityes_btn).setOnClickListener(positiveListener);
        }
        findViewById(R.id.com_exit_submitno_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listener != null) {
            listener.onStop();
        }
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
    }

    @Override
    public void show() {
        super.show();
    }
}
