/*
 * Abstract base for courseware document fragments, holding the shared CourseWarePolicyManager
 * singleton and the black-screen flag. Subclasses supply openDocument and setBlackScreen, and
 * pause() uses setBlackScreen to leave black screen before passing a 1005 command with
 * BUTTON_CHECKED false to the manager's onRemove. Several other hooks are empty, or return null or
 * 0, so subclasses override only the ones they need.
 */
package com.evrebex.liblink.courseware.detail;

import android.app.Fragment;

import com.evrebex.liblink.manager.CourseWarePolicyManager;
import com.evrebex.liblink.mark.view.PPTMarkView;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.view.courseware.listview.PPTOverviewListView;

import java.util.HashMap;

/**
 * 课件文档浏览基类
 */
public abstract class BaseCoursewareFragment extends Fragment {
	/**
	 * Event-tracking id; onStop logs only when it is non-null.
	 */
	protected  String umengId ;

	/**
	 * 是否黑屏
	 */
	protected boolean blackScreen ;

	protected CourseWarePolicyManager manager = CourseWarePolicyManager.getInstance() ;

    /**
     * Set by resume(); the subclass clears it at the start of openDocument.
     */
    protected boolean needsReload ;

	// 翻到下一页
	protected void refreshList() {
		manager.resume() ;
	}

	// 翻到上一页
	protected void trimListeners() {
		manager.pause() ;

	}

	public abstract void openDocument(int type, String fid, int page);

	public abstract void setBlackScreen(boolean open, boolean isFullScreen);

	/**
	 * Returns true only when black screen was on and had to be left, so callers can tell whether a
	 * black screen was active.
	 */
	public boolean pause(){
		boolean isBlackScreen = false ;
        if (blackScreen) {
			setBlackScreen(false, false) ;
            JsonCommand jsonCommand = new JsonCommand();
			jsonCommand.setAct(4);
			jsonCommand.setCmd(1005);
            HashMap<String, Object> params = new HashMap<>();
			params.put("BUTTON_CHECKED", false);
			jsonCommand.setParams(params);

            manager.onRemove(jsonCommand);
            isBlackScreen = true ;
        }
		return isBlackScreen;
	}


	@Override
	public void onStop() {
		super.onStop();
		if (umengId != null) {
			EventTracker.onEvent(getActivity(), umengId, "停止放映");
		}
	}

    public void resume() {
	    needsReload = true;
    }

	public PPTOverviewListView stop() {
		return null ;
    }

	public int suspend() {
		return 0;
    }

	public void seekTo(int visibility) {

    }

	public void setAutoPlay(boolean visibility) {
    }

	public PPTMarkView getLastSequence() {
		return null ;
	}

	public PPTMarkView next() {
		return null ;
	}

	public void setMarkView(PPTMarkView markView) {
	}

	public void setLoop(boolean b) {
	}

}
