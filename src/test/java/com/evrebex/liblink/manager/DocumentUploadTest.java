package com.evrebex.liblink.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrebex.liblink.link.FakePc;
import com.evrebex.liblink.util.DeviceIdUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DocumentUploadTest {

    @Test
    public void uploadedDocumentIsThenOpenedOnThePcWithAct5Cmd7() throws Exception {
        FakePc pc = new FakePc();
        FileTransferManager2.getInstance().switchProtocol("3.1.0");
        File document = File.createTempFile("lesson", ".doc");
        FileOutputStream out = new FileOutputStream(document);
        out.write(new byte[3000]);
        out.close();

        // What the file library's upload button starts.
        assertEquals(0, FileTransferManager.getInstance().startTransfer(document.getPath()));
        JSONObject request = pc.next(12, 1);
        assertNotNull(request);
        String deviceId = DeviceIdUtil.getDeviceId(RuntimeEnvironment.getApplication());
        assertEquals(deviceId, request.getString("deviceUUID"));
        String id = request.getString("transmitID");
        assertEquals(3000, FakePc.receiveUpload(id).length);
        shadowOf(Looper.getMainLooper()).idle();
        // Stored on the PC: the document is opened there (operation 1).
        JSONObject open = pc.next(5, 7);
        assertNotNull(open);
        assertEquals(1, open.getInt("operationtype"));
        assertEquals(FileTransferManager2.getInstance().toRemotePath(document.getPath()), open.getString("filename"));
        assertEquals(deviceId, open.getString("deviceUUID"));
    }
}
