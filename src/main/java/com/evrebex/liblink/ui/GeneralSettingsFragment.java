/*
 * Builds the general settings page by inflating a container and adding a selector for the open
 * type. The selector's two items are pre-checked from the cached value. When clicked, the items
 * store 0 or 1 back under the same cache key through saveOpenType.
 */
package com.evrebex.liblink.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrebex.liblink.R;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.view.selector.SelectGroupView;

public class GeneralSettingsFragment extends BaseSettingsFragment {

    private LinearLayout container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // this.container is required because the onCreateView parameter with the same name shadows
        // the field; the inflated root is not attached to that parent.
        this.container = (LinearLayout) inflater.inflate(R.layout.link_setting_general, null);
        addOpenTypeOption(getActivity());
        setupViews(getActivity());
        return this.container;
    }

    private void addOpenTypeOption(Context context) {
        SelectGroupView selectGroupView = new SelectGroupView(context, R.string.link_setting_base_image_opentype);
        // 0: 以白板方式打开, 1: 以本应用方式打开
        int currentOptionValue = CacheStore.getInt("opentype", 1);
        // Each item is checked only when the cached value matches it exactly; any other stored
        // value leaves both items unchecked.
        selectGroupView.addItem(R.string.link_setting_base_image_en, new EasiNoteClickListener(this),
                currentOptionValue == 0);
        selectGroupView.addItem(R.string.link_setting_base_image_link, new LinkOptionClickListener(this),
                currentOptionValue == 1);
        container.addView(selectGroupView);
    }


    private void setupViews(Context context) {
    }

    /**
     * Writes under the same key that addOpenTypeOption reads, so the page shows the new choice the
     * next time it is built.
     */
    void saveOpenType(int openType){
        CacheStore.putValue("opentype", openType);
    }
}
