/*
 * Shows a PayProgressDialog over a plain activity and checks that its icon view holds a drawable
 * and runs a RotateAnimation that repeats without end.
 */
package com.common.pay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayProgressDialogTest {

    @Test
    public void showsItsLayoutWithTheIconTurning() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The icon is read through findViewById, so the dialog must have inflated its layout by
        // the time show returns.
        PayProgressDialog dialog = new PayProgressDialog(activity, 0);
        dialog.show();
        assertTrue(dialog.isShowing());
        ImageView icon = dialog.findViewById(R.id.icon);
        assertNotNull(icon.getDrawable());
        Animation animation = icon.getAnimation();
        assertTrue(animation instanceof RotateAnimation);
        assertTrue(animation.getRepeatCount() == Animation.INFINITE);
    }
}
