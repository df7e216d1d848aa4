/*
 * Abstract camera overlay that inflates the shutter, album, mode bar and post-capture buttons and
 * switches between three panels: live preview, taken picture and edit. Mode label taps go to an
 * OnCameraButtonClickListener, and switchMode slides the mode bar to the Y stored in
 * modeYPositions and calls the subclass's onModeChanged. Subclasses must fill modeYPositions and
 * modeOffset by the time onModeBarLaidOut returns, because the first layout pass then jumps to
 * initialMode. A background task loads the first image LinkFileManager returns as the album
 * thumbnail, and each mode hint is shown once and its flag written to CacheStore.
 */
package com.evrebex.liblink.camera.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evrebex.liblink.R;
import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.util.LinkFileManager;
import com.evrebex.liblink.view.camera.MultiUsedButton;
import com.evrebex.liblink.view.camera.RotateButton;
import com.evrebex.liblink.view.camera.RotateImageButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

public abstract class CameraHolderView2 extends FrameLayout {

    protected View photographView;
    private RotateImageButton albumButton = null;
    private RotateButton cancelButton = null;
    protected ImageButton takePictureButton;
    protected CameraModeTextView normalModeText;
    protected CameraModeTextView docModeText;
    protected CameraModeTextView colorModeText;
    LinearLayout photoModeBar;
    protected Context context;
    /**
     * Text color of the selected mode label; the other two labels are set to white.
     */
    protected final int highlightColor = Color.rgb(107, 159, 206);
    /**
     * Subtracted from a mode id to index modeYPositions; for example, with offset 1, mode 2 uses
     * modeYPositions[1].
     */
    protected int modeOffset;
    /**
     * Target Y of photoModeBar for each mode, filled by the subclass; an id outside offset to
     * offset + length - 1 throws ArrayIndexOutOfBoundsException.
     */
    protected int[] modeYPositions;
    /**
     * Path of the thumbnail image, set by showImage or LoadAlbumTask; it stays unchanged when the
     * task finds nothing.
     */
    private String imagePath;
    private DisplayImageOptions imageOptions;
    /**
     * Mode applied on each layout pass while ModeBarLayoutListener stays registered; switchMode
     * updates it so a relayout keeps the current mode.
     */
    int initialMode;
    /**
     * Read directly by the tap and animator listeners, each of which checks it for null.
     */
    public OnCameraButtonClickListener cameraButtonListener;
    private final int animationDuration = 300;
    private View takenPictureContainer;
    private View editPictureContainer;
    private RotateButton rephotographButton = null;
    private RotateImageButton uploadButton = null;
    private RotateImageButton album2Button = null;
    private RotateButton editButton;
    private RotateImageButton cutButton;
    private RotateImageButton rotateButton;
    private MultiUsedButton cancelEditButton;
    private MultiUsedButton confirmButton;
    /**
     * Written to CacheStore under the same key that initHintHelper reads back, so a hint already
     * marked shown is skipped.
     */
    private boolean docHintShown;

    private boolean photoHintShown;

    private NetConditionPopup tipHelper;

    public CameraHolderView2(Context context) {
        this(context, null, 0);
    }

    public CameraHolderView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraHolderView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * initSubviews runs before inflation, so an override cannot find the inflated children yet; it
     * also runs inside the superclass constructor, before any subclass field initializers.
     */
    protected void initView(Context context) {
        this.context = context;
        initSubviews();

        LayoutInflater.from(context).inflate(R.layout.link_camera_holder_ui, this);

        photographView = findViewById(R.id.link_camera_photograph_view);
        albumButton = (RotateImageButton) findViewById(R.id.link_camera_album);
        cancelButton = (RotateButton) findViewById(R.id.link_camera_cancel_button);
        takePictureButton = (ImageButton) findViewById(R.id.link_camera_take_picture_button);
        photoModeBar = (LinearLayout) findViewById(R.id.link_camera_photo_mode);
        normalModeText = (CameraModeTextView) findViewById(R.id.link_camera_photo_mode_normal);
        docModeText = (CameraModeTextView) findViewById(R.id.link_camera_photo_mode_doc);
        colorModeText = (CameraModeTextView) findViewById(R.id.link_camera_photo_mode_color_picture);
        // Each panel's listener consumes touches no child took, so they do not pass through to
        // views behind it.
        photographView.setOnTouchListener(new HolderTouchConsumer(this));
        // The bar is positioned and the shutter rotated only once layout gives the bar real
        // coordinates.
        photoModeBar.getViewTreeObserver().addOnGlobalLayoutListener(new ModeBarLayoutListener(this));

        normalModeText.setFocusable(true);
        normalModeText.setFocusableInTouchMode(true);
        normalModeText.setOnTapListener(new NormalModeTapListener(this));
        docModeText.setOnTapListener(new DocModeTapListener(this));
        colorModeText.setOnTapListener(new ColorModeTapListener(this));

        takenPictureContainer = findViewById(R.id.link_camera_taken_picture_container);
        uploadButton = (RotateImageButton) findViewById(R.id.link_camera_upload_button);
        rephotographButton = (RotateButton) findViewById(R.id.link_camera_rephotograph_button);
        album2Button = (RotateImageButton) findViewById(R.id.link_camera_album2);
        editButton = (RotateButton) findViewById(R.id.link_camera_edit_button);
        takenPictureContainer.setOnTouchListener(new TakenPictureTouchConsumer(this));

        editPictureContainer = findViewById(R.id.link_camera_edit_picture_button_container);
        cutButton = (RotateImageButton) findViewById(R.id.link_camera_cut_button);
        rotateButton = (RotateImageButton) findViewById(R.id.link_camera_rotate_button);
        cancelEditButton = (MultiUsedButton) findViewById(R.id.link_camera_cancel_edit_button);
        confirmButton = (MultiUsedButton) findViewById(R.id.link_camera_multi_used_button);

        // The album drawable is shown when the URI is empty or loading fails, and RGB_565 with
        // integer subsampling keeps the decoded thumbnail small.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.link_camera_album)
                .showImageOnFail(R.drawable.link_camera_album)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Runs on the shared thread pool rather than the serial default executor, so it does not
        // queue behind other AsyncTasks.
        new LoadAlbumTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Must follow inflation, because showHint anchors the popup to photographView.
        initHintHelper();
    }

    // Sets the click listener on the clickable components.
    public void bindClickListener(View.OnClickListener clickListener) {
        // One listener serves every button, so it must tell them apart by the clicked view.
        albumButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        takePictureButton.setOnClickListener(clickListener);

        uploadButton.setOnClickListener(clickListener);
        rephotographButton.setOnClickListener(clickListener);
        album2Button.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        cutButton.setOnClickListener(clickListener);
        rotateButton.setOnClickListener(clickListener);

        // Each MultiUsedButton holds two labelled states under string keys and select picks the
        // shown one; the show*Mode methods switch them by these same keys, so a renamed key must
        // be renamed there too.
        cancelEditButton.register("back", R.string.link_camera_back, clickListener);
        cancelEditButton.register("cancel", R.string.link_camera_cancel, clickListener);
        cancelEditButton.select("back");
        confirmButton.register("upload", R.string.link_camera_upload, clickListener);
        confirmButton.register("finished", R.string.link_camera_finished, clickListener);
        confirmButton.select("upload");
    }

    /**
     * Only the album, upload and rephotograph buttons follow the flag; the shutter and edit
     * buttons are untouched.
     */
    public void setButtonEnabled(boolean enabled) {
        albumButton.setEnabled(enabled);
        uploadButton.setEnabled(enabled);
        rephotographButton.setEnabled(enabled);
        album2Button.setEnabled(enabled);
    }

    /**
     * Same panel switch as showImage but without refreshing the thumbnail, and it also hides the
     * edit panel.
     */
    public void showPhotoResult() {
        photographView.setVisibility(View.INVISIBLE);
        editPictureContainer.setVisibility(View.INVISIBLE);
        takenPictureContainer.setVisibility(View.VISIBLE);
        takenPictureContainer.requestLayout();
    }

    private void setEditButtonsVisibility(int status) {
        cutButton.setVisibility(status);
        rotateButton.setVisibility(status);
    }

    /**
     * Resets both multi-state buttons to back and upload, so the edit panel always opens in its
     * upload state.
     */
    public void showEditMode() {
        photographView.setVisibility(View.INVISIBLE);
        takenPictureContainer.setVisibility(View.INVISIBLE);
        editPictureContainer.setVisibility(View.VISIBLE);
        setEditButtonsVisibility(View.VISIBLE);
        cancelEditButton.select("back");
        confirmButton.select("upload");
    }

    /**
     * Stays on the edit panel, hides crop and rotate, and switches the buttons to cancel and
     * finished; showUploadMode reverses this.
     */
    public void showFinishedMode() {

        setEditButtonsVisibility(View.INVISIBLE);
        cancelEditButton.select("cancel");
        confirmButton.select("finished");
    }

    public void showUploadMode() {
        setEditButtonsVisibility(View.VISIBLE);
        cancelEditButton.select("back");
        confirmButton.select("upload");
    }

    public void setInitCameraMode(int initMode) {
        initialMode = initMode;
    }

    /**
     * Jumps without animation: duration 0 places the bar at once and attaches no listener, so
     * unlike switchMode the shutter is not locked and onModeAnimationEnd is not called;
     * initialMode is not updated either.
     */
    final void animateToMode(int mode) {
        onModeChanged(mode);

        PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("y", photoModeBar.getY(),
                modeYPositions[mode - modeOffset]);
        ObjectAnimator.ofPropertyValuesHolder(photoModeBar, yHolder).setDuration(0).start();
    }

    public void setTakePictureClickAble(boolean b) {
        takePictureButton.setClickable(b);
    }

    /**
     * Records the path and refreshes both thumbnails before showing the taken-picture panel.
     */
    public void showImage(String imagePath) {
        this.imagePath = imagePath;

        refreshAlbumThumbnail();

        photographView.setVisibility(View.INVISIBLE);
        takenPictureContainer.setVisibility(View.VISIBLE);
        takenPictureContainer.requestLayout();
    }

    /**
     * Does nothing until a path is known, so the album buttons keep their layout image.
     */
    private void refreshAlbumThumbnail() {
        if (imagePath != null) {
            displayThumbnail(albumButton);
            displayThumbnail(album2Button);
        }
    }

    private void displayThumbnail(RotateImageButton button) {
        ImageLoader.getInstance().displayImage("file://" + imagePath, button, imageOptions);
    }

    /**
     * Animated over animationDuration milliseconds, during which BottomBarAnimatorListener keeps
     * the shutter unclickable.
     */
    private void animateBottomBar(float finalY) {
        PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("y", photoModeBar.getY(), finalY);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(photoModeBar, yHolder).setDuration(
                animationDuration);
        animator.addListener(new BottomBarAnimatorListener(this));
        animator.start();
    }

    /**
     * False while the mode bar is sliding, since the animator listener clears clickable for that
     * time.
     */
    public boolean isTakePictureAvailable() {
        return takePictureButton.isClickable()
                && takePictureButton.getVisibility() == View.VISIBLE;
    }

    /**
     * initialMode is stored first so a relayout during the slide targets the new mode;
     * onModeChanged runs as the slide begins, not when it ends.
     */
    public void switchMode(int toMode) {
        initialMode = toMode;
        animateBottomBar(modeYPositions[toMode - modeOffset]);
        onModeChanged(toMode);
    }

    /**
     * Also makes the shutter clickable again, undoing any earlier setTakePictureClickAble(false).
     */
    public void showCameraPreview() {
        photographView.setVisibility(View.VISIBLE);
        takePictureButton.setVisibility(View.VISIBLE);
        takePictureButton.setClickable(true);
        takenPictureContainer.setVisibility(View.INVISIBLE);
        editPictureContainer.setVisibility(View.INVISIBLE);
        photographView.requestLayout();
    }

    /**
     * Called from initView before inflation, during construction.
     */
    protected abstract void initSubviews();

    protected void highlightNormalMode() {
        normalModeText.setTextColor(highlightColor);
        docModeText.setTextColor(Color.WHITE);
        colorModeText.setTextColor(Color.WHITE);
    }

    /**
     * On the first selection it shows the document hint and stores the flag, so later calls only
     * recolor.
     */
    protected void highlightDocMode() {
        normalModeText.setTextColor(Color.WHITE);
        docModeText.setTextColor(highlightColor);
        colorModeText.setTextColor(Color.WHITE);
        if (!docHintShown) {
            showHint(R.string.link_camera_photo_doc_hit);
            docHintShown = true;
            CacheStore.putValue("camera_mode_doc_hint",
                    Boolean.valueOf(true));
        }
    }

    /**
     * On the first selection it shows the photo hint and stores the flag, so later calls only
     * recolor.
     */
    protected void highlightColorMode() {
        normalModeText.setTextColor(Color.WHITE);
        docModeText.setTextColor(Color.WHITE);
        colorModeText.setTextColor(highlightColor);
        if (!photoHintShown) {
            showHint(R.string.link_camera_photo_photo_hit);
            photoHintShown = true;
            CacheStore.putValue("key_camera_mode_photo_hint",
                    Boolean.valueOf(true));
        }
    }

    /**
     * Called by both switchMode and animateToMode with the raw mode id.
     */
    protected abstract void onModeChanged(int modeId);

    /**
     * Called on each layout of photoModeBar before the bar is moved; it receives the listener,
     * which stays registered unless the subclass removes it.
     */
    protected abstract void onModeBarLaidOut(LinearLayout photoModeBar,
            ViewTreeObserver.OnGlobalLayoutListener listener);

    public interface OnCameraButtonClickListener {
        void onNormalModeSelected();

        void onDocModeSelected();

        void onColorModeSelected();

        void onShutterClick();

        void onModeAnimationEnd();
    }

    public void setOnCameraButtonClickListener(OnCameraButtonClickListener listener) {
        cameraButtonListener = listener;
    }

    /**
     * The two keys differ in form, and highlightDocMode and highlightColorMode must write exactly
     * the strings read here.
     */
    private void initHintHelper() {
        tipHelper = new NetConditionPopup(context);
        docHintShown = CacheStore.getBoolean(
                "camera_mode_doc_hint", false);
        photoHintShown = CacheStore.getBoolean(
                "key_camera_mode_photo_hint", false);
    }

    /**
     * The popup is anchored to the preview panel whatever panel is showing.
     */
    private void showHint(int resId) {
        tipHelper.showAt(photographView, resId);
    }

    /**
     * Auto-dismiss is switched on only while the view is attached to a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        tipHelper.setAutoDismiss(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        tipHelper.setAutoDismiss(false);
    }

    /**
     * Raw AsyncTask whose result is the path of the first item from loadImages, or null for an
     * empty list, cast back to String in onPostExecute; it also logs an event from the background
     * thread.
     */
    class LoadAlbumTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            EventTracker.onEvent(context, "FileTransferActivity", "图片");
            ArrayList<FileItem> result = LinkFileManager.getInstance().loadImages();
            // An empty list returns null, which leaves imagePath as it was.
            if (!result.isEmpty())
                return result.get(0).getPath();
            else
                return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (o != null)
                imagePath = (String) o;

            // onPostExecute already runs on the main thread; posting defers the refresh until the
            // current message has finished.
            albumButton.post(new Runnable() {
                @Override
                public void run() {
                    refreshAlbumThumbnail();
                }
            });
        }
    }
}
