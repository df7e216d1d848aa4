/*
 * A GLSurfaceView that requests an OpenGL ES 2.0 context and connects an H264JNI decoder to a
 * VideoRenderer. setup uses a fixed 1920x1080 source and creates the renderer only once.
 * setupWithSize uses the caller's size and always creates a new renderer. Both draw in when-dirty
 * mode and hand this view to the decoder. setPlaybackListener forwards a target only after a setup
 * call has created the renderer.
 */
package com.evrebex.liblink.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.evrebex.liblink.jni.H264JNI;
import com.evrebex.liblink.render.MatrixView;
import com.evrebex.liblink.render.VideoRenderer;

public class VideoSurfaceView extends GLSurfaceView {
	
	private final static int VIDEO_SRC_WIDTH = 1920;
	private final static int VIDEO_SRC_HEIGHT = 1080;
    private VideoRenderer renderer;
    public VideoSurfaceView(Context ctx) {
        this(ctx, null);
    }
    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupGlContext();
    }
    
    /**
     * GLSurfaceView needs the client version set before setRenderer, so it is done in the
     * constructor ahead of either setup method.
     */
    private void setupGlContext()
    {
        // Request an OpenGL ES 2.0 context
        setEGLContextClientVersion(2);

    }
    public void setup(H264JNI decoder) {
        // Initialize the decoder
        decoder.init(VIDEO_SRC_WIDTH,VIDEO_SRC_HEIGHT);
        
        // GLSurfaceView accepts setRenderer only once per view, so a repeated setup keeps the
        // first renderer and only reinitializes the decoder and re-links it.
        if ( null == renderer )
        {
            // Setup the render
            renderer = new VideoRenderer(VideoSurfaceView.this, VIDEO_SRC_WIDTH,VIDEO_SRC_HEIGHT, decoder.getSource());
            setRenderer(renderer);
            // setRenderMode must follow setRenderer. In when-dirty mode a frame is drawn only
            // after requestRender is called.
            setRenderMode(RENDERMODE_WHEN_DIRTY);
        }
        
        decoder.setSurfaceView(VideoSurfaceView.this);
    }
    
    /**
     * This always calls setRenderer, so it must be the only setup call made on this view.
     */
    public void setupWithSize(H264JNI decoder, int src_width, int src_height) {
        // Initialize the decoder
        decoder.init(src_width,src_height);
        
        renderer = new VideoRenderer(VideoSurfaceView.this, src_width,src_height, decoder.getSource());
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        
        decoder.setSurfaceView(VideoSurfaceView.this);
    }
    
    public void setPlaybackListener(MatrixView target) {
    	if ( null != renderer ) {
    		renderer.setTarget(target);
    	}
    }
}
