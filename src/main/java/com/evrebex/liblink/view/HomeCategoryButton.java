/*
 * A home-screen tile built in code from XML attributes: a centered LinearLayout holding an icon
 * and a title, plus an optional "new" badge pinned to the top-right corner. All three constructors
 * end in readAttributes, which builds the children and makes the tile its own click listener. A
 * click first checks for a live screen-mirroring connection, then goes through
 * launchWithPermission, which either asks the hosting PermissionBaseActivity for runtime
 * permissions or calls launchActivity at once. launchActivity starts the Activity mapped to the
 * action string, logs two tracking events and records in CacheStore that the badge was seen.
 */
package com.evrebex.liblink.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.activities.PermissionBaseActivity;
import com.evrebex.liblink.manager.mirror.ScreenMirroringManager;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.DimenUtils;
import com.evrebex.liblink.util.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页按钮的控件
 */
public class HomeCategoryButton extends RelativeLayout implements View.OnClickListener {


    private ImageView iconView;
    private TextView titleView;
    private LinearLayout contentLayout;
    private Context context;
    private String action;
    /**
     * Maps an action string to the event name that launchActivity logs; an action not listed here
     * yields null for both tracking calls.
     */
    private static final Map<String, String> activityPages = new HashMap<String, String>(7);
    private TextView newFunctionView;
    /**
     * One callback per tile, handed to every checkAndRequest call made by launchWithPermission.
     */
    private PermissionBaseActivity.PermissionCallback permissionCallback = new PermissionResultCallback(this);

    static {
        activityPages.put("NewCoursePlayActivity", "CourseWareFromHome");
        activityPages.put("ScreenSyncActivity", "ScreenProjectionFromHome");
        activityPages.put("FileTransferActivity", "UploadFromHome");
        activityPages.put("CameraActivity", "CameraFromHome");
        activityPages.put("TouchPadActivity", "TouchPadFromHome");
        activityPages.put("RemoteScreenActivity", "RemoteDesktopFromHome");
        activityPages.put("ScreenMirroringActivity", "PhoneProjectionFromHome");
        activityPages.put("ENFeedbackActivity", "FeedbackEquipmentFromHome");
    }


    public HomeCategoryButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readAttributes(attrs);
    }


    public HomeCategoryButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeCategoryButton(Context context) {
        this(context, null, 0);
    }

    //读取属性值
    private void readAttributes(AttributeSet attrs) {
        // The one-argument constructor passes a null AttributeSet, so every lookup below then
        // falls back to its default value.
        TypedArray t = this.context.obtainStyledAttributes(attrs, R.styleable.HomeCategoryButton);
        // Defaults to the portrait layout when is_port is absent.
        boolean isPortrait = t.getBoolean(R.styleable.HomeCategoryButton_is_port, true);
        // 初始化内部线性布局
        setupContentLayout(isPortrait);
        // 设置图标大小
        int imageRes = t.getResourceId(R.styleable.HomeCategoryButton_image_src, 0);
        // With no image_size set, the icon gets 0x0 layout params and takes no space.
        int imageSize = t.getDimensionPixelSize(R.styleable.HomeCategoryButton_image_size, 0);
        // setupContentLayout has to run first, because setupIcon and setupTitle add into
        // contentLayout; the icon is added before the title, so it sits above the text in portrait
        // and to its left in landscape.
        setupIcon(imageRes, imageSize);

        //设置文字尺寸
        int textSize = t.getResourceId(R.styleable.HomeCategoryButton_text_size, 0);
        // text_size is read as a resource id, not a dimension, and converted by
        // DimenUtils.getDimension; the int result goes to setTextSize, which treats it as sp.
        textSize = DimenUtils.getDimension(textSize, getResources());
        String text = t.getString(R.styleable.HomeCategoryButton_text);
        int textWidth = t.getDimensionPixelSize(R.styleable.HomeCategoryButton_text_width, 0);
        int textHeight = t.getDimensionPixelSize(R.styleable.HomeCategoryButton_text_height, 0);
        //设置文字颜色
        int textColor = getResources().getColor(R.color.home_button_text_color_normal);
        setupTitle(text, textWidth, textHeight, textSize, textColor, isPortrait);
        // The action string is used three ways: as the key for the Activity class, as the key into
        // activityPages, and as the CacheStore key for the badge. It is null when the attribute is
        // missing.
        action = t.getString(R.styleable.HomeCategoryButton_action);
        setOnClickListener(this);
        setBackgroundResource(R.drawable.home_button_bg_color);

        boolean hasNewFuction = t.getBoolean(R.styleable.HomeCategoryButton_new_function, false);
        // The badge appears only when new_function is true and CacheStore has not yet stored true
        // under this action. launchActivity stores that value, so after the first launch, tiles
        // built later no longer show the badge.
        if (hasNewFuction && !CacheStore.getBoolean(action, false)) {
            showNewFunctionBadge();
        }
        // Every attribute is read before this point; the TypedArray must not be used after
        // recycle.
        t.recycle();
    }

    // 初始化内部线性布局
    private void setupContentLayout(boolean isPortrait) {
        contentLayout = new LinearLayout(this.context);
        // Portrait stacks icon over text, centered horizontally; landscape puts them side by side,
        // centered vertically.
        if (isPortrait) {
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        } else {
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        }
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The content block wraps its children and is centered in the tile, whatever the tile's
        // own size.
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(contentParams);
        addView(contentLayout);
    }

    // 设置图标大小
    private void setupIcon(int imageRes, int imageSize) {
        iconView = new ImageView(this.context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
        iconView.setLayoutParams(params);
        iconView.setImageResource(imageRes);
        contentLayout.addView(iconView);
    }

    //设置文字
    private void setupTitle(String text, int textWidth, int textHeight, int textSize, int textColor, boolean isPortrait) {
        titleView = new TextView(this.context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(textParams);
        titleView.setTextColor(Color.rgb(0xce, 0xcf, 0xd5));
        if (!isPortrait) {
            // In landscape the text hugs the right edge of its fixed-width box, next to the icon.
            titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            titleView.setGravity(Gravity.CENTER);
        }
        titleView.setTextSize(textSize);
        titleView.setText(text);
        titleView.setTextColor(textColor);
        contentLayout.addView(titleView);
    }

    private void showNewFunctionBadge() {
        newFunctionView = new TextView(this.context);
        // The badge is a direct child of the RelativeLayout rather than of contentLayout, so it
        // sits in the top-right corner with fixed margins, apart from the centered content.
        LayoutParams params = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.home_new_function_button_width),
                getResources().getDimensionPixelSize(R.dimen.home_new_function_button_height));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int marginRight = getResources().getDimensionPixelSize(R.dimen.home_new_function_button_margin_right);
        int marginTop = getResources().getDimensionPixelSize(R.dimen.home_new_function_button_margin_top);
        params.rightMargin = marginRight;
        params.topMargin = marginTop;
        newFunctionView.setLayoutParams(params);
        newFunctionView.setBackgroundResource(R.drawable.link_home_button_new_function);
        newFunctionView.setText(R.string.link_new_function);
        newFunctionView.setTextColor(Color.WHITE);
        newFunctionView.setGravity(Gravity.CENTER);
        float textSize = DimenUtils.getDimension(R.dimen.home_new_function_button_text_size, getResources());
        newFunctionView.setTextSize(textSize);
        // It is added after contentLayout, so it is drawn on top of it.
        addView(newFunctionView);
    }

    @Override
    public void onClick(View v) {
        // The dialog only appears when mirroring is connected and the target is not one of the two
        // mirroring screens. For example, TouchPadActivity while connected asks first;
        // ScreenMirroringActivity goes straight on.
        boolean needStopMirror = ScreenMirroringManager.getInstance().isConnected() && !"ScreenSyncActivity".equals(action) && !"ScreenMirroringActivity".equals(action);
        if (needStopMirror) {
            showMirroringConflictDialog();
        } else {
            launchWithPermission();
        }
    }

    //提示框确认按钮监听器
    private static class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
        /**
         * A strong reference to the tile, so the dialog's positive button can reach
         * launchWithPermission.
         */
        private final HomeCategoryButton categoryButton;

        public ConfirmDialogClickListener(HomeCategoryButton categoryButton) {
            this.categoryButton = categoryButton;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Mirroring is stopped before launching, so the new page never starts while the link
            // is still up; the permission check still runs on this path.
            ScreenMirroringManager.getInstance().disconnect();
            categoryButton.launchWithPermission();
        }
    }

    private void showMirroringConflictDialog() {
        // The negative button has no listener, so Cancel only dismisses the dialog and nothing is
        // launched.
        new AlertDialog.Builder(this.context, R.style.AppTheme_Dialog_Alert)
                .setTitle(R.string.link_mirroring_conflict_msg)
                .setPositiveButton(R.string.link_screen_mirroring_stop, new ConfirmDialogClickListener(this))
                .setNegativeButton(R.string.link_common_cancel, null)
                .create().show();
    }

    /**
     * Package-private so ConfirmDialogClickListener can call it; launchActivity runs here directly
     * or, for permission-gated actions, is left to the permission callback.
     */
    final void launchWithPermission() {
        // Outside a PermissionBaseActivity no permission is requested and every action launches
        // directly.
        if (getContext() instanceof PermissionBaseActivity) {
            if ("CameraActivity".equals(action)) {
                //请求需要的权限
                ((PermissionBaseActivity) getContext())
                        .checkAndRequest(permissionCallback,
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if ("NewCoursePlayActivity".equals(action)
                    || "FileTransferActivity".equals(action)) {
                //请求需要的权限
                ((PermissionBaseActivity) getContext())
                        .checkAndRequest(permissionCallback,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                // Actions other than the three gated ones need no runtime permission.
                launchActivity();
            }
        } else {
            launchActivity();
        }

    }

    final void launchActivity() {
        Intent intent = new Intent(getContext(),
                RemoteControlBaseApplication.getApp().getActivityClass(action));
        // Restricts intent resolution to this app's own package.
        intent.setPackage(context.getPackageName());
        this.context.startActivity(intent);
        // Both events use the same page name; the second also passes "ConnectControlActivity".
        EventTracker.onEvent(this.context, activityPages.get(action));
        EventTracker.onEvent(this.context, "ConnectControlActivity", activityPages.get(action));
        // newFunctionView is set only when the badge was built in readAttributes. The reference is
        // kept after removeView, so each later launch from this tile writes the CacheStore flag
        // again.
        if (newFunctionView != null) {
            removeView(newFunctionView);
            CacheStore.putValue(action, Boolean.valueOf(true));
        }
    }

}
