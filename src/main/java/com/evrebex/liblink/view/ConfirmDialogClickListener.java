/*
 * A dialog click handler that disconnects screen mirroring, then continues the button's
 * permission-checked launch, and finally dismisses the dialog.
 */
package com.evrebex.liblink.view;

import android.content.DialogInterface;

import com.evrebex.liblink.manager.mirror.ScreenMirroringManager;

class ConfirmDialogClickListener implements android.content.DialogInterface.OnClickListener {
	final HomeCategoryButton button;

	ConfirmDialogClickListener(HomeCategoryButton button) {
		this.button = button;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ScreenMirroringManager.getInstance().disconnect();
		button.launchWithPermission();
		dialog.dismiss();
	}
}
