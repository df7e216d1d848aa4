/*
 * Turns incoming courseware playback commands into reply commands that it hands to
 * CourseWarePolicyManager.onRemove. handleCommand routes by code: 20 carries play status, 21 slide
 * dimensions and 30 a button status, and it returns false for any other code. Status handling
 * stores fileUid and lastPage, and the slide-scale reply later reuses both. An error status sets
 * stopped, which then suppresses later results, page notifications and finish replies. firstStart
 * lets the page-range reply go out only once.
 */
package com.evrebex.liblink.manager.courseware;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.manager.CourseWarePolicyManager;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.slide.TaskManager;

import java.util.HashMap;

import org.json.JSONArray;

public class CoursewarePlayHandler implements MessageHandler, TaskManager.SlideListener {
    private CourseWarePolicyManager manager;
    private int minSeq;
    private String fileUid;
    private int lastPage;
    private boolean stopped;
    /**
     * True until the first start status; once it is cleared, nothing clears stopped again.
     */
    private boolean firstStart = true;


    public CoursewarePlayHandler(int minSeq) {
        manager = CourseWarePolicyManager.getInstance();
        this.minSeq = minSeq;
    }

    @Override
    public boolean handleCommand(JsonCommand msg) {
        boolean finish = true;
        int cmd = msg.getCmd();
        HashMap<String, Object> value = msg.getParams();
        switch (cmd) {
            case 20:
                handleStatus(value);
                break;
            case 21:
                sendSlideScale(value);
                break;
            case 30:
                sendButtonState(value);
                break;
            default:
                finish = false;
        }
        return finish;
    }

    private void handleStatus(HashMap<String, Object> value) {
        // "status" and "seq" must be present as Integer, since unboxing a missing value throws
        // NullPointerException; the optional keys default to 0.
        int status = (int) value.get("status");
        fileUid = (String) value.get("fuid");
        int currentPage = 0, errorCode = 0, totalPage = 0;
        if (value.containsKey("currentPage")) {
            currentPage = (int) value.get("currentPage");
        }
        if (value.containsKey("errorCode")) {
            errorCode = (int) value.get("errorCode");
        }
        if (value.containsKey("totalPage")) {
            totalPage = (int) value.get("totalPage");
        }
        int seq = (int) value.get("seq");
        // fileUid was already overwritten above, so even a dropped stale message changes the id
        // the scale reply later uses; with minSeq 3, seq 2 returns here and seq 3 goes on.
        if (seq < minSeq) return;
        if (seq >= 0) {
            manager.next();
        }
        // The error path runs after next(), so the sequence still advances, and stopped then
        // silences the success branches below.
        if (errorCode < 0) {
            stopped = true;
            sendPlayResult(errorCode, false, -1, fileUid);
            return;
        }
        // Defaults to 2, so a later start status without playAction still reports the current
        // page.
        int playAction = 2;
        if (value.containsKey("playAction")) {
            playAction = (int) value.get("playAction");
        }
        switch (status) {
            case 1:
                // First start: enable looping, send pages 1..totalPage and remember the start page
                // for scale replies; later statuses never update lastPage.
                if (firstStart) {
                    CourseWarePolicyManager.getInstance().setLoop(true);
                    sendPageRange(totalPage);
                    firstStart = false;
                    lastPage = currentPage;
                    stopped = false;
                } else if (playAction != 1) {
                    if (!stopped) {
                        sendPlayResult(0, false, currentPage, fileUid);
                    }
                }
                break;
            case 5:
                if (!stopped) {
                    CourseWarePolicyManager.getInstance().notifyPage(currentPage);
                }
                break;
            // Status 0 and 7 both turn looping off and send a finish reply with page -1, unless an
            // error already stopped play; other status values pass through the switch with no
            // effect.
            case 0:
            case 7:
                if (stopped) {
                    return;
                }
                CourseWarePolicyManager.getInstance().setLoop(false);
                sendPlayResult(0, true, -1, fileUid);
                break;
        }
    }

    /**
     * A negative status gives result 0 with a localized message: one specific code selects the
     * no-presentation text and every other negative code the generic failure text. Zero or above
     * gives result 1 with page and file id, and the finish flag is always attached.
     */
    private void sendPlayResult(int status, boolean finish, int currentPage, String fuid) {
        JsonCommand remove = new JsonCommand();
        remove.setAct(4);
        remove.setCmd(1004);
        HashMap<String, Object> result = new HashMap<>();
        if (status < 0) {
            result.put("COURSE_WARE_PLAY_RESULT", 0);
            if (status == -2147467259) {
                String errInfo = RemoteControlBaseApplication.getApplicationContext()
                        .getString(R.string.link_ppt_error_noppt);
                result.put("COURSE_WARE_ERROR_INFO", errInfo);
            } else {
                String errInfo = RemoteControlBaseApplication.getApplicationContext()
                        .getString(R.string.link_ppt_operate_failed);
                result.put("COURSE_WARE_ERROR_INFO", errInfo);
            }
        } else {
            result.put("COURSE_WARE_PLAY_RESULT", 1);
            result.put("CURRENT_PAGE", currentPage);
            result.put("fuid", fuid);
        }
        result.put("COURSE_WARE_PLAY_FINISH", finish);
        remove.setParams(result);
        manager.onRemove(remove);
    }

    /**
     * Example: totalPage 3 sends range [1,2,3], while totalPage 0 or less sends an empty array.
     */
    private void sendPageRange(int totalPage) {
        JSONArray range = new JSONArray();
        for (int i = 1; i <= totalPage; i++) {
            range.put(i);
        }
        JsonCommand remove = new JsonCommand();
        remove.setAct(4);
        remove.setCmd(1006);
        HashMap<String, Object> value = new HashMap<>();
        value.put("range", range);
        remove.setParams(value);
        manager.onRemove(remove);
    }

    /**
     * width and height must be present as Integer and are divided as floats, so 1920 by 1080 gives
     * about 1.78, and a height of 0 gives Infinity or NaN instead of an exception.
     */
    private void sendSlideScale(HashMap<String, Object> value) {
        float slideWidth = (int) value.get("width");
        float slideHeight = (int) value.get("height");
        int seq = (int) value.get("seq");
        //校验seq
        if (seq >= 0) {
            manager.next();
        }
        JsonCommand scale = new JsonCommand();
        scale.setAct(4);
        scale.setCmd(1004);
        HashMap<String, Object> result = new HashMap<>();
        result.put("slideScale", slideWidth / slideHeight);
        result.put("fuid", fileUid);
        result.put("COURSE_WARE_PLAY_RESULT", 1);
        result.put("CURRENT_PAGE", lastPage);
        result.put("COURSE_WARE_PLAY_FINISH", false);
        scale.setParams(result);
        manager.onRemove(scale);
    }

    /**
     * Status 0 reports the button as checked, and any other value reports it unchecked.
     */
    private void sendButtonState(HashMap<String, Object> value) {
        int status = (int) value.get("status");
        JsonCommand stateMsg = new JsonCommand();
        stateMsg.setAct(4);
        stateMsg.setCmd(1005);
        HashMap<String, Object> buttonState = new HashMap<>();
        buttonState.put("BUTTON_CHECKED", status == 0);
        stateMsg.setParams(buttonState);
        manager.onRemove(stateMsg);
    }

    @Override
    public void onProgress(int newPage) {

    }

    @Override
    public void onTaskChanged(FileRecord newModel) {

    }
}
