/*
 * Extends the camera holder view with a video mode label and a recording layout holding a timer
 * and a stop button. initView looks these views up and sends the label's taps to the shutter.
 * onModeBarLaidOut computes one vertical bar position per mode, numbered 1 to 4, and onModeChanged
 * highlights the matching label while whitening the rest. setTimerVisible, initHintHelper and
 * refreshAlbumThumbnail swap between the recording layout and the photograph control, and
 * setRecordTime draws the elapsed time with a dot image before the text.
 */
package com.evrebex.link.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evrebex.liblink.camera.view.CameraHolderView2;
import com.evrebex.liblink.camera.view.CameraModeTextView;
import com.evrebex.liblink.view.camera.RotateButton;
import com.evrebex.liblink.widget.CenteredImageSpan;
import com.evrebex.link.R;

/**
 * CameraHolderView 继承 CameraHolderView2 类，增加录制模式相关控件
 */
public class CameraHolderView extends CameraHolderView2 {
    private CameraModeTextView modeText;
    private View recordLayout;
    private RotateButton timeView;
    private ImageButton stopButton;

    public CameraHolderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CameraHolderView(Context context) {
        this(context, null, 0);
    }

    public CameraHolderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // bindClickListener uses stopButton, so it needs these lookups to have run first.
        modeText = (CameraModeTextView) findViewById(R.id.link_camera_video_mode);
        modeText.setVisibility(View.VISIBLE);
        recordLayout = findViewById(R.id.link_camera_record_layout);
        timeView = (RotateButton) findViewById(R.id.link_camera_record_timeView);
        stopButton = (ImageButton) findViewById(R.id.link_camera_stop_button);
        modeText.setOnTapListener(new HolderTapListener(this));
    }

    /**
     * Mode numbers for the four labels; minus modeOffset they index modeYPositions.
     */
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeThree = 3;
    private final int modeFour = 4;

    @Override
    protected void initSubviews() {
        // With an offset of 1, modes 1 to 4 map to array slots 0 to 3.
        modeOffset = 1;
    }

    @Override
    protected void onModeBarLaidOut(LinearLayout modeBar, ViewTreeObserver.OnGlobalLayoutListener listener) {
        final int s1 = modeText.getHeight();
        final int s2 = normalModeText.getHeight();
        final int s3 = docModeText.getHeight();
        final int s4 = colorModeText.getHeight();

        final int top = (int) modeBar.getY();
        // Positions are offsets from the bar's current Y built from half the label heights; with
        // all four labels 40 px tall and top at 1000, pos1 to pos4 come out as 940, 980, 1020 and
        // 1060.
        final int pos1 = top - (s2 + s3 + s4) / 2;
        final int pos2 = top - (s3 + s4 - s1) / 2;
        final int pos3 = top + (s1 + s2 - s4) / 2;
        final int pos4 = top + (s1 + s2 + s3) / 2;
        modeYPositions = new int[4];
        modeYPositions[modeOne - modeOffset] = pos1;
        modeYPositions[modeTwo - modeOffset] = pos2;
        modeYPositions[modeThree - modeOffset] = pos3;
        modeYPositions[modeFour - modeOffset] = pos4;
        // Removing the listener makes this run once; the bar then starts at the mode 2 position.
        modeBar.getViewTreeObserver().removeGlobalOnLayoutListener(listener);

        modeBar.setY(modeYPositions[modeTwo - modeOffset]);
    }

    @Override
    public void bindClickListener(View.OnClickListener clickListener) {
        super.bindClickListener(clickListener);
        stopButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onModeChanged(int mode) {
        // Mode 1 is the video label, 3 and 4 the document and colour labels; 2 or any other value
        // falls back to normal.
        switch (mode) {
            case 1:
                highlightModeText();
                break;
            case 3:
                highlightDocMode();
                break;
            case 4:
                highlightColorMode();
                break;
            default:
                highlightNormalMode();
                break;
        }
    }

    /**
     * 把{@link CameraModeTextView}文本颜色显示为白色
     */
    private void whitenModeText() {
        modeText.setTextColor(Color.WHITE);
    }

    /**
     * Whitens the normal, document and colour labels, which must drop their highlight when the
     * video label is selected.
     */
    private void whitenOtherModeTexts() {
        normalModeText.setTextColor(Color.WHITE);
        docModeText.setTextColor(Color.WHITE);
        colorModeText.setTextColor(Color.WHITE);
    }

    /**
     * 把{@link CameraModeTextView}文本颜色显示为高亮颜色，表明它已经被选中
     */
    private void highlightModeText() {
        modeText.setTextColor(highlightColor);
        whitenOtherModeTexts();
    }

    @Override
    protected void highlightNormalMode() {
        // The video label is whitened before the parent highlights its own label; the doc and
        // colour overrides below do the same.
        whitenModeText();
        super.highlightNormalMode();
    }

    @Override
    protected void highlightDocMode() {
        whitenModeText();
        super.highlightDocMode();
    }

    @Override
    protected void highlightColorMode() {
        whitenModeText();
        super.highlightColorMode();
    }

    @Override
    public void showCameraPreview() {
        // The recording layout is hidden before the parent shows the preview.
        recordLayout.setVisibility(View.INVISIBLE);
        super.showCameraPreview();
    }

    public void setTimerVisible(boolean visible) {
        // Visible shows the recording layout and resets the timer to its initial string; hidden
        // restores the photograph control.
        if (visible) {
            initHintHelper();
            timeView.setText(R.string.link_camera_time);
        } else {
            refreshAlbumThumbnail();
        }
    }

    public void refreshAlbumThumbnail() {
        // Hides the recording layout and shows the photograph control again.
        recordLayout.setVisibility(View.INVISIBLE);
        photographView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示录制布局并隐藏拍照控件
     */
    public void initHintHelper() {
        recordLayout.setVisibility(View.VISIBLE);
        photographView.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置录屏时间
     *
     * @param timer string
     */
    public void setRecordTime(String timer, String text) {
        // The two characters "[]" are a placeholder for the dot image. For timer "00:05" the
        // length is 5, so the span covers indices 5 to 7 and the result reads the time, the dot, a
        // space, then the text.
        final String s = timer + "[] " + text;
        SpannableString ss = new SpannableString(s);

        Drawable drawable = context.getResources().getDrawable(R.drawable.link_camera_play_point);
        // bounds: left top right bottom
        drawable.setBounds(0, 0, 24, 24);
        // The span draws the drawable within its bounds, so the fixed 24 by 24 pixels set above
        // decide the dot's size.
        CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
        final int length = timer.length();
        ss.setSpan(imageSpan, length, length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeView.setText(ss);
    }
}
