/*
 * A TextView whose setText parses its input as HTML. When the parsed text contains the [img]
 * marker, the first occurrence is drawn as a fixed drawable through CenteredImageSpan; text
 * without the marker is shown as the parsed HTML unchanged.
 */
package com.evrebex.liblink.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrebex.liblink.R;

public class HtmlFormatTextView extends TextView {


    private final String imageTag = "[img]";

    public HtmlFormatTextView(final Context context) {
        super(context);
    }

    public HtmlFormatTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlFormatTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        // Every setText call, plain strings included, goes through Html.fromHtml, so characters
        // such as < and & in the input are read as markup.
        CharSequence format = Html.fromHtml(text.toString());
        String str = format.toString();
        if (!str.contains(imageTag)) {
            super.setText(format, type);
            return;
        }
        int resId = R.drawable.link_main_aquire_pc_installer;
        Drawable drawable = getResources().getDrawable(resId);
        if (null == drawable) {
            super.setText(format, type);
            return;
        }

        int size = getResources().getDimensionPixelOffset(R.dimen.link_connect_prompt_image_size);
        // The bounds are shifted up by half the difference between the intrinsic and target
        // heights; for an intrinsic height of 48 and a size of 32, the offset is 8 and the bounds
        // run from -8 to 24.
        int offset = (drawable.getIntrinsicHeight() - size) / 2;
        drawable.setBounds(0, -offset, size, size - offset);
        ImageSpan imageSpan = new CenteredImageSpan(drawable);
        SpannableString spannableString = new SpannableString(format);
        // Only the first marker is replaced; the span covers its five characters, so the image is
        // drawn in their place.
        int imagePosition = str.indexOf(imageTag);
        spannableString.setSpan(imageSpan, imagePosition, imagePosition + imageTag.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        super.setText(spannableString, type);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

    }
}
