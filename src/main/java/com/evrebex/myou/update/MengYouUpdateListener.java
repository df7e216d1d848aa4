/*
 * Base class for update callbacks. Both default bodies only write a debug log, so subclasses
 * override the ones they need to act on.
 */
package com.evrebex.myou.update;

import com.evrebex.util.Logger;
import com.evrebex.myou.update.model.Update;

/**
 * 在获取到是否有更新之后返回此监听
 */
public abstract class MengYouUpdateListener {

    public void onUpdateError(int errorCode) {
        Logger.debug("Network is unavailable");
    }

    public void onUpdateReturned(int updateStatus, Update update) {
        Logger.debug("onUpdateReturned() updateStatus=" +
                updateStatus + " update=" + (update == null ? "" :
                update.toString()));
    }
}
