/*
 * Notice dialog that shows an installer address as its custom body, with a button that copies the
 * address and closes, plus an optional not-show-again toggle. The checked flag is shared package
 * state: CheckClickListener flips it, and CopyClickListener reads it together with copyEnabled.
 */
package com.evrebex.liblink.dialog.notice;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.ui.wifi.InflatedLayoutView;

public class PcInstallerDialog extends ConnectFailedDialog {
    private final String address;
    boolean checked;
    boolean copyEnabled;

    public PcInstallerDialog(Context context, boolean notShowAgainEnabled, boolean copyEnabled) {
        super(context);
        this.copyEnabled = copyEnabled;
        // The address must be set before the content view is built, since that view's constructor
        // reads it into the link text.
        this.address = context.getString(R.string.pc_installer_address);
        setupViews();
        setCustomContent(new InstallerContentView(context, notShowAgainEnabled));
    }

    private void setupViews() {
        setIconRes(R.drawable.link_common_notice_pc_installer);
        setTitle(R.string.link_get_pc_installer_title);
        setConfirmText(R.string.link_copy_close);
        setConfirmListener(new CopyClickListener(this));
    }

    final void copyAddress() {
        // "clipboard" is the value of Context.CLIPBOARD_SERVICE, and the address replaces whatever
        // is on the clipboard as plain text.
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getApplicationContext().getSystemService("clipboard");
        clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", this.address));
    }

    class InstallerContentView extends InflatedLayoutView {
        final PcInstallerDialog dialog;

        public InstallerContentView(Context context, boolean notShowAgainEnabled) {
            super(context);
            this.dialog = PcInstallerDialog.this;
            ((TextView) findViewById(R.id.link_get_pc_installer_link_view)).setText(PcInstallerDialog.this.address);
            // Full parent width and 120 density-scaled units tall, which is 360 pixels at density
            // 3.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, (int) (DisplayHelper.density * 120));
            setLayoutParams(params);
            // When the toggle is disabled its view is never made visible or wired, so checked
            // stays false.
            if (notShowAgainEnabled) {
                inflateLayout();
            }
        }

        @Override // com.evrebex.liblink.ui.wifi.InflatedLayoutView
        protected int getLayoutRes() {
            return R.layout.link_get_pc_installer_content_view;
        }

        private void inflateLayout() {
            TextView view = (TextView) findViewById(R.id.link_not_show_again_view);
            view.setOnClickListener(new CheckClickListener(this));
            view.setVisibility(0);
        }

        final void setCheckIcon(TextView view, int resId) {
            Drawable checkIcon = getContext().getResources().getDrawable(resId);
            // setCompoundDrawables draws with the bounds already on the drawable, so they are set
            // first to its minimum size.
            checkIcon.setBounds(0, 0, checkIcon.getMinimumWidth(), checkIcon.getMinimumHeight());
            view.setCompoundDrawables(checkIcon, null, null, null);
        }
    }
}
