/*
 * Picks a preview size for a target size. The target's long-to-short ratio snaps to 4:3 or 16:9
 * when within 0.1 of either. Sizes within 0.01 of that ratio, and not larger than the target in
 * both dimensions at once, compete on nearest height. If none qualify, chooseSizeByHeight takes
 * the nearest height from the whole list.
 */
package com.evrebex.liblink.camera;

import android.hardware.Camera;

import java.util.List;

public class CameraSizeChooser {
    /**
     * Example: a 1440x1080 target snaps to 4:3, and 1440x1080 wins with a height difference of 0,
     * while 1920x1080 fails the ratio test.
     */
    public static Camera.Size chooseSize(List<Camera.Size> sizes, int vWidth, int vHeight) {
		int bc, lc;
		if (vHeight > vWidth) {
			bc = vWidth;
			lc = vHeight;
		} else {
			bc = vHeight;
			lc = vWidth;
		}
		double ratio = (double) lc / bc;
		Camera.Size chosen = null;
		if (sizes != null) {
			double minHeightDiff = Double.MAX_VALUE;
			if (Math.abs(ratio - 4.0 / 3) < 0.10) {
				ratio = 4.0 / 3;
			} else if (Math.abs(ratio - 16.0 / 9) < 0.1) {
				ratio = 16.0 / 9;
			}
			for (Camera.Size s : sizes) {
				if (Math.abs((double) s.width / s.height - ratio) > 0.01) {
					continue;
				}
				if (Math.abs(s.height - vHeight) < minHeightDiff) {
					if(s.width <= vWidth || s.height <= vHeight)
					{
						minHeightDiff = Math.abs(s.height - vHeight);
						chosen = s;
					}
				}
			}
			if(chosen == null)
			{
				chosen = chooseSizeByHeight(sizes, vHeight);
			}
		}

		return chosen;
	}

	private static Camera.Size chooseSizeByHeight(List<Camera.Size> sizes, int height)
	{
		double minHeightDiff = Double.MAX_VALUE;
		Camera.Size chosen = null;
		for (Camera.Size s : sizes) {
			if (Math.abs(s.height - height) < minHeightDiff) {
				minHeightDiff = Math.abs(s.height - height);
				chosen = s;
			}
		}
		return chosen;
	}
}
