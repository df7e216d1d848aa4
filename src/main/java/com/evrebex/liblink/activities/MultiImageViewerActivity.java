/*
 * Shows a set of picked images as an arrangement, uploads each file through FileTransferManager2,
 * and reacts to remote responses (ModelEvent), transfer results (TransmitEvent) and local
 * RemoteKey and RequestEvent events on the main thread. Creation reorders the paths so landscape
 * images come first, builds a matching '1'/'0' pattern string, and starts an upload for every
 * path. Each transfer success adds the path to uploadedPaths; once all have arrived, dispatchOpen
 * sends the pattern, and the success reply either hands the remote paths over and finishes, or
 * schedules per-image requests guarded by 10 second timeout messages keyed by list index. The
 * activity moves between the arrangement (isMultiMode) and a single-image pager, shifting tool
 * keys, the annotation target and the medal listener between them. A byte bit field, 'state',
 * marks per-index upload failures so that late successes are ignored until a retry clears the bit.
 */
package com.evrebex.liblink.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.view.ToastHelper;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.callback.TouchHandler;
import com.evrebex.liblink.event.GestureEvent;
import com.evrebex.liblink.event.ModelEvent;
import com.evrebex.liblink.event.RemoteKey;
import com.evrebex.liblink.event.RequestEvent;
import com.evrebex.liblink.event.TransmitEvent;
import com.evrebex.liblink.manager.FileTransferManager2;
import com.evrebex.liblink.manager.TimestampCache;
import com.evrebex.liblink.manager.annotation.FullscreenAnnotation;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.util.BitmapUtils;
import com.evrebex.liblink.util.DeviceIdUtil;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.view.image.MultiImageViewLayout;
import com.evrebex.liblink.view.pager.BaseEditPager;
import com.evrebex.liblink.view.pager.MultiImageView;
import com.evrebex.liblink.view.shape.ShapeType;
import com.renvivex.commons.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiImageViewerActivity extends ImageViewerBaseActivity {

	/**
	 * Reordered in place by buildUploadPattern; an index into this list is the what of timeout
	 * messages and the bit in state, and index + 1 is the position sent to the remote side.
	 */
	ArrayList<String> imagePaths;// 照片路径集合
	MultiImageViewLayout imageViewLayout;// 排列方案布局
	/**
	 * Filled in upload-success order under its own lock, and returned in the result Intent under
	 * uploadedListKey.
	 */
	private ArrayList<String> uploadedPaths;// 上传成功的文件
	/**
	 * Set by finish() and finishWithResult; once true, model responses, request events and new
	 * timeout scheduling are ignored.
	 */
	private boolean isFinishing;
	/**
	 * True while the arrangement layout is shown; openImage clears it and backToMultiView sets it
	 * again.
	 */
	private boolean isMultiMode = true;
	private TouchHandler controllableListener;
	/**
	 * Counts LOAD_FINISH request events; when it reaches imageCount the pager loads the
	 * arrangement once.
	 */
	private int loadedCount;
	private int imageCount;
	/**
	 * Keeps dismissLoadingDialog from starting the uploads a second time.
	 */
	private boolean pathsPreloaded;
	public final String uploadedListKey = "file_uploaded_list";
	/**
	 * One '1' per landscape image followed by '0' for the rest, e.g. "1100" for two landscape
	 * images out of four.
	 */
	private String uploadPattern;// 上传的方案
	/**
	 * Remembers the remote insert state from cmd 30 so backToMultiView can restore the insert
	 * tool.
	 */
	private boolean isInsertEnabled = true;
	/**
	 * Set by finishWithResult so transfer successes that arrive while finishing do not add paths
	 * or dispatch again.
	 */
	private boolean isResultSent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be present, since size() is called on it right away.
		imagePaths = getIntent().getStringArrayListExtra("file_path_list");
		// imageCount has to be set before buildUploadPattern, because buildPatternString pads with
		// '0' up to this count.
		imageCount=imagePaths.size();
		// Runs before setImagePathList so the layout receives the already reordered list.
		uploadPattern = buildUploadPattern();
		imageViewLayout = new MultiImageViewLayout(this);
		// Index 0 places the arrangement beneath the other children of rootLayout.
		rootLayout.addView(imageViewLayout, 0);
		imageViewLayout.setMedalRemoveable(medalController.isSupported());
		imageViewLayout.setImagePathList(imagePaths);
		uploadedPaths = new ArrayList<>();
		loadedCount = 0;
		viewerView.setZoomMode(2);
		EventTracker.onEvent(this, "ImageViewerBaseActivity", imageCount+"\u5f20\u7167\u7247");
		medalController.setToolEnabled(RemoteKey.INSERT_INTO_EN, true);
		medalController.setToolEnabled(RemoteKey.ROTATION, true);
		medalController.setToolEnabled(RemoteKey.ANNOTATION, true);
		toolsView.initKeys();
		toolsView.setPageInfo(-1, imagePaths.size());
		dismissLoadingDialog();
		// In multi mode annotations target the tools view; openImage switches the target to the
		// pager and backToMultiView switches it back.
		annotationManager = new FullscreenAnnotation(viewerView);
		controllableListener = new MultiImageTouchListener(this);
		toolsView.setControllableListener(controllableListener);
		annotationManager.setView(toolsView);
		((View) viewerView.getParent()).setVisibility(View.INVISIBLE);
		// Medal moves go to the arrangement layout until a single image is opened.
		medalView.setMedalMoveListener(imageViewLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.imageViewLayout != null)
			this.imageViewLayout.exitEditMode();
	}

	@Override
    protected void onImageEvent(ModelEvent event) {
		// TOUCH_UP is posted before each response is handled; act 11 and act 9 use separate cmd
		// tables.
		if (!isFinishing) {
			EventBus.getDefault().post(GestureEvent.TOUCH_UP);
			JsonCommand modelRequest = event.getModel();
			int act = modelRequest.getAct();
			if (act == 11) {
                handleResponse(modelRequest);
            } else if (act == 9) {
                handleSecondaryResponse(modelRequest);
            }
		}
	}



	/**
	 * Params are cast straight to the expected types, so each cmd relies on the remote side
	 * sending its keys.
	 */
	private void handleResponse(JsonCommand req){
		HashMap<String, Object> params = req.getParams();
		int cmd = req.getCmd();
		switch (cmd) {
		case 20:
			int opentype = (int) params.get("opentype");
			boolean result2 = (boolean) params.get("result");
			if (result2) {
				// Open type 3 on a server that is not flagged low converts the local paths to
				// remote paths, hands them to imageManager and closes the viewer; any other case
				// keeps the viewer and schedules per-image requests.
				if (opentype == 3 && !RemoteControlBaseApplication.sIsLowServerVersion) {
					List<String> transmit = new ArrayList<String>();
					for (String singlePath : this.uploadedPaths) {
						String remoteImagePath = FileTransferManager2.getInstance().toRemotePath(singlePath);
						transmit.add(remoteImagePath);
					}
					this.imageManager.setFileList(transmit);
					ToastHelper.showToastRes(this, R.string.link_image_upload_success);
					finish();
				} else {
					// Same lock as the append in onImageTransmitSuccess, so the list cannot change
					// during iteration.
					synchronized (uploadedPaths) {
						for (String singlePath : uploadedPaths)
							scheduleImageRequest(singlePath);
					}
					imageViewLayout.deselectItems();
					toolsView.onUploadFinished();
					presentationEnded = true;
					trackUploadSuccess();
				}
			} else {
				ToastUtil.showText(this, this.getString(R.string.link_multi_create_model_fail));
			}
			break;
		case 22:
		case 27:
			// The remote position is 1-based, e.g. position 1 opens imagePaths.get(0).
			int position = Integer.valueOf(((Integer) params.get("position"))) - 1;// pos
			openImage(imagePaths.get(position), true);
			resetTools();
			toolsView.clearSelection();
			break;
		case 23:

			// The reported filename acknowledges a scheduled request; removing messages with what
			// equal to the matching index stops its timeout.
			String remoteImagePath = (String) params.get("filename");
			for (String singlePath : imagePaths) {
				String remoteCurrentPath = FileTransferManager2.getInstance().toRemotePath(singlePath);
				if (remoteCurrentPath.equals(remoteImagePath)) {
					timeoutHandler.removeMessages(imagePaths.indexOf(singlePath));
				}
			}
			break;
		case 24:
			// Type 2 only returns to the arrangement; type 1 also finishes, with
			// fromPresentationScreen true so prepareViewer is skipped.
			int rstate = (int) params.get("type");
			if (rstate == 2) {
				backToMultiView(true);
			} else if (rstate == 1) {
				if (!isMultiMode) {
					backToMultiView(true);
				}
				finishWithResult(true);
			}
			break;
		case 28:
			int request = (int) params.get("request");
			boolean insert_success = (boolean) params.get("result");
			// Only request 10, the insert, is handled; on success the viewer closes.
			switch (request) {
			case 10:
				if (insert_success) {
					ToastHelper.showToastRes(this, R.string.link_image_viewer_insert_into_en_success);

					finish();

				} else {
					ToastHelper.showToastRes(this, R.string.link_image_viewer_insert_into_en_fail);
				}
				break;

			default:
				break;
			}
			break;
			case 29: {
				EventTracker.onEvent(this, "ImageViewerBaseActivity", "\u65cb\u8f6c\u56fe\u7247");
				// The position is 1-based; the pager is refreshed with the layout's rotation for
				// that index plus the angle, mod 360, e.g. 270 + 180 gives 90.
				int direction = (int) params.get("angle");
				int index = (int) params.get("position") - 1;
				imageViewLayout.setItemState(index, direction);
				this.viewerView.refreshPage((imageViewLayout.getItemRotation(index) + direction) % 360, viewerView.getCurrentItem() + 1);
			}
				break;
			case 30:
				// State 2 turns the insert tool off and any other state turns it on; the flag is
				// kept so backToMultiView restores it.
				boolean status = ((Integer) params.get("state")).intValue() == 2;
				if (status) {
					isInsertEnabled = false;
					medalController.setToolEnabled(RemoteKey.INSERT_INTO_EN, false);
				} else {
					isInsertEnabled = true;
					medalController.setToolEnabled(RemoteKey.INSERT_INTO_EN, true);
				}
				break;
			case 32:
				// Only three exact RGB values highlight a pen key; any other color selects no key
				// but is still applied to the page.
				int color = (int) params.get("color");
				if (color == Color.rgb(255, 0, 0))
					toolsView.setKeySelected(true, RemoteKey.PEN_RED);
				else if (color == Color.rgb(255, 237, 0))
					toolsView.setKeySelected(true, RemoteKey.PEN_YELLOW);
				else if (color == Color.rgb(0, 135, 255))
				toolsView.setKeySelected(true, RemoteKey.PEN_BLUE);
				this.annotationManager.setPage(color, true);
			break;
			case 33:
				if((int) params.get("step")<=-1){
					if(this.viewerView.hasAnnotations()){

					}
				}
			break;
			case 34:
				this.viewerView.clearView();
			break;
			case 25:
				// Acts only when params carries "enable"; true selects the annotation key, starts
				// the brush and dims the pager, and false reverses each step.
				if(params!=null&&params.containsKey("enable")){
					boolean enable=(boolean)params.get("enable");
					if(enable){
						toolsView.setKeySelected(true, RemoteKey.ANNOTATION);
						annotationManager.activateBrush(true);
						annotationManager.updatePage(DisplayHelper.annotationColor);
						this.viewerView.setDimmed(true);
					}else{
						toolsView.setKeySelected(false, RemoteKey.ANNOTATION);
						annotationManager.deactivateBrush(true);
						toolsView.clearSelection();
						this.viewerView.setDimmed(false);
					}
				}
				break;
		case 26:
			// Servers flagged below 30D get the drawing cleared and the tools reset before
			// zooming.
			if(RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D){
				viewerView.clearView();
				viewerView.setToolType(ShapeType.SELECTOR);
				annotationManager.resetTool();
				toolsView.resetToolKeys();
			}
			// x and y arrive as Integer and are widened to float; the scale comes from parseRatio.
			float scalex = ((Integer) (params.get("x"))).intValue();
			float scaley = ((Integer) (params.get("y"))).intValue();
			float scale = parseRatio(params);
			viewerView.applyZoom(scale, scalex, scaley);
			break;
		default:
			break;
		}
	}


	/**
	 * Reports a separate event for 2, 3 or 4 images; any other count reports nothing.
	 */
	private void trackUploadSuccess() {
		if(imagePaths!=null){
			switch (imagePaths.size()) {
				case 2:
					EventTracker.onEvent(this, "ImageUploadSuccess2");
					break;
				case 3:
					EventTracker.onEvent(this, "ImageUploadSuccess3");
					break;
				case 4:
					EventTracker.onEvent(this, "ImageUploadSuccess4");
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Act 9 numbers its commands differently: 20 is the upload result without the finish branch,
	 * 25 cancels a timeout, 24 opens an image, 22 returns to the arrangement, and 23 also
	 * finishes.
	 */
	private void handleSecondaryResponse(JsonCommand modelRequest) {
		if (modelRequest.getAct() == 9) {
			int cmd = modelRequest.getCmd();
			HashMap<String, Object> params = modelRequest.getParams();
			switch (cmd) {
			case 20:
				boolean result = (boolean) params.get("result");
				if (result) {
					synchronized (uploadedPaths) {
						for (String singlePath : uploadedPaths) {
							scheduleImageRequest(singlePath);
						}
					}
					imageViewLayout.deselectItems();
					toolsView.onUploadFinished();
				} else {
					ToastUtil.showText(this, this.getString(R.string.link_multi_create_model_fail));
				}
				break;
			case 25:
				String remoteImagePath = (String) params.get("filename");
				for (String singlePath : imagePaths) {
					String remoteCurrentPath = FileTransferManager2.getInstance().toRemotePath(singlePath);
					if (remoteCurrentPath.equals(remoteImagePath)) {
						timeoutHandler.removeMessages(imagePaths.indexOf(singlePath));
					}
				}
				break;
			case 24:
				int position = Integer.valueOf(((Integer) params.get("position"))) - 1;// pos
				openImage(imagePaths.get(position), true);
				break;
			case 22:
				if (!isMultiMode) {
					backToMultiView(true);
				}
				break;
			case 23:
				if (!isMultiMode) {
					backToMultiView(true);
				}
				finishWithResult(true);
				break;
			}
		}
	}

	private void scheduleImageRequest(String singlePath) {
		// Paths not in the list, or any path once finishing, are skipped.
		int index = imagePaths.indexOf(singlePath);
		if (index >= 0 && !isFinishing) {
			// The message's what is the list index, which lets the acknowledgement cases cancel it
			// with removeMessages(index); otherwise timeoutHandler receives it after 10000 ms.
			Message delayedMessage = timeoutHandler.obtainMessage(index);
			delayedMessage.what = index;
			timeoutHandler.sendMessageDelayed(delayedMessage, 10000);
			// The remote side receives the remote path with a 1-based position, e.g. index 0 is
			// sent as 1.
			imageManager.setDeviceParam(FileTransferManager2.getInstance().toRemotePath(singlePath), index + 1);
		}
	}

	private void openImage(String imagePath, boolean showAnimation) {
		// Only paths marked by TimestampCache open, which onImageTransmitSuccess does after a
		// successful upload, so an image that has not been uploaded cannot be opened.
		if (TimestampCache.getInstance().isMarked(imagePath)) {
			System.gc();
			// The current arrangement is pushed to the pager only when leaving multi mode.
			if (isMultiMode) {
				((MultiImageView) this.viewerView).setMultiImageInfo(imageViewLayout.getMultiImageInfos());
			}
			medalView.collapse();
			toolsView.setControllableListener(null);
			toolsView.setExpanded(false);
			isMultiMode = false;
			int position = imagePaths.indexOf(imagePath);
			toolsView.setPageInfo(position + 1, -1);
			// showAnimation is false for locally requested opens, which also tell imageManager the
			// position; remote-requested opens skip that call.
			if (!showAnimation) {
				imageManager.setMode(position);
			}
			selectPage(position);
			annotationManager.setView(viewerView);
			// Single mode enables insert but disables annotation and rotation, the reverse of what
			// backToMultiView sets.
			medalController.setToolEnabled(RemoteKey.INSERT_INTO_EN, true);
			medalController.setToolEnabled(RemoteKey.ANNOTATION, false);
			medalController.setToolEnabled(RemoteKey.ROTATION, false);
			toolsView.setMultiKeysVisible(false);
			toolsView.setSingleKeysVisible(true);
			medalView.setMedalMoveListener(viewerView);
			((View) viewerView.getParent()).setVisibility(View.VISIBLE);
		}
	}

	private void selectPage(int position) {
		this.viewerView.setToolType(com.evrebex.liblink.view.shape.ShapeType.SELECTOR);
		// Pager pages are 1-based.
		viewerView.setCurrentPage(position + 1, true);

	}

	private void backToMultiView(boolean isFromPres) {
		// A local return (false) also stops the preview through imageManager; a remote-initiated
		// one does not.
		if (!isFromPres)
			imageManager.stopPreview();
		isMultiMode = true;
		((View) viewerView.getParent()).setVisibility(View.GONE);
		annotationManager.setView(toolsView);
		toolsView.setControllableListener(controllableListener);
		medalController.setToolEnabled(RemoteKey.INSERT_INTO_EN, isInsertEnabled);
		medalController.setToolEnabled(RemoteKey.ANNOTATION, true);
		medalController.setToolEnabled(RemoteKey.ROTATION, true);
		toolsView.setMultiKeysVisible(true);
		toolsView.setSingleKeysVisible(false);
		medalView.setMedalMoveListener(imageViewLayout);
		// Copies the pager's image info back so changes made in single mode carry over to the
		// arrangement.
		imageViewLayout.setMultiImageInfos(((MultiImageView) viewerView).getMultiImageInfo());
		// Servers flagged below 30D get the drawing cleared; newer ones refresh the pager's
		// children and leave edit mode.
		if(RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D){
			viewerView.clearView();
		}else{
			viewerView.refreshChildren();
			imageViewLayout.exitEditMode();
		}
		viewerView.finishTool();
		exitPaintMode();
		toolsView.setExpanded(false);
	}

	@Override
	protected void setFullScreen(boolean fromPresentationScreen) {
		// From a single image this only goes back to the arrangement; from the arrangement it
		// finishes and drops every pending timeout message. Transfers are paused in both cases.
		if (!isMultiMode) {
			backToMultiView(fromPresentationScreen);
		} else {
			finishWithResult(fromPresentationScreen);
			timeoutHandler.removeCallbacksAndMessages(null);
		}
		FileTransferManager2.getInstance().pauseAllTasks();
	}

	private void finishWithResult(boolean fromPresentationScreen) {
		// A locally triggered finish also closes the camera on the remote side through
		// prepareViewer.
		if (!fromPresentationScreen) {
			prepareViewer();
		}
		// Both flags are set before finish so late transfer events and responses are ignored.
		isResultSent = true;
		isFinishing = true;
		Intent i = new Intent();
		i.putStringArrayListExtra(uploadedListKey, uploadedPaths);
		// The result code is 291, and the uploaded paths are attached under uploadedListKey.
		setResult(291, i);
		finish();
	}

	@Override
	public void finish() {
		// Every finish path marks the activity as finishing, including toasts that close it.
		isFinishing=true;
		super.finish();
	}

	@Override
	protected void prepareViewer() {
		imageManager.closeCamera();
	}

	@Override
	protected boolean isPresentationRunning() {
		// Returns true after leaving single mode, false when already in the arrangement.
		if (!isMultiMode) {
			backToMultiView(false);
			return true;
		}
		return false;
	}

	@Override
	protected void onRotated(int currentItem, int degree) {
		int index = currentItem + 1;
		// The degree is made relative to the layout's stored rotation, e.g. 90 with stored 270
		// gives (90 + 360 - 270) % 360 = 180, and is sent with a 1-based index.
		degree = (degree + 360 - imageViewLayout.getItemRotation(currentItem)) % 360;
		imageManager.setSize(index, degree);
	}

	@Override
	protected List<String> getSelectedPaths() {
		List<String> res = new ArrayList<String>();
		int len = uploadedPaths.size();
		for (int i = 0; i < len; i++) {
			String path = Uri.fromFile(new File(uploadedPaths.get(i)))
					.toString()
					+ ":"
					+ (i);
			res.add(path);
		}

		return res;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected BaseEditPager createViewerView() {
		return new MultiImageView(this);
	}
	@Override
	public void onEventMainThread(RemoteKey event) {
		if (event == RemoteKey.BACK_TO_MULTI) {
			backToMultiView(false);
		}else if (event == RemoteKey.ROTATION) {
			// Adding 270 mod 360 turns the current rotation a quarter turn back, e.g. 0 gives 270;
			// this is then stored relative to the layout's own rotation before the base handler
			// runs.
			int degree = (viewerView.getCurrentRotation() + 270) % 360;
			int currentItem = viewerView.getCurrentItem();
			imageViewLayout.setItemState(currentItem, (degree + 360 - imageViewLayout.getItemRotation(currentItem)) % 360);
		}
		super.onEventMainThread(event);
	}

	public void onEventMainThread(RequestEvent event) {
		// Request events are sticky, so each is removed once consumed to prevent redelivery.
		EventBus.getDefault().removeStickyEvent(event);
		if (!isFinishing && !stopped) {
			switch (event.type) {
			case MULTI:
				isMultiMode = true;
				break;
			case SINGLE:
				// Opening is allowed only from the arrangement and while the medal view is not
				// visible.
				if (isMultiMode && medalView.getVisibility() != View.VISIBLE) {
					openImage(event.content, false);
				}
				break;
			case RETRY:
				if (isMultiMode) {
					// 清除该文件的上传标志
					state = (byte) (~(1 << imagePaths.indexOf(event.content)) & state);
					uploadImage(event.content);
					imageViewLayout.refreshItem(imagePaths.indexOf(event.content));
				}
				break;
			case LOAD_FINISH:
				loadedCount++;
				// Equality means the pager loads the images exactly once, when the last image
				// reports loaded.
				if (loadedCount == imageCount) {
					((MultiImageView) viewerView).loadImages(imageViewLayout.getMultiImageInfos());
				}
				break;
			case SCROLL_SERVER:
				// The server page count is 0-based, so it is shown as count + 1.
				imageManager.setOrientation(event.count);
				toolsView.setPageInfo(event.count + 1, -1);
				annotationManager.resetTool();
				toolsView.resetToolKeys();
				break;
			}
		}
	}

	private void uploadImage(String path) {
		// Resends the file with the device identifier from DeviceIdUtil.
		String macAddress = DeviceIdUtil.getMacAddress(getApplicationContext());
		FileTransferManager2.getInstance().sendFile(path, macAddress, true);
	}

	public void onEventMainThread(TransmitEvent event) {
		// Every failure status is tracked; UNKNOWN_FAILED also shows a toast and closes the
		// viewer.
		switch (event.status) {
		case REQUEST_TIMEOUT:
			onImageRequestTimeout(event.model);
			EventTracker.onEvent(this, "ImageUploadFailed");
			break;
		case REQUEST_FAILED:
			onImageStatusUpdate(event.model, event.code);
			EventTracker.onEvent(this, "ImageUploadFailed");
			break;
		case PROCESS_UPDATE:
			onImageProgress(event.model);
			break;
		case TRANSMIT_SUCCESS:
			onImageTransmitSuccess(event.model);
			break;
		case TRANSMIT_FAILED:
			onImageTransmitFailed(event.model);
			EventTracker.onEvent(this, "ImageUploadFailed");
			break;
		case UNKNOWN_FAILED:
			ToastHelper.showToastRes(this, R.string.link_main_server_validate_result_unknown);
			finish();
			EventTracker.onEvent(this, "ImageUploadFailed");
			break;
		}
	}

	private void onImageRequestTimeout(FileRecord model) {
		// The failure bit is recorded first; with a single image nothing else happens, otherwise
		// the item is updated on the UI thread and the transfer is cancelled.
		permissionPath(model.path);
		if (imagePaths == null || 1 == imagePaths.size()) {
			return;
		}
		runOnUiThread(new ImageLoadRunnable(this, model));
		FileTransferManager2.getInstance().cancelTransmit(model.path, false);
	}

	private void onImageProgress(FileRecord model) {
		// Medal state 1 is used for progress and success, and 2 for failure.
		imageViewLayout.applyMedal(model, 1);
	}

	private void onImageStatusUpdate(FileRecord model, int code) {
		permissionPath(model.path);
		if (imagePaths == null || 1 == imagePaths.size()) {
			return;
		}
		imageViewLayout.applyMedal(model, 2);
		FileTransferManager2.getInstance().cancelTransmit(model.path, false);
	}

	private void onImageTransmitFailed(FileRecord model) {
		permissionPath(model.path);
		if (imagePaths != null && 1 != imagePaths.size()) {
			imageViewLayout.applyMedal(model, 2);
			FileTransferManager2.getInstance().cancelTransmit(model.path, false);
		}
		EventTracker.onEvent(this, "ImageViewerBaseActivity", "\u7167\u7247\u4e0a\u4f20\u5931\u8d25");
	}

	// 记录上传标志
	private void permissionPath(String path) {
		// Sets the bit at this path's index, e.g. index 3 gives state | 0b1000, narrowed back to
		// byte.
		state = (byte) (state | (1 << imagePaths.indexOf(path)));
	}

	private void onImageTransmitSuccess(FileRecord model) {
		if(!isResultSent){
			// Paths not in the list, or marked as failed, are ignored.
			if (!imagePaths.contains(model.path)||isUploadMarked(model.path))
				return;
			imageViewLayout.applyMedal(model, 1);// 显示文件上传成功
			synchronized (uploadedPaths) {
				uploadedPaths.add(model.path);
				// When the count reaches imageCount, every image is uploaded and the layout
				// pattern is sent once.
				if (uploadedPaths.size() == imageCount) {
					imageManager.dispatchOpen(uploadPattern, true,false);
				}
			}
			imageViewLayout.selectImage(model.path);
			// This mark is what later allows openImage to open the image.
			TimestampCache.getInstance().markRecent(model.path);// 记录当前的该文档的修改时间戳
			EventTracker.onEvent(this, "ImageViewerBaseActivity", "\u7167\u7247\u4e0a\u4f20\u6210\u529f");
		}
	}

	private boolean isUploadMarked(String path) {
		// Non-zero only when permissionPath set this index's bit and no RETRY has cleared it.
		return (state & (1 << imagePaths.indexOf(path)) ) != 0;
	}

	// 将符合条件的图片移到列表前面，并生成对应的方案串
	private String buildUploadPattern() {
		int totalNum = imagePaths.size();
		// Counts the landscape images already moved forward; drmPos never exceeds i.
		int drmPos = 0;
		for (int i = 0; i < totalNum; i++) {
			String path = imagePaths.get(i);
			if (path != null && BitmapUtils.isLandscape(path)) {
				// Moving the element from i to drmPos shifts the skipped ones right by one, so
				// index i + 1 still holds the next unvisited path; [P, L, P, L] becomes [L, L, P,
				// P] with drmPos 2.
				imagePaths.remove(i);
				imagePaths.add(drmPos, path);
				drmPos++;
			}
		}
		return buildPatternString(drmPos);
	}

	private String buildPatternString(int selectedCount) {
		// selectedCount ones, then zeros up to imageCount, e.g. 2 of 4 gives "1100".
		StringBuilder pattern = new StringBuilder();
		int i = 0;
		for (i = 0; i < selectedCount; i++) {
			pattern.append("1");
		}
		for (; i < imageCount; i++) {
			pattern.append("0");
		}
		return pattern.toString();
	}

	private void dismissLoadingDialog() {
		// Starts an upload for every path, only on the first call.
		if (!pathsPreloaded && imagePaths != null) {
			pathsPreloaded = true;
			int count = imagePaths.size();
			String mac = DeviceIdUtil.getMacAddress(getApplicationContext());
			for (int i = 0; i < count; i++) {
				FileTransferManager2.getInstance().sendFile(imagePaths.get(i), mac, true);
			}
		}
	}

	/**
	 * Initialised before onCreate runs; its messages carry imagePaths indexes as what.
	 */
	private Handler timeoutHandler = new MultiImageErrorHandler(this);

}
