package com.evrebex.liblink.view.file;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.view.AbstractUploadView;
import com.evrebex.liblink.view.RoundUploadStatusView;

/**
 * File library row: icon, name and size, and at the right the upload/open button
 * (contentLayout) over the upload progress ring.
 */
public class FileCategoryItemView extends AbstractUploadView {
    // Set in initViews, which runs from the super constructor: no field initialisers here.
    protected ImageView iconView;
    protected TextView nameText;
    protected TextView infoText;

    public FileCategoryItemView(Context context, int position, FileItem item, String uploadPath) {
        super(context, position, item, uploadPath);
    }

    @Override
    public void initViews() {
        Context ctx = getContext();
        int pad = dp(10);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(pad, pad, pad, pad);

        iconView = new ImageView(ctx);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(iconView, new LayoutParams(dp(48), dp(48)));

        LinearLayout texts = new LinearLayout(ctx);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        nameText = new TextView(ctx);
        nameText.setSingleLine(true);
        nameText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        infoText = new TextView(ctx);
        infoText.setSingleLine(true);
        texts.addView(nameText);
        texts.addView(infoText);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        FrameLayout actionLayout = new FrameLayout(ctx);
        progressView = new RoundUploadStatusView(ctx);
        progressView.setVisibility(INVISIBLE);
        actionLayout.addView(progressView, new FrameLayout.LayoutParams(dp(40), dp(40), Gravity.CENTER));
        contentLayout = new FrameLayout(ctx);
        contentLayout.setVisibility(INVISIBLE);
        statusText = new TextView(ctx);
        statusText.setGravity(Gravity.CENTER);
        statusText.setText(R.string.link_file_upload_button);
        contentLayout.addView(statusText, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        actionLayout.addView(contentLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(actionLayout, new LayoutParams(dp(72), dp(44)));

        ActionClickListener listener = new ActionClickListener();
        contentLayout.setOnClickListener(listener);
        progressView.setOnClickListener(listener);
    }

    @Override
    public void bindData(FileItem item) {
        iconView.setImageDrawable(item.getThumbnail());
        nameText.setText(item.getName());
        infoText.setText(item.isDirectory() ? "" : formatSize(item.getSize()));
    }

    final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The button uploads, or opens the uploaded file on the PC; the ring pauses a running upload
     * and resumes a paused one.
     */
    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == progressView) {
                if (uploadStatus == statusUploading) {
                    cancelUpload(fileItem.getPath());
                } else if (uploadStatus == statusDone) {
                    startUpload();
                }
            } else if (uploadStatus == statusOpenable) {
                loadFileInfoAsync();
            } else {
                startUpload();
            }
        }
    }
}
