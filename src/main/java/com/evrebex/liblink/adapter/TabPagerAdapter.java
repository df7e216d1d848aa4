/*
 * Pager adapter that takes each page's fragment from a list of FragmentTab entries. getItem reads
 * the fragment from the tab. instantiateItem writes back whichever fragment the pager actually
 * attached, so each tab refers to the live instance. Every page is re-created when the data
 * changes.
 */
package com.evrebex.liblink.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.evrebex.liblink.model.FragmentTab;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private Context context = null;
    private ArrayList<FragmentTab> items = null;

    public TabPagerAdapter(Context context, FragmentManager fragmentManager, ArrayList<FragmentTab> tabs) {
        super(fragmentManager);
        this.items = tabs;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        FragmentTab tab;
        // A null list, a position past the end or a null tab all yield a null fragment.
        if (this.items == null || position >= this.items.size()) {
            fragment = null;
        } else {
            tab = (FragmentTab) this.items.get(position);
            if (tab != null) {
                fragment = tab.getFragment();
            }
        }
        return fragment;
    }

    // POSITION_NONE: pages are rebuilt on every data change
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter reuses a fragment already in the FragmentManager and calls getItem
        // only if none exists. Storing the result keeps the tab pointing at the instance being
        // shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        ((FragmentTab) this.items.get(position)).fragment = fragment;
        return fragment;
    }
}
