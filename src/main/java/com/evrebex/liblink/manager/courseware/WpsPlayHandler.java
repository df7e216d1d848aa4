/*
 * Answers WPS open and stop results with a 1004 reply command passed to
 * CourseWarePolicyManager.onRemove. Code 25 uses the stop-failure text and 24 the open-failure
 * text, and any other code returns false.
 */
package com.evrebex.liblink.manager.courseware;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.manager.CourseWarePolicyManager;
import com.evrebex.liblink.model.JsonCommand;

import java.util.HashMap;

public class WpsPlayHandler implements MessageHandler {

    @Override
    public boolean handleCommand(JsonCommand msg) {
        boolean finish = true;
        int cmd = msg.getCmd();
        HashMap<String, Object> value = msg.getParams();
        switch (cmd) {
            case 25:
                // Status must be present as Integer. A status of 1 turns looping off and marks
                // playback finished, and any other value reports failure with finish false.
                if (1 == (int) value.get("status")) {
                    CourseWarePolicyManager.getInstance().setLoop(false);
                    sendWpsResult(1, null, true);
                } else {
                    String errorInfo = RemoteControlBaseApplication.getApplicationContext()
                            .getResources().getString(R.string.link_wps_stop_failed);
                    sendWpsResult(0, errorInfo, false);
                }
                break;
            case 24:
                // Success here turns looping on but still reports finish false.
                if (1 == (int) value.get("status")) {
                    CourseWarePolicyManager.getInstance().setLoop(true);
                    sendWpsResult(1, null, false);
                } else {
                    String errorInfo = RemoteControlBaseApplication.getApplicationContext()
                            .getResources().getString(R.string.link_wps_open_failed);
                    sendWpsResult(0, errorInfo, false);
                }
                break;
            default:
                finish = false;
        }
        return finish;
    }

    /**
     * On success errorInfo is null and is stored as a null value, which HashMap accepts.
     */
    private void sendWpsResult(int status, String errorInfo, boolean finish) {
        JsonCommand remove = new JsonCommand();
        remove.setAct(4);
        remove.setCmd(1004);
        HashMap<String, Object> result = new HashMap<>();
        result.put("COURSE_WARE_PLAY_RESULT", status);
        result.put("COURSE_WARE_ERROR_INFO", errorInfo);
        result.put("COURSE_WARE_PLAY_FINISH", finish);
        remove.setParams(result);
        CourseWarePolicyManager.getInstance().onRemove(remove);
    }
}
