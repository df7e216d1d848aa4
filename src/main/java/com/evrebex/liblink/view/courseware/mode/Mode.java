package com.evrebex.liblink.view.courseware.mode;

import android.os.Bundle;

/**
 * One courseware type the play button can start. The bundle carries the play action sent to the
 * PC (18 PPT, -1 WPS, other EN) and the loading hint of the presentation screen.
 */
public abstract class Mode {

    public static final int MODE_PPT = 0;
    public static final int MODE_EN = 1;
    public static final int MODE_WPS = 2;

    /** Hint shown above the play button. */
    public abstract int getTitleRes();

    /** Text of the link that switches to another mode. */
    public abstract int getChooseOtherRes();

    public abstract int getBgColorRes();

    /** Mode code saved as "last_mode": 0 PPT, 1 EN, 2 WPS. */
    public abstract int getMode();

    public abstract String getEventLabel();

    public abstract String getEventId();

    abstract int getPlayAction();

    abstract int getPlayHintRes();

    /** Code kept over rotation; the same codes as getMode. */
    public int getOfficeType() {
        return getMode();
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("play_action", getPlayAction());
        bundle.putInt("play_hint", getPlayHintRes());
        return bundle;
    }
}
