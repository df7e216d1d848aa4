/*
 * Keeps a process-wide list of activities in push order, oldest first and newest last, so callers
 * can test which one is on top, find one by a substring of its class name, or finish the pages
 * stacked above a marker page. The list changes only through push and remove, and currentActivity
 * is a separate value that callers set themselves.
 */
package com.evrebex.liblink.manager;

import android.app.Activity;

import java.util.LinkedList;

public class ActivityStack {
    private LinkedList<Activity> activityStack = new LinkedList<>();
    private Activity currentActivity;
    private static ActivityStack instance;

    public static ActivityStack getInstance() {
        if (null == instance) {
            synchronized (ActivityStack.class) {
                if (null == instance) {
                    instance = new ActivityStack();
                }
            }
        }

        return instance;
    }

    private ActivityStack() {
    }

    public synchronized void push(Activity activity) {
        activityStack.add(activity);
    }

    public synchronized void remove(Activity activity) {
        if (activityStack.contains(activity)) {
            activityStack.remove(activity);
        }
    }

    public synchronized boolean isTopActivity(Activity activity) {
        // The newest entry is the last one; getLast throws on an empty list, so call this only
        // while an activity is registered.
        Activity top = activityStack.getLast();
        if (top == activity) {
            return true;
        }
        return false;
    }

    /**
     * 结束指定标志的Activity之上的业务Activity
     *
     * @param flag 类名中包含的标志
     * @param selfPage 当前页面
     * @return 是否执行了结束操作
     */
    public synchronized boolean finishAbove(String flag, Activity selfPage) {
        // Scans from the oldest entry, so the first class-name match wins, and steps one past it
        // so the flagged page is kept. Example: [Main, LoginA, A, B, Self] with flag "Login" gives
        // flagPos 2 and selfPagePos 4, finishing A and B.
        int flagPos = -1;
        for (int i = 0; i < activityStack.size(); i++) {
            Activity temp = activityStack.get(i);
            if (temp.getLocalClassName().contains(flag)) {
                flagPos = i;
                flagPos++;
                break;
            }
        }
        if (flagPos == -1) {
            return false;
        }
        // indexOf gives -1 when selfPage is absent, which is below any flagPos and so returns
        // false.
        int selfPagePos = activityStack.indexOf(selfPage);
        if (selfPagePos < flagPos) {
            return false;
        }
        for (int i = flagPos; i < selfPagePos; i++) {
            Activity temp = activityStack.get(i);
            temp.finish();
        }

        return true;
    }

    public boolean containsActivity(String className) {
        for (int i = 0; i < activityStack.size(); i++) {
            Activity temp = activityStack.get(i);
            if (temp.getLocalClassName().contains(className)) {
                return true;
            }
        }
        return false;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public boolean isEmpty() {
        return activityStack.isEmpty();
    }
}
