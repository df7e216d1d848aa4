package com.evrebex.liblink.view.courseware;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evrebex.liblink.view.courseware.mode.Mode;

/**
 * Round play button that shows one of a set of modes; play() moves on to the next mode.
 */
public class PlayButton extends View {

    public interface OnStateChangeListener {
        void onStateChanged(Mode mode);
    }

    private Mode[] states = new Mode[0];
    private Mode state;
    private OnStateChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStates(Mode... modes) {
        states = modes;
    }

    public void setOnStateChangeListener(OnStateChangeListener l) {
        listener = l;
    }

    /** Shows the given mode; a mode equal in code to one of the states selects that state. */
    public void setState(Mode mode) {
        for (Mode m : states) {
            if (m.getMode() == mode.getMode()) {
                mode = m;
                break;
            }
        }
        state = mode;
        invalidate();
        if (listener != null) {
            listener.onStateChanged(mode);
        }
    }

    /** Switches to the next mode. */
    public void play() {
        if (states.length == 0) {
            return;
        }
        int next = 0;
        for (int i = 0; i < states.length; i++) {
            if (states[i] == state) {
                next = (i + 1) % states.length;
                break;
            }
        }
        setState(states[next]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        paint.setColor(state != null ? getResources().getColor(state.getBgColorRes()) : 0xFF888888);
        canvas.drawCircle(cx, cy, r, paint);
        // Play triangle
        paint.setColor(0xFFFFFFFF);
        path.reset();
        path.moveTo(cx - r * 0.3f, cy - r * 0.4f);
        path.lineTo(cx + r * 0.45f, cy);
        path.lineTo(cx - r * 0.3f, cy + r * 0.4f);
        path.close();
        canvas.drawPath(path, paint);
    }
}
