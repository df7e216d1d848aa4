/*
 * Full-screen pager that previews the recent media list, opened on the file whose path comes in
 * the "path" extra. Pager touch actions reach onEventMainThread, the greenrobot EventBus
 * main-thread handler. Taps toggle the title bar and bottom controls. Scrolls work out the current
 * path and category again and relabel the action button. Video-play requests go to a background
 * handler thread. The FileOpener is on the bus only between onStart and onStop, and its
 * file-removed callback ends the activity with a result.
 */
package com.evrebex.liblink.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evrebex.liblink.R;
import com.evrebex.liblink.event.UrlEvent;
import com.evrebex.liblink.manager.RecentMediaManager;
import com.evrebex.liblink.manager.upload.FileOpener;
import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.util.DeviceIdUtil;
import com.evrebex.liblink.util.MediaScanner;
import com.evrebex.liblink.view.TitleBar;
import com.evrebex.liblink.view.file.HistoryPreviewViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HistoryPreviewActivity extends BaseLinkActivity implements View.OnClickListener, FileOpener.Callback {

    String storagePath;
    private TitleBar titleBar;
    private FrameLayout bottomLayout;
    private HistoryPreviewViewPager viewPager;
    private Button actionButton;
    private FileOpener uploadManager;
    private String currentPath;
    private FileItem.FileCategory currentFileType;
    private List<String> filesList;
    /**
     * Serves two roles: it is the message code for the preview handler and the result code given
     * to setResult in onFileRemoved.
     */
    private final int resultCode = 0x123;

    private HandlerThread previewThread;
    private Handler previewHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_history_preview_layout);
        storagePath = DeviceIdUtil.getDeviceId( this );
        Intent intent = getIntent();
        currentPath = intent.getStringExtra("path");
        // Must be set before initViews, because updateActionButton reads this category to choose
        // the button label.
        currentFileType = MediaScanner.getFileCategory(currentPath);
        // The activity is passed twice; the second argument is the FileOpener.Callback, which
        // routes onFileRemoved back here.
        uploadManager = new FileOpener(this, this);

        initViews();

        previewThread = new HandlerThread(this.getClass().getSimpleName());
        // The thread must be started before getLooper, because the looper only exists once the
        // thread runs; VIDEO_PLAY_ACTION messages are then handled off the main thread.
        previewThread.start();
        previewHandler = new PreviewMessageHandler(this, previewThread.getLooper());
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.link_history_preview_titleBar);
        titleBar.addBackButton(new HistoryPreviewFinishListener(this));

        bottomLayout = (FrameLayout) findViewById(R.id.link_image_history_bottom_layout);
        viewPager = (HistoryPreviewViewPager) findViewById(R.id.link_image_history_viewpager);

        actionButton = (Button) findViewById(R.id.link_image_history_action_button);
        actionButton.setTextColor(getResources().getColorStateList(
          R.color.link_uploaded_preview_action_button_color
        ));
        updateActionButton();
        actionButton.setOnClickListener(this);
        actionButton.setEnabled(true);

        // Copies the list so pager positions and filesList indexes stay aligned; the SCROLL case
        // relies on that mapping.
        filesList = new ArrayList<String>(RecentMediaManager.getInstance().getMediaList());
        viewPager.setFilesList(filesList);
        // indexOf gives the first matching position, or -1 when currentPath is not in the recent
        // list.
        viewPager.setCurrentItem(filesList.indexOf(currentPath));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the FileOpener gets bus events only while the
        // activity is started.
        EventBus.getDefault().register(uploadManager);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(uploadManager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the looper so no further preview messages are processed after destruction.
        previewThread.quit();
    }

    public void onEventMainThread(HistoryPreviewViewPager.TouchAction action) {
        switch (action) {
            case TAP:
                // The title bar's visibility is the toggle state; the bottom layout is always
                // switched together with it.
                if (titleBar.getVisibility() == View.VISIBLE) {
                    hideControls();
                } else {
                    showControls();
                }
                break;
            case SCROLL:
                // The pager index maps straight into filesList because both were built from the
                // same list in initViews.
                currentPath = filesList.get(viewPager.getCurrentItem());
                currentFileType = MediaScanner.getFileCategory(currentPath);
                updateActionButton();
                break;
            case VIDEO_PLAY_ACTION:
                // A pooled message carries the current path, and resultCode as its what, to the
                // preview handler.
                Message message = Message.obtain();
                message.what = resultCode;
                message.obj = currentPath;
                previewHandler.sendMessage(message);
                break;
            default:
                break;
        }
    }

    private void showControls() {
        titleBar.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    private void hideControls() {
        titleBar.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    // Updates the action button label for the current file type
    private void updateActionButton() {
        // Any other category, including a null result from getFileCategory, falls through to the
        // play label.
        if (currentFileType == FileItem.FileCategory.IMAGE) {
            actionButton.setText(R.string.link_uploaded_files_preview_action_annotation);
        } else {
            actionButton.setText(R.string.link_uploaded_files_preview_action_play);
        }
    }

    @Override
    public void onClick(View v) {
        // The same UrlEvent is posted for images and videos; only the button text differs.
        EventBus.getDefault().post(new UrlEvent(currentPath));
    }

    @Override
    public void onFileRemoved() {
        Intent intent = new Intent();
        intent.putExtra("KEY_RE_UPLOAD_CANCEL", true);
        // Returns 0x123 with KEY_RE_UPLOAD_CANCEL set to true, then closes the preview.
        setResult(resultCode, intent);
        finish();
    }

}
