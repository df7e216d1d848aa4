/*
 * Hosts the remote screen: a video surface, a draw overlay above it, an undo/tool strip, a
 * keyboard and a float container for the annotation layer and help views. Touches on the surface
 * take one of two paths. They are either scaled to display coordinates and sent to the pointer
 * tool, or, while annotating, clamped to the video rectangle and sent to the annotation tool.
 * Tool-strip clicks come back as NavigationKey events on the main thread and toggle annotation,
 * keyboard, undo and clear. The host must call setSize before the video runs, then start/stop and
 * pause/resume; ScreenManager calls onReady.
 */
package com.evrebex.liblink.view.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.activities.RemoteTextInputActivity;
import com.evrebex.liblink.event.ModelMessage;
import com.evrebex.liblink.event.NavigationKey;
import com.evrebex.liblink.input.LayoutWatcher;
import com.evrebex.liblink.jni.H264JNI;
import com.evrebex.liblink.manager.AnnotationManager;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.screen.ScreenManager;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.util.FileNameUtils;
import com.evrebex.liblink.util.LinkFileManager;
import com.evrebex.liblink.util.PathConfig;
import com.evrebex.liblink.view.ToastHelper;
import com.evrebex.liblink.view.UsageHelperView;
import com.evrebex.liblink.view.VideoSurfaceView;
import com.evrebex.liblink.view.annotation.PlainWhiteboardView;
import com.evrebex.liblink.view.annotation.RemoteAnnotationView;
import com.evrebex.liblink.view.shape.ShapeType;
import com.evrebex.liblink.view.gesture.RemoteTouchHandler;
import com.evrebex.liblink.view.gesture.ScreenTouchController;
import com.evrebex.liblink.view.gesture.TouchListener;
import com.evrebex.liblink.view.popupwindow.IndicatorPopupWindow;
import com.evrebex.liblink.view.popupwindow.IndicatorView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 链屏界面, 用于显示投屏画面和相关控制
 */
@SuppressLint("NewApi")
public class RemoteScreenView extends FrameLayout implements
        View.OnTouchListener, ScreenManager.ReadyListener {
    /**
     * alignSize pads the stream width up to a multiple of this.
     */
    private final int alignment = 16;
    private final int idleState = 0;
    private final int activeState = 1;
    /**
     * JPEG quality used when saveBitmap writes a screenshot.
     */
    private final int jpegQuality = 80;
    
    private boolean started = false;
    /**
     * Filled by the decoder's getDisplayRect; serves as the clamp bounds for annotation touches
     * and as the draw view origin.
     */
    private RectF screenRect = new RectF();
    /**
     * Pixel size of the video view, passed to every tool onTouch call.
     */
    private Point screenSize = new Point();
    private int screenWidth;
    private int screenHeight;
    /**
     * Zero means no pen is selected; resetTool relies on this, and leaveAnnotation and reset
     * restore it.
     */
    private int penColor;

    H264JNI videoDecoder = H264JNI.getInstance("remote_screen");
    private ScreenshotSaver screenshotSaver;
    /**
     * Built in a field initializer, so it delivers to the looper of the thread that constructs the
     * view; ScreenshotSaver sends what=0 for success and what=1 for failure.
     */
    Handler handler = new ScreenshotHandler(this);
    VideoSurfaceView screenView = null;

    IndicatorPopupWindow annotationPopup;
    private TextView clearTipView;
    private int clearIconWidth = 0;
    /**
     * Counts undos between clear tips; the UNDO case resets it to zero every fifth press.
     */
    private int undoCount;
    private ScreenManager connectionManager;

    private AnnotationManager annotationManager;
    private ScreenTouchController pointerTool;
    private RemoteTouchHandler defaultTool;
    /**
     * pointerTool outside annotation and defaultTool during it; startAnnotation and
     * leaveAnnotation switch it.
     */
    private TouchListener activeTool;
    /**
     * backButton outside annotation and annotationLayer during it; this is the view handed to the
     * active tool.
     */
    View currentTarget;

    private RelativeLayout mainContainer;
    private KeyBoardView keyBoardView;
    DrawView drawView;
    private LinearLayout dialogLayout;
    private UndoView undoView;
    private int undoViewWidth;
    private ImageView backButton;
    private boolean reported;
    UsageHelperView spreadIndicator;
    RelativeLayout floatViewContainer;
    /**
     * Ensures onReady shows the spread help at most once per view instance.
     */
    private boolean spreadShown;
    PlainWhiteboardView annotationLayer;
    /**
     * True between startAnnotation and leaveAnnotation; it picks the touch path and the meaning of
     * a pen key.
     */
    boolean annotating;
    LayoutWatcher mLayoutWatcher;
    public enum RemoteScreenEvent {QUIT}
    Context context;

    public RemoteScreenView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.link_screen,
                this);
        annotationManager = AnnotationManager.getInstance();
        connectionManager = ScreenManager.getInstance();
        this.context = context;
        pointerTool = new ScreenTouchController(this.context);
        defaultTool = new RemoteTouchHandler();
        activeTool = pointerTool;
        initViews();
        penColor = 0;
    }

    private void initViews() {
        mainContainer = (RelativeLayout) findViewById(R.id.link_main_screen_and_tools_views_container);
        dialogLayout = (LinearLayout) findViewById(R.id.link_main_dialog);
        // The dialog consumes every touch, so nothing beneath it reacts while it is shown.
        dialogLayout.setOnTouchListener(new TouchBlocker(this));
        backButton = (ImageView) findViewById(R.id.link_main_key_back);
        currentTarget = backButton;
        Button cancel = (Button) findViewById(R.id.link_main_dialog_cancel);
        keyBoardView = (KeyBoardView) findViewById(R.id.link_screen_keyboard_view);
        cancel.setOnClickListener(new CloseClickListener(this));
        // Must run before initGlView, which sizes the surface and draw view with undoViewWidth.
        initUndoView();
        initGlView();
        // Sets the back button's tag to the video surface.
        currentTarget.setTag(screenView);
        // 后续添加浮动帮助提示框
        spreadIndicator = new UsageHelperView(context, "REMOTE_SCREEN");
        floatViewContainer = (RelativeLayout) findViewById(R.id.link_screen_float_view_container);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatViewContainer
                .getLayoutParams();
        // The right margin keeps float views, such as the annotation layer, clear of the undo
        // strip.
        params.rightMargin = undoViewWidth;
        floatViewContainer.setLayoutParams(params);
        initPopup();
    }

    private void startAnnotation(int penColor) {
        // The layer may have been detached by an earlier leaveAnnotation, so it is recreated
        // before use.
        ensureDrawLayer();
        // The first stroke after starting always uses scale 1.0; later color changes on old
        // servers send the decoder's horizontal scale.
        annotationManager.sendPenStroke(1, 1.0F, penColor);
        activeTool = defaultTool;
        currentTarget = annotationLayer;
        annotationLayer.resetState(false);
        annotationLayer.setToolType(ShapeType.BRUSH);
        backButton.setImageDrawable(null);
        annotating = true;
        drawView.attachShapeManager((RemoteAnnotationView) annotationLayer);
        AnnotationManager.getInstance().addListener(annotationLayer);
    }

    private void stopAnnotationWithSave() {
        // Sends a remote clear first, then tears down the local annotation state.
        annotationManager.sendClear();
        leaveAnnotation();
    }

    /**
     * Local teardown only; it sends nothing to the remote. The layer is removed from the container
     * but the reference is kept, so the next ensureDrawLayer sees no parent and builds a new one.
     */
    private void leaveAnnotation() {
        activeTool = pointerTool;
        currentTarget = backButton;
        // Shapes are committed before the layer is removed, so the draw view keeps what was drawn.
        drawView.commitShapes();
        if (annotationLayer != null) {
            annotationLayer.resetState(false);
        }
        floatViewContainer.removeView(annotationLayer);
        AnnotationManager.getInstance().removeListener(annotationLayer);
        annotating = false;
        penColor = 0;
        drawView.invalidate();
    }

    final void ensureDrawLayer() {
        // Rebuilds when there is no layer yet or the current one is no longer a child of
        // floatViewContainer.
        if (annotationLayer == null || annotationLayer.getParent() != floatViewContainer) {
            annotationLayer = new RemoteAnnotationView(context);
            annotationLayer.setBackgroundColor(Color.TRANSPARENT);
            // Index 0 puts the layer beneath any other float views, such as the spread indicator.
            floatViewContainer.addView(annotationLayer, 0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    DisplayHelper.screenWidth - undoViewWidth, DisplayHelper.screenHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            annotationLayer.setLayoutParams(params);
            // Pen width is six times the decoder's horizontal scale; for example, a scale of 2
            // gives 12.
            annotationLayer.setCurrentPenStrokeWidth(videoDecoder.getHorizontalScale() * 6);
            annotationLayer.requestLayout();
            updateViewSize();
        }
    }

    /**
     * Needs a laid-out surface, because a zero width or height gives an empty cache;
     * SizeChangeCallback waits for nonzero sizes before its first call.
     */
    final void updateViewSize() {
        videoDecoder.getDisplayRect(screenRect, screenView);
        screenSize.x = screenView.getWidth();
        screenSize.y = screenView.getHeight();
        // The cache uses the view's size, mapped onto the full display rectangle.
        drawView.initCache(screenView.getWidth(), screenView.getHeight(), new RectF(
                0, 0, DisplayHelper.screenWidth, DisplayHelper.screenHeight));
    }

    private void initUndoView() {
        undoView = new UndoView(context);
        undoView.setToolClickListener(new TagPostClickListener(this));
        undoView.setUndoBtnLongClickListener(new ClearLongClickListener(this));
        undoViewWidth = undoView.getViewWidth();
    }

    private void initGlView() {
        screenView = new VideoSurfaceView(context);
        drawView = new DrawView(context);
        // 使用 GLES2
        screenView.setEGLContextClientVersion(2);
        // 设置显示宽高
        if (DisplayHelper.screenWidth > DisplayHelper.screenHeight) {
            screenView.setLayoutParams(new RelativeLayout.LayoutParams(
                    DisplayHelper.screenWidth - undoViewWidth, DisplayHelper.screenHeight));
            drawView.setLayoutParams(new RelativeLayout.LayoutParams(
                    DisplayHelper.screenWidth - undoViewWidth, DisplayHelper.screenHeight));
        } else {
            screenView.setLayoutParams(new RelativeLayout.LayoutParams(
                    DisplayHelper.screenHeight - undoViewWidth, DisplayHelper.screenWidth));
            drawView.setLayoutParams(new RelativeLayout.LayoutParams(
                    DisplayHelper.screenHeight - undoViewWidth, DisplayHelper.screenWidth));
        }
        screenView.setOnTouchListener(this);
        screenView.setDrawingCacheEnabled(true);
        pointerTool.setScreenView(screenView);
    }

    /**
     * 设置显示宽高
     *
     * @param screenWidth  宽
     * @param screenHeight 高
     */
    public void setSize(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        alignSize();
        setupViews();
    }

    /**
     * 设置显示
     */
    private void setupViews() {
        // Guarded so that repeated setSize calls do not attach the views twice or restart the
        // surface.
        if (!started) {
            screenView.setupWithSize(videoDecoder, screenWidth, screenHeight);
            started = true;
            // Add order sets the stacking: the draw view sits above the video, and the undo strip
            // is on top.
            mainContainer.addView(screenView);
            mainContainer.addView(drawView);
            mainContainer.addView(undoView);
            // Waits for the surface's first real size and then calls updateViewSize through
            // SizeChangeCallback.
            mLayoutWatcher = new LayoutWatcher(screenView, new SizeChangeCallback(this));
        }
    }

    /**
     * 对齐宽度
     */
    private void alignSize() {
        // Example: width 1080 gives 1080 % 16 = 8, so it becomes 1088 and DisplayHelper.scale =
        // 1080/1088 ≈ 0.993; 1088 stays 1088 with scale 1.
        int width = this.screenWidth;
        if (width % alignment != 0) {
            width += alignment - width % alignment;
        }
        DisplayHelper.scale = (float) this.screenWidth / width;
        this.screenWidth = width;
    }

    public boolean hasFloatView() {
        // The greater-than-one test means a float view exists beyond a single child.
        return floatViewContainer.getChildCount() > 1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the dialog is visible, the event is not forwarded to any tool.
        if (dialogLayout.getVisibility() != View.VISIBLE) {
            if (!annotating) {
                // Maps view coordinates to display coordinates; for example, x=480 on a 960-wide
                // view with a 1920-wide display becomes 960.
                event.setLocation((event.getX() * DisplayHelper.screenWidth) / screenView.getWidth(),
                        (event.getY() * DisplayHelper.screenHeight) / screenView.getHeight());
                activeTool.onTouch(currentTarget, event, screenSize);
            } else {
                event = clampEvent(event, screenRect);
                // Only ACTION_DOWN carries the pen color, and only for servers that are not
                // low-version.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !isLowServerVersion()) {
                    activeTool.onTouch(currentTarget, event, penColor, screenSize);
                } else {
                    activeTool.onTouch(currentTarget, event, screenSize);
                }
            }
        }
        // This still runs when the dialog is visible, so a press always hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
            undoView.deselectKeyboard();
        } else if (event.getAction() == MotionEvent.ACTION_UP && annotationLayer != null) {
            // The stroke width is refreshed after each gesture from the decoder's current scale.
            annotationLayer.setCurrentPenStrokeWidth(videoDecoder.getHorizontalScale() * 6);
        }
        // Always consumes the event.
        return true;
    }

    /**
     * 处理屏幕外的触摸点
     *
     * @param event 将要处理的事件
     * @param rectF 显示的矩形
     * @return 处理后的事件
     */
    private MotionEvent clampEvent(MotionEvent event, RectF rectF) {
        // Example: with bounds 0..800 × 0..600, a point (-5, 650) becomes (0, 600); the same event
        // object is modified and returned.
        float eventX = event.getX();
        float eventY = event.getY();
        if (eventX < rectF.left) {
            eventX = rectF.left;
        } else if (eventX > rectF.right) {
            eventX = rectF.right;
        }
        if (eventY < rectF.top) {
            eventY = rectF.top;
        } else if (eventY > rectF.bottom) {
            eventY = rectF.bottom;
        }
        event.setLocation(eventX, eventY);
        return event;
    }

    /**
     * 重置工具状态
     */
    public void resetTool() {
        // Runs only when a pen was chosen through setPenColor, and unlike stopAnnotationWithSave
        // it sends no clear.
        if (0 != penColor) {
            undoView.selectButton(null, false);
            leaveAnnotation();
        }
    }

    /**
     * 启动
     */
    public void start() {
        annotationManager.enable();
        connectionManager.setReadyListener(this);
        screenshotSaver = new ScreenshotSaver();
        // The reset runs 300 ms later through the view's message queue.
        scheduleAnnotationReset();
    }

    private void scheduleAnnotationReset() {
        postDelayed(new AnnotationResetTask(this), 300);
    }

    /**
     * 暂停
     */
    public void pause() {
        // The surface exists only after setupViews, so pause and resume are no-ops before setSize.
        if (started && screenView != null) {
            screenView.onPause();
        }
    }

    /**
     * 恢复
     */
    public void resume() {
        if (started) {
            screenView.onResume();
        }
        if (null != keyBoardView) {
            keyBoardView.resume();
        }
    }

    /**
     * 停止
     */
    public void stop() {
        // Undoes start: it unregisters the ready listener and frees the screenshot buffers.
        connectionManager.setReadyListener(null);
        if (null != keyBoardView) {
            keyBoardView.saveUnsentText();
        }
        if (null != screenshotSaver) {
            screenshotSaver.release();
            screenshotSaver = null;
        }
    }

    /**
     * 重置
     */
    public void reset() {
        // Unlike resetTool, this leaves annotation unconditionally.
        penColor = 0;
        undoView.selectButton(null, false);
        leaveAnnotation();
    }

    /**
     * 处理系统返回键
     */
    public boolean onBackPressed() {
        boolean handled = true;
        // Priority order: close the keyboard first, then end annotation; otherwise return false so
        // the caller handles back.
        if (keyBoardView.isShown()) {
            hideKeyboard();
            undoView.deselectKeyboard();
        } else if (annotating) {
            stopAnnotationWithSave();
            undoView.deselectPen();
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * 隐藏键盘
     *
     * @param longClick 是否是长按
     * @return 是否隐藏键盘
     */
    public boolean dismissKeyboard(boolean longClick) {
        return keyBoardView.checkInputEmpty(longClick);
    }

    /**
     * 显示弹出框
     */
    public void showDialog() {
        dialogLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏弹出框
     */
    public void hideDialog() {
        dialogLayout.setVisibility(View.GONE);
        // screenWidth is already padded by setSize, so it is not aligned again here: that would
        // reset the original-to-padded scale.
    }

    /**
     * 弹出框是否显示
     *
     * @return 弹出框是否显示
     */
    public boolean isDialogShowing() {
        return dialogLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 打开输入框
     */
    private void openTextInput() {
        context.startActivity(new Intent(context, RemoteTextInputActivity.class));
        EventTracker.onEvent(context, "RemoteScreenActivity", "键盘");
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        if (keyBoardView != null) {
            keyBoardView.hide();
        }
    }

    /**
     * 提示信息
     * @param message 提示消息内容
     */
    void showToast(String message) {
        ToastHelper.showToast(context, message);
    }

    @Override
    public void onReady() {
        // The help is shown only once, only if it was not already shown, and only while the float
        // container is empty.
        if (!spreadIndicator.isHelpShown() && floatViewContainer.getChildCount() == 0 && !spreadShown) {
            int[] padding = new int[4];
            padding[0] = getResources().getDimensionPixelSize(R.dimen.link_helper_spreading_padding_left);
            padding[1] = getResources().getDimensionPixelSize(R.dimen.link_helper_spreading_padding_top);
            padding[2] = getResources().getDimensionPixelSize(R.dimen.link_helper_spreading_padding_right);
            padding[3] = getResources().getDimensionPixelSize(R.dimen.link_helper_spreading_padding_bottom);
            spreadIndicator.showLargerHelp(R.drawable.link_indicator_double_spread,
                    R.string.link_helper_double_finger_spread, padding);
            // Posted so the indicator is added after the current layout pass.
            floatViewContainer.post(new AddSpreadViewTask(this));
            spreadShown = true;
        }
        if (started) {
            // The draw view can follow playback only once the surface has been set up.
            screenView.setPlaybackListener(drawView);
        }
        // The success events and the draw view origin are set on the first onReady only.
        if (!reported) {
            reported = true;
            EventTracker.onEvent(getContext(), "RemoteScreenSuccess");
            EventTracker.onEvent("EventRemoteScreen");
            videoDecoder.getDisplayRect(screenRect, screenView);
            drawView.setOrigin(screenRect);
        }
    }

    /**
     * Captures the current frame to a JPEG. Buffers are allocated on first run and reused until
     * release. Their size comes from screenWidth and screenHeight at that time, which is the
     * padded width after setSize.
     */
    class ScreenshotSaver implements Runnable {
        byte[] frameData;
        ByteBuffer frameBuffer;
        Bitmap frameBitmap;
        boolean saved;

        @Override
        public void run() {
            if (frameData == null) {
                // Two bytes per pixel matches RGB_565; for example, 1088x720 needs 1,566,720
                // bytes.
                frameData = new byte[screenWidth * screenHeight * 2];
            }
            if (frameBuffer == null) {
                frameBuffer = ByteBuffer.wrap(frameData);
            }
            if (frameBitmap == null) {
                frameBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
            }
            // Only a positive return from the decoder is treated as a captured frame; anything
            // else reports failure.
            if (videoDecoder.screenShot2(frameData) > 0) {
                saveBitmap();
                if (saved) {
                    // The folder is scanned before the success message is sent.
                    LinkFileManager.scanFolder(PathConfig.SCREENSHOT_DIR, context);
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            } else {
                handler.sendEmptyMessage(1);
            }
        }

        private void saveBitmap() {
            saved = false;
            // Rewinding the buffer afterwards lets the next run copy from the start again.
            frameBitmap.copyPixelsFromBuffer(frameBuffer);
            frameBuffer.position(0);
            String filePath = PathConfig.SCREENSHOT_DIR + FileNameUtils.createFileName();
            File file = new File(PathConfig.SCREENSHOT_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(filePath);
                if (fileOutputStream != null) {
                    frameBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fileOutputStream);
                    LinkFileManager.getInstance().addFile(filePath);
                    saved = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * After release, the next run reallocates all three buffers.
         */
        public void release() {
            if (frameData != null) {
                frameData = null;
            }
            if (frameBuffer != null) {
                frameBuffer.clear();
                frameBuffer = null;
            }
            if (frameBitmap != null) {
                frameBitmap.recycle();
                frameBitmap = null;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // NavigationKey and ModelMessage events reach this view only while it is attached to a
        // window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(NavigationKey key) {
        switch (key) {
            case QUIT:
                // QUIT clears the remote annotation but does not call leaveAnnotation locally.
                if (annotating) {
                    annotationManager.sendClear();
                }
                EventBus.getDefault().post(RemoteScreenEvent.QUIT);
                break;
            case KEYBOARD:
                if (keyBoardView.isShown()) {
                    hideKeyboard();
                } else {
                    openTextInput();
                }
                // Opening or closing the keyboard always ends an active annotation.
                if (annotating) {
                    stopAnnotationWithSave();
                }
                EventTracker.onEvent(getContext(), "RemoteScreenKeyboard");
                break;
            case PEN_RED:
                if (keyBoardView.isShown()) {
                    hideKeyboard();
                }
                // Red is not gated by server version, while yellow and blue are.
                setPenColor(DisplayHelper.annotationColor);
                EventTracker.onEvent(getContext(), "RemoteScreenPenRed");
                break;
            case PEN_YELLOW:
                if (keyBoardView.isShown()) {
                    hideKeyboard();
                }
                if (!isLowServerVersion()) {
                    setPenColor(getResources().getColor(R.color.annotation_yellow));
                    EventTracker.onEvent(getContext(), "RemoteScreenPenYellow");
                }
                break;
            case PEN_BLUE:
                if (keyBoardView.isShown()) {
                    hideKeyboard();
                }
                if (!isLowServerVersion()) {
                    setPenColor(getResources().getColor(R.color.annotation_blue));
                    EventTracker.onEvent(getContext(), "RemoteScreenPenBlue");
                }
                break;
            case UNDO:
                if (!isLowServerVersion()) {
                    undoCount++;
                    // Presses one to four only undo; the fifth also shows the clear tip and resets
                    // the counter to zero.
                    if (undoCount >= 5) {
                        undoCount = 0;
                        ToastHelper.showToastResFor(context, R.string.link_annocation_clear_tip, Toast.LENGTH_SHORT);
                    }
                    annotationManager.sendUndo();
                    drawView.undo();
                    EventTracker.onEvent(getContext(), "RemoteScreenPenUndo");
                }
                break;
            case CLEAR_ANNOTATION:
                // Relies on annotationLayer already existing; the draw view is also cleared
                // locally.
                annotationLayer.resetState(false);
                annotationManager.sendFinish();
                drawView.clear();
                EventTracker.onEvent(getContext(), "RemoteScreenPenClear");
                break;
        }
    }

    public void onEventMainThread(ModelMessage message) {
        // Removing the sticky copy stops later subscribers from receiving the same message again.
        EventBus.getDefault().removeStickyEvent(message);
        JsonCommand jsonCommand = message.getModel();
        if (jsonCommand.getAct() == 6 && jsonCommand.getCmd() == 24) {
            undoView.selectButton(null, false);
            leaveAnnotation();
        }
    }

    private void setPenColor(int penColor) {
        // Three cases: re-selecting the current color while annotating stops annotation; any color
        // while idle starts it; a different color while annotating switches color on the remote.
        if (annotating && this.penColor == penColor) {
            stopAnnotationWithSave();
        } else if (!annotating) {
            startAnnotation(penColor);
            this.penColor = penColor;
        } else {
            if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
                annotationManager.sendPenStroke(1,
                        videoDecoder.getHorizontalScale(), penColor);
            } else {
                annotationManager.sendColor(penColor, true);
            }
            this.penColor = penColor;
        }
        // Runs in all three cases; after a stop, the layer reference is still held, so the call
        // succeeds.
        annotationLayer.setCurrentPenColor(penColor);
    }

    private void initPopup() {
        clearTipView = new TextView(context);
        clearTipView.setTextColor(getResources().getColor(R.color.white));
        clearTipView.setGravity(Gravity.CENTER);
        clearTipView.setBackgroundResource(R.drawable.link_annotation_popup_window_bg);
        clearTipView.setPadding(20, 0, 0, 0);
        Drawable clearDrawable = getResources().getDrawable(R.drawable.link_annotation_clear);
        clearIconWidth = clearDrawable.getMinimumWidth();
        clearDrawable.setBounds(0, 0, clearIconWidth, clearDrawable.getMinimumHeight());
        clearTipView.setCompoundDrawables(clearDrawable, null, null, null);
        int indicatorHeight = getResources().getDimensionPixelSize(R.dimen.link_annotation_popup_indicator_height);
        // The popup height is one third of the configured popup window width.
        int popupHeight = getResources().getDimensionPixelSize(R.dimen.link_annotation_popup_window_width) / 3;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, popupHeight);
        clearTipView.setLayoutParams(layoutParams);
        annotationPopup = new IndicatorPopupWindow(context, LayoutParams.WRAP_CONTENT,
                popupHeight, clearTipView);
        layoutParams = (LinearLayout.LayoutParams) annotationPopup.getIndicator().getLayoutParams();
        // The indicator is given twice the configured indicator height.
        layoutParams.height = indicatorHeight * 2;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        annotationPopup.getIndicator().setLayoutParams(layoutParams);
    }

    void showClearTip(int textId, OnClickListener onClickListener) {
        int[] drawableLocation = undoView.getUndoBtnLocation();
        clearTipView.setText(textId);
        clearTipView.setOnClickListener(onClickListener);
        int indicatorHeight = getResources().getDimensionPixelSize(R.dimen.link_annotation_popup_indicator_height);
        int popupWindowWidth = getResources().getDimensionPixelSize(R.dimen.link_annotation_popup_window_width);
        annotationPopup.setIndicator(new Point(indicatorHeight * 7 / 9, annotationPopup.getPopupHeight() / 2),
                IndicatorView.Side.RIGHT, getResources().getColor(R.color.half_transparent));
        // Places the popup to the left of the undo strip. For example, with width 1920, popup 300,
        // indicator 28 (which gives 36), undo 120 and icon 40, x = 1920 - 300 - 36 - 120 + 40 =
        // 1504.
        annotationPopup.showAt((View) undoView.getParent(), 0, DisplayHelper.screenWidth - popupWindowWidth - indicatorHeight * 9 / 7
                - undoView.getViewWidth() + clearIconWidth, drawableLocation[1] + indicatorHeight / 2);
        // Resizes the shown popup so its width covers the window plus twice the indicator height.
        annotationPopup.update(indicatorHeight * 2 + popupWindowWidth, annotationPopup.getPopupHeight());
    }

    final boolean isLowServerVersion() {
        return RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D;
    }

}
