package com.umeng.message.common.inter;

// Stand-in for the Umeng tag manager interface and its result type.
public interface ITagManager {

    class Result {
    }
}
