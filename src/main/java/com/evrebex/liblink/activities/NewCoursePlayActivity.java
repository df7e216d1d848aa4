/*
 * Lets the user choose a courseware mode through a PlayButton that cycles among Mode objects and a
 * SingleSelectorView list. The available modes depend first on the channel and then on the server
 * version: the OEM channel gets PPT and WPS, a low server version gets EN, PPT and WPS, and
 * otherwise EN and PPT are built with argument 1. The starting mode comes from the saved instance
 * state, then from CacheStore "last_mode". Each state change updates the hint and switch texts,
 * records the mode's office type in rotateState and restarts the wave with the mode's color. The
 * button's listener is attached only between onStart and onStop.
 */
package com.evrebex.liblink.activities;

import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.View;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.manager.HeartBeatManager;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.ChannelUtil;
import com.evrebex.liblink.view.TitleBar;
import com.evrebex.liblink.view.courseware.PlayButton;
import com.evrebex.liblink.view.courseware.SingleSelectorView;
import com.evrebex.liblink.view.courseware.WaveBackgroundView;
import com.evrebex.liblink.view.courseware.mode.EnMode;
import com.evrebex.liblink.view.courseware.mode.Mode;
import com.evrebex.liblink.view.courseware.mode.PptMode;
import com.evrebex.liblink.view.courseware.mode.WpsMode;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewCoursePlayActivity extends BaseLinkActivity implements PlayButton.OnStateChangeListener, SingleSelectorView.OnSelectListener {

    private TitleBar titleBar;
    PlayButton playButton;
    private TextView hintView;
    private TextView switchView;
    /**
     * The office type of the current mode; it is written to the saved state under rotateStateKey.
     */
    private int rotateState;
    SingleSelectorView selectorView;
    private final String rotateStateKey = "rotate_state";
    Mode currentCourseware;
    WaveBackgroundView waveView;
    private GestureDetector.SimpleOnGestureListener gestureListener;
    GestureDetectorCompat gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_course_play_layout);
        initGesture();
        initViews();
        HeartBeatManager.getInstance().showErrorToast();
        // -1 means no known mode; a saved bundle value wins over the stored one.
        int lastMode = -1;
        if (savedInstanceState != null) {
            lastMode = savedInstanceState.getInt(rotateStateKey, -1);
        }
        if (lastMode == -1) {
            lastMode = loadLastMode();
        }
        // The channel check comes first, so the OEM channel gets two modes whatever the server
        // version.
        if (ChannelUtil.isOemChannel()) {
            setupDoubleStates(lastMode);
        } else if (RemoteControlBaseApplication.sIsLowServerVersion) {
            setupTripleStates(lastMode);
        } else {
            setupSingleStates(lastMode);
        }
    }

    private void initGesture() {
        gestureListener = new CourseTapListener(this);
        gestureDetector = new GestureDetectorCompat(this, gestureListener);
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.link_course_ware_presentation_title_view);
        titleBar.addBackButton(new CloseClickListener(this));
        hintView = (TextView) findViewById(R.id.link_course_ware_presentation_hint_view);
        hintView.setOnTouchListener(new NoOpTouchListener(this));
        playButton = (PlayButton) findViewById(R.id.link_course_ware_presentation_play_view);
        playButton.setOnTouchListener(new PlayerTouchListener(this));
        switchView = (TextView) findViewById(R.id.link_course_ware_presentation_switch_view);
        waveView = (WaveBackgroundView) findViewById(R.id.link_course_ware_presentation_wave_view);
        selectorView = (SingleSelectorView) findViewById(R.id.link_course_ware_selector_view);
        selectorView.setIOnSelectListener(this);
        switchView.setOnClickListener(new CoursePlayClickListener(this));
        // The OEM channel hides the switch view.
        if (ChannelUtil.isOemChannel()) {
            switchView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the image loader memory cache on each start.
        ImageLoader.getInstance().clearMemoryCache();
        // The listener is attached on start and removed on stop, so the views follow button state
        // changes only while the activity is visible.
        playButton.setOnStateChangeListener(NewCoursePlayActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        playButton.setOnStateChangeListener(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putInt(rotateStateKey, rotateState);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the selector if it is visible; only a second press leaves.
        if (selectorView.getVisibility() == View.VISIBLE) {
            selectorView.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStateChanged(Mode mode) {
        // The new mode drives the hint text, the switch text, the saved office type and the wave
        // color in one place.
        currentCourseware = mode;
        hintView.setText(mode.getTitleRes());
        switchView.setText(mode.getChooseOtherRes());
        rotateState = mode.getOfficeType();
        waveView.startWave(getResources().getColor(currentCourseware.getBgColorRes()));
    }

    private int loadLastMode() {
        return CacheStore.getInt("last_mode", -1);
    }

    /**
     * Last mode 0 starts on PPT; any other value, including -1, starts on EN.
     */
    private void setupSingleStates(int lastMode) {
        PptMode pptMode = new PptMode(1);
        EnMode enMode = new EnMode(1);
        playButton.setStates(enMode, pptMode);
        if (lastMode == 0) {
            playButton.setState(pptMode);
            onStateChanged(pptMode);
        } else {
            playButton.setState(enMode);
            onStateChanged(enMode);
        }
    }

    /**
     * Last mode 0 starts on PPT, 2 on WPS, and anything else on EN.
     */
    private void setupTripleStates(int lastMode) {
        PptMode pptMode = new PptMode(0);
        EnMode enMode = new EnMode(0);
        WpsMode wpsMode = new WpsMode();
        playButton.setStates(enMode, pptMode, wpsMode);
        if (lastMode == 0) {
            playButton.setState(pptMode);
            onStateChanged(pptMode);
        } else if (lastMode == 2) {
            playButton.setState(wpsMode);
            onStateChanged(wpsMode);
        } else {
            playButton.setState(enMode);
            onStateChanged(enMode);
        }
    }

    /**
     * Last mode 2 starts on WPS; any other value starts on PPT.
     */
    private void setupDoubleStates(int lastMode){
        PptMode pptMode=new PptMode(0);
        WpsMode wpsMode=new WpsMode();
        playButton.setStates(pptMode,wpsMode);
        if(lastMode==2){
            playButton.setState(wpsMode);
            onStateChanged(wpsMode);
        }else{
            playButton.setState(pptMode);
            onStateChanged(pptMode);
        }
    }

    @Override
    public void onSelected(Mode mode) {
        // Stops the wave before switching; the button is then set to the mode chosen in the
        // selector.
        waveView.stopWave();
        playButton.setState(mode);
    }

    /**
     * Writes the same "last_mode" key that loadLastMode reads.
     */
    final void saveLastMode(int mode) {
        CacheStore.putValue("last_mode", Integer.valueOf(mode));
    }

}
