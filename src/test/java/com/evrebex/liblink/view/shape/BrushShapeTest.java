package com.evrebex.liblink.view.shape;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import com.evrebex.liblink.data.MotionEventPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BrushShapeTest {
    @Test
    public void aFinishedStrokeWritesThroughSerializableAndReadsBackWithItsUuid() throws Exception {
        // A stroke as the brush draws one: taken from the pool, bounded, then drawn.
        BrushShape stroke = MotionEventPool.obtain(0xFFFF0000, 6);
        stroke.setBounds(new RectF(0, 0, 100, 100));
        stroke.beginStroke(10, 10, 1);
        stroke.continueStroke(40, 30, 1);
        stroke.finishStroke(80, 60, 1);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(stroke);
        Object read = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(stroke.getUuid(), ((BrushShape) read).getUuid());
    }
}
