package com.a.a;

import com.a.a.a_2.b_2;

import java.util.Iterator;
import java.util.LinkedList;

// Stand-in for the obfuscated GL render-thread helper. Run on its own thread, it creates an EGL
// context (b_2), calls f() to start, then handles queued messages on that thread: queued
// Runnables run, other messages go to a(what, arg1, arg2, obj). An exception goes to
// a(Exception); when that returns true the thread ends. h() ends the thread after g().
public abstract class f implements Runnable {
    private static final int RUNNABLE = -1;

    private final b_2 shared;
    private final int queueLimit;
    private final LinkedList<Object[]> queue = new LinkedList<Object[]>();
    private boolean quit;
    private b_2 egl;

    public f(b_2 shared, int queueLimit) {
        this.shared = shared;
        this.queueLimit = queueLimit;
    }

    protected abstract boolean a(Exception e);

    protected abstract void f();

    protected abstract void g();

    protected abstract Object a(int what, int arg1, int arg2, Object obj);

    @Override
    public void run() {
        boolean failed = false;
        try {
            egl = new b_2(shared);
            egl.makeCurrent();
            f();
        } catch (Exception e) {
            failed = a(e);
        }
        while (!failed) {
            Object[] message;
            synchronized (queue) {
                while (!quit && queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        quit = true;
                    }
                }
                if (quit) {
                    break;
                }
                message = queue.removeFirst();
            }
            try {
                int what = (Integer) message[0];
                if (what == RUNNABLE) {
                    ((Runnable) message[1]).run();
                } else {
                    a(what, 0, 0, message[1]);
                }
            } catch (Exception e) {
                failed = a(e);
            }
        }
        if (!failed) {
            g();
        }
        if (egl != null) {
            egl.release();
        }
    }

    /** Removes the queued messages with this what. */
    protected void a(int what) {
        synchronized (queue) {
            for (Iterator<Object[]> it = queue.iterator(); it.hasNext(); ) {
                if ((Integer) it.next()[0] == what) {
                    it.remove();
                }
            }
        }
    }

    /** Queues a message; false when the queue is at its limit (0 means no limit). */
    protected boolean a(int what, Object obj) {
        synchronized (queue) {
            if (quit || (queueLimit > 0 && queue.size() >= queueLimit)) {
                return false;
            }
            queue.add(new Object[] {what, obj});
            queue.notifyAll();
            return true;
        }
    }

    protected boolean a(Runnable runnable) {
        return a(RUNNABLE, runnable);
    }

    /** Ends the thread once the current message is done. */
    public void h() {
        synchronized (queue) {
            quit = true;
            queue.clear();
            queue.notifyAll();
        }
    }

    public b_2 l() {
        return egl;
    }

    /** Makes the thread's EGL context current. */
    public void m() {
        egl.makeCurrent();
    }
}
