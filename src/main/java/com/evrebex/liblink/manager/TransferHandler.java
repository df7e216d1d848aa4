/*
 * Runs on the main looper the manager passes and turns posted messages into manager actions.
 * Messages 0 and 1 are send and retrieve timeouts, 2 a file-operation timeout and 3 a type-2
 * file-operation reply. Message 4 resumes an incomplete send and 5 is the delayed send-failure
 * check. Cases 2 and 3 take the callback out of fileOpCallbacks before using it, so a later reply
 * or timeout for the same name finds nothing.
 */
package com.evrebex.liblink.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrebex.liblink.callback.TimeCallback;
import com.evrebex.liblink.model.FileRecord;

import java.lang.ref.SoftReference;

class TransferHandler extends Handler {

    final FileTransferManager2 manager;

    TransferHandler(FileTransferManager2 manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: //上传操作超时
                manager.handleSendTimeout(msg);
                break;

            case 1: //下载操作超时
                manager.handleTransmitTimeout(manager.retrieveTaskMap, msg);
                break;
            case 2: {
                //齿轮操作发送指令超时
                String key = null;
                SoftReference<TimeCallback> reference = null;
                // Get and remove happen under the same lock as onMapUpdated, so the reply and the
                // timeout cannot both take the callback.
                synchronized (manager.fileOpCallbacks) {
                    key = msg.getData().getString("operationfilename");
                    reference = manager.fileOpCallbacks.get(key);
                    manager.fileOpCallbacks.remove(key);
                }
                if (null != reference) {
                    // Only arg1 2 touches send records: the first with a matching fileName is made
                    // writable again and set to 6 unless it is SUCCESS (1). requestFileOperation
                    // posts arg1 1, so its timeouts skip this.
                    if (2 == msg.arg1) {
                        for (FileRecord mediaItem : manager.sendTasks) {
                            if (key.equals(mediaItem.fileName)) {
                                mediaItem.readOnly = false;
                                if (1 != mediaItem.state) {
                                    mediaItem.state = 6;
                                }
                                break;
                            }
                        }
                    }

                    TimeCallback callback = reference.get();
                    if (null != callback) {
                        callback.onTick(key,
                                msg.getData().getInt("operationtype", -1));
                    }
                }
            }

            break;
            case 3: {
                //齿轮操作发送指令正常回应
                String key = null;
                SoftReference<TimeCallback> reference = null;
                key = msg.getData().getString("operationfilename");
                reference = manager.fileOpCallbacks.get(key);
                manager.fileOpCallbacks.remove(key);
                int operationtype = msg.arg1;
                int operationresult = msg.arg2;
                if (null != reference) {
                    // For type 2, a result below 0 other than -2 keeps the send record, makes it
                    // writable and sets it to 6 unless SUCCESS. Any other result, including -2,
                    // removes it from sendTasks: -1 keeps it, while 0 or -2 removes it.
                    if (2 == operationtype) {
                        int pos = -1;
                        for (int i = 0; i < manager.sendTasks.size(); i++) {
                            FileRecord record = manager.sendTasks.get(i);
                            if (key.equals(record.fileName)) {
                                pos = i;
                                break;
                            }
                        }
                        if (-1 != pos) {
                            if (operationresult < 0 &&
                                    -2 != operationresult) {
                                FileRecord mediaItem = manager.sendTasks.get(pos);
                                mediaItem.readOnly = false;
                                if (1 != mediaItem.state) {
                                    mediaItem.state = 6;
                                }
                            } else {
                                manager.sendTasks.remove(pos);
                            }
                        }
                    }

                    TimeCallback callback = reference.get();
                    if (null != callback) {
                        // The callback uses the same split: -2 counts as an end, like results of 0
                        // or more.
                        if (operationresult < 0 &&
                                -2 != operationresult) {
                            callback.onTickRange(key, operationtype, operationresult);
                        } else {
                            callback.onTickEnd(key, operationtype);
                        }
                    }
                }
            }
            break;
            // 手动暂停，从上次传输完成的点开始暂停
            case 4: {
                String path = (String) msg.obj;
                // Restarts a send whose reported position fell short of its size.
                manager.resumeTransfer(path, false);
            }
            break;

            // 上传异常处理
            case 5: {
                String path = msg.getData().getString("transmitID");
                // The bundle holds a path, so the send key is rebuilt from it; a missing record
                // yields an UNKNOWN_FAILED event.
                FileRecord task = manager.sendTaskMap.get(manager.buildTransmitKey(path, false));
                manager.notifyTransmitFailed(task);

            }
            break;

            default:
                break;
        }
        super.handleMessage(msg);
    }


}
