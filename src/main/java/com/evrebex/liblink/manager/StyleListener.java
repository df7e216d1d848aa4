package com.evrebex.liblink.manager;

public interface StyleListener {
    void onStyleChanged(Style style);
}
