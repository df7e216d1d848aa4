/*
 * Converts slide-play replies into commands for CourseWarePolicyManager. Code 20 carries play
 * info: stale seq values are dropped and the manager is advanced. A negative error code, or a
 * playing, page-change, page-range or finished status, then becomes the matching reply. Code 30
 * becomes a button-state command (act 4, cmd 1005), and the SlideListener callbacks do nothing.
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

public class SlidePlayHandler implements MessageHandler, TaskManager.SlideListener {
  // minimum seq this handler accepts
  private int minSeq;
  private CourseWarePolicyManager manager = CourseWarePolicyManager.getInstance();

  public SlidePlayHandler(int min) {
    this.minSeq = min;
  }

  // true until the first playing status has been reported
  private boolean firstPlay = true;

  /**
   * Returns true for codes 20 and 30 even when onPlayInfo drops the reply as stale.
   */
  @Override
  public boolean handleCommand(JsonCommand json) {
    boolean isHandled = true;
    int cmd = json.getCmd();
    HashMap<String, Object> params = json.getParams();
    switch (cmd) {
      case 20:
        onPlayInfo(params);
        break;
      case 30:
        onStatus(params);
        break;
      default:
        isHandled = false;
        break;
    }
    return isHandled;
  }

  private void onPlayInfo(HashMap<String, Object> params) {
    int status = (int) params.get("status");
    String fuid = (String) params.get("fuid");
    int currentPage = 0;
    if (params.containsKey("currentPage")) {
      currentPage = (int) params.get("currentPage");
    }

    int errorcode = 0;
    if (params.containsKey("errorcode1")) {
      errorcode = (int) params.get("errorcode1");
    }
    // Unlike currentPage and errorcode1, seq has no default and must be present.
    int seq = (int) params.get("seq");

    // Anything below minSeq is dropped before any reply or next call, negatives included; e.g.
    // with minSeq 3, a seq of 2 or -1 is ignored.
    if (seq < minSeq) {
      return;
    }
    // When the key is absent the range stays empty, so status 8 then sends an empty page range.
    JSONArray range = new JSONArray();
    // slideScale may arrive as a double or as an int
    double slideScale = 0.0;
    if (params.containsKey("range")) {
      range = (JSONArray) params.get("range");
    }
    try {
      if (params.containsKey("slideScale")) {
        slideScale = (double) params.get("slideScale");
      }
    } catch (ClassCastException e) {
      // Reached when the stored value is an Integer, whose unboxing cast to double throws; the int
      // is then widened, e.g. 2 becomes 2.0.
      if (params.containsKey("slideScale")) {
        slideScale = (int) params.get("slideScale");
      }
    }

    boolean bNeedCache = seq >= 0;
    if (bNeedCache) {
      manager.next();
    }
    // Only negative codes count as errors here; a positive errorcode1 is ignored and the status
    // switch still runs.
    if (errorcode < 0) {
      sendPlayResult(errorcode, false, -1, fuid);
    } else {
      int playAction = 2;
      if (params.containsKey("playAction")) {
        playAction = (int) params.get("playAction");
      }
      switch (status) {
        case 1:
          // With the default playAction 2 every playing status is reported; playAction 1 reports
          // only the first since this handler was created.
          if (playAction != 1 || firstPlay) {
            CourseWarePolicyManager.getInstance().setLoop(true);
            sendPlayResult(0, false, currentPage, fuid);
            firstPlay = false;
          }
          break;
        case 5:
          CourseWarePolicyManager.getInstance().notifyPage(currentPage);
          break;
        // Status 8 forwards the range and scale unchanged as an act 4, cmd 1006 command.
        case 8:
          sendPageRange(range, slideScale);
          break;
        case 0:
        case 7:
          CourseWarePolicyManager.getInstance().setLoop(false);
          sendPlayResult(0, true, -1, fuid);
          break;
        default:
          break;
      }
    }
  }

  private void sendPlayResult(int result, boolean finished, int pageIndex, String fuid) {
    JsonCommand jsonCommand = new JsonCommand();
    jsonCommand.setAct(4);
    jsonCommand.setCmd(1004);
    HashMap<String, Object> params = new HashMap<>();
    // Codes -2 and -2147188160 get the missing-file text, and any other negative value gets the
    // generic failure text. A success carries the page and the fuid read from the reply, which is
    // null if that key was absent.
    if (result < 0) {
      params.put("COURSE_WARE_PLAY_RESULT", 0);
      // error codes for a missing file
      if (result == -2 || result == -2147188160) {
        params.put("COURSE_WARE_ERROR_INFO", RemoteControlBaseApplication.getApplicationContext().getString(R.string.link_ppt_error_noppt));
      } else {
        params.put("COURSE_WARE_ERROR_INFO", RemoteControlBaseApplication.getApplicationContext().getString(R.string.link_ppt_operate_failed));
      }
    } else {
      params.put("COURSE_WARE_PLAY_RESULT", 1);
      params.put("CURRENT_PAGE", pageIndex);
      params.put("fuid", fuid);
    }
    params.put("COURSE_WARE_PLAY_FINISH", finished);
    jsonCommand.setParams(params);
    manager.onRemove(jsonCommand);
  }

  private void sendPageRange(JSONArray range, double slideScale) {
    JsonCommand command = new JsonCommand();
    command.setAct(4);
    command.setCmd(1006);
    HashMap<String, Object> params = new HashMap<>();
    params.put("range", range);
    params.put("slideScale", slideScale);
    command.setParams(params);
    manager.onRemove(command);
  }

  private void onStatus(HashMap<String, Object> params) {
    JsonCommand jsonCommand = new JsonCommand();
    jsonCommand.setAct(4);
    jsonCommand.setCmd(1005);
    HashMap<String, Object> statParam = new HashMap<>();
    int status = (int) params.get("status");
    // BUTTON_CHECKED is true only for status 0.
    statParam.put("BUTTON_CHECKED", status == 0);
    jsonCommand.setParams(statParam);
    manager.onRemove(jsonCommand);
  }

  @Override
  public void onProgress(int curPage) {
  }

  @Override
  public void onTaskChanged(FileRecord model) {
  }
}
