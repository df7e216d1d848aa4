/*
 * Shows a PPT or courseware document as a mark view with two thumbnail lists, a vertical pptList
 * and a horizontalList, driven by commands from the CourseWarePolicyManager and slide updates from
 * TaskManager. Commands enter through handleCommand: 1006 stores the page range and scale, 1004
 * then starts loading or changes page, and 1007 changes page. Threads that need the Activity wait
 * on this fragment's monitor until onCreateView calls notifyAll, then post UI work with
 * runOnUiThread. Thumbnail clicks go to a private HandlerThread that selects the page and forwards
 * it to the manager. Pages are 1-based and list positions 0-based.
 */
package com.evrebex.liblink.courseware.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.event.GestureEvent;
import com.evrebex.liblink.manager.CourseWarePolicyManager;
import com.evrebex.liblink.manager.courseware.CoursewarePlayHandler;
import com.evrebex.liblink.manager.courseware.MessageHandler;
import com.evrebex.liblink.manager.courseware.PptPageHandler;
import com.evrebex.liblink.manager.courseware.SlidePlayHandler;
import com.evrebex.liblink.mark.view.DisplayMode;
import com.evrebex.liblink.mark.view.PPTMarkView;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.slide.TaskManager;
import com.evrebex.liblink.util.ActivityUtils;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.view.courseware.listview.BaseOverviewListView;
import com.evrebex.liblink.view.courseware.listview.HorizontalPPTOverviewListView;
import com.evrebex.liblink.view.courseware.listview.PPTOverviewListView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 课件详情视图
 */
public class CoursewareDetailFragment extends BaseCoursewareFragment implements MessageHandler,
		TaskManager.SlideListener {
	// 文件id
	private String documentId;

	/**
	 * Set by the first accepted 1004 command; later 1004 commands only change page.
	 */
	private boolean documentLoaded;

	/**
	 * True selects the vertical pptList layout, false the horizontal strip; set through setLoop.
	 */
	private boolean pptLayout;

	// mark view的宽度
	private int markWidth;

	// mark view的高度
	private int markHeight;

	// ppt列表横向缩略图列表
	HorizontalPPTOverviewListView horizontalList;

	// 当前使用的缩略图列表
	BaseOverviewListView activeList;

	/**
	 * List that was active when stop() detached pptList; while it is set, buildHeightJson leaves
	 * activeList alone, and setAutoPlay clears it.
	 */
	private BaseOverviewListView stashedList;

	// 当前页码
	int currentPage;

	// ppt列表
	PPTOverviewListView pptList;

	// 创建容器，用于添加pptMarkView
	private FrameLayout markContainer;

    private LinearLayout verticalListContainer;

	// 显示类型 ppt 或者 课件
	private DisplayMode displayMode;

	/**
	 * True from onStop to onStart; handleCommand ignores every command meanwhile.
	 */
	private boolean hidden;

	// 标注视图
	PPTMarkView markView;

	/**
	 * Pages from the 1006 range array; its length is the page count, and loadDocument does nothing
	 * until it is set.
	 */
	int[] pageRange;
	/**
	 * pptList's params saved by stop() and restored by setAutoPlay when the list is re-added.
	 */
	private ViewGroup.LayoutParams overviewLayoutParams;

	// 缩放比
	float slideScale;

	// 进入黑屏时记录的页码
	private int lastBlackScreenPage;

	// 文档管理器
	TaskManager document = TaskManager.getInstance();

	/**
	 * Views are bound before the layout is picked, and the page thread exists before notifyAll
	 * wakes threads waiting for the Activity.
	 */
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.course_ware_detail_fragment_layout, null);

		bindViews(root) ;
		wakeWaiters();
		// Only the horizontal layout is applied here; after an earlier setLoop(true) the inflated
		// layout stays as is.
		if (!pptLayout) {
			buildHeightJson();
		}

		handlerThread = new HandlerThread("CourseWareDetailFragment");
		handlerThread.start();
		pageHandler = new PageHandler(handlerThread.getLooper());
		synchronized (this) {
			this.notifyAll();
		}

        EventBus.getDefault().register(this) ;
		// markView takes its own bus events, so it is registered beside the fragment and
		// unregistered in onDestroy.
		EventBus.getDefault().register(markView);

		markView.setToCoveredStatus(false);
		markView.setReferenceSize(markWidth, markHeight);

        manager.stop() ;
		return root;
	}

	@Override
	public void onDestroy() {
        markView.toggleSpotlight() ;
		TaskManager.getInstance().reset() ;
		// 组件解绑
		EventBus.getDefault().unregister(this) ;
		EventBus.getDefault().unregister(markView);

		document.removeListener(this);

        if (markView != null) {
            markView.setPaintVisible();
        }

		// Quitting the looper drops queued page messages; pageHandler is cleared with it.
		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null ;
			pageHandler = null ;
        }
		super.onDestroy();
	}

    private void bindViews(View root) {
		pptList = (PPTOverviewListView) root.findViewById(R.id.link_course_ware_tool_ppt_page_list);
		pptList.setOnItemClickListener(new PptItemClickListener(this));
		markContainer = (FrameLayout) root
                .findViewById(R.id.link_course_ware_mark_view_container);
        verticalListContainer = (LinearLayout) root
                .findViewById(R.id.link_course_ware_tool_vertical_list_container);
		activeList = pptList;

		markView = new PPTMarkView(getActivity(), displayMode);
        if (umengId != null) {
            markView.setUmengId(umengId);
		}
			markView.setSmallToolEnabled(false);
		markContainer.addView(markView);

			horizontalList = (HorizontalPPTOverviewListView) root
					.findViewById(R.id.link_course_ware_horizontal_list);
			horizontalList
					.setOnItemClickListener(new ThumbItemClickListener(this));
    }

	/**
	 * Sends a 0-based list position to the page thread as message 291; the handler adds 1 to get
	 * the page.
	 */
	void notifyError(int position) {
		pageHandler.sendPageMessage(291, null,
				position) ;
	}

	private void wakeWaiters() {
		document.setDelay(200);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (markView != null) {
			// Added on every start; it removes itself once markView spans the screen width.
			markView.getViewTreeObserver().addOnGlobalLayoutListener(new MarkViewLayoutListener(this));
		}
		hidden = false;

		if (markView != null) {
			markView.toggleAnnotation();
		}
	}

	@Override
	public void onStop() {
		// Set first so that commands arriving during the stop are ignored.
		hidden = true;
		if (markView != null) {
			markView.bindViews() ;
			markView.toggleSpotlight() ;
		}
        super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (pptList != null) {
			pptList.cancelScroll() ;
		}
		if (horizontalList != null) {
			horizontalList.cancelScroll() ;
		}
	}

	/**
	 * Type 0 sets PPT mode and type 1 courseware mode, each registering this fragment and a page
	 * handler seeded with page on the manager, and this fragment on TaskManager; any other type
	 * registers nothing.
	 */
	@Override
	public void openDocument(int type, String fuid, int page) {
		needsReload = false ;
		manager.trimListeners() ;
		switch (type) {
		case 0: {
			umengId = "PPTActivity";

			displayMode = DisplayMode.PPT ;
			if (markView != null) {
				markView.setDisplayMode(displayMode);
			}
            document.setMode(0) ;
			manager.addListener(this);
			// Low server versions get CoursewarePlayHandler, others SlidePlayHandler.
			if (RemoteControlBaseApplication.sIsLowServerVersion) {
				manager.addListener(new CoursewarePlayHandler(page)) ;
			} else {
					EventTracker.onEvent(getActivity(), "CoursewareActivity", "播放ppt");
				manager.addListener(new SlidePlayHandler(page)) ;
			}
			document.addListener(this) ;

				break;
			}
		case 1: {
			umengId = "En5PlayActivity";
				EventTracker.onEvent(getActivity(), "CoursewareActivity", "播放en5");
			// 标注视图切换为课件模式
				displayMode = DisplayMode.COURSEWARE;
			if (markView != null) {
				markView.setDisplayMode(displayMode);
			}
            document.setMode(1) ;
            manager.addListener(this);
            manager.addListener(new PptPageHandler(fuid, page));
            document.addListener(this);
			break;
		}
			default:
				break;
		}

		if (markView != null) {
			if (umengId != null) {
				markView.setUmengId(umengId);
			}

		}

	}

	@Override
	public void setBlackScreen(boolean state, boolean isFullScreen) {
		// Unchanged state returns at once, so repeated calls neither resync the page nor log
		// again.
		if (state != blackScreen) {
			blackScreen = state;
        	markView.setBlackScreenVisible(blackScreen);

			syncPageForBlackScreen(isFullScreen);
			if (state) {
				EventTracker.onEvent(getActivity(), umengId, "一键黑屏");
			}
		}
	}

	/**
	 * Leaving black screen: if the page moved since entering (entered on 3, now on 5) or the view
	 * is full screen, seek the manager to currentPage, else call its setAutoPlay(false). Entering
	 * outside full screen records the page and calls setAutoPlay(true); entering in full screen
	 * does nothing here.
	 */
	private void syncPageForBlackScreen(boolean isFullScreen) {
		if (!blackScreen) {
			if (currentPage != lastBlackScreenPage || isFullScreen) {
				manager.seekTo(currentPage);
			} else {
				manager.setAutoPlay(false) ;
			}

		} else if (!isFullScreen){
			lastBlackScreenPage = currentPage;
			manager.setAutoPlay(true) ;
		}
	}

	@Override
	public void setLoop(boolean b) {
		pptLayout = b;

		// Before the view exists only the flag is stored, for onCreateView to read.
		if (getActivity() == null || pptList == null) {
			return;
		}
		if (pptLayout) {
			awaitSignal();
		} else {
			buildHeightJson();
		}
	}

	/**
	 * Vertical layout: pptList is shown unless it currently has some other parent, the strip is
	 * hidden, the mark container gets side padding, and the lists jump to currentPage.
	 */
	private void awaitSignal() {
        if (pptList.getParent() != verticalListContainer) {
            if (pptList.getParent() == null) {
                pptList.setVisibility(View.VISIBLE);
            }
        } else {
            pptList.setVisibility(View.VISIBLE);
        }
		horizontalList.setVisibility(View.GONE);

		activeList = pptList;
		int padding = getResources().getDimensionPixelSize(
				R.dimen.course_ware_ppt_mark_view_padding);

		LinearLayout.LayoutParams markViewContainerLayoutParams = (LinearLayout.LayoutParams) markContainer.getLayoutParams();
		markViewContainerLayoutParams.setMargins(padding, 0, padding, 0);
		markContainer.setLayoutParams(markViewContainerLayoutParams);
        markContainer.requestLayout();

		scrollToPage(currentPage, false);
	}

	/**
	 * Horizontal layout with a bottom margin of the tools bar height; activeList moves to
	 * horizontalList only when nothing is stashed.
	 */
	private void buildHeightJson() {
		pptList.setVisibility(View.GONE);
		horizontalList.setVisibility(View.VISIBLE);

		if (stashedList == null) {
			activeList = horizontalList;
		}

		LinearLayout.LayoutParams markViewContainerLayoutParams = (LinearLayout.LayoutParams) markContainer.getLayoutParams();
		markViewContainerLayoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.link_image_viewer_tools_bar_height));
		markContainer.setLayoutParams(markViewContainerLayoutParams);
        markContainer.requestLayout();

		scrollToPage(currentPage, false);
	}

	/**
	 * Next-page gestures call refreshList and previous-page gestures call trimListeners, each
	 * after logging; touch down and touch up hide and show the mark toolbar.
	 */
	public void onEventMainThread(GestureEvent event) {
		switch (event) {
		case FLING_NEXT: {
				EventTracker.onEvent(getActivity(), umengId, "滑动下一页");
			refreshList();
			break;
		}
		case FLING_PREVIEW: {
				EventTracker.onEvent(getActivity(), umengId, "滑动上一页");
			trimListeners();
			break;
		}
		case CLICK_TO_NEXT: {
				EventTracker.onEvent(getActivity(), umengId, "下一页");
			refreshList();
			break;
		}
		case CLICK_TO_PREV: {
				EventTracker.onEvent(getActivity(), umengId, "上一页");
			trimListeners();
			break;
		}
		case TAP_TO_NEXT: {
				EventTracker.onEvent(getActivity(), umengId, "点击缩略图翻页");
			refreshList();
			break;
		}
		case TOUCH_DOWN:
				markView.hideToolbar();
			break;
		case TOUCH_UP:
				markView.showToolbar();
			break;
		}
	}

	/**
	 * Detaches pptList for the caller after scrolling to currentPage; only the first call stashes
	 * activeList, so repeated calls keep the original.
	 */
	@Override
	public PPTOverviewListView stop() {
		if (stashedList == null) {
			stashedList = activeList;
            activeList = pptList;
		}
		scrollToPage(currentPage, false);

        overviewLayoutParams = pptList.getLayoutParams() ;
		verticalListContainer.removeView(pptList);

		return pptList;
	}

	/**
	 * Returns a View visibility constant.
	 */
	@Override
	public int suspend() {
		return pptList.getVisibility();
	}

	@Override
	public void seekTo(int visibility) {
        if (pptList != null) {
            pptList.setVisibility(visibility);
        }
	}

	/**
	 * Reverses stop(): clears the stash, picks activeList from pptLayout, shows or hides pptList
	 * by the flag, schedules a scroll with delay 200, then re-adds pptList with its saved params;
	 * stop() must run first, as addView throws while pptList still has a parent.
	 */
	@Override
	public void setAutoPlay(boolean visibility) {
			if (!RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
				 markView.onListShown() ;
				pptList.invalidateItems();
				horizontalList.invalidateItems();
			}
			if (stashedList != null) {
				stashedList = null;
			}
			if (!pptLayout) {
				activeList = horizontalList;
			} else {
				activeList = pptList;
			}

			if (visibility) {
				pptList.setVisibility(View.VISIBLE);
			} else {
				pptList.setVisibility(View.GONE);
			}
		scrollListTo(currentPage, false, 200);

		pptList.setLayoutParams(overviewLayoutParams) ;
		verticalListContainer.addView(pptList);

				EventTracker.onEvent(getActivity(), umengId, "退出全屏状态");
	}

	/**
	 * 处理来自消息通道的指令
	 */
	@Override
    public boolean handleCommand(JsonCommand jsonCommand) {
    	// Returns true only for command 22, after storing the mark view's reference size; 1004,
    	// 1006 and 1007 return false.
    	boolean release = false ;

		if (!hidden) {
			 int actionID = jsonCommand.getCmd();
			 HashMap<String, Object> params = jsonCommand.getParams();

			switch (actionID) {
			case 22: {
				markWidth = (Integer)params.get("width") ;
				markHeight = (Integer)params.get("height");
                if (markView != null) {
                    markView.setReferenceSize(markWidth, markHeight);
                }
				release = true ;
				break;
			}
			case 1004:
                loadDocument(params);
                break;
            case 1006:
                applySlideParams(params);
                break;
            case 1007:
                gotoPageFromMessage(params);
                break ;
			default:
				break;
			}
        }
		 return release ;
    }

	private void applySlideParams(HashMap<String, Object> params) {
		synchronized (this) {
			try {
				// If the conversion throws, pageRange keeps its earlier value.
				pageRange = ActivityUtils.toIntArray((JSONArray)params
						.get("range"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reset first so that a missing key clears the previous document's scale; a zero scale
			// is left for PageLoadRunnable to set.
			slideScale = 0 ;
			if (params.containsKey("slideScale")) {
				double scale = (Double)params.get("slideScale");
				slideScale = (float)scale ;
			}

			if (slideScale != 0) {
				if (getActivity() == null) {
					synchronized (this) {
						try {
							// wait() releases this monitor until onCreateView's notifyAll.
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// 设置标注视图尺寸
				getActivity().runOnUiThread(new ApplySlideScaleRunnable(this));
			}
		}
	}

	/**
	 * Needs CURRENT_PAGE >= 0 and a pageRange from an earlier 1006, else it returns having only
	 * recorded documentId. The first accepted call resets TaskManager and starts a task over the
	 * range, e.g. range [1,2,3] gives startTask(id, 3, range), then posts PageLoadRunnable; later
	 * calls just go to the page.
	 */
	private void loadDocument(HashMap<String, Object> params) {
		synchronized (this) {
			documentId = (String) params.get("fuid");
			int index = -1 ;
			if (params.containsKey("CURRENT_PAGE")) {
				index = (Integer) params.get("CURRENT_PAGE");
			}
			if (index < 0 || pageRange == null ) {
				return ;
			}
			if (!documentLoaded) {
				if (document == null) {
					document = TaskManager.getInstance();
				}

				document.reset() ;
				document.startTask(documentId, pageRange.length, pageRange);
				if (getActivity() == null) {
					synchronized (CoursewareDetailFragment.this) {
						try {
							CoursewareDetailFragment.this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// Local copy; the field currentPage changes only when goToPage's thread runs.
				final int currentPage = index ;

				getActivity().runOnUiThread(new PageLoadRunnable(this, params, currentPage));
				documentLoaded = true;
			} else {
				goToPage(index, true);

			}
		}
	}

	/**
	 * Keeps the mark view and both lists on one scale; both callers run it from UI-thread
	 * runnables.
	 */
	void applySlideScale(float slideScale) {
		markView.setPPTParams(slideScale);
		pptList.setServerPPTSize(slideScale);
		horizontalList.setServerPPTSize(slideScale);
	}

	private void gotoPageFromMessage(HashMap<String, Object> params) {
		// Unlike loadDocument, this requires CURRENT_PAGE to be present.
		int index = (Integer)params.get("CURRENT_PAGE") ;
		goToPage(index, true);
	}

	/**
	 * No-op when index equals currentPage: at page 3, goToPage(3) does nothing while goToPage(5)
	 * starts a PageChangeThread.
	 */
	void goToPage(int index, boolean animate) {
		if (index != currentPage) {
			PageChangeThread thread = new PageChangeThread(this, index, animate);
			thread.start();
		}
	}

	final void scrollToPage(int index, boolean animate) {
		scrollListTo(index, animate, 0);
	}

	/**
	 * activeList alone decides visibility, but both lists move. Page 5 is position 4; if it lies
	 * strictly between the first and last visible positions both lists select it, otherwise both
	 * schedule a scroll with the given delay, so a position at either edge scrolls.
	 */
	private void scrollListTo(int index, boolean animate, int delay) {
		if (activeList != null) {
			int position = index - 1;
			// 处于可视区域中
			if (activeList.getFirstVisiblePosition() < position
					&& position < activeList.getLastVisiblePosition()) {
				if (pptList != null) {
					pptList.setSelection(position);
				}
				if (horizontalList != null) {
					horizontalList.setSelection(position);
				}
			} else {
				if (pptList != null) {
					pptList.scrollToItemDelayed(position, animate, delay);
				}
				if (horizontalList != null) {
					horizontalList.scrollToItemDelayed(position, animate,delay);
				}
			}
		}
	}

	@Override
	public PPTMarkView next() {
		return markView ;
	}

	/**
	 * Unlike next(), this logs a full-screen entry before returning markView.
	 */
	@Override
	public PPTMarkView getLastSequence() {
			EventTracker.onEvent(getActivity(), umengId, "点击进入全屏状态");

		return markView ;
	}

	@Override
	public void setMarkView(PPTMarkView markView) {
		this.markView = markView ;
		markContainer.addView(this.markView);
	}

	@Override
	public void onProgress(int index) {

	}

	/**
	 * May arrive before the Activity exists, so it waits on this monitor, then hands the record to
	 * OverviewUpdateRunnable on the UI thread.
	 */
	@Override
	public void onTaskChanged(FileRecord page) {
		if (getActivity() == null) {
			synchronized (this) {
				try {
					this.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		getActivity().runOnUiThread(new OverviewUpdateRunnable(this, page));
	}

	private PageHandler pageHandler;

	private HandlerThread handlerThread;

	/**
	 * Runs on handlerThread and handles only message 291.
	 */
	private class PageHandler extends Handler {

		public PageHandler(Looper looper) {
			super(looper);
		}

		/**
		 * One extra fills arg1 and two fill arg1 and arg2; with three or more, only arg1 is set.
		 */
		public void sendPageMessage(int what, Object obj, int... extras){
	        Message msg = Message.obtain();
	        msg.what = what;
			if (obj != null) {
				msg.obj = obj ;
			}
			if (extras.length == 2) {
	             msg.arg2 = extras[1];
			}

			if (extras.length > 0) {
	        msg.arg1 = extras[0];
	        }
	        sendMessage(msg);
	    }

		@Override
		public void handleMessage(Message msg) {
			// Position 0 becomes page 1 for the mark view and the manager; the seek is skipped
			// during black screen.
			if (msg.what == 291) {
				markView.selectPenStroke(msg.arg1 + 1);
				CourseWarePolicyManager.getInstance().notifyPage(msg.arg1 + 1);
                if (!blackScreen) {
                    manager.seekTo(msg.arg1 + 1);
                }
			}
		}
	}
}
