package com.evrebex.liblink.activities;

import static com.evrebex.liblink.activities.SingleImageViewerActivityTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.evrebex.liblink.R;
import com.evrebex.link.activities.FileTransferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MultiImageUploadTest {

    static final ArrayList<File> images = new ArrayList<File>();

    /** The phone's media store: the pictures of this test. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns == null ? new String[0] : columns);
            if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
                for (File image : images) {
                    // DISPLAY_NAME, SIZE, DATA, DATE_MODIFIED, as MediaScanner asks.
                    cursor.addRow(new Object[] {image.getName(), image.length(), image.getPath(),
                            image.lastModified() / 1000});
                }
            }
            return cursor;
        }

        // Nothing else is asked of the media store here.
        @Override
        public boolean onCreate() { return true; }
        @Override
        public String getType(Uri uri) { return null; }
        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override
        public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void picturesPickedInTheLibraryArePreviewedAndHandedToTheMultiImageViewer() throws Exception {
        for (int i = 0; i < 3; i++) {
            images.add(photo(64, 48));
        }
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        FileTransferActivity library = Robolectric.buildActivity(FileTransferActivity.class).setup().get();
        GridView grid = (GridView) library.findViewById(R.id.file_imagefragment_gridView);
        long end = System.currentTimeMillis() + 5000;
        while (grid.getChildCount() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Pick the first two pictures, then preview the selection.
        grid.getChildAt(0).findViewById(R.id.link_filetransfer_grid_checkboxLayout).performClick();
        grid.getChildAt(1).findViewById(R.id.link_filetransfer_grid_checkboxLayout).performClick();
        library.findViewById(R.id.link_file_image_preview).performClick();
        Intent previewIntent = shadowOf(library).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), previewIntent.getComponent().getClassName());

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, previewIntent).setup().get();
        ArrayList<String> picked = new ArrayList<String>(preview.selectedPaths);
        assertEquals(2, picked.size());
        preview.findViewById(R.id.link_image_preview_uploadButton).performClick();
        Intent viewer = null;
        end = System.currentTimeMillis() + 5000;
        while (viewer == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            viewer = shadowOf(preview).getNextStartedActivity();
        }
        assertNotNull(viewer);
        assertEquals(MultiImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // Small pictures go as they are.
        assertEquals(picked, viewer.getStringArrayListExtra("file_path_list"));
    }
}
