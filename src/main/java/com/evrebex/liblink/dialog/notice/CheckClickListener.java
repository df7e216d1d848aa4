/*
 * Toggles the not-show-again flag on the installer dialog and swaps the clicked view's left icon
 * to the selected or normal drawable, keeping icon and flag in step for CopyClickListener.
 */
package com.evrebex.liblink.dialog.notice;

import android.view.View;
import android.widget.TextView;

import com.evrebex.liblink.R;

class CheckClickListener implements View.OnClickListener {
    final PcInstallerDialog.InstallerContentView content;

    CheckClickListener(PcInstallerDialog.InstallerContentView contentView) {
        this.content = contentView;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.content.dialog.checked = !this.content.dialog.checked;
        this.content.setCheckIcon((TextView) v, this.content.dialog.checked ? R.drawable.link_checkbox_selected : R.drawable.link_checkbox_normal);
    }
}
