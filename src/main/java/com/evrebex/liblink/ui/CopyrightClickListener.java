package com.evrebex.liblink.ui;

import android.view.View;

class CopyrightClickListener implements View.OnClickListener {
    final AboutFragment fragment;

    CopyrightClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onVersionTapped();
    }
}
