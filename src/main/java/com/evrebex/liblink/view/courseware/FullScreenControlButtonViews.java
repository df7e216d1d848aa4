package com.evrebex.liblink.view.courseware;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.mark.view.AnnotationToolsView;

import de.greenrobot.event.EventBus;

/**
 * Buttons over the full-screen marking view: the page button in the lower right corner, which
 * shows "page/total" and opens or closes the slide overview.
 */
public class FullScreenControlButtonViews extends FrameLayout {

    private final TextView pageButton;

    public FullScreenControlButtonViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = getResources().getDimensionPixelSize(R.dimen.link_image_viewer_tools_bar_height);
        int margin = getResources().getDimensionPixelSize(R.dimen.link_image_viewer_tools_bar_button_margin);
        pageButton = new TextView(context);
        pageButton.setGravity(Gravity.CENTER);
        pageButton.setTextColor(Color.WHITE);
        pageButton.setBackgroundColor(getResources().getColor(R.color.half_transparent));
        pageButton.setOnClickListener(new PageClickListener());
        LayoutParams params = new LayoutParams(size * 2, size, Gravity.BOTTOM | Gravity.RIGHT);
        params.setMargins(margin, margin, margin, margin);
        addView(pageButton, params);
    }

    public void setPageInfos(String info) {
        pageButton.setText(info);
    }

    public void setPageButtonVisibility(int visibility) {
        pageButton.setVisibility(visibility);
    }

    /**
     * With click the overview is switched and the button toggles its highlight; without, the
     * highlight is set as given.
     */
    public void clickPageButton(boolean click, boolean highlight) {
        if (click) {
            pageButton.setSelected(!pageButton.isSelected());
            EventBus.getDefault().post(AnnotationToolsView.ToolAction.SWITCH);
        } else {
            pageButton.setSelected(highlight);
        }
        pageButton.setBackgroundColor(pageButton.isSelected()
                ? getResources().getColor(R.color.app_blue_normal) : getResources().getColor(R.color.half_transparent));
    }

    private class PageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickPageButton(true, false);
        }
    }
}
