/*
 * A full-screen vertical overlay that shows first-use help: an image, a description and a confirm
 * button, inflated from a layout. Clicking the confirm button runs UsageHelperButtonListener,
 * which stores true under preferenceKey, detaches the overlay and notifies dismissListener.
 * isHelpShown reads that flag back, so callers can skip the overlay once it has been confirmed.
 * The show methods make the smaller or larger section visible and fill in its image and text.
 */
package com.evrebex.liblink.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.DimenUtils;

public class UsageHelperView extends LinearLayout {

    /**
     * Key for the stored dismissal flag; package-private so UsageHelperButtonListener can write
     * it.
     */
    String preferenceKey;
    private Button gotItButton;

    /**
     * Does not check isHelpShown; the caller decides whether to add the view.
     */
    public UsageHelperView(Context context, String preferenceKey) {
        super(context);
        this.preferenceKey = preferenceKey;
        initView();
    }

    public UsageHelperView(Context context, String preferenceKey, DismissListener dismissListener) {
        this(context, preferenceKey);
        this.dismissListener = dismissListener;
    }

    /**
     * False until the confirm button has been clicked for this key, because that click stores
     * true.
     */
    public boolean isHelpShown() {
        return CacheStore.getBoolean(preferenceKey, false);
    }

    /**
     * Uses the default padding on the left, top and right and none at the bottom.
     */
    public void showSmallerHelp(int imageId, int descriptionId) {
        findViewById(R.id.link_helper_smaller_layout).setVisibility(View.VISIBLE);
        ImageView imageView = findViewById(R.id.link_helper_smaller_image);
        int padding = getResources().getDimensionPixelSize(R.dimen.link_helper_default_padding);
        imageView.setPadding(padding, padding, padding, 0);
        imageView.setImageResource(imageId);
        TextView descriptionText = findViewById(R.id.link_helper_smaller_text);
        descriptionText.setText(descriptionId);
    }

    /**
     * paddings is read as left, top, right, bottom, so it needs at least four entries.
     */
    public void showSmallerHelpWithPadding(int imageId, int descriptionId, int[] paddings) {

        findViewById(R.id.link_helper_smaller_layout).setVisibility(View.VISIBLE);
        ImageView imageView = findViewById(R.id.link_helper_smaller_image);
        imageView.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
        imageView.setImageResource(imageId);
        TextView descriptionText = findViewById(R.id.link_helper_smaller_text);
        descriptionText.setText(descriptionId);
    }

    /**
     * Neither show method hides the other section, so calling both makes both visible.
     */
    public void showLargerHelp(int imageId, int descriptionId, int[] paddings) {
        findViewById(R.id.link_helper_larger_layout).setVisibility(View.VISIBLE);
        ImageView imageView = findViewById(R.id.link_helper_larger_image);
        imageView.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
        imageView.setImageResource(imageId);
        TextView descriptionText = findViewById(R.id.link_helper_larger_text);
        descriptionText.setText(descriptionId);
    }

    /**
     * Null when the two-argument constructor is used; the click handler checks for null before
     * calling it.
     */
    DismissListener dismissListener;

    private void initView() {
        int paddingHorizontal = DimenUtils.getDimension(R.dimen.link_helper_padding_horizontal, getResources());
        setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.usage_helper_bg));
        // Inflated into this view, so the findViewById calls here and in the show methods search
        // its children.
        LayoutInflater.from(getContext()).inflate(
            R.layout.link_first_usage_helper_layout, this);
        gotItButton = findViewById(R.id.link_got_how_to_use_button);
        gotItButton.setOnClickListener(new UsageHelperButtonListener(this));
        setOnTouchListener(new ConsumeTouchListener(this));
    }

    public interface DismissListener {
        void onDismissed();
    }
}
