/*
 * Shows a swipeable preview of images with a title-bar checkbox that tells whether the current
 * image is among the shared selected paths. onCreate builds the preview list in initData and wires
 * the views in initViews. It then passes the list and the start index to the pager and syncs the
 * checkbox. Listener objects built with this activity are attached for page changes, back,
 * checkbox clicks and upload. They can read the package-visible selectedPaths, previewItems and
 * currentIndex. An image-tap camera event shows or hides the title bar and bottom controls
 * together.
 */
package com.evrebex.liblink.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evrebex.liblink.R;
import com.evrebex.liblink.event.CameraEvent;
import com.evrebex.liblink.event.SelectionManager;
import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.util.LinkFileManager;
import com.evrebex.liblink.view.TitleBar;
import com.evrebex.liblink.view.file.FileUploadButton;
import com.evrebex.liblink.view.file.ImagesViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 飞传图片预览的Activity
 */
public class PreviewActivity extends BaseLinkActivity {
    /**
     * Holds the list from SelectionManager, or a new empty list if that returns null, so
     * refreshCheckBox can call contains without a null check.
     */
    ArrayList<String> selectedPaths;
    ArrayList<FileItem> previewItems;

    /**
     * Start page read from the "index" extra. The value -1 means preview only the selected images,
     * and index is then reset to 0.
     */
    private int index = 0;
    private ImagesViewPager viewPager;
    private View bottomLayout;
    private TitleBar titleBar;
    FileUploadButton uploadButton;
    /**
     * Page whose selection state the checkbox shows. refreshCheckBox reads it, so it must hold the
     * new page before that method is called.
     */
    int currentIndex;
    CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_image_preview);
        initData();
        initViews();
        // Must follow both initData and initViews, since it needs previewItems and the pager found
        // in initViews.
        viewPager.setImages(previewItems, index);
        currentIndex = index;
        bindCheckBox();
        refreshCheckBox();
        EventTracker.onEvent(this, "FileTransferActivity", "预览图片");
    }

    private void initData() {
        selectedPaths = SelectionManager.getInstance().getSelectedPaths();
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<String>();
        }
        Bundle bundle = getIntent().getExtras();
        // With no extras, or no "index" key (getInt then gives 0), index stays 0 and the full
        // image list is loaded.
        if (bundle != null)
            index = bundle.getInt("index");
        // 如果index为-1，就加载选中的图片预览
        if (index == -1) {
            // Example: selected paths [a, b] build two items and the preview opens on a at page 0.
            index = 0;
            previewItems = new ArrayList<FileItem>();
            for (String path : selectedPaths) {
                FileItem model = LinkFileManager.buildItem(path);
                previewItems.add(model);
            }
        } else {
            // Otherwise index is a position in the full image list, which is copied into a new
            // ArrayList.
            List<FileItem> fullList = LinkFileManager.getInstance().loadImages();
            previewItems = new ArrayList<FileItem>(fullList);
        }
    }

    private void initViews() {
        // Inflated with no parent; it is wrapped in a FrameLayout below and attached to the title
        // bar.
        checkBox = (CheckBox) View.inflate(this, R.layout.preview_check_box_layout, null);
        viewPager = (ImagesViewPager) findViewById(R.id.link_image_preview_viewpager);
        uploadButton = (FileUploadButton) findViewById(R.id.link_image_preview_uploadButton);
        uploadButton.setFinishWhenUpload(true);
        bottomLayout = findViewById(R.id.link_image_preview_bottom_layout);

        viewPager.setOnPageChangeListener(new PreviewPageChangeListener(this));

        titleBar = (TitleBar) findViewById(R.id.link_image_preview_titleBar);
        titleBar.addBackButton(new PreviewCloseListener(this));

        FrameLayout checkBoxView = new FrameLayout(this);

        int size = this.getResources().getDimensionPixelSize(R.dimen.app_head_button_padding);

        FrameLayout.LayoutParams checkBoxParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        checkBoxParam.topMargin = this.getResources().getDimensionPixelSize(
                R.dimen.file_image_preview_button_padding);
        checkBoxParam.bottomMargin = checkBoxParam.topMargin;
        this.checkBox.setLayoutParams(checkBoxParam);

        // The wrapper is a square of file_grid_checkbox_size on each side. RelativeLayout params
        // are set here because they are cast back to that type after attachButton to add the right
        // margin.
        checkBoxView.setLayoutParams(new RelativeLayout.LayoutParams(this.getResources()
                .getDimensionPixelSize(R.dimen.file_grid_checkbox_size), this.getResources()
                .getDimensionPixelSize(R.dimen.file_grid_checkbox_size)));

        checkBoxView.setPadding(size, size, size, size);

        checkBoxView.addView(this.checkBox);
        titleBar.attachButton(checkBoxView, false, null);

        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) checkBoxView.getLayoutParams();
        params.rightMargin = this.getResources().getDimensionPixelSize(
                R.dimen.file_image_preview_checkbox_margin);
        checkBoxView.setLayoutParams(params);

        uploadButton.setEnableWhileEmpty(true);
        uploadButton.setOnClickListener(new PreviewUploadListener(this));
    }

    /**
     * Keyed off the title bar's visibility alone, so the three controls always switch together.
     * INVISIBLE keeps their layout space, so the pager is not re-laid out.
     */
    private void toggleControls() {
        if (titleBar.getVisibility() != View.VISIBLE) {
            titleBar.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            uploadButton.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            uploadButton.setVisibility(View.INVISIBLE);
        }
    }

    private void bindCheckBox() {
        checkBox.setOnClickListener(new PreviewCheckListener(this));
    }

    /**
     * Checks the box when the current image's path is in selectedPaths. An out-of-range
     * currentIndex, such as 0 with an empty previewItems, leaves the checkbox unchanged.
     */
    final void refreshCheckBox() {

        if (currentIndex < previewItems.size()) {
            String imagePath = previewItems.get(currentIndex).getPath();

            if (selectedPaths.contains(imagePath)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The pager reference is cleared after the default back handling, and finish is called
        // explicitly as well.
        viewPager = null;
        finish();
    }

    public void onEventMainThread(CameraEvent event) {

        // Only the image-tap event is handled; all other camera events are ignored.
        if (event == CameraEvent.ImageTapEvent) {
            toggleControls();
        }
    }
}
