package com.evrebex.liblink;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.evrebex.liblink.config.DeviceType;

/**
 * Screen metrics and display state shared by all screens.
 */
public class DisplayHelper {
    public static int screenWidth;
    public static int screenHeight;
    public static float density = 1f;
    /** Remote screen display mode and orientation; 0 when no remote screen is shown. */
    public static int displayMode;
    public static int orientation;
    /** PC screen width and height from the login reply. */
    public static int layoutMode;
    public static int layoutFlag;
    /** Default (red) pen colour. */
    public static int annotationColor = 0xFFE53935;
    /** Original-to-padded ratio of the remote screen video. */
    public static float scale = 1f;
    /** Slide memory limit per pixel of slide height. */
    public static float memoryFactor = 1f;
    public static DeviceType deviceType = DeviceType.PHONE;
    private static final int[] MEDAL_COLORS = {0xFFFFC107, 0xFFB0BEC5, 0xFFCD7F32};
    private static Bitmap[] medalBitmaps;

    public static void initScreenMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }

    public static boolean isTeachMode() {
        return deviceType == DeviceType.TEACH;
    }

    /** Draws the three medal stamps (gold, silver, bronze). */
    public static void loadMedalBitmaps(Context context) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.link_single_image_medal_width);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        medalBitmaps = new Bitmap[MEDAL_COLORS.length];
        for (int i = 0; i < MEDAL_COLORS.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            paint.setColor(MEDAL_COLORS[i]);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(size / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(i + 1), size / 2f, size * 0.68f, paint);
            medalBitmaps[i] = bitmap;
        }
    }

    public static Bitmap getMedalBitmap(int index) {
        if (medalBitmaps == null) {
            loadMedalBitmaps(RemoteControlBaseApplication.getApplicationContext());
        }
        return medalBitmaps[index];
    }
}
