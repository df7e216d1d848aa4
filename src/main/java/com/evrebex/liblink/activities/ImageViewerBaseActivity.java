/*
 * Base for a full-screen image viewer with annotation tools. onCreate places the subclass's viewer
 * pager beneath the tool and medal overlays and builds the medal controller from the three views.
 * EventBus delivers remote keys, gestures, model events and host messages, which drive
 * annotationManager, medalView and toolsView. Listeners are registered in onStart and unregistered
 * in onStop. Subclasses must assign annotationManager before keys, back presses or finish arrive,
 * because those paths call it without a null check. finish returns through ActivityStack to the
 * presentation or home screen.
 */
package com.evrebex.liblink.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.event.GestureEvent;
import com.evrebex.liblink.event.ModelEvent;
import com.evrebex.liblink.event.ModelMessage;
import com.evrebex.liblink.event.RemoteKey;
import com.evrebex.liblink.data.LruListCache;
import com.evrebex.liblink.manager.ActivityStack;
import com.evrebex.liblink.manager.CaptureManager;
import com.evrebex.liblink.manager.annotation.AbstractAnnotationController;
import com.evrebex.liblink.manager.imageviewer.ImageViewerBuilder;
import com.evrebex.liblink.manager.imageviewer.ImageViewerController;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.view.image.ImageViewerMedalView;
import com.evrebex.liblink.view.image.ImageViewerToolsView;
import com.evrebex.liblink.view.pager.BaseEditPager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public abstract class ImageViewerBaseActivity extends BaseLinkActivity {

	protected final int modeSingle = 1;

	protected final int modeDouble = 2;

	protected final int modeNone = 0;

	protected boolean presentationEnded;

	protected BaseEditPager viewerView;

	protected FrameLayout rootLayout;

	protected ImageViewerToolsView toolsView;

	protected ImageViewerMedalView medalView;

	protected AbstractAnnotationController annotationManager;

	protected ImageViewerController medalController;

	protected boolean stopped;

	protected byte state;

	protected CaptureManager imageManager;

	public ImageViewerBaseActivity() {
		// Taken in the constructor so imageManager is usable by the key handlers without waiting
		// for onCreate.
		imageManager = CaptureManager.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before the content view is created, so the screen stays on for the whole viewing
		// session.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_image_viewer_layout);
		DisplayHelper.initScreenMetrics(this);

		// The list cache is kept when a CourseWarePresentationActivity is still in the stack, so
		// that activity's cached lists survive.
		if (!ActivityStack.getInstance().containsActivity(
				"CourseWarePresentationActivity")) {
			// 清理List缓冲
			LruListCache.getInstance().clearAll();
		}

		// The subclass must return a non-null pager, because it is used at once and again in
		// onDestroy without a check.
		viewerView = createViewerView();
		viewerView
				.setControlableOnTouchListener(new ViewerTouchListener(this));

		rootLayout = (FrameLayout) findViewById(R.id.link_image_viewer_root_view);

		FrameLayout baseView = new FrameLayout(this);
		baseView.setBackgroundResource(R.color.app_bg);
		baseView.addView(viewerView);
		// Inserting at index 0 draws the viewer beneath the tools and medal views declared in the
		// layout.
		rootLayout.addView(baseView, 0);
		toolsView = (ImageViewerToolsView) findViewById(R.id.link_image_viewer_tools_view);
		medalView = (ImageViewerMedalView) findViewById(R.id.link_image_viewer_medal_view);
		medalController = new ImageViewerBuilder().create()
				.withToolsView(toolsView).withMedalView(medalView)
				.withListView(viewerView).getController();
		// The medal view and the pager get the same removable flag, taken from whether the
		// controller is supported.
		medalView.setMedalRemoveable(medalController.isSupported());
		viewerView.setMedalRemoveable(medalController.isSupported());
		medalView.setDelegateView(toolsView);
		// Posted so that initialisation runs after the views have been attached and laid out.
		viewerView.post(new InitRunnable(this));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// These registrations pair with the unregister calls in onStop, so the overlays receive
		// events only while the activity is started.
		EventBus.getDefault().register(toolsView);
		EventBus.getDefault().register(medalView);
		// Reapplied on every start because the orientation may have changed while the activity was
		// stopped.
		applyOrientation(getResources().getConfiguration().orientation);
		if (viewerView != null) {
			viewerView.registerBus();
		}
		stopped = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (viewerView != null) {
			viewerView.refreshTool();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(toolsView);
		EventBus.getDefault().unregister(medalView);
		stopped = true;
		if (viewerView != null) {
			viewerView.unregisterBus();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		viewerView.releaseChildren(true);

		// Removes only this viewer's selected paths from the cache, leaving other entries in
		// place.
		List<String> list = getSelectedPaths();
		LruListCache.getInstance().removeAll(list);
	}

	abstract protected List<String> getSelectedPaths();

	public void onEventMainThread(ModelEvent event) {
		// The sticky event is removed so it is handled once and is not delivered again on a later
		// registration.
		EventBus.getDefault().removeStickyEvent(event);
		onImageEvent(event);
	}

	public void onEventMainThread(RemoteKey key) {
		switch (key) {
		case CAMERA:
			EventTracker.onEvent(
					RemoteControlBaseApplication.getApplicationContext(),
					"ImageViewerBaseActivity", "照相机");
			// finishAbove returns false when the presentation activity cannot be used as the
			// anchor, and Home is then used instead.
			if (!ActivityStack
					.getInstance()
					.finishAbove(
							"CourseWarePresentationActivity",
							this)) {
				ActivityStack.getInstance().finishAbove(
						"HomeActivity", this);
			}
			checkAndRequest(new PermissionResultListener(this),
					new String[] { "android.permission.CAMERA" });
			EventTracker.onEvent(this, "ImageUploadCamera");
			break;
		case ROTATION:
			medalView.hide();
			// Adds 270 modulo 360, so 0 becomes 270, 270 becomes 180 and 90 becomes 0.
			int nextRotation = (viewerView.getCurrentRotation() + 270) % 360;
			int current = viewerView.getCurrentItem();
			// onRotated is reported only when refreshPage returns true; the tools are reset in
			// either case.
			if (viewerView.refreshPage(nextRotation, current + 1)) {
				onRotated(current, nextRotation);
			}
			annotationManager.resetTool();
			toolsView.resetDrawing();
			EventTracker.onEvent(this, "ImageUploadRotate");
			break;
		case INSERT_INTO_EN:
			medalView.hide();
			imageManager.stopPreview();
			EventTracker.onEvent(this, "ImageUploadInsertIntoEN");
			break;
		case LASER_PEN:
			medalView.hide();
			annotationManager.toggleLaserPen();
			EventTracker.onEvent(this, "ImageUploadPenLaser");
			break;
		case SPOT_LIGHT:
			medalView.hide();
			annotationManager.toggleSpotLight();
			EventTracker.onEvent(this, "ImageUploadPenSpotLight");
			break;
		case UNDO:
			// Undo, like the yellow and blue pens, is skipped when the low-server-version flag is
			// set.
			if (!RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
				annotationManager.undo();
				EventTracker.onEvent(this, "ImageUploadPenUndo");
			}
			break;
		case CANCEL_UPLOADING:
		// Cancelling an upload and stopping the presentation are handled the same way.
		case STOP_PRESENTATION:
			setFullScreen(false);
			EventTracker.onEvent(this, "ImageUploadEnd");

			break;
		case EXIT_PAINT:
			exitPaintMode();
			break;
		case ANNOTATION:
			medalView.hide();
			viewerView.setDimmed(true);
			EventTracker.onEvent(this, "ImageUploadPen");
			break;
		case CLEAR_ANNOTATION:
			annotationManager.clearAnnotations();
			EventTracker.onEvent(this, "ImageUploadPen");
			EventTracker.onEvent(this, "ImageUploadPenClear");
			break;
		case PEN_RED:
			annotationManager.selectPage(DisplayHelper.annotationColor);
			EventTracker.onEvent(this, "ImageUploadPenRed");
			break;
		case PEN_YELLOW:
			if (!RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
				annotationManager.selectPage(getResources().getColor(
						R.color.annotation_yellow));
				EventTracker.onEvent(this, "ImageUploadPenYellow");
			}
			break;
		case PEN_BLUE:
			if (!RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
				annotationManager.selectPage(getResources().getColor(
						R.color.annotation_blue));
				EventTracker.onEvent(this, "ImageUploadPenBlue");
			}
			break;
		case SHOW_MEDAL:
			medalView.toggle();
			annotationManager.resetTool();
			EventTracker.onEvent(this, "ImageUploadMedal");
			break;
		default:
			// Any key not listed closes the medal and resets every drawing tool.
			medalView.hide();
			annotationManager.resetTool();
			toolsView.resetDrawing();
			break;
		}
	}

	/**
	 * 同步主机端关闭聚光灯、退出批注模式的状态
	 * 
	 * @param message
	 */
	public void onEventMainThread(ModelMessage message) {
		EventBus.getDefault().removeStickyEvent(message);
		JsonCommand command = message.getModel();
		// Commands with other act or cmd values are ignored.
		if (command.getAct() == 10) {
			if (command.getCmd() == 111) {
				toolsView.setKeySelected(false, RemoteKey.SPOT_LIGHT);
				annotationManager.deactivateSpotLight();
			}
		} else if (command.getAct() == 6) {
			if (command.getCmd() == 24) {
				toolsView.setKeySelected(false, RemoteKey.ANNOTATION);
				annotationManager.deactivateBrush(true);
			}
		}
	}

	public void onEventMainThread(GestureEvent gesture) {
		switch (gesture) {
		// The bars are hidden while a finger is down and shown again when it lifts.
		case TOUCH_DOWN:
			toolsView.hideBars();
			break;
		case TOUCH_UP:
			toolsView.showBars();
			break;
		case DISABLE_SMALL_TOOLS:
			toolsView.setToolsEnabled(true);
			break;
		case ENABLE_SMALL_TOOLS:
			toolsView.setToolsEnabled(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The tool layout is switched before the super call, and the posted runnable runs after
		// the new configuration has been applied.
		onOrientationChanged(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
		viewerView.post(new ImageUploadStartRunnable(this));
	}

	protected abstract void onImageEvent(ModelEvent event);

	protected abstract void onRotated(int item, int rotation);

	protected abstract void prepareViewer();

	protected abstract void setFullScreen(boolean full);

	protected abstract BaseEditPager createViewerView();

	/**
	 * The ratio arrives as either a Double or an Integer. For example, 1.5 gives 1.5f and 2 gives
	 * 2.0f. A missing key throws NullPointerException, and any other type fails the second cast.
	 */
	protected float parseRatio(HashMap map) {
		float ratio;
		try {
			Double dx = (Double) map.get("ratio");
			ratio = (float) dx.doubleValue();
		} catch (ClassCastException e) {
			Integer ix = (Integer) map.get("ratio");
			ratio = ix.intValue();
		}
		return ratio;
	}

	/**
	 * 返回键：先退出画笔等模式，否则在演示未进行时提示是否结束演示
	 */
	@Override
	public void onBackPressed() {
		// While a presentation is running and no paint state is active, the press does nothing and
		// super is never called.
		if (toolsView.dismissInsertIntoEnIndicator()) {
			exitPaintMode();
		} else if (toolsView.isUndoVisible()) {
			exitPaintMode();
		} else if (toolsView.isDrawingActive()) {
			exitPaintMode();
		} else if (!isPresentationRunning()) {
			showEndPresentationDialog();
		}
	}

	protected abstract boolean isPresentationRunning();

	/**
	 * Restores the tool bar, clears the drawing and annotation tools, and removes the dimming that
	 * annotation mode added.
	 */
	protected void exitPaintMode() {
		medalView.hide();
		toolsView.setVisibility(View.VISIBLE);
		toolsView.resetDrawing();
		annotationManager.resetTool();
		toolsView.exitPaint();
		viewerView.setDimmed(false);
	}

	private void showEndPresentationDialog() {
		// The negative button has no listener, so it only dismisses the dialog.
		AlertDialog alert = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Alert)
				.setTitle(R.string.link_multi_exit_message)
				.setPositiveButton(R.string.link_image_viewer_end_presentation,
						new ImageUploadEndDialogListener(this))
				.setNegativeButton(R.string.link_common_cancel, null).create();
		alert.show();
	}

	protected void applyOrientation(int orientation) {
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			toolsView.showVerticalLayout();
		} else {
			toolsView.showHorizontalLayout();
		}
	}

	protected void onOrientationChanged(int orientation) {
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			toolsView.showVerticalLayout();
		} else {
			toolsView.showHorizontalLayout();
		}
	}

	@Override
	public void finish() {
		// Releases the pager's children and resets the tools before deciding where to return.
		if (viewerView != null) {
			viewerView.releaseChildren(true);
		}
		if (!ActivityStack.getInstance().containsActivity(
				"CourseWarePresentationActivity")) {
			// 清理List缓冲
			LruListCache.getInstance().clearAll();
		}
		annotationManager.resetTool();
		// When the presentation activity can take the activities above it, only this one finishes.
		// When this is the top activity, Home is brought forward with CLEAR_TOP instead of calling
		// super.finish. Otherwise everything above Home is finished first.
		if (ActivityStack.getInstance().finishAbove(
				"CourseWarePresentationActivity", this)) {
			super.finish();
		} else if (ActivityStack.getInstance().isTopActivity(this)) {
			Intent intent = new Intent(this, RemoteControlBaseApplication.getApp()
					.getActivityClass("HomeActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			ActivityStack.getInstance().finishAbove(
					"HomeActivity", this);
			super.finish();
		}
	}

	protected void postRotation(int rotation) {
		// Goes through runOnUiThread, so callers on any thread can request a rotation.
		runOnUiThread(new ImageUploadViewRunnable(this, rotation));
	}

	protected void resetTools() {
		toolsView.resetDrawing();
		annotationManager.resetTool();
		medalView.hide();
	}

}
