/*
 * Shows a progress dialog whose body is a custom layout, with the layout's icon view running an
 * animation loaded from resources when the dialog is created.
 */
package com.common.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class PayProgressDialog extends ProgressDialog{
    private Context context;
    public PayProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.pay_custom_progress_dialog, null);
        ((ImageView)view.findViewById(R.id.icon)).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_pay_progress));
        // Set after super.onCreate so the inflated view replaces the layout that ProgressDialog
        // installs there.
        setContentView(view);
    }

    @Override
    public void show(){
        super.show();
    }
}
