/*
 * Courseware page-turn screen with two buttons drawn by PageTurnDrawable, a hint text chosen by
 * openDocument, and a laser-pen area whose visibility setBlackScreen toggles. openDocument must
 * run before onCreateView for hintResId to reach the hint text, because bindViews reads it only
 * once. The pen controller is created after the first layout by PenInitRunnable, and its bounds
 * are re-read by PenBoundsRunnable each time annotation mode opens; PenTouchListener then feeds
 * touches to it. One shared PressStateTouchListener tracks pressed state for both buttons, while
 * clicks log an event and call inherited methods.
 */
package com.evrebex.liblink.courseware.detail;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.drawable.PageTurnDrawable;
import com.evrebex.liblink.manager.RemoteInputSender;
import com.evrebex.liblink.manager.courseware.CoursewareStatusHandler;
import com.evrebex.liblink.manager.courseware.WpsPlayHandler;
import com.evrebex.liblink.mark.MarkController;
import com.evrebex.liblink.util.EventTracker;

public class TurnPageFragment extends BaseCoursewareFragment implements View.OnClickListener {

	/**
	 * Text view over the laser-pen area; the pen runnables and PenTouchListener in this package
	 * read and write it directly.
	 */
	TextView penHintView;

    private int hintResId;
    /**
     * One sender per fragment, used only for the cursor and reset commands issued from
     * setBlackScreen.
     */
    private RemoteInputSender penController = new RemoteInputSender();

    /**
     * Size of penHintView, set by PenBoundsRunnable after the view is shown and passed with every
     * touch to penView.
     */
    RectF penBounds;
    /**
     * Null until PenInitRunnable runs after the root view has been laid out.
     */
    MarkController penView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the XML root's layout params are not resolved against the
        // container.
        final View view = inflater.inflate(R.layout.turn_page_fragment_layout, null);
        bindViews(view);
        // Posting defers pen setup until the view has a size; inside onCreateView the root's width
        // and height are still zero.
        view.post(new PenInitRunnable(this, view));
        return view;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindViews(View view) {
        final Button previousButton = (Button) view.findViewById(R.id.turn_page_prev_button);
        final Button nextButton = (Button) view.findViewById(R.id.turn_page_next_button);
        // Previous uses the little indicator width and next uses the large one; the boolean
        // argument differs between the two drawables.
        final PageTurnDrawable previousDrawable = new PageTurnDrawable(false,
                getResources().getDimensionPixelSize(R.dimen.course_ware_turn_page_little_indicator_width));
        final PageTurnDrawable nextDrawable = new PageTurnDrawable(true,
                getResources().getDimensionPixelSize(R.dimen.course_ware_turn_page_large_indicator_width));
        // setBackground exists only from API 16, so older devices fall back to
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            previousButton.setBackground(previousDrawable);
            nextButton.setBackground(nextDrawable);
        } else {
            //noinspection deprecation
            previousButton.setBackgroundDrawable(previousDrawable);
            nextButton.setBackgroundDrawable(nextDrawable);
        }
        // The tag is how PressStateTouchListener finds the drawable to press.
        previousButton.setTag(previousDrawable);
        nextButton.setTag(nextDrawable);
        // touchListener is a field initializer, so it is already set here even though it is
        // declared further down.
        previousButton.setOnTouchListener(touchListener);
        nextButton.setOnTouchListener(touchListener);

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        TextView hintText = (TextView) view.findViewById(R.id.turn_page_hint_text_view);
        // hintResId stays 0 if openDocument has not run yet. setText with 0 throws
        // Resources.NotFoundException, which is caught so the layout still builds.
        try {
            hintText.setText(hintResId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        penHintView = (TextView) view.findViewById(R.id.turn_page_laser_pen_remote_view);
        penHintView.setOnTouchListener(new PenTouchListener(this));
    }

    private View.OnTouchListener touchListener = new PressStateTouchListener(this);

    @Override
    public void openDocument(int app, String path, int coursewareID) {
        manager.trimListeners();
        // App 0 selects the WPS handler and hint, and app 1 selects CoursewareStatusHandler. Any
        // other value leaves umengId and hintResId unchanged and adds no listener.
        switch (app) {
            case 0:
                umengId = "WPSPlayActivity";
                EventTracker.onEvent(getActivity(), "CoursewareActivity", "播放wps");
                hintResId = R.string.link_wps_presentation_limit;
                manager.addListener(new WpsPlayHandler());
                break;
            case 1:
                umengId = "ENPlayActivity";
                EventTracker.onEvent(getActivity(), "CoursewareActivity", "播放en");
                hintResId = R.string.link_en3_presentation_limit;
                manager.addListener(new CoursewareStatusHandler());
                break;
        }
        manager.stop();
    }

	@Override
	public void setBlackScreen(boolean forceOpen, boolean isFromHelper) {
        blackScreen = forceOpen;
        if(forceOpen) {
            EventTracker.onEvent(getActivity(), umengId, "点击进入批注状态");
            penHintView.setVisibility(View.VISIBLE);
            // Bounds are read after a post because the view was just made visible and has not yet
            // been laid out at its new size.
            penHintView.post(new PenBoundsRunnable(this));
			// isFromHelper suppresses the remote commands, so only changes made here send a cursor
			// or a reset.
			if (!isFromHelper) {
                // Cursor code 2 is sent for low server versions and 4 otherwise.
                if(RemoteControlBaseApplication.sIsLowServerVersion) {
                    penController.sendCursor(2);
                } else {
                    penController.sendCursor(4);
                }
            }
        } else {
            // A GONE view receives no touches, so PenTouchListener stops getting events until
            // annotation mode reopens.
            penHintView.setVisibility(View.GONE);
			if (!isFromHelper) {
                penController.sendReset();
            }
        }
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// umengId is null until openDocument has chosen a document type, so clicks before that log
		// under a null id.
		if (id == R.id.turn_page_prev_button) {
            EventTracker.onEvent(getActivity(), umengId, "上一页");
            trimListeners();
		} else if (id == R.id.turn_page_next_button) {
            EventTracker.onEvent(getActivity(), umengId, "下一页");
            refreshList();
		}
	}
}
