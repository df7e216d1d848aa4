package com.evrebex.liblink.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.model.JsonCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
// A plain Application: these tests need none of the app's start-up.
@Config(application = android.app.Application.class)
public class UploadFramingTest {

    @Test
    public void act12UploadSendsUuidTaggedChunksFromTheResumeOffsetAndAnEmptyEndChunk() throws Exception {
        byte[] content = new byte[2500];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        File file = File.createTempFile("upload", ".bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        FileRecord record = new FileRecord(file.getPath());

        InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocket pc = new ServerSocket(0, 1, loopback);
        CommandManager.getInstance().setDefaultHost(loopback.getHostAddress());
        // The PC's act 12 cmd 2 answer: where to connect and where to resume.
        JsonCommand reply = new JsonCommand();
        reply.params = new HashMap<String, Object>();
        reply.params.put("listeningport", pc.getLocalPort());
        reply.params.put("startposition", 1000);
        Thread upload = new Thread(new UploadTransferStore().createSendTask(reply, record));
        upload.start();

        Socket socket = pc.accept();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int chunks = 0;
        while (true) {
            byte[] header = new byte[36];
            in.readFully(header);
            int length = (header[0] & 0xFF) | (header[1] & 0xFF) << 8 | (header[2] & 0xFF) << 16
                    | (header[3] & 0xFF) << 24;
            assertEquals(record.uuid, new String(header, 4, 32, "US-ASCII"));
            if (length == 36) {
                break;
            }
            byte[] payload = new byte[length - 36];
            in.readFully(payload);
            data.write(payload);
            chunks++;
        }
        upload.join(5000);
        socket.close();
        pc.close();

        // 1500 bytes after the resume offset, in chunks of at most 1024.
        assertEquals(2, chunks);
        assertArrayEquals(Arrays.copyOfRange(content, 1000, content.length), data.toByteArray());
    }
}
