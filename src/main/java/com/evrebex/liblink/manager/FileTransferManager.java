/*
 * Runs one file transfer at a time through FileTransferManager2 and follows it by the
 * TransmitEvents that EventBus delivers, since the singleton subscribes as it is created. The idle
 * flag gates startTransfer, and taskId holds the path whose events are handled. Every end state
 * (timeout, failure, success, cancel) sets idle back and drops the task. Progress is kept per
 * path, from 0 at start to 100 on success, and -1 is reported for unknown paths. After a visible
 * file is sent, a document triggers a file operation request; its timeout and error results come
 * back through the TimeCallback methods as toasts. Call init before any transfer, because
 * startTransfer reads userId and the callbacks read context.
 */
package com.evrebex.liblink.manager;

import android.content.Context;

import com.evrebex.liblink.R;
import com.evrebex.liblink.callback.TimeCallback;
import com.evrebex.liblink.event.TransmitEvent;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.util.MediaScanner;
import com.evrebex.liblink.view.ToastHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileTransferManager implements TimeCallback {
    private static FileTransferManager instance;

    /**
     * Set from the application context in init and null before that; onTick and onTickRange read
     * it.
     */
    private Context context;

    private String userId;

    /**
     * The record returned by sendFile; pauseTransfer reads its path, and each end path sets it
     * back to null.
     */
    private FileRecord currentTask;

    /**
     * Path of the running transfer. onEvent ignores events for any other path, and
     * clearPendingTask nulls it so later events for the same path are dropped too.
     */
    private String taskId;

    /**
     * Written by pauseCurrentTask and consumed by resumeCurrentTask.
     */
    private String pausedTaskId;

    /**
     * Progress per path, set to 0 at start, the reported position on update and 100 on success;
     * pauseTransfer clears all of it.
     */
    private Map<String, Integer> progressMap = new HashMap<>();

    /**
     * Path saved by pauseTransfer under the given task id, read back by resumeTransfer.
     */
    private Map<String, String> pathMap = new HashMap<>();

    /**
     * True while no transfer runs; startTransfer refuses to start when it is false.
     */
    private AtomicBoolean idle = new AtomicBoolean(true);

    /**
     * The first call creates the instance, and the constructor registers it with EventBus.
     */
    public static FileTransferManager getInstance() {
        if (instance == null) {
            synchronized (FileTransferManager.class) {
                if (instance == null) {
                    instance = new FileTransferManager();
                }
            }
        }
        return instance;
    }

    private FileTransferManager() {
        registerEventBus();
    }

    public void init(Context context, String userId) {
        this.context = context.getApplicationContext();
        this.userId = userId;
    }

    /**
     * Returns 0 when started, 1 when a transfer is already running (nothing changes), and 2 when
     * sendFile returns null, in which case idle is restored and taskId cleared. Idle is set false
     * before sendFile, so a call made while the send is being set up sees the busy state.
     */
    public int startTransfer(String taskId) {
        int result = 0;
        if (!idle.get()) {
            result = 1;
        } else {
            idle.set(false);
            FileRecord currentTask = FileTransferManager2.getInstance().sendFile(taskId, userId, false);
            if (currentTask != null) {
                this.taskId = taskId;
                progressMap.put(taskId, 0);
                this.currentTask = currentTask;
                idle.set(false);
            } else {
                clearPendingTask();
                result = 2;
            }
        }
        return result;
    }

    /**
     * Clears taskId and idle before asking FileTransferManager2 to cancel, so events from the
     * cancelled send no longer match in onEvent.
     */
    public void cancelTask(String taskId) {
        clearPendingTask();
        FileTransferManager2.getInstance().cancelTransmit(taskId, false);
        currentTask = null;
    }

    /**
     * Frees the gate without touching taskId, so events for the last path still reach onEvent.
     */
    public void releaseTask() {
        idle.set(true);
        currentTask = null;
    }

    /**
     * Does nothing when the path has no entry.
     */
    public void removeProgress(String taskId) {
        if (progressMap.containsKey(taskId)) {
            progressMap.remove(taskId);
        }
    }

    /**
     * Saves the running record's path under taskId only when a record exists. Then it clears all
     * progress, not just this task's, and drops any pausedTaskId.
     */
    public void pauseTransfer(String taskId) {
        idle.set(true);
        clearPendingTask();
        pausedTaskId = null;
        if (currentTask != null) {
            pathMap.put(taskId, currentTask.path);
        }
        progressMap.clear();
    }

    /**
     * Forces idle true first, so startTransfer cannot return 1. If a saved path exists, the whole
     * pathMap is cleared and that path is started; unknown ids do nothing.
     */
    public void resumeTransfer(String taskId) {
        idle.set(true);
        if (pathMap.containsKey(taskId)) {
            String path = pathMap.get(taskId);
            pathMap.clear();
            startTransfer(path);
        }
    }

    /**
     * Copies taskId before cancelTask nulls it; with no running task nothing happens.
     */
    public void pauseCurrentTask() {
        if (taskId != null) {
            pausedTaskId = taskId;
            cancelTask(taskId);
        }
    }

    /**
     * pausedTaskId is cleared even when startTransfer returns 2, so a failed resume is not
     * retried.
     */
    public void resumeCurrentTask() {
        if (pausedTaskId != null) {
            startTransfer(pausedTaskId);
            pausedTaskId = null;
        }
    }

    /**
     * -1 when the path has no entry, for example after pauseTransfer emptied the map.
     */
    public int getProgress(String taskId) {
        return !progressMap.containsKey(taskId) ? -1 : progressMap.get(taskId);
    }

    public boolean isIdle() {
        return idle.get();
    }

    /**
     * EventBus calls this for each posted TransmitEvent. A null event or null model is ignored, as
     * are statuses not listed below.
     */
    public void onEvent(TransmitEvent event) {
        if (event != null && event.model != null) {
            String taskId = event.model.path;
            if (this.taskId != null && this.taskId.equals(taskId)) {
                switch (event.status) {
                    case REQUEST_TIMEOUT:
                        onRequestTimeout(event.model);
                        break;
                    case REQUEST_FAILED:
                        onRequestFailed(event.model, event.code);
                        break;
                    case PROCESS_UPDATE:
                        onProcessUpdate(event.model);
                        break;
                    case TRANSMIT_SUCCESS:
                        onTransmitSuccess(event.model);
                        break;
                    case TRANSMIT_FAILED:
                        onTransmitFailed(event.model);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void onRequestTimeout(FileRecord model) {
        clearTask();
        clearPendingTask();
    }

    private void onProcessUpdate(FileRecord model) {
        // Stores the position exactly as reported, without clamping.
        progressMap.put(model.path, model.position);
    }

    private void onRequestFailed(FileRecord model, int code) {
        clearTask();
        clearPendingTask();
        currentTask = null;
    }

    private void onTransmitFailed(FileRecord model) {
        clearTask();
        clearPendingTask();
        currentTask = null;
    }

    /**
     * Progress is set to 100 before the task is cleared, so getProgress on the path still returns
     * 100 afterwards. Hidden records stop after this bookkeeping.
     */
    private void onTransmitSuccess(FileRecord model) {
        currentTask = null;
        progressMap.put(model.path, 100);

        TimestampCache.getInstance().markRecent(model.path);

        clearTask();
        clearPendingTask();

        if (model.hidden) {
            return;
        }
        // A DOCUMENT asks for a file operation with this object as the callback, which leads to
        // onTick or onTickRange later. A RAR goes to sendFocus, and other categories do nothing.
        FileItem.FileCategory category = MediaScanner.getFileCategory(model.path);
        switch (category) {
            case DOCUMENT:
                startUpload(model);
                break;
            case RAR:
                startDownload(model);
                break;
            default:
                break;
        }
    }

    private void clearTask() {
        idle.set(true);
        currentTask = null;
    }

    private void clearPendingTask() {
        taskId = null;
        idle.set(true);
    }

    private void startUpload(FileRecord model) {
        FileTransferManager2.getInstance().requestFileOperation(model.path, model.subtitle, this);
    }

    private void startDownload(FileRecord model) {
        FileTransferManager2.getInstance().sendFocus(model.subtitle, model.path);
    }

    /**
     * A registration failure is printed and construction continues, and the instance then receives
     * no TransmitEvents.
     */
    private void registerEventBus() {
        try {
            EventBus.getDefault().register(this);

        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the operation label for cmd 1 or 2, a space, the name and the timeout text. For
     * example, cmd 2 with name "a.doc" gives the delete label, " a.doc", then the timeout message.
     */
    @Override
    public void onTick(String name, int cmd) {
        String message;
        String operation = "";
        switch (cmd) {
            case 1:
                operation = context.getResources().getString(R.string.link_share_file_upload_list_long_click_menu_open);
                break;

            case 2:
                operation = context.getResources().getString(R.string.link_share_file_upload_list_long_click_menu_delete);
                break;
        }
        message = operation
                + " "
                + name
                + context.getResources().getString(R.string.link_fileoperation_request_timeout_message);
        ToastHelper.showToast(context, message);
    }

    /**
     * Does nothing when the tick ends.
     */
    @Override
    public void onTickEnd(String name, int cmd) {

    }

    /**
     * The message is the operation label, a space, the name, the failure text and then a reason.
     * The reason comes from resources for known codes; any other code is shown as the number
     * itself, so cmd 1 with resultCmd -7 ends the message with "-7".
     */
    @Override
    public void onTickRange(String name, int cmd, int resultCmd) {
        String message;
        String operation = null;
        String reason = null;
        // cmd 1 is open, cmd 2 is delete; resultCmd is the server's error code
        if (1 == cmd) {
            operation = context.getResources().getString(R.string.link_share_file_upload_list_long_click_menu_open);
            switch (resultCmd) {
                case -2:
                    reason = context.getResources().getString(R.string.link_fileoperation_request_open_fail_reason_1);
                    break;
                case -3:
                    reason = context.getResources().getString(R.string.link_fileoperation_request_open_fail_reason_2);
                    break;
                case -5:
                    reason = context.getResources().getString(R.string.link_fileoperation_request_open_fail_reason_3);
                    break;
                case -8:
                    reason = context.getResources().getString(R.string.link_fileoperation_request_open_fail_reason_4);
                    break;
                case -31:
                    reason = context.getResources().getString(R.string.link_fileoperation_request_open_fail_reason_5);
                    break;
                default:
                    reason = String.valueOf(resultCmd);
                    break;
            }
        } else if (2 == cmd) {
            operation = context.getResources().getString(R.string.link_share_file_upload_list_long_click_menu_delete);
            switch (resultCmd) {
                case -2:
                    reason = context.getResources().getString(R.string.link_fileoperation_request_delete_fail_reason_1);
                    break;
                case -5:
                    reason = context.getResources().getString(R.string.link_fileoperation_request_delete_fail_reason_2);
                    break;
                case -32:
                    reason = context.getResources().getString(R.string.link_fileoperation_request_delete_fail_reason_3);
                    break;
                default:
                    reason = String.valueOf(resultCmd);
                    break;
            }
        }
        message = operation
                + " "
                + name
                + context.getResources().getString(R.string.link_fileoperation_request_fail_message)
                + reason;
        ToastHelper.showToast(context, message);
    }
}
