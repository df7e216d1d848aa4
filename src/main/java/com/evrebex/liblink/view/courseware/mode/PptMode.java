package com.evrebex.liblink.view.courseware.mode;

import com.evrebex.liblink.R;

/**
 * Slides (PPT). Version 0 is used with older servers and OEM builds, where the PC only shows the
 * slides; version 1 with newer servers.
 */
public class PptMode extends Mode {

    private final int version;

    public PptMode(int version) {
        this.version = version;
    }

    @Override
    public int getTitleRes() {
        return version == 0 ? R.string.link_course_ppt_title_old : R.string.link_course_ppt_title;
    }

    @Override
    public int getChooseOtherRes() {
        return R.string.link_course_choose_other;
    }

    @Override
    public int getBgColorRes() {
        return R.color.link_course_ppt_bg;
    }

    @Override
    public int getMode() {
        return MODE_PPT;
    }

    @Override
    public String getEventLabel() {
        return "播放ppt";
    }

    @Override
    public String getEventId() {
        return "CoursewarePlayPPT";
    }

    @Override
    int getPlayAction() {
        return 18;
    }

    @Override
    int getPlayHintRes() {
        return R.string.link_course_ppt_loading;
    }
}
