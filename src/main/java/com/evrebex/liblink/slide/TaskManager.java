package com.evrebex.liblink.slide;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.input.ImageLoadPresenter;
import com.evrebex.liblink.manager.FileTransferManager2;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.util.DeviceIdUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pulls the slide images of the open courseware from the PC (act 5 retrieve), one file at a time
 * on a worker thread: first a thumbnail of every page, then the full images. A page asked for with
 * requestImage goes first. Listeners hear of each finished file and of the progress.
 */
public class TaskManager {

    public interface SlideListener {
        void onProgress(int progress);

        void onTaskChanged(FileRecord task);
    }

    private static final long TASK_TIMEOUT_MS = 30000;

    private static TaskManager instance;

    final CopyOnWriteArrayList<SlideListener> listeners = new CopyOnWriteArrayList<SlideListener>();
    int progress;
    int slideDoneCount;
    int typeDoneCount;
    /** userinfo of the thumbnail requests */
    String currentMimeType;
    final Map<String, FileRecord> runningTasks = new ConcurrentHashMap<String, FileRecord>();
    final Object runningLock = new Object();
    final Map<String, Integer> retryCounts = new ConcurrentHashMap<String, Integer>();
    final Stack<String> retryStack = new Stack<String>();

    private final TaskStateHandler stateHandler = new TaskStateHandler(this);
    private final LinkedList<String> queue = new LinkedList<String>();
    /** remote name -> {local dir, userinfo} */
    private final Map<String, String[]> jobs = new HashMap<String, String[]>();
    private ImageFormat format = new PptFormat();
    private String fuid;
    private int[] pages;
    private int delay;
    private int memoryLimit;
    private Worker worker;

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    private TaskManager() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        memoryLimit = Math.min(dm.widthPixels, dm.heightPixels);
    }

    public void addListener(SlideListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SlideListener listener) {
        listeners.remove(listener);
    }

    /** Image loaders hear when the full image of their page arrives. */
    public void submit(ImageLoadPresenter presenter) {
        addListener(presenter);
    }

    public void cancel(ImageLoadPresenter presenter) {
        if (presenter != null) {
            removeListener(presenter);
        }
    }

    /** Pause in ms between two requests. */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    /** 0 PPT slides, 1 EN5 courseware. */
    public void setMode(int mode) {
        format = mode == 1 ? new EnbFormat() : new PptFormat();
    }

    /** Height in pixels of the full slide images. */
    public void setMemoryLimit(int height) {
        if (height > 0) {
            memoryLimit = height;
        }
    }

    public int getFirstHeight() {
        return memoryLimit;
    }

    /** Height of the thumbnails. */
    public int getSecondHeight() {
        return Math.max(1, memoryLimit / 5);
    }

    public int getHeight() {
        return memoryLimit;
    }

    public int getWidth() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int max = Math.max(dm.widthPixels, dm.heightPixels);
        int min = Math.max(1, Math.min(dm.widthPixels, dm.heightPixels));
        return memoryLimit * max / min;
    }

    public synchronized void reset() {
        if (worker != null) {
            worker.running = false;
            worker.interrupt();
            worker = null;
        }
        queue.clear();
        jobs.clear();
        retryStack.clear();
        retryCounts.clear();
        runningTasks.clear();
        progress = 0;
        slideDoneCount = 0;
        typeDoneCount = 0;
        fuid = null;
        pages = null;
    }

    /** Starts fetching the pages of a document: thumbnails first, then full images. */
    public synchronized void startTask(String fuid, int count, int[] range) {
        reset();
        this.fuid = fuid;
        pages = new int[count];
        System.arraycopy(range, 0, pages, 0, Math.min(count, range.length));
        currentMimeType = format.getDimensionKey() + format.pickDimension(getWidth() / 5, getSecondHeight());
        for (int page : pages) {
            queue.add(addJob(page, true));
        }
        for (int page : pages) {
            queue.add(addJob(page, false));
        }
        worker = new Worker();
        worker.start();
    }

    private String addJob(int page, boolean thumb) {
        String remote = format.getPrefix() + "/" + fuid + "/" + (thumb ? "thumb/" : "") + format.getFileName(page);
        String userinfo = thumb ? currentMimeType : format.getDimensionKey() + format.pickDimension(getWidth(), getHeight());
        jobs.put(remote, new String[]{thumb ? getThumbnailDir() : getImageDir(), userinfo});
        return remote;
    }

    private String getImageDir() {
        return format.getDirectory() + File.separator + fuid + File.separator + "image";
    }

    private String getThumbnailDir() {
        return format.getDirectory() + File.separator + fuid + File.separator + "thumb";
    }

    /** The document id while the page belongs to it, else null. */
    public String getFuid(int page) {
        if (pages != null) {
            for (int p : pages) {
                if (p == page) {
                    return fuid;
                }
            }
        }
        return null;
    }

    public String getImagePath(int page) {
        return getImageDir() + File.separator + format.getFileName(page);
    }

    public String getThumbnailPath(int page) {
        return getThumbnailDir() + File.separator + format.getFileName(page);
    }

    /** Moves the full image of a page to the front of the queue. */
    public synchronized void requestImage(int page) {
        if (fuid == null) {
            return;
        }
        String remote = addJob(page, false);
        queue.remove(remote);
        queue.addFirst(remote);
        notifyAll();
    }

    public boolean isSlideFile(int page, String path) {
        return getImagePath(page).equals(path);
    }

    boolean isSlideTask(FileRecord record) {
        return record.path != null && record.path.startsWith(getImageDir() + File.separator);
    }

    void finishTask(FileRecord record) {
        runningTasks.remove(record.path);
        synchronized (runningLock) {
            runningLock.notifyAll();
        }
        new TaskNotifier(this, record).start();
    }

    void notifyProgress() {
        progress = pages == null || pages.length == 0 ? 100 : Math.min(100, slideDoneCount * 100 / pages.length);
        new ProgressNotifier(this).start();
    }

    void notifyTypeProgress() {
        progress = pages == null || pages.length == 0 ? 100 : Math.min(100, typeDoneCount * 100 / pages.length);
        new ProgressNotifier(this).start();
    }

    private synchronized String[] nextJob(Worker w) throws InterruptedException {
        while (w.running) {
            String remote = null;
            if (!retryStack.isEmpty()) {
                remote = retryStack.pop();
            } else if (!queue.isEmpty()) {
                remote = queue.removeFirst();
            }
            if (remote != null && jobs.containsKey(remote)) {
                String[] job = jobs.get(remote);
                return new String[]{remote, job[0], job[1]};
            }
            if (remote == null) {
                wait();
            }
        }
        return null;
    }

    private class Worker extends Thread {
        volatile boolean running = true;

        Worker() {
            super("SlideTaskManager");
        }

        @Override
        public void run() {
            String device = DeviceIdUtil.getDeviceId(RemoteControlBaseApplication.getApplicationContext());
            try {
                String[] job;
                while ((job = nextJob(this)) != null) {
                    String remote = job[0];
                    String local = job[1] + File.separator + remote.substring(remote.lastIndexOf('/') + 1);
                    FileRecord record = new FileRecord();
                    record.path = local;
                    record.fileName = remote;
                    record.mimeType = job[2];
                    if (new File(local).isFile() && !retryCounts.containsKey(local)) {
                        // Already on the phone from an earlier run.
                        stateHandler.onNodeRemoved(record);
                        continue;
                    }
                    runningTasks.put(local, record);
                    FileRecord sent = FileTransferManager2.getInstance().retrieveFile(remote, job[1],
                            device, job[2], true, stateHandler, null);
                    if (sent == null) {
                        runningTasks.remove(local);
                    }
                    synchronized (runningLock) {
                        long end = System.currentTimeMillis() + TASK_TIMEOUT_MS;
                        while (running && !runningTasks.isEmpty() && System.currentTimeMillis() < end) {
                            runningLock.wait(1000);
                        }
                    }
                    runningTasks.clear();
                    if (delay > 0) {
                        Thread.sleep(delay);
                    }
                }
            } catch (InterruptedException e) {
                // reset() stops the worker
            }
        }
    }
}
