/*
 * Coordinates sending local files to a connected device and retrieving remote files from it, as a
 * lazily created singleton that talks over CommandManager text commands. sendFile and retrieveFile
 * create or reuse a FileRecord and register it in a map keyed by its path plus a ":sendfile" or
 * ":retrievefile" suffix. Each then sends a request and posts a 20-second timeout to a main-thread
 * handler. The active TransferStore parses the device's replies and calls back the MapListener
 * methods here, which start a transfer Runnable on one of two thread pools, record its Future, or
 * post results as TransmitEvents on the EventBus. Cancelled Futures and replies marked pending are
 * fed back into sendFile through resumeTransfer.
 */
package com.evrebex.liblink.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.callback.MapListener;
import com.evrebex.liblink.callback.NodeListener;
import com.evrebex.liblink.callback.TimeCallback;
import com.evrebex.liblink.event.TransmitEvent;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.model.CheckedItem;
import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.transfer.DownloadTransferStore;
import com.evrebex.liblink.transfer.TransferStore;
import com.evrebex.liblink.transfer.UploadTransferStore;
import com.evrebex.liblink.util.ActivityUtils;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.MediaScanner;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FileTransferManager2 implements MapListener {

    /**
     * Record states kept in FileRecord.state; TransferHandler also writes 6 to a send record after
     * a failed or timed-out file operation.
     */
    private final int STATE_IDLE = 0;

    private final int STATE_SUCCESS = 1;

    private final int STATE_IN_PROGRESS = 2;

    private final int STATE_FAILED = 3;

    private final int STATE_TIMEOUT = 4;

    private final int STATE_PAUSED = 5;

    /**
     * Suffixes appended to a path to form a transfer key and stored as the record's title, so for
     * records made here path + title equals the key from buildTransmitKey.
     */
    private final String SEND_SUFFIX = ":sendfile";

    private final String RETRIEVE_SUFFIX = ":retrievefile";

    /**
     * Failure code posted by startUpload when the store has no sent mark for the key.
     */
    private final int NO_RESULT = -1;

    /**
     * Delay after which an unanswered send, retrieve or file-operation request is treated as timed
     * out.
     */
    private final int TRANSMIT_TIMEOUT_MS = 20000;

    /**
     * Delay after a send reports its full length before a missing completion reply is reported as
     * a failure.
     */
    private final int SEND_CHECK_DELAY_MS = 5000;

    private final char PATH_SEPARATOR_CHAR = '/';

    private final String TRANSMIT_ID_KEY = "transmitID";

    private final String OPERATION_FILENAME_KEY = "operationfilename";

    private final String OPERATION_TYPE_KEY = "operationtype";

    /**
     * The limit is the processor count plus two, core is min(4, limit) and max is min(5, limit):
     * with 2 processors the limit is 4 and both sizes are 4, with 1 processor both are 3. Because
     * the work queue is unbounded, tasks beyond the core threads wait in the queue.
     */
    private final int POOL_LIMIT = Runtime.getRuntime().availableProcessors() + 2;

    private final int CORE_POOL_SIZE = 4 > POOL_LIMIT ? POOL_LIMIT : 4;

    private final int MAX_POOL_SIZE = 5 > POOL_LIMIT ? POOL_LIMIT : 5;

    private final int KEEP_ALIVE_MS = 1500;

    private static FileTransferManager2 instance = null;

    private ExecutorService sendExecutor = null;

    private ExecutorService retrieveExecutor = null;

    private Timer timer = null;

    private TimerTask statusCheckTask;

    /**
     * Send records; copy-on-write so the handler and timer threads can iterate while others add or
     * remove, and SendListLoader may replace the whole list.
     */
    CopyOnWriteArrayList<FileRecord> sendTasks = null;

    /**
     * Non-editing retrieve records, searched by FileRecord equality to reuse a request that is
     * already running or finished.
     */
    private ArrayList<FileRecord> retrieveTasks = null;

    /**
     * Listeners per transfer key, held softly so they can be collected; callers here check get()
     * for null before use.
     */
    private ConcurrentHashMap<String, SoftReference<NodeListener>> callbackRefs = null;

    /**
     * In-flight send and retrieve records by transfer key; a reply or timeout can act on a record
     * only while its key is here, so removing an entry turns later replies for it into no-ops.
     */
    ConcurrentHashMap<String, FileRecord> sendTaskMap = null;

    ConcurrentHashMap<String, FileRecord> retrieveTaskMap = null;

    /**
     * File-operation callbacks keyed by remote file name; the reply or the timeout takes each one
     * out, whichever comes first.
     */
    ConcurrentHashMap<String, SoftReference<TimeCallback>> fileOpCallbacks = null;

    /**
     * Running transfer Futures by key, read by TransferStatusTask to restart cancelled ones and
     * clear finished ones.
     */
    ConcurrentHashMap<String, Future> futureMap = null;

    /**
     * Bound to the main looper, so timeouts, resumes and type-2 operation replies run on the UI
     * thread.
     */
    Handler handler = new TransferHandler(this, Looper.getMainLooper());

    private CommandManager messenger = CommandManager.getInstance();

    /**
     * Active store that parses replies and calls this listener; it must be set by switchProtocol
     * or sendFile before toRemotePath, cancelTransmit or any reply callback uses it.
     */
    private TransferStore protocol;

    /**
     * Unregisters the old store from the messenger, picks the upload store for paths ActivityUtils
     * classes as upload paths and the download store otherwise, registers it and makes this
     * manager its listener.
     */
    public void switchProtocol(String path) {
        if (protocol != null) {
            messenger.removeSelectCallback(protocol);
        }

        if (ActivityUtils.isUploadPath(path)) {
            protocol = new UploadTransferStore();
        } else {
            protocol = new DownloadTransferStore();
        }
        messenger.addSelectCallback(protocol);
        protocol.setListener(this);
    }

    /**
     * Separate pools so uploads and downloads never wait in each other's queue; every map and list
     * starts empty.
     */
    private FileTransferManager2() {
        retrieveExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_MS,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        sendExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_MS,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

        sendTasks = new CopyOnWriteArrayList<FileRecord>();
        retrieveTasks = new ArrayList<FileRecord>();
        callbackRefs = new ConcurrentHashMap<String, SoftReference<NodeListener>>();

        sendTaskMap = new ConcurrentHashMap<String, FileRecord>();
        retrieveTaskMap = new ConcurrentHashMap<String, FileRecord>();

        fileOpCallbacks = new ConcurrentHashMap<String, SoftReference<TimeCallback>>();
        futureMap = new ConcurrentHashMap<String, Future>();
    }

    /**
     * Double-checked lazy creation under the class lock.
     */
    public static FileTransferManager2 getInstance() {
        if (null == instance) {
            synchronized (FileTransferManager2.class) {
                if (null == instance) instance = new FileTransferManager2();
            }
        }
        return instance;
    }

    /**
     * Returns null without side effects when the path is not an existing, readable regular file.
     * Otherwise it stores the device id and viewed flag in the store, reuses the send record with
     * the same path or appends a new one, and marks it in progress. Unless the store already knows
     * the key, it posts a 20 s timeout and calls markSent. The record is then registered in
     * sendTaskMap so replies can find it.
     */
    public FileRecord sendFile(String path, String deviceUUID, boolean isViewed) {
        File uploadFile = new File(path);
        if (!uploadFile.exists() || !uploadFile.isFile() || !uploadFile.canRead()) return null;

        String transmitKey = buildTransmitKey(path, false);

        // 设置协议
        if(protocol == null) {
            // Used only when switchProtocol has not chosen a store: the low-server-version flag
            // selects the download store, otherwise the upload store.
            if (RemoteControlBaseApplication.sIsLowServerVersion) {
                protocol = new DownloadTransferStore();
            } else {
                protocol = new UploadTransferStore();
            }
        }

        // 判断是否发送过
        boolean sentBefore = protocol.hasTransfer(transmitKey);

        // 记录当前携带的数据
        CheckedItem item = new CheckedItem(deviceUUID, isViewed);
        // resumeTransfer reads this item back and passes its label and checked values as the
        // device id and viewed flag of a new sendFile call.
        protocol.putItem(transmitKey, item);

        // 首先确认sendTasks是否有该文件
        FileRecord mediaItem = null;
        // Compares stored paths with uploadFile.getPath(); the first match wins.
        int pos = -1;
        for (int i = 0; i < sendTasks.size(); i++) {
            if (sendTasks.get(i).path.equals(uploadFile.getPath())) {
                pos = i;
                break;
            }
        }

        // 如果没有，则为新上传的文件
        if (pos >= 0) {
            // A reused record keeps its earlier fields, but its old listener entry is dropped.
            mediaItem = sendTasks.get(pos);
            String key = mediaItem.path + mediaItem.title;
            callbackRefs.remove(key);
        } else {
            mediaItem = new FileRecord();
            mediaItem.hidden = isViewed;
            mediaItem.subtitle = deviceUUID;
            mediaItem.path = path;
            mediaItem.fileName = uploadFile.getName();
            mediaItem.size = uploadFile.length();
            mediaItem.title = SEND_SUFFIX;
            sendTasks.add(mediaItem);
        }

        mediaItem.state = this.STATE_IN_PROGRESS;

        String TRANSMIT_ID = mediaItem.path + mediaItem.title;
        // A key the store already knows gets no new timeout or markSent; the record is only
        // re-registered below.
        if (!sentBefore) {
            try {
                // 发送数据
                handler.removeMessages(0, mediaItem);
                // The timeout message carries the record itself, so onItemAdded can remove it by
                // that record when the reply comes, and handleSendTimeout ignores it once the
                // state has left IN_PROGRESS; any earlier message for the same record was removed
                // first, so only one is pending.
                Message timeMsg = new Message();
                timeMsg.what = 0;
                timeMsg.obj = mediaItem;
                handler.sendMessageDelayed(timeMsg, TRANSMIT_TIMEOUT_MS);
                // If markSent throws JSONException the method returns null before the record
                // enters sendTaskMap.
                protocol.markSent(mediaItem, TRANSMIT_ID);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        sendTaskMap.put(TRANSMIT_ID, mediaItem);

        // The timer is created lazily and reset by stopTimer; a new status task is set up
        // alongside it.
        if (null == timer) {
            timer = new Timer(true);
            this.scheduleStatusCheck();
        }
        return mediaItem;
    }

    /**
     * Requests a remote file into destDir and returns its record, or null if the request could not
     * be built. A non-editing request that equals a record already in progress or finished returns
     * that record without sending again. Editing requests bypass retrieveTasks and get a new
     * record. The local file's length becomes the resume offset, the listener is stored softly,
     * and a 20 s timeout is posted.
     */
    public FileRecord retrieveFile(final String srcFile,
                                   final String destDir,
                                   final String deviceUUID,
                                   final String mimeType,
                                   boolean isEditing,
                                   final NodeListener callback,
                                   final String workspacePath) {
        // 调用该方法是对改地址文件处理
        final File dstDir = new File(destDir);
        // Folder creation runs under the manager lock so parallel calls do not race on the same
        // folder; an empty .nomedia file, made only for a new folder, tells the Android media
        // scanner to skip it, and failing to write it is only logged.
        synchronized (this) {
            if (!dstDir.exists()) {
                dstDir.mkdirs();

                File nomedia = new File(destDir + File.separator + ".nomedia");
                if (!nomedia.exists()) {
                    try {
                        nomedia.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Editing keeps only the last path segment; otherwise srcFile is used whole, so "a/b.txt"
        // becomes destDir/a/b.txt.
        String fileName = isEditing ? getFileName(srcFile) : srcFile;
        FileRecord mediaItem = new FileRecord();
        mediaItem.hidden = false;
        mediaItem.subtitle = deviceUUID;
        // fileName keeps the remote name that goes into the request, while path is the local
        // target.
        mediaItem.fileName = srcFile;
        mediaItem.path = destDir + File.separator + fileName;
        mediaItem.mimeType = mimeType;
        mediaItem.title = RETRIEVE_SUFFIX;
        int pos = -1;

        if (!isEditing) {
            // Lookup relies on FileRecord's equality.
            if (retrieveTasks.contains(mediaItem)) {
                pos = retrieveTasks.indexOf(mediaItem);
                mediaItem = retrieveTasks.get(pos);
                if (STATE_IN_PROGRESS == mediaItem.state || STATE_SUCCESS == mediaItem.state) {
                    return mediaItem;
                }
            } else {
                retrieveTasks.add(mediaItem);
            }
        }

        File recordFile = new File(mediaItem.path);
        // lastModified holds the local file's byte length, sent as startposition: a 4096-byte
        // partial file asks the device to start at 4096, and a missing file starts at 0.
        if (recordFile.exists()) {
            mediaItem.lastModified = recordFile.length();
        } else {
            mediaItem.lastModified = 0;
        }

        String TRANSMIT_ID = mediaItem.path + mediaItem.title;
        SoftReference<NodeListener> reference = new SoftReference<NodeListener>(callback);
        callbackRefs.put(TRANSMIT_ID, reference);
        retrieveTaskMap.put(TRANSMIT_ID, mediaItem);
        // Set to IDLE before the command is sent; handleTransmitTimeout only fires while the state
        // is still IDLE, that is before any reply.
        mediaItem.state = STATE_IDLE;
        try {
            sendRetrieveCommand(mediaItem, TRANSMIT_ID);
        } catch (JSONException e) {
            // Both map entries are removed and no timeout is posted, so nothing later acts on this
            // key.
            e.printStackTrace();
            retrieveTaskMap.remove(TRANSMIT_ID);
            callbackRefs.remove(TRANSMIT_ID);
            return null;
        }

        if (null == timer) {
            timer = new Timer(true);
            this.scheduleStatusCheck();
        }

        // The timeout carries only the key; handler case 1 looks the record up in retrieveTaskMap.
        Message timeMsg = Message.obtain(handler);
        timeMsg.what = 1;
        timeMsg.getData().putString(TRANSMIT_ID_KEY, TRANSMIT_ID);
        handler.sendMessageDelayed(timeMsg, TRANSMIT_TIMEOUT_MS);

        return mediaItem;
    }

    /**
     * Returns the text after the last '/'; with none, lastIndexOf gives -1, so the whole string
     * comes back: "dir/x.jpg" gives "x.jpg", "x.jpg" stays "x.jpg".
     */
    public String getFileName(String destFile) {
        return destFile.substring(destFile.lastIndexOf(PATH_SEPARATOR_CHAR) + 1);
    }

    /**
     * transmitID lets onItemUpdated match the reply in retrieveTaskMap; startposition carries the
     * resume offset and userinfo the MIME type.
     */
    private void sendRetrieveCommand(FileRecord mediaItem, String transmitID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("act", 5);
        obj.put("cmd", 5);
        obj.put("filename", mediaItem.fileName);
        obj.put("deviceUUID", mediaItem.subtitle);
        obj.put("startposition", mediaItem.lastModified);
        obj.put("userinfo", mediaItem.mimeType);
        obj.put("transmitID", transmitID);
        messenger.sendText(obj.toString(), true);
    }

    /**
     * 发送齿轮以及安排，判断当前请求是否可以继续
     */
    public void requestFileOperation(String destFile, String deviceUUID, TimeCallback callback) {
        // Sends file operation type 1 for the remote form of destFile. The callback is registered
        // under that name before sending, so a fast reply in onMapUpdated can find it; if none
        // comes within 20 s, handler case 2 takes it out and calls onTick. operationoption is
        // added only when the cached "opentype" is 0: it is 0 for a low server version with a
        // non-image file, else 1.
        JSONObject obj = new JSONObject();
        String operationfilename = toRemotePath(destFile);
        try {
            obj.put("act", 5);
            obj.put("cmd", 7);
            obj.put("operationtype", 1);
            obj.put("filename", operationfilename);
            obj.put("deviceUUID", deviceUUID);
            if (isOperationOptionEnabled()) {
                int value = 0;
                if (RemoteControlBaseApplication.sIsLowServerVersion
                        && MediaScanner.getFileCategory(destFile) != FileItem.FileCategory.IMAGE) {
                    value = 0;
                } else {
                    value = 1;
                }
                obj.put("operationoption", value);
            }

            SoftReference<TimeCallback> reference = new SoftReference<TimeCallback>(callback);
            fileOpCallbacks.put(operationfilename, reference);
            messenger.sendText(obj.toString(), true);

            Message timeMsg = Message.obtain(handler);
            timeMsg.what = 2;
            timeMsg.getData().putString(OPERATION_FILENAME_KEY, operationfilename);

            // arg1 1 makes handler case 2 skip its send-record update, which runs only for arg1 2.
            timeMsg.arg1 = 1;
            handler.sendMessageDelayed(timeMsg, TRANSMIT_TIMEOUT_MS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the cached "opentype" setting is absent or 0.
     */
    private boolean isOperationOptionEnabled() {
        int type = CacheStore.getInt("opentype", 0);
        return type == 0;
    }

    /**
     * Maps a local path to the name the device knows, through the active store.
     */
    public String toRemotePath(String destFile) {
        return protocol.getStoredFileName(destFile);
    }

    /**
     * No callback or timeout is registered for this command; a JSONException is only logged.
     */
    public void sendFocus(String deviceUUID, String destFile) {
        JSONObject obj = new JSONObject();
        String focusfilename = toRemotePath(destFile);
        try {
            obj.put("act", 5);
            obj.put("cmd", 9);
            obj.put("focusfilename", focusfilename);
            obj.put("deviceUUID", deviceUUID);
            messenger.sendText(obj.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * First send record with exactly this path, or null.
     */
    public FileRecord findSendTask(String path) {
        for (FileRecord item : sendTasks) {
            if (item.path.equals(path)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Removes the first matching record from the list and its key from sendTaskMap and
     * callbackRefs; does nothing when no path matches.
     */
    public void removeSendTask(String path) {
        int pos = -1;
        for (int i = 0; i < sendTasks.size(); i++) {
            if (sendTasks.get(i).path.equals(path)) {
                pos = i;
                break;
            }
        }
        if (pos >= 0) {
            FileRecord mediaItem = sendTasks.get(pos);
            String key = mediaItem.path + mediaItem.title;
            sendTaskMap.remove(key);
            callbackRefs.remove(key);
            sendTasks.remove(pos);
        }
    }

    /**
     * Cancels each in-progress retrieve and returns it to IDLE; iteration stops at the first null
     * entry.
     */
    public void resumeRetrieveTasks() {
        for (FileRecord mediaItem : retrieveTasks) {
            if (mediaItem == null) {
                break;
            }
            if (STATE_IN_PROGRESS == mediaItem.state) {
                // Passes true, so the key built is the retrieve key for this path.
                cancelTransmit(mediaItem.path, true);
                mediaItem.state = STATE_IDLE;
            }
        }
    }

    /**
     * Sends in progress become FAILED and retrieves in progress return to IDLE. A null entry in
     * either list returns from the whole method, skipping the remaining records and the
     * releaseTask call.
     */
    public void pauseAllTasks() {
        for (FileRecord mediaItem : sendTasks) {
            if (mediaItem == null) {
                return;
            }

            if (STATE_IN_PROGRESS == mediaItem.state) {
                cancelTransmit(mediaItem.path, false);
                mediaItem.state = STATE_FAILED;
            }
        }

        for (FileRecord mediaItem : retrieveTasks) {
            if (mediaItem == null) {
                return;
            }
            if (STATE_IN_PROGRESS == mediaItem.state) {
                cancelTransmit(mediaItem.path, true);
                mediaItem.state = STATE_IDLE;
            }
        }

        FileTransferManager.getInstance().releaseTask();
    }

    /**
     * Marks the key pending, so a later send reply goes to resumeTransfer in onItemAdded, and
     * interrupts the Future if there is one. The Future stays in futureMap, so TransferStatusTask
     * sees it cancelled and restarts the transfer. The first send record with this path is reset
     * to IDLE for either direction.
     */
    public void cancelTransmit(String path, boolean isDownload) {
        String x = buildTransmitKey(path, isDownload);

        protocol.markPending(x);

        for (FileRecord task : sendTasks) {
            if (task.path.equals(path)) {
                task.state = STATE_IDLE;
                break;
            }
        }
        Future future = futureMap.get(x);
        if (null != future) {
            future.cancel(true);
        }
    }

    /**
     * Handler case 0: acts only while the record is still IN_PROGRESS, so a record already failed,
     * finished or paused is left alone; it drops the send entry and posts REQUEST_TIMEOUT.
     */
    void handleSendTimeout(Message message) {
        FileRecord task = (FileRecord) message.obj;

        if (null != task && STATE_IN_PROGRESS == task.state) {
            String x = task.path + task.title;
            sendTaskMap.remove(x);
            notifyTimeout(task);
        }
    }

    /**
     * Used for retrieves by handler case 1; fires only while the record is still IDLE, then sets
     * TIMEOUT and passes the record to onNodeAdded. A reply in onItemUpdated removes the key
     * first, so a late timeout finds nothing.
     */
    void handleTransmitTimeout(ConcurrentHashMap<String, FileRecord> taskMap, Message message) {
        String transmitID = message.getData().getString(TRANSMIT_ID_KEY);
        FileRecord mediaItem = taskMap.get(transmitID);
        SoftReference<NodeListener> reference = callbackRefs.get(transmitID);

        if (null != mediaItem &&
                STATE_IDLE == mediaItem.state) {
            mediaItem.state = STATE_TIMEOUT;
            taskMap.remove(transmitID);
            callbackRefs.remove(transmitID);
            if (null != reference) {
                NodeListener callback = reference.get();
                if (null != callback) callback.onNodeAdded(mediaItem);
            }
        }

    }

    /**
     * Starts only if the store still has the sent mark from sendFile; without it the transfer is
     * dropped and REQUEST_FAILED with code -1 is posted. A key already in futureMap means an
     * upload is running for it, so the transfer is dropped instead of submitting a second one.
     */
    private void startUpload(JsonCommand bCmd, FileRecord item) {
        String x = item.path + item.title;
        boolean sentBefore = protocol.isSent(x);
        if (!sentBefore) {
            protocol.removeTransfer(x);
            // 状态错误，回调回去
            notifyFailed(item, NO_RESULT);
            return;
        }

        Runnable sendTask = protocol.createSendTask(bCmd, item);
        if (futureMap.containsKey(item.path + item.title)) {
            protocol.removeTransfer(x);
        } else {
            Future future = sendExecutor.submit(sendTask);
            item.state = STATE_IN_PROGRESS;
            futureMap.put(x, future);
        }
    }

    /**
     * The receive task gets the listener reference directly because onItemUpdated removes the key
     * from callbackRefs right after this call.
     */
    private void startDownload(JsonCommand destFileName, FileRecord mediaItem,
                               SoftReference<NodeListener> callback) {
        Runnable retrieveTask = protocol.createReceiveTask(destFileName, mediaItem, callback);
        Future future = retrieveExecutor.submit(retrieveTask);
        futureMap.put(mediaItem.path + mediaItem.title, future);
        mediaItem.state = FileTransferManager2.this.STATE_IN_PROGRESS;
    }


    /**
     * Cancels any earlier status task and creates a new one bound to this manager.
     */
    private void scheduleStatusCheck() {
        if (statusCheckTask != null) {
            statusCheckTask.cancel();
        }
        statusCheckTask = new TransferStatusTask(this);
    }


    //查询发送列表
    public void loadSendListAsync(final String path) {
        // The loader thread replaces sendTasks with records loaded from the database.
        new SendListLoader(this, path).start();
    }

    private void loadRetrieveListAsync(final String statPath) {
        new ListSyncThread(this, statPath).start();
    }

    /**
     * Clearing the field lets the next sendFile or retrieveFile create a fresh timer.
     */
    public void stopTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 释放资源
     */
    public void release(String statPath) {
        // Transfers are paused before the store is cleared, so cancelTransmit can still mark their
        // keys pending.
        pauseAllTasks();
        synchronized (this) {
            // Wakes any thread waiting on this manager's monitor.
            notifyAll();
        }
        FileTransferManager.getInstance().pauseTransfer(statPath);
        if (null != statPath) {
            loadRetrieveListAsync(statPath);
        }
        if (protocol != null) {
            protocol.clear();
        }
        futureMap.clear();
        sendTaskMap.clear();
    }

    @Override
    public void onItemAdded(JsonCommand bCmd, Map<String, Object> item) {
        // Reply to a send request; resulttype, and failreason when resulttype is not 1, must be
        // Integers or unboxing throws. An unknown key only drops the store's transfer. After the
        // timeout is removed, a key marked pending by cancelTransmit is restarted through
        // resumeTransfer instead of uploading; the title picks the direction, false for send
        // records.
        int resultType = (Integer) item.get("resulttype");
        String key = (String) item.get(TRANSMIT_ID_KEY);
        FileRecord mediaItem = sendTaskMap.get(key);

        if (null == mediaItem) {
            protocol.removeTransfer(key);
            return;
        }
        // Cancels the send timeout for this record only.
        handler.removeMessages(0, mediaItem);

        // 文件发送过程中触发
        if (protocol.isPending(key)) {
            // 接收到的信息为暂停信息，继续传输信息
            resumeTransfer(mediaItem.path, mediaItem.title.equals(RETRIEVE_SUFFIX));
            return;
        }

        // resulttype 1 accepts the send; any other value is a failure carrying a reason code.
        if (1 == resultType) {
            mediaItem.state = STATE_IN_PROGRESS;

            // 发送任务
            startUpload(bCmd, mediaItem);
        } else {
            int failreason = (Integer) item.get("failreason");
            notifyFailed(mediaItem, failreason);
            protocol.removeTransfer(key);
        }
    }

    @Override
    public void onMapAdded(Map<String, Object> item) {
        // Completion of a send: removes every pending failure check (message 5) from
        // scheduleTransmitTimeout, whatever its path, then clears this key's sent mark, listener
        // and Future.
        handler.removeMessages(5);

        int resultType = (Integer) item.get("resulttype");
        String key = (String) item.get("transmitID");

        clearTransmitState(key);

        FileRecord mediaItem = sendTaskMap.get(key);

        // resulttype 1 adds the file to recent media and posts TRANSMIT_SUCCESS; anything else
        // posts TRANSMIT_FAILED. The record leaves sendTaskMap either way.
        if (null != mediaItem) {
            if (1 == resultType) {
                RecentMediaManager.getInstance().addRecent(mediaItem.path);
                notifySuccess(mediaItem);

            } else {
                notifyTransmitFailed(mediaItem);
            }
            sendTaskMap.remove(key);
            callbackRefs.remove(key);
        }
    }

    @Override
    public void onItemUpdated(JsonCommand item, Map<String, Object> info) {
        // Reply to a retrieve request, ignored when the record or its listener entry is gone, for
        // example after the timeout fired. 1 starts the download, 2 marks the record FAILED and
        // passes failreason to onNodeMoved, other values change nothing. Both map entries are then
        // removed, so the pending timeout finds nothing.
        int resultType = (Integer) info.get("resulttype");
        String key = (String) info.get("transmitID");
        SoftReference<NodeListener> reference = callbackRefs.get(key);
        FileRecord mediaItem = retrieveTaskMap.get(key);
        if (null == mediaItem || null == reference) return;

        if (1 == resultType) {
            mediaItem.state = STATE_IN_PROGRESS;
            startDownload(item, mediaItem, reference);
        } else if (2 == resultType) {
            mediaItem.state = STATE_FAILED;
            NodeListener callback = reference.get();
            if (null != callback) {
                int fail_reason = (Integer) info.get("failreason");
                callback.onNodeMoved(mediaItem, fail_reason);
            }
        }
        retrieveTaskMap.remove(key);
        callbackRefs.remove(key);
    }

    @Override
    public void onMapUpdated(Map<String, Object> item) {
        // Result of a file operation. Type 2 goes to the main thread as message 3 with the type in
        // arg1 and the result in arg2. Other types are answered here: the callback is taken out
        // under the same lock the timeout case uses, so only one of the two gets it. A negative
        // result calls onTickRange; zero or above calls onTickEnd.
        String filename = (String) item
                .get("filename");
        int operationresult = (Integer) item
                .get("operationresult");
        int operationtype = (Integer) item
                .get("operationtype");
        if (2 == operationtype) {
            Message timeMsg = Message.obtain(handler);
            timeMsg.what = 3;
            timeMsg.getData().putString(OPERATION_FILENAME_KEY, filename);

            timeMsg.arg1 = 2;
            timeMsg.arg2 = operationresult;
            handler.sendMessage(timeMsg);
        } else {
            String tickKey = null;
            SoftReference<TimeCallback> reference = null;
            synchronized (fileOpCallbacks) {
                tickKey = (String) item
                        .get("filename");
                reference = fileOpCallbacks.get(tickKey);
                fileOpCallbacks.remove(tickKey);
            }
            if (null != reference) {
                TimeCallback callback = reference.get();
                if (null != callback) {
                    if (operationresult < 0) {
                        callback.onTickRange(tickKey, operationtype, operationresult);
                    } else {
                        callback.onTickEnd(tickKey, operationtype);
                    }
                }
            }
        }
    }

    /**
     * The direction picks the suffix and which map loses the entry; the key's sent mark, listener
     * and Future are cleared, then the item stored by sendFile is replayed through sendFile.
     * Without a stored item, the store's transfer is dropped and nothing restarts. For example,
     * "/x.bin" with download false uses "/x.bin:sendfile".
     */
    public void resumeTransfer(String path, boolean download) {
        String key;
        if (download) {
            key = path + RETRIEVE_SUFFIX;
            retrieveTaskMap.remove(key);
        } else {
            key = path + SEND_SUFFIX;
            sendTaskMap.remove(key);
        }

        clearTransmitState(key);
        CheckedItem item = protocol.getItem(key);
        if (item != null) {
            sendFile(path, item.label, item.checked);
        } else {
            protocol.removeTransfer(key);
        }

    }

    /**
     * Drops the store's sent mark, the listener and the Future entry for a key; the Future itself
     * is not cancelled and the record stays in its map.
     */
    public void clearTransmitState(String key) {
        protocol.removeSent(key);
        if (callbackRefs.containsKey(key)) {
            callbackRefs.remove(key);
        }
        if (futureMap.containsKey(key)) {
            futureMap.remove(key);
        }
    }

    /**
     * "/a.jpg" gives "/a.jpg:sendfile" for a send and "/a.jpg:retrievefile" for a retrieve.
     */
    final String buildTransmitKey(String path, boolean isRetrieve) {
        String TRANSMIT_ID = "";
        if (isRetrieve) {
            TRANSMIT_ID = path + RETRIEVE_SUFFIX;
        } else {
            TRANSMIT_ID = path + SEND_SUFFIX;
        }

        return TRANSMIT_ID;
    }

    /**
     * Clears the key's sent mark, listener and Future before setting TIMEOUT, so
     * TransferStatusTask no longer tracks the send.
     */
    private void notifyTimeout(FileRecord item) {
        clearTransmitState(item.path + item.title);
        item.state = STATE_TIMEOUT;

        TransmitEvent event = new TransmitEvent();
        event.status = TransmitEvent.TransmitStatus.REQUEST_TIMEOUT;
        event.model = item;
        EventBus.getDefault().post(event);
    }

    /**
     * code is the device's failreason or -1 from startUpload.
     */
    private void notifyFailed(FileRecord item, int result) {
        clearTransmitState(item.path + item.title);
        item.state = STATE_FAILED;

        TransmitEvent event = new TransmitEvent();
        event.status = TransmitEvent.TransmitStatus.REQUEST_FAILED;
        event.model = item;
        event.code = result;
        EventBus.getDefault().post(event);
    }

    /**
     * position 100 marks the record complete; the key's state is not cleared here because
     * onMapAdded already did that.
     */
    private void notifySuccess(FileRecord item) {
        item.state = STATE_SUCCESS;
        item.position = 100;
        TransmitEvent event = new TransmitEvent();
        event.status = TransmitEvent.TransmitStatus.TRANSMIT_SUCCESS;
        event.model = item;
        EventBus.getDefault().post(event);
    }

    /**
     * A null record, such as handler case 5 finding no send entry, posts UNKNOWN_FAILED without a
     * model.
     */
    void notifyTransmitFailed(FileRecord item) {
        if (null == item) {
            TransmitEvent event = new TransmitEvent();
            event.status = TransmitEvent.TransmitStatus.UNKNOWN_FAILED;
            EventBus.getDefault().post(event);
        } else {
            item.state = STATE_FAILED;

            TransmitEvent event = new TransmitEvent();
            event.status = TransmitEvent.TransmitStatus.TRANSMIT_FAILED;
            event.model = item;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * incomplete posts message 4 at once, so resumeTransfer runs on the main thread. Otherwise the
     * key's state is cleared and message 5, carrying the path, is posted after 5 s; it reports
     * TRANSMIT_FAILED unless onMapAdded removes it first.
     */
    public void scheduleTransmitTimeout(String path, boolean incomplete) {
        if (incomplete) {
            Message timeMsg = Message.obtain(handler);
            timeMsg.what = 4;
            timeMsg.obj = path;
            handler.sendMessage(timeMsg);
        } else {
            String key = buildTransmitKey(path, false);
            clearTransmitState(key);
            Message timeMsg = Message.obtain(handler);
            timeMsg.what = 5;
            timeMsg.getData().putString(TRANSMIT_ID_KEY, path);
            handler.sendMessageDelayed(timeMsg, SEND_CHECK_DELAY_MS);
        }
    }


    @Override
    public void onMapRemoved(Map<String, Object> item) {
        // The device reports where a send stopped; position may arrive as Long or Integer, so a
        // failed Long cast falls back to Integer. The record returns to IDLE and counts as
        // incomplete when its size differs: size 1000 with position 600 resumes at once, while
        // position 1000 waits for the completion reply. An unknown key only drops the store's
        // transfer.
        if (item != null) {
            String transmitID = (String) item.get(TRANSMIT_ID_KEY);
            long end;
            try {
                end = (Long) item.get("position");
            } catch (Exception e) {
                e.printStackTrace();
                end = (Integer) item.get("position");
            }
            FileRecord mediaItem = sendTaskMap.get(transmitID);
            if (mediaItem != null) {
                markSendPending(mediaItem.path);
                scheduleTransmitTimeout(mediaItem.path, mediaItem.size != end);
            } else {
                protocol.removeTransfer(transmitID);
            }
        }
    }

    /**
     * Sets the first send record with this path to IDLE, which also keeps handleSendTimeout from
     * acting on it.
     */
    private void markSendPending(String path) {
        for (int i = 0; i < sendTasks.size(); i++) {
            FileRecord task = sendTasks.get(i);
            if (task.path.equals(path)) {
                task.state = STATE_IDLE;
                break;
            }
        }
    }

}
