/*
 * Routes course-ware commands to listeners and picks the SyncController that drives playback.
 * Commands carrying a source IP are queued and handled one at a time on a private HandlerThread;
 * other commands are dispatched on the caller's thread. Dispatch walks the listener list, with
 * this manager first, and stops at the first handler that returns true. Choosing a slide, state or
 * PPT controller blocks the dispatching thread in awaitSignal until wakeWaiters runs, and release
 * stops the worker thread and drops the singleton.
 */
package com.evrebex.liblink.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.callback.RemoveCallback;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.manager.courseware.MessageHandler;
import com.evrebex.liblink.manager.sync.BaseSyncController;
import com.evrebex.liblink.manager.sync.EnSyncController;
import com.evrebex.liblink.manager.sync.PptSyncController;
import com.evrebex.liblink.manager.sync.SlideSyncController;
import com.evrebex.liblink.manager.sync.StateSyncController;
import com.evrebex.liblink.manager.sync.SyncController;
import com.evrebex.liblink.manager.sync.WpsSyncController;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.slide.TaskManager;
import com.evrebex.liblink.util.ActivityUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseWarePolicyManager implements RemoveCallback, MessageHandler {
    private static CourseWarePolicyManager instance;
    private SyncController policy;
    /**
     * busy is true while the worker is polling or dispatching; enqueue posts MSG_PROCESS only when
     * it is false, processNext reposts for itself while items remain, and an empty poll simply
     * returns.
     */
    private boolean busy;
    /**
     * sequence numbers outgoing commands and seeds new slide, state and PPT controllers;
     * lastSequence keeps its value from before the latest sendCommand.
     */
    private int sequence;
    private int lastSequence;
    private Handler handler;
    private Context context;
    private Handler workerHandler;
    private HandlerThread thread;
    private final int MSG_PROCESS = 0x123;
    private final int MSG_QUIT = 0x124;
    /**
     * lock and signalled form a latch: clearSignal resets it, awaitSignal waits for it, and
     * wakeWaiters sets it and wakes every waiter.
     */
    private final Object lock = new Object();
    private boolean signalled;
    /**
     * From construction until release, index 0 holds this manager.
     */
    private CopyOnWriteArrayList<MessageHandler> listeners = new CopyOnWriteArrayList();
    private LinkedList<JsonCommand> queue = new LinkedList();

    public static CourseWarePolicyManager getInstance() {
        if(instance == null) {
            synchronized (CourseWarePolicyManager.class) {
                if (instance == null) {
                    instance = new CourseWarePolicyManager();
                }
            }
        }
        return instance;
    }

    private CourseWarePolicyManager() {
        listeners.add(this);
        CommandManager.getInstance().setRemoveCallback(this);
        thread = new HandlerThread("CourseWarePolicyManager");
        thread.start();
        workerHandler = new PolicyHandler(thread.getLooper());
    }

    private class PolicyHandler extends Handler {
        PolicyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PROCESS) {
                processNext();
            } else if (msg.what == MSG_QUIT) {
                synchronized (CourseWarePolicyManager.this) {
                    queue.clear();
                    if (thread != null) {
                        thread.quit();
                        thread = null;
                        workerHandler = null;
                    }
                }
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Inserting at index 1 keeps this manager first and puts the newest listener ahead of older
     * ones: [manager, A] plus B gives [manager, B, A].
     */
    public void addListener(MessageHandler remoteCallBack) {
        if (!listeners.contains(remoteCallBack)) {
            listeners.add(1, remoteCallBack);
        }
    }

    /**
     * Removes index 1 until two remain, which keeps the manager and the oldest listener: [manager,
     * C, B, A] becomes [manager, A].
     */
    public void trimListeners() {
        while(listeners.size() > 2) {
            listeners.remove(1);
        }
    }

    /**
     * Acts only for the context given to setContext. Waiters are woken first so a worker blocked
     * in awaitSignal can return; MSG_QUIT runs after any process messages already queued, then
     * empties the queue and quits the thread.
     */
    public synchronized void release(Context context) {
        if(this.context == context) {
            wakeWaiters();
            listeners.clear();
            handler = null;
            policy = null;
            this.context = null;
            workerHandler.sendEmptyMessage(MSG_QUIT);
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * Negative pages are ignored; the page arrives as an act 4, cmd 1007 command and goes through
     * onRemove like any other command.
     */
    public void notifyPage(int page) {
        if(page >= 0) {
            JsonCommand mImageJsonCommand = new JsonCommand();
            mImageJsonCommand.setAct(4);
            mImageJsonCommand.setCmd(1007);
            HashMap mapParams = new HashMap();
            mapParams.put("CURRENT_PAGE", page);
            mImageJsonCommand.setParams(mapParams);
            getInstance().onRemove(mImageJsonCommand);
        }
    }

    /**
     * pause, resume, stop, suspend, seekTo, setAutoPlay, setLoop and next each forward to the
     * current policy and do nothing until a 100 or 101 command has chosen one.
     */
    public void pause() {
        if(policy != null) policy.pause();
    }

    public void resume() {
        if (policy != null) {
            policy.resume();
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void stop() {
        if(policy != null) policy.startSync();
    }

    public void suspend() {
        if(policy != null) policy.onRemoteChange(true);
    }

    public int getLastSequence() {
        return lastSequence;
    }

    public void seekTo(int progress) {
        if(policy != null) policy.onSlideChanged(progress);
    }

    public void setAutoPlay(boolean playing) {
        if(policy != null) {
            policy.sendState(playing);
        }
    }

    /**
     * A value of 0 sends the command with the next sequence number through CommandManager; any
     * other value is decoded by SendThread into a local status command. After a first send,
     * sequence is 1 and lastSequence is 0.
     */
    public void sendCommand(int command, short value) {
        lastSequence = sequence;
        if(value == 0){
            String json = "";
            JSONObject js = new JSONObject();
            try {
                js.put("act", 0x04);
                js.put("cmd", command);
                js.put("seq", ++sequence);
                json = js.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CommandManager.getInstance().sendText(json,true);
        }else{
            new SendThread(this, value).start();
        }
    }

    void notifyStatus(int command, int state) {
        JsonCommand command2Pc = new JsonCommand();
        command2Pc.setAct(4);
        command2Pc.setCmd(command);
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("status", state);
        command2Pc.setParams(map);
        onRemove(command2Pc);
    }

    public void setLoop(boolean loop) {
        if(policy != null) {
            policy.setPlaying(loop);
        }
    }

    public void next() {
        if(policy != null) policy.resetSeq();
    }

    public void wakeWaiters() {
        synchronized (lock) {
            signalled = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onRemove(JsonCommand mJsonCommand) {
        // 带JSON数据的指令放入队列由工作线程处理
        if(mJsonCommand.getSourceIp() != null) {
            enqueue(mJsonCommand);
        } else {
            dispatchToListeners(mJsonCommand);
        }
    }

    private void enqueue(JsonCommand mJsonCommand) {
        // The queue is added to inside the same lock the worker polls it with.
        synchronized (this) {
            queue.add(mJsonCommand);
            // workerHandler is null after MSG_QUIT, so commands added after teardown are queued
            // but not posted.
            if (!busy && workerHandler != null) {
                workerHandler.sendEmptyMessage(MSG_PROCESS);
            }
        }
    }

    @Override
    public boolean handleCommand(JsonCommand mJsonCommand) {
        return handleInternal(mJsonCommand);
    }

    private boolean handleInternal(JsonCommand mJsonCommand) {
        int cmd = mJsonCommand.getCmd();
        HashMap<String, Object> params = mJsonCommand.getParams();
        switch(cmd) {
            case 100:
                // Expects an Integer status in params; a missing value fails on unboxing.
                int status = (Integer) params.get("status");
                if (status == 1) {
                    if(ActivityUtils.isSdCardAvailable(0)) {
                        if(RemoteControlBaseApplication.sIsLowServerVersion) {
                            policy = new SlideSyncController(sequence);
                        } else {
                            policy = new StateSyncController(sequence);
                        }
                        policy.setHandler(handler);
                        // Any earlier wake is cleared before the notice, then the calling thread,
                        // which is the worker when the command came with a source IP, blocks until
                        // wakeWaiters, and later queued commands wait behind it.
                        clearSignal();
                        notifyFuid(0x03e8, null);
                        awaitSignal();
                    } else {
                        notifyError(R.string.link_ppt_sdcard_unavailable);
                    }
                } else if(status == 2) {
                    policy = new WpsSyncController();
                    policy.setHandler(handler);
                    notifyFuid(0x03e9, null);
                } else {
                    notifyError(R.string.link_ppt_not_available);
                }
                return true;
            case 1006:
                // Returns false, so after the rect data is delivered the command still goes on to
                // later listeners.
                if (policy != null) ((BaseSyncController)policy).onRectData(buildHeightJson());
                break;
            case 101:
                int kind = (Integer) params.get("status");
                if (kind == 2) {
                    //判断SD卡是否可用
                    if(ActivityUtils.isSdCardAvailable(0)) {
                        policy = new PptSyncController(sequence);
                        policy.setHandler(handler);
                        clearSignal();
                        // This notice carries the incoming fuid; the other three selection notices
                        // pass null.
                        notifyFuid(0x03eb, (String)params.get("fuid"));
                        awaitSignal();
                    } else {
                        notifyError(R.string.link_ppt_sdcard_unavailable);
                    }
                } else if(kind == 1) {
                    policy = new EnSyncController();
                    policy.setHandler(handler);
                    notifyFuid(0x03ea, null);
                } else {
                    notifyError(R.string.link_en_not_available);
                }
                return true;
            default:
                break;
        }
        return false;
    }

    private void notifyError(int strid) {
        //课件无法播放，分发错误信息
        JsonCommand courseWaerPlay = new JsonCommand();
        courseWaerPlay.setAct(4);
        courseWaerPlay.setCmd(1004);
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("COURSE_WARE_PLAY_RESULT", 0);
        map.put("COURSE_WARE_ERROR_INFO",RemoteControlBaseApplication.getApplicationContext().getString(strid));
        courseWaerPlay.setParams(map);
        getInstance().onRemove(courseWaerPlay);
    }

    // A wake that came while nothing waited is dropped before the next wait.
    private void clearSignal() {
        synchronized (lock) {
            signalled = false;
        }
    }

    // 阻塞直到 wakeWaiters 被调用
    private void awaitSignal() {
        // The loop guards against spurious wakeups; an interrupt ends the wait early, and either
        // way the flag is cleared on exit.
        synchronized (lock) {
            try {
                while (!signalled) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            signalled = false;
        }
    }

    private JSONObject buildHeightJson() {
        JSONObject integer = new JSONObject();
        try {
            integer.put("height1", TaskManager.getInstance().getFirstHeight());
            integer.put("height2", TaskManager.getInstance().getSecondHeight());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return integer;
    }

    private void notifyFuid(int cmd, String fuid) {
        JsonCommand jsonCommand = new JsonCommand();
        jsonCommand.setAct(4);
        jsonCommand.setCmd(cmd);
        HashMap<String,Object> mapData = new HashMap<String,Object>();
        mapData.put("fuid", fuid);
        jsonCommand.setParams(mapData);
        onRemove(jsonCommand);
    }

    /**
     * The poll holds the monitor but dispatch runs outside it, so onRemove can keep queueing while
     * a handler runs or blocks in awaitSignal.
     */
    private void processNext() {
        JsonCommand cmd;
        synchronized (this) {
            busy = true;
            cmd = queue.pollFirst();
            if (cmd == null) {
                busy = false;
                return;
            }
        }
        dispatchToListeners(cmd);
        synchronized (this) {
            busy = false;
            // Reposts for the next item instead of looping, so MSG_QUIT and other messages can run
            // between commands.
            if (!queue.isEmpty() && workerHandler != null) {
                workerHandler.sendEmptyMessage(MSG_PROCESS);
            }
        }
    }

    private void dispatchToListeners(JsonCommand mJsonCommand) {
        int act = mJsonCommand.getAct();
        // Only act 4 commands reach listeners; other acts are dropped here.
        switch(act) {
            case 4:
                if(listeners.isEmpty()) return;
                Iterator<MessageHandler> itr = listeners.iterator();
                while(itr.hasNext()) {
                    boolean handled = itr.next().handleCommand(mJsonCommand);
                    if(handled) break;
                }
                break;
        }
    }
}
