/*
 * Drives the pull-to-refresh header's slide on each animation frame by turning the animated
 * fraction into a negative top margin, and restores the idle pull prompt once the animation is
 * nearly finished.
 */
package com.evrebex.liblink.view.server;

import android.animation.ValueAnimator;
import android.view.View;

import com.evrebex.liblink.R;

class PullHeaderAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final ServerPullToRefreshView refreshView;

    PullHeaderAnimatorListener(final ServerPullToRefreshView refreshView) {
        this.refreshView = refreshView;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        final float fraction = (Float) animation.getAnimatedValue();
        // Example: a headerHeight of 120 and a fraction of 0.5 give a top margin of -60, which
        // hides half the header.
        final int topMargin = -(int) (refreshView.headerHeight * fraction);
        refreshView.setHeaderTopMargin(topMargin);
        if (fraction > 0.95F) {
            refreshView.textView.setText(R.string.sc_pull_to_refresh_pull);
            refreshView.progressBar.setVisibility(View.INVISIBLE);
            refreshView.textView.setVisibility(View.VISIBLE);
            // back to the pull-to-refresh state
            refreshView.state = 2;
        }
    }
}
