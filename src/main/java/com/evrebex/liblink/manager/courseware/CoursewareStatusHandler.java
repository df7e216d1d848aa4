/*
 * Turns two incoming command codes into play-result replies. Code 23 sets the manager's loop flag
 * from its status and reports either success or a localized failure text. Code 42 with status 7
 * reports that playback finished. Each reply is an act 4, cmd 1004 command passed to
 * CourseWarePolicyManager's onRemove.
 */
package com.evrebex.liblink.manager.courseware;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.manager.CourseWarePolicyManager;
import com.evrebex.liblink.model.JsonCommand;

import java.util.HashMap;

public class CoursewareStatusHandler implements MessageHandler {

  /**
   * Returns true for codes 23 and 42 even when their status leads to no reply, and false for every
   * other code.
   */
  @Override
  public boolean handleCommand(JsonCommand json) {
    boolean isHandled = false;
    int cmd = json.getCmd();
    HashMap<String, Object> params = json.getParams();
    switch (cmd) {
      case 23:
        int status = (int) params.get("status");
        if (1 == status) {
          CourseWarePolicyManager.getInstance().setLoop(true);
          sendPlayResult(1, null);
        } else {
          CourseWarePolicyManager.getInstance().setLoop(false);
          sendPlayResult(0, RemoteControlBaseApplication.getApplicationContext().getResources().getString(R.string.link_en_failed));
        }
        isHandled = true;
        break;
      case 42:
        status = (int) params.get("status");
        if (7 == status) {
          sendPlayFinished();
        }
        isHandled = true;
        break;
      default:
        break;
    }
    return isHandled;
  }

  /**
   * The result is stored as given (1 or 0 here) rather than mapped from an error code, and the
   * finish flag stays false.
   */
  private void sendPlayResult(int result, String errInfo) {
    JsonCommand jsonCommand = new JsonCommand();
    jsonCommand.setAct(4);
    jsonCommand.setCmd(1004);
    HashMap<String, Object> params = new HashMap<>();
    params.put("COURSE_WARE_PLAY_RESULT", result);
    params.put("COURSE_WARE_ERROR_INFO", errInfo);
    params.put("COURSE_WARE_PLAY_FINISH", false);
    jsonCommand.setParams(params);
    CourseWarePolicyManager.getInstance().onRemove(jsonCommand);
  }

  /**
   * Same reply shape as sendPlayResult, fixed to success with no error text and the finish flag
   * true.
   */
  private void sendPlayFinished() {
    JsonCommand jsonCommand = new JsonCommand();
    jsonCommand.setAct(4);
    jsonCommand.setCmd(1004);
    HashMap<String, Object> params = new HashMap<>();
    params.put("COURSE_WARE_PLAY_RESULT", 1);
    params.put("COURSE_WARE_ERROR_INFO", null);
    params.put("COURSE_WARE_PLAY_FINISH", true);
    jsonCommand.setParams(params);
    CourseWarePolicyManager.getInstance().onRemove(jsonCommand);
  }

}
