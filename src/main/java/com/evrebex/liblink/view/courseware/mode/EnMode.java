package com.evrebex.liblink.view.courseware.mode;

import com.evrebex.liblink.R;

/**
 * Courseware (EN). Version 0 is used with older servers, version 1 with newer ones.
 */
public class EnMode extends Mode {

    private final int version;

    public EnMode(int version) {
        this.version = version;
    }

    @Override
    public int getTitleRes() {
        return version == 0 ? R.string.link_en3_title_text : R.string.link_course_en_title;
    }

    @Override
    public int getChooseOtherRes() {
        return R.string.link_course_choose_other;
    }

    @Override
    public int getBgColorRes() {
        return R.color.link_course_en_bg;
    }

    @Override
    public int getMode() {
        return MODE_EN;
    }

    @Override
    public String getEventLabel() {
        return "播放en";
    }

    @Override
    public String getEventId() {
        return "CoursewarePlayEN";
    }

    @Override
    int getPlayAction() {
        // Any action other than 18 (PPT) and -1 (WPS) opens the courseware program.
        return 19;
    }

    @Override
    int getPlayHintRes() {
        return R.string.link_course_en_loading;
    }
}
