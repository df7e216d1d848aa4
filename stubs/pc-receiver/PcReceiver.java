/*
 * Plain stand-in for the PC receiver program (the host program the phone app remote-controls).
 * Written from the app's side of the protocol (shared notes B-protocol.md and the app code), not
 * from the real program. Java 17 single-file launch, no dependencies:
 *   java stubs/pc-receiver/PcReceiver.java <name> [password] [folder] [logfile]
 * Empty password = none asked. Folder (default /tmp/pc-receiver-files) keeps uploads and serves
 * slides; a file "screen.h264" (Annex-B) there is streamed as the remote screen, else a synthetic
 * 1920x1080 grey H.264 stream. Every message received is appended to the log file (default
 * /tmp/pc-receiver.log) as "time transport from-ip act=A cmd=C json" or "hex=..."; what the
 * stand-in sends goes to stdout. -Dpcreceiver.ver=... sets the version string in replies.
 * Binary ints and frame lengths are little-endian (notes B-protocol.md 1.2).
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;

public class PcReceiver {
    static final int UDP_PORT = 7990, TCP_PORT = 7991, SCREEN_PORT = 7993, STREAM_PORT = 7994;
    static final int SCREEN_W = 1920, SCREEN_H = 1080;
    static final byte[] HEARTBEAT = {4, 0, 0, 0};
    static final Set<Integer> CW_CMDS = new HashSet<>(Arrays.asList(
            0, 1, 2, 3, 4, 5, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 41, 44, 45));

    final String name, password, uid, ver, qrcodeid;
    final File folder;
    final PrintWriter log;
    final ExecutorService pool = Executors.newCachedThreadPool();
    final ExecutorService tcpOut = Executors.newSingleThreadExecutor();
    DatagramSocket udp;
    volatile String phoneIp;
    volatile ScreenSender screen;
    final Map<String, byte[]> generated = new ConcurrentHashMap<>();
    int cwMode, cwPage = 1;

    PcReceiver(String name, String password, File folder, File logFile) throws IOException {
        this.name = name;
        this.password = password;
        this.folder = folder;
        this.uid = "PC-" + name;
        this.ver = System.getProperty("pcreceiver.ver", "3.1.0");
        this.qrcodeid = System.getProperty("pcreceiver.qrcodeid", uid);
        folder.mkdirs();
        log = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java PcReceiver.java <name> [password] [folder] [logfile]");
            System.exit(2);
        }
        String pw = args.length > 1 ? args[1] : "";
        File folder = new File(args.length > 2 ? args[2] : "/tmp/pc-receiver-files");
        File logFile = new File(args.length > 3 ? args[3] : "/tmp/pc-receiver.log");
        new PcReceiver(args[0], pw, folder, logFile).run();
    }

    void run() throws IOException {
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.setBroadcast(true);
        udp.bind(new InetSocketAddress(UDP_PORT));
        ServerSocket tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(TCP_PORT));
        ServerSocket stream = new ServerSocket();
        stream.setReuseAddress(true);
        stream.bind(new InetSocketAddress(STREAM_PORT));
        pool.execute(() -> udpLoop());
        pool.execute(() -> acceptLoop(stream, true));
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
            String ip = phoneIp;
            if (ip != null) sendTcp(ip, HEARTBEAT);
        }, 5, 5, TimeUnit.SECONDS);
        // The QR code the receiver shows on the PC's screen (ConfigParser's JSON), as a file a tour reads.
        List<String> ips = new ArrayList<>();
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress a : Collections.list(nif.getInetAddresses())) {
                if (a instanceof Inet4Address && !a.isLoopbackAddress()) ips.add("\"" + a.getHostAddress() + "\"");
            }
        }
        try (Writer qr = new OutputStreamWriter(new FileOutputStream(System.getProperty("pcreceiver.qrfile",
                "/tmp/pc-receiver.qr")), StandardCharsets.UTF_8)) {
            qr.write("{\"serial\":\"" + qrcodeid + "\",\"ips\":[" + String.join(",", ips) + "]}");
        }
        out("ready name=" + name + " uid=" + uid + " ver=" + ver + " password=" + (password.isEmpty() ? "none" : "set")
                + " folder=" + folder);
        acceptLoop(tcp, false);
    }

    // ---- logging ----

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
    }

    synchronized void logIn(String transport, String ip, String what) {
        log.println(now() + " " + transport + " " + ip + " " + what.replace('\n', ' ').replace('\r', ' '));
        log.flush();
    }

    static synchronized void out(String s) {
        System.out.println(now() + " " + s);
        System.out.flush();
    }

    static String hex(byte[] b, int off, int len) {
        StringBuilder s = new StringBuilder();
        for (int i = off; i < off + len; i++) s.append(String.format("%02x", b[i] & 0xff));
        return s.toString();
    }

    // ---- receiving ----

    void udpLoop() {
        byte[] buf = new byte[65536];
        while (true) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                String ip = p.getAddress().getHostAddress();
                byte[] d = Arrays.copyOf(p.getData(), p.getLength());
                if (d.length == 0) continue;
                if (d[0] == 1) {
                    onJson(new String(d, 1, d.length - 1, StandardCharsets.UTF_8), ip, false);
                } else {
                    logIn("UDP", ip, "hex=" + hex(d, 0, d.length));
                    if (d.length == 2 && d[1] == 0) sendUdp(ip, new byte[]{0, 0});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void acceptLoop(ServerSocket ss, boolean stream) {
        while (true) {
            try {
                Socket s = ss.accept();
                pool.execute(() -> {
                    try {
                        if (stream) countStream(s); else readCommand(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try { s.close(); } catch (IOException ignored) { }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // One frame per connection: [len:2 incl. header][type:1][payload]; read to EOF.
    void readCommand(Socket s) throws IOException {
        s.setSoTimeout(2000);
        String ip = s.getInetAddress().getHostAddress();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        InputStream in = s.getInputStream();
        try {
            int n;
            while ((n = in.read(buf)) > 0) all.write(buf, 0, n);
        } catch (SocketTimeoutException ignored) {
        }
        byte[] d = all.toByteArray();
        int pos = 0;
        while (d.length - pos >= 3) {
            int len = (d[pos] & 0xff) | (d[pos + 1] & 0xff) << 8;
            if (len < 3 || len > d.length - pos) len = (d[pos] & 0xff) << 8 | (d[pos + 1] & 0xff);
            if (len < 3 || len > d.length - pos) len = d.length - pos;
            int type = d[pos + 2] & 0xff;
            if (type == 1) {
                onJson(new String(d, pos + 3, len - 3, StandardCharsets.UTF_8), ip, true);
            } else {
                logIn("TCP", ip, "hex=" + hex(d, pos, len));
                if (type == 0 && len == 4 && d[pos + 3] == 0) sendTcp(ip, HEARTBEAT);
            }
            pos += len;
        }
        if (pos < d.length) logIn("TCP", ip, "hex=" + hex(d, pos, d.length - pos));
    }

    // ---- sending ----

    static byte[] frame(String json) {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        byte[] f = new byte[b.length + 3];
        f[0] = (byte) f.length;
        f[1] = (byte) (f.length >> 8);
        f[2] = 1;
        System.arraycopy(b, 0, f, 3, b.length);
        return f;
    }

    // A new connection per message, sent in order with a short gap (the phone reads each in its own thread).
    void sendTcp(String ip, byte[] data) {
        tcpOut.execute(() -> {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(ip, TCP_PORT), 4000);
                s.getOutputStream().write(data);
                s.getOutputStream().flush();
                s.setSoLinger(true, 1);
                out("-> TCP " + ip + " " + (data[2] == 1 ? new String(data, 3, data.length - 3, StandardCharsets.UTF_8)
                        : "hex=" + hex(data, 0, data.length)));
            } catch (IOException e) {
                out("-> TCP " + ip + " failed: " + e);
            }
            try { Thread.sleep(60); } catch (InterruptedException ignored) { }
        });
    }

    void reply(String ip, String json) {
        sendTcp(ip, frame(json));
    }

    void sendUdp(String ip, byte[] data) {
        try {
            udp.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), UDP_PORT));
            out("-> UDP " + ip + " " + (data[0] == 1 ? new String(data, 1, data.length - 1, StandardCharsets.UTF_8)
                    : "hex=" + hex(data, 0, data.length)));
        } catch (IOException e) {
            out("-> UDP " + ip + " failed: " + e);
        }
    }

    void replyUdp(String ip, String json) {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        byte[] d = new byte[b.length + 1];
        d[0] = 1;
        System.arraycopy(b, 0, d, 1, b.length);
        sendUdp(ip, d);
    }

    // ---- dispatch ----

    void onJson(String text, String ip, boolean tcp) {
        Map<String, Object> m;
        try {
            m = Json.parseObject(text);
        } catch (RuntimeException e) {
            logIn(tcp ? "TCP" : "UDP", ip, "badjson " + text);
            return;
        }
        int act = num(m, "act", -999), cmd = num(m, "cmd", -999);
        logIn(tcp ? "TCP" : "UDP", ip, "act=" + act + " cmd=" + cmd + " " + text);
        try {
            handle(act, cmd, m, ip, tcp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void handle(int act, int cmd, Map<String, Object> m, String ip, boolean tcp) throws IOException {
        switch (act) {
            case 1:
            case 101:
                link(act, cmd, m, ip, tcp);
                break;
            case 3:
                remoteScreen(cmd, m, ip);
                break;
            case 4:
                courseware(cmd, m, ip);
                break;
            case 5:
                if (cmd == 1) upload(5, m, ip);
                else if (cmd == 5) retrieve(m, ip);
                else if (cmd == 7) fileOperation(m, ip);
                break;
            case 12:
                if (cmd == 1) upload(12, m, ip);
                break;
            case 7:
                if (cmd == 1) reply(ip, Json.obj("act", 7, "cmd", 1));
                break;
            case 14:
                if (cmd == 1) reply(ip, Json.obj("act", 14, "cmd", 101));
                break;
            case 9:
                if (cmd == 0) reply(ip, Json.obj("act", 9, "cmd", 20, "opentype", num(m, "opentype", 1), "result", true));
                break;
            case 11:
                viewer(cmd, m, ip);
                break;
            default:
                // act 2, 6, 10 and the rest: log only
                break;
        }
    }

    void link(int act, int cmd, Map<String, Object> m, String ip, boolean tcp) {
        int needPassword = password.isEmpty() ? 0 : 1;
        if (cmd == 0) {
            String r = Json.obj("act", act, "cmd", 20, "uid", uid, "name", name, "ver", ver, "need_password", needPassword);
            if (tcp) reply(ip, r); else replyUdp(ip, r);
        } else if (cmd == 4) {
            reply(ip, Json.obj("act", act, "cmd", 24, "uid", uid, "qrcodeid", qrcodeid, "name", name, "ver", ver,
                    "need_password", needPassword));
        } else if (cmd == 1) {
            boolean ok = password.isEmpty() || password.equals(str(m, "password"));
            String r = Json.obj("act", act, "cmd", 22, "result", ok ? "1" : "0", "uid", uid,
                    "session", Long.toHexString(System.nanoTime()), "ver", ver, "width", SCREEN_W, "height", SCREEN_H, "auth", 1);
            if (tcp) reply(ip, r); else replyUdp(ip, r);
            if (ok) {
                phoneIp = ip;
            }
        } else if (cmd == 3) {
            if (ip.equals(phoneIp)) phoneIp = null;
        }
    }

    // ---- remote screen (act 3) ----

    void remoteScreen(int cmd, Map<String, Object> m, String ip) {
        if (cmd == 6) {
            reply(ip, Json.obj("act", 3, "cmd", 20, "width", String.valueOf(SCREEN_W), "height", String.valueOf(SCREEN_H)));
        } else if (cmd == 0) {
            stopScreen();
            screen = new ScreenSender(ip);
            pool.execute(screen);
        } else if (cmd == 1) {
            stopScreen();
        } else if (cmd == 25) {
            reply(ip, Json.obj("act", 3, "cmd", 7, "timestamp", str(m, "timestamp")));
        }
    }

    void stopScreen() {
        ScreenSender s = screen;
        screen = null;
        if (s != null) s.running = false;
    }

    class ScreenSender implements Runnable {
        final String ip;
        volatile boolean running = true;

        ScreenSender(String ip) {
            this.ip = ip;
        }

        public void run() {
            Socket s = null;
            for (int i = 0; i < 10 && running && s == null; i++) {
                try {
                    s = new Socket();
                    s.connect(new InetSocketAddress(ip, SCREEN_PORT), 2000);
                } catch (IOException e) {
                    s = null;
                    try { Thread.sleep(300); } catch (InterruptedException ignored) { }
                }
            }
            if (s == null) {
                out("-> screen " + ip + ":" + SCREEN_PORT + " connect failed");
                return;
            }
            File file = new File(folder, "screen.h264");
            long count = 0;
            try (Socket sock = s) {
                OutputStream os = new BufferedOutputStream(sock.getOutputStream());
                out("-> screen " + ip + ":" + SCREEN_PORT + " connected, source " + (file.isFile() ? file : "synthetic"));
                List<byte[]> nals = file.isFile() ? H264.split(readAll(file)) : null;
                for (int n = 0; running; n++) {
                    List<byte[]> units = nals != null ? Collections.singletonList(nals.get(n % nals.size()))
                            : n % 10 == 0 ? Arrays.asList(H264.SPS, H264.PPS, H264.idr(n / 10 % 2)) : Collections.singletonList(H264.p(n % 10));
                    for (byte[] u : units) {
                        int len = u.length + 4;
                        os.write(new byte[]{(byte) len, (byte) (len >> 8), (byte) (len >> 16), (byte) (len >> 24)});
                        os.write(u);
                        count++;
                    }
                    os.flush();
                    byte[] last = units.get(units.size() - 1);
                    int type = last[last[2] == 1 ? 3 : 4] & 0x1f;
                    if (type == 1 || type == 5) Thread.sleep(100);
                }
            } catch (Exception e) {
                out("-> screen " + ip + " ended: " + e);
            }
            out("-> screen " + ip + " sent " + count + " NAL units");
        }
    }

    static byte[] readAll(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            return in.readAllBytes();
        }
    }

    // ---- camera / mirroring uplink on 7994: count what arrives ----

    void countStream(Socket s) throws IOException {
        String ip = s.getInetAddress().getHostAddress();
        logIn("TCP" + STREAM_PORT, ip, "stream open");
        StreamCounter c = new StreamCounter();
        InputStream in = s.getInputStream();
        byte[] buf = new byte[65536];
        long lastLog = System.currentTimeMillis();
        int n;
        while ((n = in.read(buf)) > 0) {
            c.feed(buf, n);
            if (System.currentTimeMillis() - lastLog > 5000) {
                lastLog = System.currentTimeMillis();
                logIn("TCP" + STREAM_PORT, ip, "stream " + c);
            }
        }
        logIn("TCP" + STREAM_PORT, ip, "stream closed " + c);
    }

    // Splits [len][data] packets; header size (4/8), byte order and whether len counts the header
    // are found from the first two packets (Annex-B start codes after each header).
    static class StreamCounter {
        long bytes, packets, skip;
        int hdr, headFill;
        boolean le, incl, decided, lost;
        byte[] head = new byte[8];
        ByteArrayOutputStream pre = new ByteArrayOutputStream();

        void feed(byte[] b, int n) {
            bytes += n;
            if (!decided) {
                pre.write(b, 0, n);
                byte[] p = pre.toByteArray();
                if (decide(p) || p.length > (1 << 20)) {
                    decided = true;
                    pre = null;
                    if (hdr > 0) run(p, p.length);
                }
            } else if (hdr > 0 && !lost) {
                run(b, n);
            }
        }

        boolean decide(byte[] p) {
            boolean needMore = false;
            for (int h : new int[]{4, 8}) {
                for (boolean l : new boolean[]{true, false}) {
                    for (boolean inc : new boolean[]{false, true}) {
                        int r = check(p, h, l, inc);
                        if (r > 0) {
                            hdr = h;
                            le = l;
                            incl = inc;
                            return true;
                        }
                        if (r == 0) needMore = true;
                    }
                }
            }
            return !needMore;
        }

        static int check(byte[] p, int h, boolean le, boolean inc) {
            int pos = 0;
            for (int k = 0; k < 2; k++) {
                if (pos + h + 4 > p.length) return 0;
                long len = value(p, pos, h, le) - (inc ? h : 0);
                if (len < 4 || len > (16 << 20)) return -1;
                int q = pos + h;
                boolean sc = p[q] == 0 && p[q + 1] == 0 && (p[q + 2] == 1 || p[q + 2] == 0 && p[q + 3] == 1);
                if (!sc) return -1;
                pos += h + (int) len;
            }
            return 1;
        }

        static long value(byte[] p, int off, int h, boolean le) {
            long v = 0;
            for (int i = 0; i < h; i++) {
                int b = p[off + (le ? h - 1 - i : i)] & 0xff;
                v = v << 8 | b;
            }
            return v;
        }

        void run(byte[] b, int n) {
            int i = 0;
            while (i < n && !lost) {
                if (skip > 0) {
                    int k = (int) Math.min(skip, n - i);
                    skip -= k;
                    i += k;
                    continue;
                }
                head[headFill++] = b[i++];
                if (headFill == hdr) {
                    headFill = 0;
                    long len = value(head, 0, hdr, le) - (incl ? hdr : 0);
                    if (len < 0 || len > (16 << 20)) {
                        lost = true;
                        break;
                    }
                    skip = len;
                    packets++;
                }
            }
        }

        public String toString() {
            String fmt = !decided ? "undecided" : hdr == 0 ? "unknown framing"
                    : "len:" + hdr + (le ? " LE" : " BE") + (incl ? " incl" : " excl") + (lost ? " lost sync" : "");
            return "bytes=" + bytes + " packets=" + packets + " (" + fmt + ")";
        }
    }

    // ---- files (act 12 and legacy act 5) ----

    static String safeName(String n) {
        if (n == null) return "unnamed";
        n = n.substring(Math.max(n.lastIndexOf('/'), n.lastIndexOf('\\')) + 1);
        return n.isEmpty() || n.equals(".") || n.equals("..") ? "unnamed" : n;
    }

    void upload(int act, Map<String, Object> m, String ip) throws IOException {
        String tid = str(m, "transmitID");
        String fname = safeName(str(m, "filename"));
        long size = lnum(m, "filesize", -1);
        String md5 = str(m, "md5");
        int dot = fname.lastIndexOf('.');
        // act 12: the phone names the stored file "name_<md5>.ext" (UploadTransferStore.getStoredFileName)
        String stored = act == 12 && md5 != null && !md5.isEmpty() && dot >= 0
                ? fname.substring(0, dot) + "_" + md5 + fname.substring(dot) : fname;
        ServerSocket ss = new ServerSocket(0);
        ss.setSoTimeout(30000);
        String resultKey = act == 12 ? "result" : "resulttype";
        reply(ip, Json.obj("act", act, "cmd", 2, resultKey, 1, "transmitID", tid, "listeningport", ss.getLocalPort(),
                "startposition", 0));
        pool.execute(() -> {
            File outFile = new File(folder, stored);
            long got = -1;
            try (ServerSocket server = ss; Socket s = server.accept()) {
                s.setSoTimeout(15000);
                got = receiveFile(s, outFile, size);
                logIn("DATA", ip, "upload act=" + act + " file=" + outFile + " bytes=" + got + " filesize=" + size);
            } catch (IOException e) {
                logIn("DATA", ip, "upload act=" + act + " file=" + outFile + " failed " + e);
            }
            boolean ok = got >= 0 && (size < 0 || got == size);
            if (act == 12) {
                reply(ip, Json.obj("act", 12, "cmd", 3, "transmitID", tid, "position", Math.max(got, 0)));
                reply(ip, Json.obj("act", 12, "cmd", 4, "result", ok ? 1 : 2, "transmitID", tid));
            } else {
                reply(ip, Json.obj("act", 5, "cmd", 4, "resulttype", ok ? 1 : 2, "transmitID", tid));
            }
        });
    }

    // Data: an optional JSON request first, then either [len:4 LE=n+36][uuid:32][n bytes] chunks
    // ending with [36][uuid], or the raw bytes.
    long receiveFile(Socket s, File outFile, long size) throws IOException {
        InputStream in = s.getInputStream();
        ByteArrayOutputStream headBuf = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        int skip = 0;
        while (true) {
            int n = in.read(buf);
            if (n > 0) headBuf.write(buf, 0, n);
            byte[] h = headBuf.toByteArray();
            int js = -1;
            for (int i = 0; i < Math.min(8, h.length); i++) if (h[i] == '{') { js = i; break; }
            int end = js >= 0 ? Json.objectEnd(h, js) : -1;
            if (js >= 0 && end < 0 && n > 0 && h.length < 65536) continue;
            if (end > 0) skip = end;
            if (n <= 0 || h.length - skip >= 40 || size >= 0 && h.length - skip >= size) break;
        }
        byte[] h = headBuf.toByteArray();
        InputStream rest = new SequenceInputStream(new ByteArrayInputStream(h, skip, h.length - skip), in);
        boolean chunked = h.length - skip >= 36 && isHex(h, skip + 4, 32);
        long got = 0;
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(outFile))) {
            if (chunked) {
                DataInputStream din = new DataInputStream(rest);
                byte[] lenb = new byte[4];
                while (true) {
                    din.readFully(lenb);
                    int len = (lenb[0] & 0xff) | (lenb[1] & 0xff) << 8 | (lenb[2] & 0xff) << 16 | (lenb[3] & 0xff) << 24;
                    din.readFully(new byte[32]);
                    if (len <= 36) break;
                    byte[] d = new byte[len - 36];
                    din.readFully(d);
                    os.write(d);
                    got += d.length;
                }
            } else {
                int n;
                while ((size < 0 || got < size) && (n = rest.read(buf, 0, (int) (size < 0 ? buf.length : Math.min(buf.length, size - got)))) > 0) {
                    os.write(buf, 0, n);
                    got += n;
                }
            }
        }
        return got;
    }

    static boolean isHex(byte[] b, int off, int len) {
        for (int i = off; i < off + len; i++) if (Character.digit(b[i], 16) < 0) return false;
        return true;
    }

    List<File> images() {
        File[] fs = folder.listFiles();
        List<File> r = new ArrayList<>();
        if (fs != null) for (File f : fs) if (f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|bmp|gif)")) r.add(f);
        Collections.sort(r);
        return r;
    }

    int pages() {
        int n = images().size();
        return n > 0 ? n : 5;
    }

    // A file from the folder by name; an image name not found there maps to the Nth image by its
    // trailing number (or a generated JPEG when the folder has none).
    byte[] resolve(String requested) throws IOException {
        String base = safeName(requested);
        File f = new File(folder, base);
        if (f.isFile()) return readAll(f);
        String lower = base.toLowerCase();
        if (!lower.matches(".*\\.(jpg|jpeg|png|bmp|gif)")) return null;
        String digits = lower.replaceAll("^.*?(\\d+)\\D*$", "$1");
        int n = digits.matches("\\d+") ? Integer.parseInt(digits) : 1;
        List<File> imgs = images();
        if (!imgs.isEmpty()) return readAll(imgs.get(Math.floorMod(n - 1, imgs.size())));
        return generated.computeIfAbsent(base, k -> Slide.jpeg(n));
    }

    void retrieve(Map<String, Object> m, String ip) throws IOException {
        String tid = str(m, "transmitID");
        String fname = str(m, "filename");
        byte[] data = resolve(fname);
        if (data == null) {
            reply(ip, Json.obj("act", 5, "cmd", 6, "resulttype", 2, "failreason", 1, "transmitID", tid));
            return;
        }
        ServerSocket ss = new ServerSocket(0);
        ss.setSoTimeout(30000);
        reply(ip, Json.obj("act", 5, "cmd", 6, "resulttype", 1, "listeningport", ss.getLocalPort(),
                "filesize", (long) data.length, "transmitID", tid));
        pool.execute(() -> {
            try (ServerSocket server = ss; Socket s = server.accept()) {
                long start = lnum(m, "startposition", 0);
                Map<String, Object> req = readOptionalJson(s);
                if (req != null) start = lnum(req, "startposition", start);
                start = Math.max(0, Math.min(start, data.length));
                OutputStream os = s.getOutputStream();
                os.write(data, (int) start, data.length - (int) start);
                os.flush();
                s.shutdownOutput();
                logIn("DATA", ip, "retrieve file=" + fname + " sent=" + (data.length - start) + " from=" + start
                        + (req != null ? " request=" + Json.write(req) : ""));
                s.setSoTimeout(2000);
                try {
                    while (s.getInputStream().read() >= 0) { }
                } catch (SocketTimeoutException ignored) {
                }
            } catch (IOException e) {
                logIn("DATA", ip, "retrieve file=" + fname + " failed " + e);
            }
        });
    }

    // Whatever framing the phone puts around its request JSON, take the first {...} within 1 s.
    static Map<String, Object> readOptionalJson(Socket s) throws IOException {
        s.setSoTimeout(1000);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        InputStream in = s.getInputStream();
        try {
            while (b.size() < 65536) {
                int c = in.read();
                if (c < 0) break;
                b.write(c);
                byte[] d = b.toByteArray();
                int js = -1;
                for (int i = 0; i < Math.min(8, d.length); i++) if (d[i] == '{') { js = i; break; }
                if (js < 0 && d.length >= 8) return null;
                int end = js >= 0 ? Json.objectEnd(d, js) : -1;
                if (end > 0) return Json.parseObject(new String(d, js, end - js, StandardCharsets.UTF_8));
            }
        } catch (SocketTimeoutException | RuntimeException ignored) {
        }
        return null;
    }

    void fileOperation(Map<String, Object> m, String ip) throws IOException {
        String fname = str(m, "filename");
        boolean exists = fname != null && new File(folder, safeName(fname)).isFile();
        reply(ip, Json.obj("act", 5, "cmd", 8, "filename", fname, "operationtype", num(m, "operationtype", 1),
                "operationresult", exists ? 0 : -1));
    }

    // ---- image viewer (act 11) ----

    void viewer(int cmd, Map<String, Object> m, String ip) {
        if (cmd == 0) {
            reply(ip, Json.obj("act", 11, "cmd", 20, "opentype", num(m, "opentype", 1), "result", true));
        } else if (cmd == 1) {
            reply(ip, Json.obj("act", 11, "cmd", 23, "filename", str(m, "filename")));
        } else if (cmd == 11) {
            boolean all = true;
            Object names = m.get("filenames");
            if (names instanceof List) for (Object o : (List<?>) names) all &= new File(folder, safeName(String.valueOf(o))).isFile();
            reply(ip, Json.obj("act", 11, "cmd", 28, "request", 11, "result", all));
        } else if (cmd == 12) {
            reply(ip, Json.obj("act", 11, "cmd", 28, "request", 12, "result", true));
        }
    }

    // ---- courseware (act 4) ----

    synchronized void courseware(int cmd, Map<String, Object> m, String ip) {
        int seq = num(m, "seq", 0);
        int total = pages();
        String fuid = "standin-" + name;
        if (cmd == 18 || cmd == -1 || !CW_CMDS.contains(cmd)) {
            // open: 18 = PPT slides, -1 = WPS, other play actions = EN (with fuid)
            cwPage = 1;
            if (cmd == 18) {
                cwMode = 1;
                reply(ip, Json.obj("act", 4, "cmd", 100, "status", 1, "seq", seq));
            } else if (cmd == -1) {
                cwMode = 2;
                reply(ip, Json.obj("act", 4, "cmd", 100, "status", 2, "seq", seq));
            } else {
                cwMode = 3;
                reply(ip, Json.obj("act", 4, "cmd", 101, "status", 2, "fuid", fuid, "seq", seq));
            }
            return;
        }
        List<Integer> range = new ArrayList<>();
        for (int i = 1; i <= total; i++) range.add(i);
        switch (cmd) {
            case 16:
            case 0:
                reply(ip, Json.obj("act", 4, "cmd", 20, "status", 8, "fuid", fuid, "seq", seq, "currentPage", cwPage,
                        "totalPage", total, "range", range, "slideScale", SCREEN_W / (double) SCREEN_H));
                reply(ip, Json.obj("act", 4, "cmd", 20, "status", 1, "fuid", fuid, "seq", seq, "currentPage", cwPage,
                        "totalPage", total, "playAction", 2));
                break;
            case 41:
                reply(ip, Json.obj("act", 4, "cmd", 43, "totalPage", total, "width", SCREEN_W, "height", SCREEN_H,
                        "currentPage", cwPage, "seq", seq));
                reply(ip, Json.obj("act", 4, "cmd", 42, "status", 1, "currentPage", cwPage, "seq", seq));
                break;
            case 2:
            case 3:
            case 4:
            case 10:
            case 11:
            case 44:
                if (cmd == 4 || cmd == 44) cwPage = num(m, "slide", cwPage);
                else cwPage += cmd == 3 || cmd == 11 ? 1 : -1;
                cwPage = Math.max(1, Math.min(total, cwPage));
                if (cwMode == 3) {
                    reply(ip, Json.obj("act", 4, "cmd", 42, "status", 5, "gopage", cwPage, "currentPage", cwPage, "seq", seq));
                } else if (cmd <= 4) {
                    reply(ip, Json.obj("act", 4, "cmd", 20, "status", 5, "fuid", fuid, "seq", seq, "currentPage", cwPage,
                            "totalPage", total));
                }
                break;
            case 5:
                reply(ip, Json.obj("act", 4, "cmd", 30, "status", num(m, "state", 0), "seq", seq));
                break;
            case 1:
                cwMode = 0;
                reply(ip, Json.obj("act", 4, "cmd", 20, "status", 0, "fuid", fuid, "seq", seq, "currentPage", cwPage,
                        "totalPage", total));
                break;
            case 45:
                cwMode = 0;
                reply(ip, Json.obj("act", 4, "cmd", 42, "status", 0, "currentPage", cwPage, "seq", seq));
                break;
            case 12:
                reply(ip, Json.obj("act", 4, "cmd", 24, "status", 1));
                break;
            case 13:
                cwMode = 0;
                reply(ip, Json.obj("act", 4, "cmd", 25, "status", 1));
                break;
            case 9:
                reply(ip, Json.obj("act", 4, "cmd", 23, "status", 1));
                break;
            default:
                // 8/17 rects, 14/15 WPS pages: log only
                break;
        }
    }

    // ---- helpers ----

    static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? null : String.valueOf(v);
    }

    static int num(Map<String, Object> m, String k, int def) {
        return (int) lnum(m, k, def);
    }

    static long lnum(Map<String, Object> m, String k, long def) {
        Object v = m.get(k);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v == null ? def : Long.parseLong(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // Minimal JSON: objects -> LinkedHashMap, arrays -> List, numbers -> Long/Double.
    static final class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> parseObject(String s) {
            Object o = new Json(s).value();
            if (!(o instanceof Map)) throw new IllegalArgumentException("not an object");
            return (Map<String, Object>) o;
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    if (s.charAt(i++) != ':') throw new IllegalArgumentException("':' expected");
                    m.put(k, value());
                    ws();
                    char d = s.charAt(i++);
                    if (d == '}') return m;
                    if (d != ',') throw new IllegalArgumentException("',' expected");
                }
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    char d = s.charAt(i++);
                    if (d == ']') return l;
                    if (d != ',') throw new IllegalArgumentException("',' expected");
                }
            }
            if (c == '"') return string();
            for (String w : new String[]{"true", "false", "null"}) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw new IllegalArgumentException("value expected at " + st);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        String string() {
            if (s.charAt(i++) != '"') throw new IllegalArgumentException("string expected");
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        // Index just past the '}' closing the object that starts at b[from], or -1.
        static int objectEnd(byte[] b, int from) {
            int depth = 0;
            boolean inStr = false;
            for (int i = from; i < b.length; i++) {
                byte c = b[i];
                if (inStr) {
                    if (c == '\\') i++;
                    else if (c == '"') inStr = false;
                } else if (c == '"') {
                    inStr = true;
                } else if (c == '{') {
                    depth++;
                } else if (c == '}' && --depth == 0) {
                    return i + 1;
                }
            }
            return -1;
        }

        static String obj(Object... kv) {
            StringBuilder b = new StringBuilder("{");
            for (int k = 0; k < kv.length; k += 2) {
                if (k > 0) b.append(',');
                put(b, kv[k]);
                b.append(':');
                put(b, kv[k + 1]);
            }
            return b.append('}').toString();
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            put(b, v);
            return b.toString();
        }

        static void put(StringBuilder b, Object v) {
            if (v == null || v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    put(b, String.valueOf(e.getKey()));
                    b.append(':');
                    put(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                for (int k = 0; k < ((List<?>) v).size(); k++) {
                    if (k > 0) b.append(',');
                    put(b, ((List<?>) v).get(k));
                }
                b.append(']');
            } else {
                b.append('"');
                for (char c : v.toString().toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }

    // Synthetic H.264 (Baseline, CAVLC) for a 1920x1080 grey picture: IDR of I16x16 DC macroblocks
    // with no residual, P frames of skipped macroblocks. Annex-B units with 4-byte start codes.
    static final class H264 {
        static final int MBS = 120 * 68;
        static final byte[] SPS, PPS;

        static {
            Bits b = new Bits();
            b.u(8, 66); b.u(8, 0xC0); b.u(8, 40);      // profile, constraints, level 4.0
            b.ue(0); b.ue(0); b.ue(2); b.ue(1); b.u(1, 0); // sps id, log2_max_frame_num-4, poc type 2, 1 ref
            b.ue(119); b.ue(67); b.u(1, 1); b.u(1, 1);  // 120x68 MBs, frame_mbs_only, direct_8x8
            b.u(1, 1); b.ue(0); b.ue(0); b.ue(0); b.ue(4); // crop 1088 -> 1080
            b.u(1, 0);                                  // no VUI
            SPS = b.nal(0x67);
            b = new Bits();
            b.ue(0); b.ue(0); b.u(1, 0); b.u(1, 0); b.ue(0); b.ue(0); b.ue(0);
            b.u(1, 0); b.u(2, 0); b.se(0); b.se(0); b.se(0); b.u(1, 1); b.u(1, 0); b.u(1, 0);
            PPS = b.nal(0x68);
        }

        static byte[] idr(int idrId) {
            Bits b = new Bits();
            b.ue(0); b.ue(7); b.ue(0); b.u(4, 0); b.ue(idrId); // first mb, I slice, pps, frame_num, idr_pic_id
            b.u(1, 0); b.u(1, 0); b.se(0); b.ue(1);            // ref marking, qp delta, no deblocking
            for (int i = 0; i < MBS; i++) {
                b.ue(3); b.ue(0); b.se(0); b.u(1, 1);          // I16x16 DC, chroma DC, qp delta 0, no DC coeffs
            }
            return b.nal(0x65);
        }

        static byte[] p(int frameNum) {
            Bits b = new Bits();
            b.ue(0); b.ue(5); b.ue(0); b.u(4, frameNum % 16);
            b.u(1, 0); b.u(1, 0); b.u(1, 0); b.se(0); b.ue(1);
            b.ue(MBS);                                          // all macroblocks skipped
            return b.nal(0x41);
        }

        static List<byte[]> split(byte[] d) {
            List<Integer> starts = new ArrayList<>();
            for (int i = 0; i + 3 <= d.length; i++) {
                if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) {
                    starts.add(i > 0 && d[i - 1] == 0 ? i - 1 : i);
                    i += 2;
                }
            }
            List<byte[]> r = new ArrayList<>();
            for (int k = 0; k < starts.size(); k++) {
                int end = k + 1 < starts.size() ? starts.get(k + 1) : d.length;
                r.add(Arrays.copyOfRange(d, starts.get(k), end));
            }
            if (r.isEmpty()) throw new IllegalArgumentException("no Annex-B start code in screen.h264");
            return r;
        }
    }

    static final class Bits {
        final ByteArrayOutputStream o = new ByteArrayOutputStream();
        int cur, n;

        void bit(int v) {
            cur = cur << 1 | v;
            if (++n == 8) {
                o.write(cur);
                cur = 0;
                n = 0;
            }
        }

        void u(int bits, long v) {
            for (int k = bits - 1; k >= 0; k--) bit((int) (v >> k) & 1);
        }

        void ue(long v) {
            long x = v + 1;
            int len = 64 - Long.numberOfLeadingZeros(x);
            u(len - 1, 0);
            u(len, x);
        }

        void se(long v) {
            ue(v <= 0 ? -2 * v : 2 * v - 1);
        }

        // rbsp trailing bits, start code, NAL header, emulation prevention
        byte[] nal(int header) {
            bit(1);
            while (n != 0) bit(0);
            ByteArrayOutputStream e = new ByteArrayOutputStream();
            e.write(0); e.write(0); e.write(0); e.write(1); e.write(header);
            int zeros = 0;
            for (byte x : o.toByteArray()) {
                if (zeros >= 2 && (x & 0xff) <= 3) {
                    e.write(3);
                    zeros = 0;
                }
                e.write(x);
                zeros = x == 0 ? zeros + 1 : 0;
            }
            return e.toByteArray();
        }
    }

    // Generated slide images when the folder has none.
    static final class Slide {
        static byte[] jpeg(int n) {
            try {
                java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(640, 360, java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = img.createGraphics();
                g.setColor(java.awt.Color.getHSBColor((n * 0.13f) % 1f, 0.5f, 0.9f));
                g.fillRect(0, 0, 640, 360);
                g.setColor(java.awt.Color.WHITE);
                for (int k = 0; k < Math.min(n, 20); k++) g.fillRect(40 + k * 28, 300, 20, 20);
                g.dispose();
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(img, "jpg", b);
                return b.toByteArray();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
