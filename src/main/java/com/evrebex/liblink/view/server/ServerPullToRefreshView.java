/*
 * Places a header, with a text and a progress bar, above a target view and hides it with a
 * negative top margin equal to its measured height. A downward drag of more than 10 px is
 * intercepted when the target cannot scroll up and no refresh is running. The header then follows
 * 0.3 of the finger's movement, and its text switches to "release" once the margin reaches 0. On
 * release, a margin of 0 or more starts a refresh, which pins the header, shows the spinner and
 * calls the listener; otherwise the header snaps back. refresh() starts the same refresh from
 * code, and hideHeader animates the header away through PullHeaderAnimatorListener.
 */
package com.evrebex.liblink.view.server;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.util.EventTracker;

public class ServerPullToRefreshView extends LinearLayout {
    private final int maxRotation = -180;
    private final int animDuration = 250;
    private final float pivotRatio = 0.5f;
    private final float dragRatio = 0.3f;
    /**
     * These state values are compared with state, which starts at 0 and so matches none of them
     * until a drag or refresh sets it.
     */
    private final int statePull = 2;
    private final int stateRelease = 3;
    private final int stateRefreshing = 4;
    private final int directionDown = 1;

    boolean canRefreshWhenNoData = true;
    final int directionNone = 1;
    /**
     * This flag is set once the header has reached the release position, so dragging back can
     * restore the "pull" text once.
     */
    boolean releaseReady;
    private int pullDirection;
    private int lastY;
    int headerHeight;
    private View headerView;
    private View targetView;
    TextView textView;
    ProgressBar progressBar;
    int state;
    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;
    private LayoutInflater inflater;

    /**
     * 下拉刷新回调接口
     */
    public interface RefreshListener {
        void onRefresh(ServerPullToRefreshView pullToRefreshView);
    }

    private RefreshListener refreshListener;

    public ServerPullToRefreshView(Context context) {
        super(context);
        init();
    }

    public ServerPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ServerPullToRefreshView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        flipUpAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, pivotRatio,
                RotateAnimation.RELATIVE_TO_SELF, pivotRatio);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(animDuration);
        flipUpAnimation.setFillAfter(true);
        flipDownAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, pivotRatio,
                RotateAnimation.RELATIVE_TO_SELF, pivotRatio);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(animDuration);
        flipDownAnimation.setFillAfter(true);

        inflater = LayoutInflater.from(getContext());
        initHeader();
    }

    private void initHeader() {
        // Passing this as the parent with attachToRoot false lets the XML layout params resolve
        // without attaching the header; it is added below with its own params.
        headerView = inflater.inflate(R.layout.link_pull_to_refresh_header,
                this, false);
        textView = (TextView) headerView.findViewById(R.id.sc_pull_to_refresh_text);
        progressBar = (ProgressBar) headerView
                .findViewById(R.id.sc_pull_to_refresh_progress);

        // The header is measured by hand before any layout so that its height is known right away;
        // a 60 px header gets a top margin of -60 and is exactly hidden.
        measureHeader(headerView);
        headerHeight = headerView.getMeasuredHeight();

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                headerHeight);
        params.topMargin = -headerHeight;

        // The header is added during construction, before any XML children, so it is always child
        // 0.
        addView(headerView, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findTargetView();
    }

    private void findTargetView() {
        // Index 1 is the first child declared in XML, right after the header.
        targetView = getChildAt(1);
    }

    /**
     * This overrides the child found at inflation, for a target nested deeper, such as the list
     * passed in by ServerDeviceView.
     */
    public void setTarget(View target) {
        targetView = target;
    }

    private void measureHeader(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 is UNSPECIFIED with size 0, so the width is unconstrained; only the
        // measured height is used.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; MATCH_PARENT and WRAP_CONTENT, which are
        // negative, are measured unconstrained so the content sets the height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Raw screen Y is not shifted when the header margin moves the content, so deltas stay
        // consistent.
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, a down at 300 and a move to 315 give a delta of 15, which is over
                // the 10 px slop and downward, so the gesture is intercepted and pullDirection is
                // set to down.
                if (Math.abs(y - lastY) > 10 && canPull(y - lastY)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The event falls through to default handling when the view is disabled, when the target
        // can still scroll up, or while a refresh is running.
        if (!isEnabled() || canChildScrollUp() || state == stateRefreshing) {
            return super.onTouchEvent(e);
        }

        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int moveY = y - lastY;

                if (pullDirection == directionDown) {
                    updateHeader(moveY);
                }

                // lastY advances on each move, so every step applies only the change since the
                // previous event.
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int topMargin = getHeaderTopMargin();
                if (pullDirection == directionDown) {
                    // A margin of 0 or more means the header is fully revealed.
                    if (topMargin >= 0) {
                        // 开始刷新
                        startRefresh();
                        EventTracker.onEvent(getContext(), "PullToRefresh");
                    } else
                        // 还没到刷新的时候，恢复位置
                        setHeaderTopMargin(-headerHeight);
                }
                releaseReady = false;
                break;
            default:
                break;
        }
        // Once past the guard, every event is consumed so the drag stays with this view.
        return true;
    }

    private boolean canPull(int moveY) {
        if (state == stateRefreshing)
            return false;

        if (moveY > 0 && !canChildScrollUp()) {
            pullDirection = directionDown;
            return true;
        }
        return false;
    }

    private void updateHeader(int moveY) {
        int topMargin = moveHeader(moveY);

        boolean topReached = topMargin >= 0;
        // The switch to release happens once, on the first move that reaches margin 0.
        if (topReached && state != stateRelease) {
            textView.setText(R.string.sc_pull_to_refresh_release);
            state = stateRelease;
            releaseReady = true;
        } else if (-headerHeight < topMargin && topMargin < 0){
            if (releaseReady) {
                releaseReady = false;
                textView.setText(R.string.sc_pull_to_refresh_pull);
                state = statePull;
            }
        }
    }

    private int moveHeader(int moveY) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerView
                .getLayoutParams();

        // Only 30% of the finger movement is applied: a 100 px move shifts the header by 30 px, so
        // revealing a 60 px header takes 200 px. The cast truncates toward zero, so -60 + 0.9
        // gives -59.
        float topMargin = layoutParams.topMargin + moveY * dragRatio;

        // Upward moves are ignored once the margin is at or below -headerHeight.
        if (moveY < 0 && pullDirection == directionDown
                && layoutParams.topMargin <= -headerHeight) {
            return layoutParams.topMargin;
        }
        layoutParams.topMargin = (int) topMargin;

        headerView.setLayoutParams(layoutParams);
        invalidate();

        return layoutParams.topMargin;
    }

    private void startRefresh() {
        state = stateRefreshing;

        // The header is pinned fully visible, with the spinner shown in place of the text.
        setHeaderTopMargin(0);
        progressBar.setVisibility(View.VISIBLE);
        textView.setVisibility(View.INVISIBLE);

        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private int getHeaderTopMargin() {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        return params.topMargin;
    }

    final void setHeaderTopMargin(int topMargin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView
                .getLayoutParams();
        params.topMargin = topMargin;
        headerView.setLayoutParams(params);
        invalidate();
    }

    public void refresh() {
        // A call made while a refresh is already running is ignored; otherwise a refresh starts
        // with no drag needed.
        if (state == stateRefreshing) {
            return;
        }

        startRefresh();
    }

    /**
     * 平滑隐藏头部
     */
    public void hideHeader() {
        // The animator only produces a 0-to-1 fraction over 300 ms; the header changes are made by
        // PullHeaderAnimatorListener on each frame.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new PullHeaderAnimatorListener(this));
        valueAnimator.start();
    }

    /**
     * 设置下拉刷新事件监听器
     */
    public void setOnHeaderRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setCanRefreshWhenNoData(boolean enable) {
        canRefreshWhenNoData = enable;
    }

    private boolean canChildScrollUp() {
        if (Build.VERSION.SDK_INT < 14) {
            if (targetView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) targetView;
                // Below API 14, a list can scroll up when it has children and either its first
                // visible item is past position 0 or its first child's top is above the top
                // padding.
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView
                        .getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                return targetView.getScrollY() > 0;
            }
        } else {
            // A direction of -1 asks whether the target can scroll toward its top.
            return ViewCompat.canScrollVertically(targetView, -1);
        }
    }
}
