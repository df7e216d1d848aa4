/*
 * Mirrors the cached "exist_unread_info" flag onto a hint view as a count of 1 or 0.
 */
package com.evrebex.liblink.input;

import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.view.NotificationHintView;

public class UnreadHintPresenter {

    private NotificationHintView hintView;

    public UnreadHintPresenter(NotificationHintView view) {
        this.hintView = view;
        applyInitialHint();
    }

    public void refresh() {
        if (CacheStore.getBoolean("exist_unread_info", false)) {
            this.hintView.setHintCount(1);
        } else {
            this.hintView.setHintCount(0);
        }
    }

    /**
     * Only ever sets 1; unlike refresh, when the flag is off the view keeps whatever count it
     * already has.
     */
    private void applyInitialHint() {
        if (CacheStore.getBoolean("exist_unread_info", false)) {
            this.hintView.setHintCount(1);
        }
    }
}
