/*
 * Java side of a native decoder and renderer, with one instance per source string kept in a static
 * map; every native call passes that string. Callers init with a size, then push packets through
 * feedData, which batches some into frameBuffer, decodes through decode, asks the GLSurfaceView to
 * render and tells the DecodeListener each result. decode blocks until init or release; release
 * frees native state, drops the map entry and wakes waiting decoders, after which most calls
 * return early.
 */
package com.evrebex.liblink.jni;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.evrebex.liblink.stream.StreamSession;
import com.evrebex.liblink.render.MatrixView;

import java.util.HashMap;
import java.util.Map;

public class H264JNI {
	static
	{
		// Loads the native library once, when the class initializes; the native methods below
		// cannot link without it.
		System.loadLibrary("tcpjni");
	}

	// 缓存首部第 5 字节为 37 的连续数据包,遇到其他数据包时一起解码
	private byte[] frameBuffer = new byte[1024*1024];
	/**
	 * Bytes of frameBuffer currently holding batched packets; reset to 0 after each flush.
	 */
	private int bufferLength = 0;
	private GLSurfaceView surfaceView;
	private DecodeListener frameListener;
	private StreamSession sourceInfo;
	/**
	 * One Matrix shared by all computeMatrix calls; each call resets and returns this same object.
	 */
	private static final Matrix transformMatrix = new Matrix();

	private static final Map<String, H264JNI> instances = new HashMap<String, H264JNI>();

	/**
	 * Looks up or creates the instance for a source; the second containsKey inside the class lock
	 * keeps two racing callers from both creating one.
	 */
	public static H264JNI getInstance(String source) {
		if (!instances.containsKey(source)) {
			synchronized (H264JNI.class) {
				if (!instances.containsKey(source)) {
					instances.put(source, new H264JNI(source));
				}
			}
		}

		return instances.get(source);
	}

	private String source;
	private boolean released;
	/**
	 * Set by init and never cleared in this class, so after the first init decode no longer waits.
	 */
	private boolean initialized;

	private H264JNI(String source) {
		this.source = source;
		sourceInfo = StreamSession.obtain(source);
	}

	public interface DecodeListener {
		void onFrameDecoded(int result);
	}

	public void release() {
		surfaceView = null;
		// Native state is freed before released is set, since releaseNative skips a released
		// decoder; a second release returns there at once.
		releaseNative();
		released = true;
		// With the entry gone, the next getInstance for this source builds a fresh instance.
		instances.remove(this.source);
		sourceInfo.release();

		// Wakes a decode blocked in wait(); it then sees released and returns -1.
		synchronized (this) {
			notifyAll();
		}
	}

	/**
	 * Clears released so a released instance can be initialized again, then wakes any decode
	 * waiting on this object.
	 */
	public int init(int width, int height) {
		released = false;
		int i = initFFmpeg(width, height, this.source);
		initialized = true;

		synchronized (this) {
			notifyAll();
		}

		return i;
	}

	public void renderFrame() {
		if (released)
			return;

		drawFrame(source);
	}

	public void createSurface(int x, int y, int width, int height) {
		surfaceCreated(x, y, width, height, source);
	}

	private void releaseNative() {
		if (released)
			return;
		uninitialize(source);
	}
	
	public void setScale2(float scale) {
		if (released)
			return;
		setScale(scale, source);
	}

	public void setLayout2(float x, float y) {
		if (released)
			return;
		setLayout(x, y, source);
	}

	public float[] getVertices() {
		if (released)
			return null;
		return getSquareVertices(source);
	}

	public int decode(byte[] data, int length) {
		// Blocks the feeding thread until init or release calls notifyAll; a wake-up before either
		// leaves initialized false but decoding continues. The flag is read under the monitor
		// that init notifies on, so its wake-up cannot come between the check and the wait.
		synchronized (this) {
			if (!initialized) {
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// Checked after the wait so a decode woken by release returns -1 instead of calling native
		// code.
		if (released)
			return -1;

		return decodeNal(data, length, source);
	}

	public int screenShot2(byte[] buffer)
	{
		return screenShot(buffer, source);
	}

	public int pause2()
	{
		if (released)
			return -1;
		return pause(source);
	}

	public int resume2()
	{
		if (released)
			return -1;
		return resume(source);
	}

	/**
	 * Maps the quad's vertices from -1..1 space to view pixels, with arr[6] and arr[0] as left and
	 * right x and arr[1] and arr[4] as top and bottom y; a value of magnitude 1 or more pins that
	 * edge to the view border. Example: width 1000, arr[6] -0.5 and arr[0] 0.5 give left 250 and
	 * right 1000*(0.5+0.25)=750.
	 */
	public RectF getDisplayRect(RectF rect, View view)
	{
		float[] arr = getVertices();

		if (Math.abs(arr[6]) < 1.0F) {
			rect.left = (view.getWidth() * (arr[6] + 1.0F) / 2.0F);
			rect.right = (view.getWidth() * (arr[0] + (1.0F - arr[0]) / 2.0F));
		}else
		{
			rect.left = 0.0F;
			rect.right = view.getWidth();
		}

		if (Math.abs(arr[1]) < 1.0F) {
			// Y is flipped: arr[1] 0.5 with height 800 gives top 800*(1-0.5)/2=200.
			rect.top = (view.getHeight() * (1.0F - arr[1]) / 2.0F);
		}else
		{
			rect.top = 0.0F;
		}

		if (Math.abs(arr[4]) < 1.0F) {
			rect.bottom = (view.getHeight() * (1.0F - arr[4]) / 2.0F);
		}else
		{
			rect.bottom = view.getHeight();
		}

		return rect;
	}

	public String getSource()
	{
		return source;
	}

	/**
	 * Half the quad's width in -1..1 units, so 1.0 means it spans the full width; arr[0] 0.5 and
	 * arr[6] -0.5 give 0.5.
	 */
	public float getHorizontalScale() {
		float[] arr = getVertices();
		return (arr[0] - arr[6]) / 2.0F;
	}

	/**
	 * Scale is the ratio of the two x spans, applied about the view's origin, then the shift of
	 * vertex 6 is converted to pixels, with y negated. Example: from x -1..1 to -0.5..0.5 gives
	 * s=(-1)/(-2)=0.5 and f1=(-0.5+1)*W/2=0.25W.
	 */
	public static Matrix computeMatrix(float[] fromVertices, float[] toVertices, MatrixView matrixView)
	{
		transformMatrix.reset();

		float s = (toVertices[6] - toVertices[0]) / (fromVertices[6] - fromVertices[0]);
		transformMatrix.postScale(s, s, matrixView.getOriginX(), matrixView.getOriginY());

		float f1 = (toVertices[6] - fromVertices[6]) * matrixView.getWidth() / 2.0F;
		float f2 = (fromVertices[1] - toVertices[1]) * matrixView.getHeight() / 2.0F;
		transformMatrix.postTranslate(f1, f2);
		return transformMatrix;
	}

	public void feedData(byte[] data, int length) {
		// Packets whose byte 4 equals 37 are appended to frameBuffer; any other packet first
		// flushes the batch, then is decoded by itself.
		if (data[4] == 37) {
			// Batch would overflow: decode and report what is held, then refill from offset 0.
			// Example: with 1048000 bytes held, a 1000-byte packet exceeds the 576 left, so the
			// held bytes are flushed first.
			if (length > frameBuffer.length - bufferLength) {
				if (0 != bufferLength) {
					int i = decode(frameBuffer, bufferLength);
					bufferLength = 0;
					onDecoded(i);
				}
				// A packet larger than the whole 1 MiB buffer is decoded straight from the
				// caller's array and never batched.
				if (length > frameBuffer.length) {
					onDecoded(decode(data, length));
					return;
				}
			}
			System.arraycopy(data, 0, frameBuffer, bufferLength, length);
			bufferLength += length;
		}else if (0 != bufferLength) {
			// Flushing before the current packet keeps decode order equal to arrival order.
			int i = decode(frameBuffer, bufferLength);
			bufferLength = 0;
			if (0 < i && null != surfaceView) {
				surfaceView.requestRender();
			}

			if (null != frameListener) {
				frameListener.onFrameDecoded(i);
			}

			// This packet's result goes to neither the render request nor the listener; only the
			// batch's result does.
			decode(data, length);
		}else
		{
			// Nothing batched: decode and report this packet alone.
			int i = decode(data, length);
			if (0 < i && null != surfaceView) {
				surfaceView.requestRender();
			}
			if (null != frameListener) {
				frameListener.onFrameDecoded(i);
			}

		}
	}

	/**
	 * Shared reporting step: a positive result requests a redraw, and the listener sees every
	 * result, including -1 after release.
	 */
	private void onDecoded(int result) {
		if (0 < result && null != surfaceView) {
			surfaceView.requestRender();
		}
		if (null != frameListener) {
			frameListener.onFrameDecoded(result);
		}
	}

	public void setSurfaceView(GLSurfaceView view) {
		surfaceView = view;
	}

	public void setFrameListener(DecodeListener listener) {
		frameListener = listener;
	}

	private native int initFFmpeg(int width, int height,
			String source);

	private native void drawFrame(String source);

	private native void surfaceCreated(int x, int y,
			int width, int height, String source);

	private native void uninitialize(String source);

	private native void setScale(float scale, String source);

	private native void setLayout(float x, float y,
			String source);

	private native float[] getSquareVertices(String source);

	private native int decodeNal(byte[] data, int length,
			String source);

	private native int screenShot(byte[] buffer, String source);

	private native int pause(String source);

	private native int resume(String source);
}
