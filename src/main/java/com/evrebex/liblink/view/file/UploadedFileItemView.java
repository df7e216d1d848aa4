package com.evrebex.liblink.view.file;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.util.MediaScanner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Uploaded-files history row: thumbnail (images) or type icon, and the file name.
 */
public class UploadedFileItemView extends LinearLayout {
    private final ImageView iconView;
    private final TextView nameText;

    public UploadedFileItemView(Context context) {
        super(context);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        int icon = (int) (48 * getResources().getDisplayMetrics().density);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(pad, pad, pad, pad);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(iconView, new LayoutParams(icon, icon));
        nameText = new TextView(context);
        nameText.setSingleLine(true);
        nameText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        nameText.setPadding(pad, 0, 0, 0);
        addView(nameText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setFilePath(String path) {
        nameText.setText(new File(path).getName());
        ImageLoader.getInstance().cancelDisplayTask(iconView);
        switch (MediaScanner.getFileCategory(path)) {
            case IMAGE:
                iconView.setImageResource(R.drawable.link_file_image);
                ImageLoader.getInstance().displayImage("file://" + path, iconView);
                break;
            case VIDEO:
                iconView.setImageResource(R.drawable.link_file_video);
                break;
            case MUSIC:
                iconView.setImageResource(R.drawable.link_file_audio);
                break;
            case RAR:
                iconView.setImageResource(R.drawable.link_file_rar);
                break;
            default:
                iconView.setImageResource(R.drawable.link_file_document);
                break;
        }
    }
}
