package com.evrebex.liblink.view.transform;

import android.graphics.Matrix;

/**
 * Receives the clamped transform matrices and gesture start and end notices from a
 * ZoomAndRoamTransformer.
 */
public interface TransformListener {
    /**
     * 回调矩阵变化数值
     *
     * @param matrix<code>Matrix</code>变化的矩阵
     * @param isUp         是否是UP事件中的变化
     * @return 返回用于处理回调结果的<code>boolean</code>
     */
    boolean onMatrixChanged(Matrix matrix, boolean isUp);


    /**
     * 手势状态的监听
     * @param active 是否处于缩放或者漫游状态
     */
    void onGestureStateChanged(boolean active);
}
