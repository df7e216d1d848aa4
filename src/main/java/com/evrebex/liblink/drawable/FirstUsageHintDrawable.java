/*
 * Paints a first-use hint: fills the canvas with a background color, draws an installer icon
 * inside a given button rectangle, an arrow bitmap hanging down and to the left of that button,
 * and wrapped hint text below the arrow. Bitmaps, text size, padding and text are loaded once in
 * the constructor. draw only lays them out relative to buttonRect and the drawable's bounds.
 */
package com.evrebex.liblink.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.util.DimenUtils;

public class FirstUsageHintDrawable extends Drawable {

    /**
     * Arrow width as a multiple of the button width.
     */
    private final float scale = 1.5f;

    /*
     *安装按钮的bitmap
     */
    private Bitmap installerIcon;

    /*
     * 箭头的bitmap
     */
    private Bitmap arrowBitmap;

    private TextPaint textPaint;

    private int backgroundColor;
    private Rect buttonRect;

    private int padding;

    private String hintText;

    public FirstUsageHintDrawable(Rect rect, int backgroundColor, Resources resources) {
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Text size is the value returned for the dimension multiplied by DisplayHelper.density.
        this.textPaint.setTextSize(DimenUtils.getDimension(R.dimen.first_usage_button_text_size, resources) * DisplayHelper.density);
        this.textPaint.setColor(Color.WHITE);
        this.backgroundColor = backgroundColor;
        this.buttonRect = rect;
        this.padding = resources.getDimensionPixelSize(R.dimen.app_head_button_padding);

        this.installerIcon = BitmapFactory.decodeResource(resources, R.drawable.link_main_aquire_pc_installer_normal);
        this.arrowBitmap = BitmapFactory.decodeResource(resources, R.drawable.link_first_usage_arrow);

        hintText = resources.getString(R.string.link_first_usage_hint);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(backgroundColor);

        int bitmapWidth = installerIcon.getWidth();
        int bitmapHeight = installerIcon.getHeight();

        // The icon spans the button width less padding on each side and keeps its aspect ratio;
        // e.g. a 100 px button, 10 px padding and a 40x20 icon give an 80x40 icon centered
        // vertically in the button.
        int drawingBitmapWidth = buttonRect.width() - 2 * padding;
        int drawingBitmapHeight = bitmapHeight * drawingBitmapWidth / bitmapWidth;
        canvas.drawBitmap(installerIcon, null,
                new Rect(buttonRect.left + padding, buttonRect.top + (buttonRect.height() - drawingBitmapHeight) / 2,
                        buttonRect.right - padding, buttonRect.bottom - (buttonRect.height() - drawingBitmapHeight) / 2), null);

        // The arrow is 1.5 times the button width, with its height kept in proportion, and its
        // top-right corner meets the button's bottom-left corner.
        int arrowWidth = (int) (buttonRect.width() * scale);
        int arrowHeight = arrowWidth * arrowBitmap.getHeight() / arrowBitmap.getWidth();

        Rect dst = new Rect(buttonRect.left - arrowWidth, buttonRect.bottom,
                buttonRect.left, buttonRect.bottom + arrowHeight);

        canvas.drawBitmap(arrowBitmap, null, dst, null);

        // Text starts one arrow width left of the arrow's left edge and wraps to the space between
        // there and the right edge of the bounds, with lines spaced at 1.2 times.
        StaticLayout staticLayout = new StaticLayout(hintText, textPaint, getBounds().right - (dst.left - dst.width()),
                Layout.Alignment.ALIGN_NORMAL, 1.2f, 0.0f, true);
        // save and restore keep the translation from affecting later drawing on the canvas; the
        // text top sits 10% of the arrow height below the arrow.
        canvas.save();
        canvas.translate(dst.left - dst.width(), dst.bottom + dst.height() * 0.1f);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
