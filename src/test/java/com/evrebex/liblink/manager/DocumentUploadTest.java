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

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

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
        ServerSocket data = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));

        // What the file library's upload button starts.
        assertEquals(0, FileTransferManager.getInstance().startTransfer(document.getPath()));
        JSONObject request = pc.next(12, 1);
        assertNotNull(request);
        String deviceId = DeviceIdUtil.getDeviceId(RuntimeEnvironment.getApplication());
        assertEquals(deviceId, request.getString("deviceUUID"));
        String id = request.getString("transmitID");
        FakePc.reply("{\"act\":12,\"cmd\":2,\"result\":1,\"transmitID\":\"" + id + "\",\"listeningport\":"
                + data.getLocalPort() + ",\"startposition\":0}");
        Socket socket = data.accept();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        int received = 0;
        while (true) {
            byte[] header = new byte[36];
            in.readFully(header);
            int length = (header[0] & 0xFF) | (header[1] & 0xFF) << 8;
            if (length == 36) {
                break;
            }
            in.readFully(new byte[length - 36]);
            received += length - 36;
        }
        socket.close();
        data.close();
        assertEquals(3000, received);

        FakePc.reply("{\"act\":12,\"cmd\":3,\"transmitID\":\"" + id + "\",\"position\":3000}");
        FakePc.reply("{\"act\":12,\"cmd\":4,\"result\":1,\"transmitID\":\"" + id + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // Stored on the PC: the document is opened there (operation 1).
        JSONObject open = pc.next(5, 7);
        assertNotNull(open);
        assertEquals(1, open.getInt("operationtype"));
        assertEquals(FileTransferManager2.getInstance().toRemotePath(document.getPath()), open.getString("filename"));
        assertEquals(deviceId, open.getString("deviceUUID"));
    }
}
