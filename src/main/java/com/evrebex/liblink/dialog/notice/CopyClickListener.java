/*
 * Copy-and-close handler. When copying is enabled and the not-show-again box is ticked, it stores
 * true under the app's version name in CacheStore; in every case it then copies the address and
 * dismisses the dialog.
 */
package com.evrebex.liblink.dialog.notice;

import android.view.View;

import com.evrebex.liblink.PackageInfoHelper;
import com.evrebex.liblink.util.CacheStore;

class CopyClickListener implements View.OnClickListener {
    final PcInstallerDialog dialog;

    CopyClickListener(PcInstallerDialog pcInstallerDialog) {
        this.dialog = pcInstallerDialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (this.dialog.copyEnabled && this.dialog.checked) {
            CacheStore.putValue(PackageInfoHelper.getVersionName(this.dialog.getContext().getApplicationContext()), true);
        }
        this.dialog.copyAddress();
        this.dialog.dismiss();
    }
}
