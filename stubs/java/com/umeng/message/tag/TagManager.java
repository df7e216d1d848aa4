package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

// Stand-in for the Umeng push tag manager: there is no push server, so adding tags just succeeds.
public class TagManager {

    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    public void addTags(TCallBack callback, String... tags) {
        callback.onMessage(true, new ITagManager.Result());
    }
}
