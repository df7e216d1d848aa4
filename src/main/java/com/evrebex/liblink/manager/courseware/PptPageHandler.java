/*
 * Turns page-deck replies into play-result and page-range commands for CourseWarePolicyManager.
 * Code 43 carries page info and yields a page-number range plus an aspect ratio. Code 42 carries a
 * status that, after seq filtering, becomes an error reply, a playing or finished result, or a
 * page notification. firstPlay persists across calls, so repeated playing statuses with playAction
 * 1 are reported once.
 */
package com.evrebex.liblink.manager.courseware;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.manager.CourseWarePolicyManager;
import com.evrebex.liblink.model.JsonCommand;

import java.util.HashMap;

import org.json.JSONArray;

public class PptPageHandler implements MessageHandler {

  private CourseWarePolicyManager manager = CourseWarePolicyManager.getInstance();

  // true until the first playing status has been reported
  private boolean firstPlay = true;

  private String fuid;
  /**
   * onStatus drops replies whose seq is positive and below this value; a seq of zero or less still
   * passes.
   */
  private int startSeq;

  public PptPageHandler(String fuid, int startSeq) {
    this.fuid = fuid;
    this.startSeq = startSeq;
  }

  @Override
  public boolean handleCommand(JsonCommand json) {
    boolean isHandled = true;
    int cmd = json.getCmd();
    HashMap<String, Object> params = json.getParams();
    switch (cmd) {
      case 42:
        onStatus(params);
        break;
      case 43:
        CourseWarePolicyManager.getInstance().setLoop(true);
        onPageInfo(params);
        break;
      default:
        isHandled = false;
        break;
    }
    return isHandled;
  }

  private void onPageInfo(HashMap<String, Object> params) {
    int totalPage = (int) params.get("totalPage");
    int width = (int) params.get("width");
    int height = (int) params.get("height");
    int currentPage = (int) params.get("currentPage");
    // Width over height as a float, e.g. 1920 by 1080 gives about 1.778; the cast stops integer
    // division from truncating it to 1.
    float slideScale = width / (float) height;
    // A missing seq defaults to 0, which still triggers the manager's next call; only a negative
    // seq skips it.
    int seq = 0;
    if (params.containsKey("seq")) {
      seq = (int) params.get("seq");
    }
    boolean bNeedCache = seq >= 0;
    if (bNeedCache) {
      manager.next();
    }

    // Pages are numbered from 1, so totalPage 3 yields [1, 2, 3], and a totalPage of 0 or less
    // yields an empty array.
    JSONArray range = new JSONArray();
    for (int i = 1; i <= totalPage; i++) {
      range.put(i);
    }

    sendPageRange(range, slideScale);
    sendPlayResult(1, false, currentPage);

  }

  private void onStatus(HashMap<String, Object> params) {
    int status = (int) params.get("status");
    int currentPage = 0;
    if (params.containsKey("currentPage")) {
      currentPage = (int) params.get("currentPage");
    }

    int errorcode = 0;
    if (params.containsKey("errorcode1")) {
      errorcode = (int) params.get("errorcode1");
    }
    // Unlike onPageInfo, a missing seq defaults to -1 here, so such a reply is neither filtered
    // nor followed by next.
    int seq = -1;
    if (params.containsKey("seq")) {
      seq = (int) params.get("seq");
    }
    // ignore replies to requests older than startSeq
    if (seq < startSeq && seq > 0) {
      return;
    }
    if (seq >= 0) {
      manager.next();
    }
    if (errorcode != 0) {
      // Any nonzero code is an error, and positive codes are folded to -1 so sendPlayResult sees a
      // negative value; e.g. 5 becomes -1 and gets the generic failure text, while -2 keeps its
      // own text.
      sendPlayResult(errorcode > 0 ? -1 : errorcode, false, -1);
    } else {
      int playAction = 2;
      if (params.containsKey("playAction")) {
        playAction = (int) params.get("playAction");
      }
      switch (status) {
        case 1:
          // With the default playAction 2 every playing status is reported; with playAction 1 only
          // the first one is.
          if (playAction != 1 || firstPlay) {
            CourseWarePolicyManager.getInstance().setLoop(true);
            sendPlayResult(0, false, currentPage);
            firstPlay = false;
          }
          break;
        // Status 5 takes its page from gopage, not currentPage, and sends no play result.
        case 5:
          currentPage = (int) params.get("gopage");
          CourseWarePolicyManager.getInstance().notifyPage(currentPage);
          break;
        case 0:
        case 7:
          CourseWarePolicyManager.getInstance().setLoop(false);
          sendPlayResult(0, true, -1);
          break;
        default:
          break;
      }
    }
  }

  private void sendPlayResult(int result, boolean finished, int pageIndex) {
    JsonCommand jsonCommand = new JsonCommand();
    jsonCommand.setAct(4);
    jsonCommand.setCmd(1004);
    HashMap<String, Object> params = new HashMap<>();
    // A negative result becomes PLAY_RESULT 0 with error text and no page or fuid; zero or above
    // becomes PLAY_RESULT 1 with the page and this handler's fuid.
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
}
