/*
 * Progress dialog whose root view can be rotated. init() shows the title and progress bar, then
 * posts a RotateRunnable to the root view, which applies the rotation once the view is attached
 * and reads the rotation field at that moment. setRotation() must therefore be called before that
 * posted task runs for the value to take effect.
 */
package com.evrebex.liblink.dialog;

import android.content.Context;
import android.widget.RelativeLayout;

import com.evrebex.liblink.R;

public class RotatableDialog extends BaseDialog {
    private int messageRes;
    int rotation;

    private OnDetachListener detachListener;

    public interface OnDetachListener {
        void onDetach();
    }

    public RotatableDialog(Context context, int msg) {
        super(context);
        this.messageRes = msg;
    }

    @Override // com.evrebex.liblink.dialog.BaseDialog
    protected void init() {
        setTitleText(this.messageRes);
        showProgress();
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.link_dialog_root_view);
        rootView.post(new RotateRunnable(this, rootView));
    }

    public void stopProgress() {
        this.progressBar.stopAnimation();
    }

    public void setDetachListener(OnDetachListener onDetachListener) {
        this.detachListener = onDetachListener;
    }

    public void setRotation(int degree) {
        this.rotation = degree;
    }

    @Override // android.app.Dialog, android.view.Window.Callback
    public void onDetachedFromWindow() {
        if (this.detachListener != null) {
            // The listener is told before the window teardown in the superclass.
            this.detachListener.onDetach();
        }
        super.onDetachedFromWindow();
    }
}
