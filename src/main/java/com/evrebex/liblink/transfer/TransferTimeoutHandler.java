/*
 * Runs on the looper it is given and acts only on message code 291, which equals the owner's 0x123
 * timeout code. It drops that transfer's pending entry and reports its transmit id and final byte
 * position to the owner's listener.
 */
package com.evrebex.liblink.transfer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

class TransferTimeoutHandler extends Handler {
    final UploadTransferStore owner;

    TransferTimeoutHandler(UploadTransferStore owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (291 == msg.what) {
            UploadTransferStore.PendingTransfer task = (UploadTransferStore.PendingTransfer) msg.obj;
            this.owner.pendingTransfers.remove(task.transmitId);
            HashMap<String, Object> data = new HashMap<>();
            data.put("transmitID", task.transmitId);
            data.put("position", task.position);
            this.owner.listener.onMapRemoved(data);
        }

    }
}
