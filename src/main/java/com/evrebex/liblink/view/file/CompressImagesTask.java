package com.evrebex.liblink.view.file;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evrebex.liblink.activities.MultiImageViewerActivity;
import com.evrebex.liblink.dialog.RotatableDialog;
import com.evrebex.liblink.util.BitmapUtils;
import com.evrebex.liblink.util.PathConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * Shrinks the picked pictures whose longer side exceeds MAX_SIDE into the temp folder (others are
 * sent as they are), then opens the multi-image viewer, which uploads them.
 */
class CompressImagesTask implements Runnable {
    private static final int MAX_SIDE = 1920;
    private final FileUploadButton button;
    private final ArrayList<String> files;
    private final RotatableDialog dialog;

    CompressImagesTask(FileUploadButton button, ArrayList<String> files, RotatableDialog dialog) {
        this.button = button;
        this.files = files;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ArrayList<String> paths = new ArrayList<String>();
        for (String path : files) {
            paths.add(compress(path));
        }
        button.post(new OpenViewerRunnable(paths));
    }

    private String compress(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (Math.max(options.outWidth, options.outHeight) <= MAX_SIDE) {
            return path;
        }
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path, MAX_SIDE / 2, MAX_SIDE / 2);
        if (bitmap == null) {
            return path;
        }
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        // The EXIF rotation is lost on re-encoding, so it is applied to the pixels.
        bitmap = BitmapUtils.rotateBitmap(bitmap, BitmapUtils.readExifRotation(path));
        File dir = new File(PathConfig.TEMP_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        String target = PathConfig.TEMP_DIR + (dot > 0 ? name.substring(0, dot) : name) + ".jpg";
        BitmapUtils.saveBitmap(bitmap, target);
        bitmap.recycle();
        return new File(target).isFile() ? target : path;
    }

    private class OpenViewerRunnable implements Runnable {
        private final ArrayList<String> paths;

        OpenViewerRunnable(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        public void run() {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Intent intent = new Intent(button.context, MultiImageViewerActivity.class);
            intent.putStringArrayListExtra("file_path_list", paths);
            if (!(button.context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            button.context.startActivity(intent);
            if (button.finishWhenUpload && button.context instanceof Activity) {
                ((Activity) button.context).finish();
            }
        }
    }
}
