/*
 * Click handler that calls onBackPressed on the activity hosting a TypeFCheckFragment; the
 * fragment's result hints use it as their dismiss action.
 */
package com.evrebex.liblink.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final TypeFCheckFragment fragment;

    BackClickListener(TypeFCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().onBackPressed();
    }

}
