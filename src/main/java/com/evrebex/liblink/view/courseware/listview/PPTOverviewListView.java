package com.evrebex.liblink.view.courseware.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * Vertical thumbnail list beside the slide; in full screen it slides in from the right edge as an
 * overview.
 */
public class PPTOverviewListView extends BaseOverviewListView {

    private static final int ANIMATION_MS = 200;
    private boolean showing;
    private boolean animating;
    private boolean paused;

    public PPTOverviewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isVertical() {
        return true;
    }

    @Override
    protected ViewGroup createScroller(Context context) {
        ScrollView scroller = new ScrollView(context);
        scroller.setVerticalScrollBarEnabled(false);
        return scroller;
    }

    @Override
    protected int[] getItemSize() {
        int width = getWidth() > 0 ? getWidth() : getFixedWidth();
        return new int[]{width, (int) (width / slideScale)};
    }

    /** Width of the list when shown over the slide. */
    public int getFixedWidth() {
        return (int) (160 * getResources().getDisplayMetrics().density);
    }

    public void show() {
        showing = true;
        setVisibility(VISIBLE);
        slideIn();
    }

    public void hide() {
        showing = false;
        clearAnimation();
        animating = false;
        setVisibility(GONE);
    }

    public boolean isOverviewShowing() {
        return showing && getVisibility() == VISIBLE;
    }

    private void slideIn() {
        if (paused) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(getFixedWidth(), 0, 0, 0);
        animation.setDuration(ANIMATION_MS);
        animation.setAnimationListener(new SlideListener());
        animating = true;
        startAnimation(animation);
    }

    /** Ends a running animation and shows none until resume(), e.g. while a help overlay shows. */
    public void stopAnimation() {
        paused = true;
        clearAnimation();
        animating = false;
    }

    public boolean getIsAnimating() {
        return animating;
    }

    public void resume() {
        paused = false;
    }

    private class SlideListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
