/*
 * Builds an overlay that shows camera upload progress with a rocket animation; it starts invisible
 * with the progress text at 0%. When the hosting Context implements UploadProgressHost, a callback
 * built around this view is registered with it, and that callback is the link through which
 * progress reaches the view. The animation drawable is static, loaded once through the application
 * context and shared by every instance.
 */
package com.evrebex.liblink.view.camera;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.R;
import com.evrebex.liblink.activities.UploadProgressHost;

public class CameraUploadProgressView extends FrameLayout {
    /**
     * Loaded during class initialisation, so the application context must already be available
     * when this class is first used.
     */
    private static final AnimationDrawable rocketDrawable = (AnimationDrawable) RemoteControlBaseApplication.getApplicationContext().getResources()
            .getDrawable(R.anim.rocket_shake);
    private Context context;
    private TextView progressText;
    private ImageView progressImage;
    boolean uploadDone;
    LinearLayout progressLayout;
    /**
     * Built during field initialisation, before the constructor body runs init.
     */
    private Animation.AnimationListener animationListener = new RocketAnimationListener(this);

    public CameraUploadProgressView(Context context) {
        this(context, null);
    }

    public CameraUploadProgressView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CameraUploadProgressView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.link_rocket_anim, this);
        this.progressLayout = (LinearLayout) this.findViewById(R.id.link_camera_main_progressLayout);
        this.progressImage = (ImageView) this.findViewById(R.id.link_camera_main_progressImageView);
        this.progressText = (TextView) this.findViewById(R.id.link_camera_main_progressTextView);
        // Stays hidden until something makes it visible.
        this.setVisibility(INVISIBLE);
        // Initial text is the localized progress label followed by "0%".
        this.progressText.setText(this.getResources().getString(R.string.link_camera_progress_info) + "0%");
        this.setBackgroundColor(this.getResources().getColor(R.color.camera_upload_progress_bg));
        // If the context is not an UploadProgressHost, no progress callback is registered.
        if (context instanceof UploadProgressHost) {
            ((UploadProgressHost) context).setUploadProgressCallback(new UploadProgressCallback(this));
        }

    }
}
