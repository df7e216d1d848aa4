package com.evrebex.liblink.view.courseware.mode;

import com.evrebex.liblink.R;

/**
 * Documents shown by WPS on the PC.
 */
public class WpsMode extends Mode {

    @Override
    public int getTitleRes() {
        return R.string.link_wps_title_text;
    }

    @Override
    public int getChooseOtherRes() {
        return R.string.link_course_choose_other;
    }

    @Override
    public int getBgColorRes() {
        return R.color.link_course_wps_bg;
    }

    @Override
    public int getMode() {
        return MODE_WPS;
    }

    @Override
    public String getEventLabel() {
        return "播放wps";
    }

    @Override
    public String getEventId() {
        return "CoursewarePlayWPS";
    }

    @Override
    int getPlayAction() {
        return -1;
    }

    @Override
    int getPlayHintRes() {
        return R.string.link_course_wps_loading;
    }
}
