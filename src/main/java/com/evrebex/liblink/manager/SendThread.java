/*
 * Decodes a packed short on a new thread and reports the result through
 * CourseWarePolicyManager.notifyStatus.
 */
package com.evrebex.liblink.manager;

class SendThread extends Thread {
    final short packed;
    final CourseWarePolicyManager owner;

    SendThread(CourseWarePolicyManager courseWarePolicyManager, short i1) {
        owner = courseWarePolicyManager;
        packed = i1;
    }

    // 高位为指令，最低位为状态
    @Override
    public void run() {
        // For example, 201 gives command 100 and status 2; an even value gives status 1.
        owner.notifyStatus(packed >> 1, (packed & 1) + 1);
    }
}
