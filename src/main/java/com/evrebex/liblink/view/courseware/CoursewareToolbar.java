package com.evrebex.liblink.view.courseware;

import android.content.Context;
import android.view.View;

import com.evrebex.liblink.event.PresentationCommand;
import com.evrebex.liblink.event.RemoteKey;
import com.evrebex.liblink.view.image.PresentationToolsBar;
import com.evrebex.liblink.view.image.ToolButton;

/**
 * The image viewer's PresentationToolsBar used in courseware mark mode: its RemoteKey tags are
 * turned into the PresentationCommand of the same name when clicked.
 */
public class CoursewareToolbar extends PresentationToolsBar {

    private ToolButton cameraButton;

    public CoursewareToolbar(Context context) {
        super(context);
        cameraButton = (ToolButton) findViewWithTag(RemoteKey.CAMERA);
    }

    @Override
    public void setClickListener(OnClickListener onClickListener) {
        super.setClickListener(new CommandClickListener(onClickListener));
    }

    /** Gives the camera slot another icon, text and listener; returns that button. */
    public View configureCamera(int iconRes, String text, OnClickListener listener) {
        cameraButton.setIconAndTextString(iconRes, text, listener);
        return cameraButton;
    }

    public void setCameraText(String text) {
        cameraButton.setText(text);
    }

    public void shrinkWidth() {
        collapse();
    }

    public void expandWidth() {
        expand();
    }

    private static class CommandClickListener implements OnClickListener {
        private final OnClickListener listener;

        CommandClickListener(OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof RemoteKey) {
                v.setTag(PresentationCommand.valueOf(((RemoteKey) v.getTag()).name()));
            }
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }
}
