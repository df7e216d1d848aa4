/*
 * Applies the dialog's rotation to its root layout. For quarter turns such as 90 or 270 degrees it
 * first makes the window fill the screen, then sizes and centres the layout before turning it.
 */
package com.evrebex.liblink.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evrebex.liblink.DisplayHelper;

class RotateRunnable implements Runnable {
    final RotatableDialog dialog;
    final RelativeLayout layout;

    RotateRunnable(RotatableDialog rotatableDialog, RelativeLayout rootView) {
        this.dialog = rotatableDialog;
        this.layout = rootView;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.dialog.rotation % 180 != 0) {
            Window window = this.dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.format = 1;
            params.flags = 1024;
            params.x = 0;
            params.y = 0;
            // -1 is MATCH_PARENT and 17 is Gravity.CENTER, so the window covers the whole screen.
            params.width = -1;
            params.height = -1;
            params.gravity = 17;
            window.setAttributes(params);
            ViewGroup.LayoutParams layoutParams = this.layout.getLayoutParams();
            // The width is set to 4/5 of the screen height, and the layout is measured at that
            // width before centring.
            layoutParams.width = (DisplayHelper.screenHeight * 4) / 5;
            this.layout.setLayoutParams(layoutParams);
            this.layout.measure(View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(DisplayHelper.screenHeight, View.MeasureSpec.AT_MOST));
            this.layout.setX((DisplayHelper.screenWidth - layoutParams.width) / 2);
            this.layout.setY((DisplayHelper.screenHeight - this.layout.getMeasuredHeight()) / 2);
        }
        // This runs for every rotation; for 0 or 180 degrees the layout keeps its size and
        // position.
        this.layout.setRotation(this.dialog.rotation);
    }
}
