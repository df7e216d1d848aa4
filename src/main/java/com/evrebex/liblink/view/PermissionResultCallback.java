/*
 * Handles the permission result for a HomeCategoryButton. On success it launches the button's
 * activity. Otherwise it shows a toast listing the refused permissions. The failure branch casts
 * the button's context, so the button must be hosted in a PermissionBaseActivity.
 */
package com.evrebex.liblink.view;

import com.evrebex.liblink.R;
import com.evrebex.liblink.activities.PermissionBaseActivity;
import com.renvivex.commons.utils.ToastUtil;

import java.util.List;

class PermissionResultCallback implements PermissionBaseActivity.PermissionCallback {
	final HomeCategoryButton button;

	PermissionResultCallback(HomeCategoryButton button) {
		this.button = button;
	}

	@Override
	public void onResult(boolean success, List<String> permissions) {
		if (success) {
			button.launchActivity();
		} else {
			PermissionBaseActivity activity = (PermissionBaseActivity) button.getContext();
			ToastUtil.showText(button.getContext(), button.getContext()
					.getString(R.string.permission_not_granted, activity.joinPermissionNames(permissions)));
		}
	}
}
