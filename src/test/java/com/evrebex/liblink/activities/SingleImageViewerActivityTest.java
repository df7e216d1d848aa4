package com.evrebex.liblink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evrebex.liblink.R;
import com.evrebex.liblink.link.FakePc;
import com.evrebex.liblink.manager.FileTransferManager2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SingleImageViewerActivityTest {
    private FakePc pc;
    private File image;
    private SingleImageViewerActivity activity;

    @Before
    public void setUp() throws Exception {
        pc = new FakePc();
        // As after logging in to a current PC.
        FileTransferManager2.getInstance().switchProtocol("3.1.0");
        image = photo(64, 48);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleImageViewerActivity.class);
        intent.putExtra("path", image.getPath());
        activity = Robolectric.buildActivity(SingleImageViewerActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        pc.close();
    }

    /** A JPEG in a temporary file, as a photo on the phone. */
    public static File photo(int width, int height) throws Exception {
        File image = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", image);
        return image;
    }

    @Test
    public void openingSendsAct11OpenAndThePcAnswerCmd20SendsTheImagePosition() throws Exception {
        assertNotNull(pc.next(11, 0));

        // The PC opened the viewer (act 11 cmd 20): the phone names the image and its page.
        FakePc.reply("{\"act\":11,\"cmd\":20,\"opentype\":1,\"result\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject position = pc.next(11, 1);
        assertNotNull(position);
        assertEquals(FileTransferManager2.getInstance().toRemotePath(image.getPath()), position.getString("filename"));
        assertEquals(1, position.getInt("position"));
    }

    @Test
    public void redPenEnablesDrawingAndSwitchingToBlueSendsAct11Cmd14WithTheBlueColour() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();

        // The tool bar's red pen turns drawing on (act 11 cmd 5), the blue one changes colour (cmd 14).
        activity.findViewById(R.id.link_image_tool_anno_pen_red).performClick();
        JSONObject enable = pc.next(11, 5);
        assertNotNull(enable);
        assertEquals(true, enable.getBoolean("enable"));
        activity.findViewById(R.id.link_image_tool_anno_pen_blue).performClick();
        JSONObject colour = pc.next(11, 14);
        assertNotNull(colour);
        assertEquals(activity.getResources().getColor(R.color.annotation_blue), colour.getInt("color"));
    }
}
