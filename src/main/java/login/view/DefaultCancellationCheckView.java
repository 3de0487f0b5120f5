/*
 * Sizes the confirmation card and leaves the other elements as CancellationCheckView lays them
 * out, since every layout hook except layoutContainer is empty.
 */
package login.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The deletion confirmation as the SDK shows it: a centred 340x300dp card, the rest as laid out.
 */
public class DefaultCancellationCheckView extends CancellationCheckView {

    public DefaultCancellationCheckView(Context context, String tag) {
        super(context, tag);
    }

    @Override
    public void layoutContainer(View contentView, FrameLayout.LayoutParams layoutParams) {
        // For the 340x300dp card, a density of 2.0 gives 680 by 600 pixels.
        layoutParams.width = dp(340);
        layoutParams.height = dp(300);
        // Gravity.CENTER centres the card both horizontally and vertically within its FrameLayout
        // parent.
        layoutParams.gravity = Gravity.CENTER;
    }

    @Override
    public void layoutCloseIcon(ImageView closeBtn, LayoutParams layoutParam) {
    }

    @Override
    public void layoutTitle(TextView title, LayoutParams layoutParam) {
    }

    @Override
    public void layoutNotice(TextView notice, LayoutParams layoutParam) {
    }

    @Override
    public void layoutDesc(TextView desc, LayoutParams layoutParam) {
    }

    @Override
    public void layoutCancelButton(Button cancelButton, LayoutParams layoutParam) {
    }

    @Override
    public void layoutConfirmButton(Button enterButton, LayoutParams layoutParam) {
    }
}
