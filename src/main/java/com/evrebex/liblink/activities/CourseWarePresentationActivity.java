/*
 * Runs a remote courseware presentation. On creation it sends the play action through the
 * CourseWarePolicyManager singleton and shows a loading dialog that arms a 10-second timeout
 * message on mHandler. Replies arrive through handleCommand, which records the courseware type,
 * page range, results and page changes, cancels the pending timeouts and posts UI work with
 * runOnUiThread. During playback the volume keys pause and resume the player. An annotation mode
 * moves the current mark view into rootLayout. The flags mInMarkedMode, stopped and ignoreEvents
 * decide how back presses, lifecycle events and commands are handled, and exiting releases the
 * player and clears LruListCache.
 */
package com.evrebex.liblink.activities;

import android.Manifest;
import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.courseware.detail.BaseCoursewareFragment;
import com.evrebex.liblink.dialog.RotatableDialog;
import com.evrebex.liblink.event.GestureEvent;
import com.evrebex.liblink.event.PresentationCommand;
import com.evrebex.liblink.input.LayoutWatcher;
import com.evrebex.liblink.data.LruListCache;
import com.evrebex.liblink.manager.CourseWarePolicyManager;
import com.evrebex.liblink.manager.FileTransferManager2;
import com.evrebex.liblink.manager.RemoteInputSender;
import com.evrebex.liblink.manager.courseware.MessageHandler;
import com.evrebex.liblink.mark.view.MarkBaseView;
import com.evrebex.liblink.mark.view.PPTMarkView;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.model.JsonCommand;
import com.evrebex.liblink.slide.TaskManager;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.view.ToastHelper;
import com.evrebex.liblink.view.UsageHelperView;
import com.evrebex.liblink.view.courseware.CourseWareToolsView;
import com.evrebex.liblink.view.courseware.FullScreenControlButtonViews;
import com.evrebex.liblink.view.image.ToolButton;

import java.util.HashMap;

import org.json.JSONArray;

public class CourseWarePresentationActivity extends BaseLinkActivity implements MessageHandler,
        TaskManager.SlideListener {
    /**
     * Delay in milliseconds (10 * 1000 = 10000) before the PRESENTATION_TIMEOUT message fires if
     * no reply has arrived.
     */
    private static final int WAIT_TIME = 10 * 1000;
    /**
     * Delay in milliseconds before the mark-mode layout task runs when the play view is still
     * animating; otherwise exitMarkMode uses 0.
     */
    private static final int DELAY_DISMISS = 200;
    /**
     * Message codes handled by mHandler; every path that sees a reply removes them so that a late
     * timeout does not fire.
     */
    private static final int PRESENTATION_TIMEOUT = 0x123;
    private static final int PAGE_TIMEOUT = 1;

    FragmentManager fragmentManager = getFragmentManager();
    CourseWarePolicyManager playerManager;
    BaseCoursewareFragment pageController;
    PPTMarkView markView;
    ToolButton penView;

    /** 工具栏 */
    CourseWareToolsView toolsView;
    /**
     * Hint read from the play_hint extra and passed to each new loading dialog.
     */
    private int mPlayHint;
    /** 当前页数 */
    private int mCurrentPageNum;
    /** 总页面数 */
    private int mTotalPageCount;
    /** 标注模式 */
    private boolean mInMarkedMode;
    /** 是否在播放中 */
    protected boolean isPlaying;
    /** 是否不用停下播放任务 */
    protected boolean autoStop;
    /** 播放结果记录 */
    private boolean mHasSucceedSend;
    /**
     * Together with mHasSucceedSend, limits logPlayResult to at most one success event and one
     * failure event per activity instance.
     */
    private boolean mHasFailedSent;
    /** 全屏模式下的控制按钮 */
    FullScreenControlButtonViews controlButtons;
    /** 遮罩提示所在层 */
    FrameLayout rootLayout;
    /**
     * Kept so that showErrorDialog does not open a second dialog while one is showing.
     */
    private AlertDialog mErrorDialog;
    /** 加载中... */
    private RotatableDialog mLoadingDialog;
    /** 是否锁定为竖屏 */
    private boolean mWorkInPortrateMode;

    /**
     * Holds the command code (1000 to 1003) of the last playback reply handled by handleCommand.
     */
    private int mCourseWareType;// 教案类型
    private int mPlayAction;// 播放动作
    /**
     * Stays 0 unless the server is a low version, in which case onCreate derives it from the play
     * action.
     */
    private short mCourseWareVersion = 0;
    private RemoteInputSender mInputSender = new RemoteInputSender();
    /** 用作笔按钮tag的键 */
    private final int mBackgroundColor = Color.BLACK;
    /**
     * True from onStop until the next onStart; while set, commands are ignored and the loading
     * dialog is neither shown nor dismissed.
     */
    boolean stopped;
    /**
     * Carries the timeout messages and is also handed to playerManager in initPlayer and
     * restartPlay.
     */
    private Handler mHandler = new PresentationMessageHandler(
            this);
    /**
     * Set when the 1001 or 1002 reply arrives and when onProgress reports an error; initPlayer
     * clears it.
     */
    boolean fallbackMode;
    /**
     * While true, handleCommand rejects every command; initPlayer and restartPlay reset it to
     * false.
     */
    boolean ignoreEvents;

    /** 标注模式下停止时保存的页面 */
    int savedPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initCoverLayout runs before initPlayer, because initPlayer ends by showing the loading
        // dialog and later replies use the views found there.
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(R.layout.link_course_ware_presentation_layout);

        // 获取屏幕参数
        DisplayHelper.initScreenMetrics(this);

        // 初始化视图
        initCoverLayout();
        // 获取关联变量
        Bundle extraData = getIntent().getExtras();
        // getExtras must not be null here; a missing key reads as 0.
        mPlayAction = extraData.getInt("play_action");
        mPlayHint = extraData.getInt("play_hint");

        // 是否为低版本
        if (RemoteControlBaseApplication.sIsLowServerVersion) {
            // On low server versions the action maps to a version: 18 gives 200, -1 gives 201, and
            // any other action gives 202.
            if (mPlayAction == 18) {
                mCourseWareVersion = 200;
            } else if (mPlayAction == -1) {
                mCourseWareVersion = 201;
            } else {
                mCourseWareVersion = 202;
            }
        }
        // The player is started here, so a play command goes out as soon as the activity is
        // created.
        initPlayer();
    }

    private void initPlayer() {
        // 设置播放信息载体
        isPlaying = false;
        fallbackMode = false;
        // Handler, context and listener are registered before sendCommand so that the first reply
        // can be delivered; the TaskManager listener is removed again in releasePlayer.
        playerManager = CourseWarePolicyManager.getInstance();
        playerManager.setHandler(mHandler);
        playerManager.setContext(this);
        playerManager.addListener(this);
        ignoreEvents = false;
        playerManager.sendCommand(mPlayAction, mCourseWareVersion);
        // 监听链接变化
        TaskManager.getInstance().addListener(this);
        // 播放过程对话框
        showLoadingDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared first, so the loading dialog and command handling work again once the activity
        // is back in the foreground.
        stopped = false;
        // 标注模式下延迟刷新
        if (mInMarkedMode) {
            // In mark mode the refresh task is posted with a 300 ms delay rather than run at once.
            new Handler().postDelayed(
                    new PresentationRefreshTask(this), 300);
        }
        applyOrientation(getResources().getConfiguration().orientation);
        // 标注页回到前台
        if (pageController != null) {
            // Undoes the background flag that the CAMERA command sets on this same view.
            MarkBaseView view = pageController.next();
            if (view != null)
                view.setIsBackGround(false);
        }
    }

    @Override
    protected void onResume() {
        // Once initPenTool has set mWorkInPortrateMode, portrait orientation is requested again
        // each time the activity resumes.
        super.onResume();
        // 锁定为竖屏
        if (mWorkInPortrateMode)
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 全屏手势事件
     */
    public void onEventMainThread(GestureEvent event) {
        // In mark mode the control buttons are hidden while a finger is down and shown again when
        // it lifts; outside mark mode touches change nothing.
        switch (event) {
            case TOUCH_DOWN:
                if (mInMarkedMode)
                    controlButtons.setVisibility(View.GONE);
                break;

            case TOUCH_UP:
                if (mInMarkedMode)
                    controlButtons.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /** 小助手提示 */
    private void showHelperHint(String id) {
        // Shows the help only if it has not been shown before, and only while rootLayout holds
        // exactly two children.
        UsageHelperView helperView = new UsageHelperView(this, id,
                new PresentationPanelListener(this));
        if (!helperView.isHelpShown()) {
            if (rootLayout.getChildCount() == 2) {
                // Single finger to slide
                helperView.showSmallerHelp(R.drawable.link_indicator_single_slide,
                        R.string.link_helper_single_finger_slide);
                // Double finger to spread
                int[] padding = new int[]{
                        getResources()
                                .getDimensionPixelSize(
                                        R.dimen.link_helper_spreading_padding_left),
                        getResources()
                                .getDimensionPixelSize(
                                        R.dimen.link_helper_spreading_padding_top),
                        getResources()
                                .getDimensionPixelSize(
                                        R.dimen.link_helper_spreading_padding_right),
                        getResources()
                                .getDimensionPixelSize(R.dimen.link_helper_spreading_padding_bottom)};
                helperView.showLargerHelp(R.drawable.link_indicator_double_spread,
                        R.string.link_helper_double_finger_spread, padding);
                // 添加界面
                rootLayout.addView(helperView);
                // The play view's animation is stopped once the help overlay has been added.
                pageController.stop().stopAnimation();
            }
        }
    }

    @Override
    protected void onStop() {
        // stopped is set before super.onStop, so any command that arrives during the stop is
        // already rejected.
        stopped = true;
        super.onStop();

        // In mark mode the page returned by suspend is saved, or 0 when there is no page
        // controller.
        if (mInMarkedMode) {// 播放页在后台

            // 备份信息
            if (pageController != null)
                savedPage = pageController.suspend();
            else {
                savedPage = 0;
            }
        }
    }

    /**
     * 释放播放容器
     */
    private void releasePlayer() {
        // Order: the slide listener is removed, the player is released for this activity, and only
        // then is the presentation UI reset.
        TaskManager.getInstance().removeListener(this);
        if (playerManager != null)
            playerManager.release(this);
        stopPresentation();
    }

    /**
     * 停止播放
     */
    private void stopPresentation() {
        // isPlaying is cleared first, so from here on the volume keys fall through to their
        // default handling.
        isPlaying = false;
        // 暂停传输任务
        FileTransferManager2.getInstance().pauseAllTasks();
        if (markView != null) {
            markView.setSmallToolEnabled(false);
            markView.setControlView(null);
        }

        // 删除所在View，恢复播放UI
        if (rootLayout.getChildCount() > 1) {
            rootLayout.setBackgroundResource(R.color.transparent);
            rootLayout.removeView(markView);
            onPreCreate();
        }
        // 复位布局
        controlButtons.setVisibility(View.GONE);
        // Both the control buttons and the mark-mode flag are reset whether or not mark mode was
        // active.
        mInMarkedMode = false;
    }

    /**
     * 横竖屏切换
     */
    final void onOrientationChanged(
            int orientation) {
        // 重新加载方向
        applyOrientation(orientation);

        // Looping is turned on only in landscape.
        if (pageController != null)
            pageController.setLoop(Configuration.ORIENTATION_LANDSCAPE == orientation);
        // Posted to rootLayout so that the init task runs after the current layout pass.
        rootLayout.post(
                new PresentationInitTask(this));
    }

    @Override
    public void onBackPressed() {
        // Precedence: an open tool list swallows the press; pointer mode resets to magnify and
        // leaves mark mode; plain mark mode is left; the page controller may consume the press
        // through pause(); otherwise the player is suspended (unless autoStop is set) and the
        // presentation exits.
        ToastHelper.cancelToast();

        if (markView != null && markView.isToolsListShowing()) {
            // 工具列表显示时不处理
        } else if (markView != null && markView.isPointerMode()) {
            markView.resetToMagnify();
            // Sends the same gesture values that updatePage sends when the page changes.
            mInputSender.sendGesture(1.0F, 0.0F, 0.0F);

            if (mInMarkedMode) {
                exitMarkMode();
            }
        } else if (mInMarkedMode) {
            exitMarkMode();
        } else if (pageController != null && pageController.pause()) {
            // 已由播放页处理
        } else {
            if (!autoStop && playerManager != null) {
                playerManager.suspend();
            }

            exitPresentation();
        }
    }

    /**
     * 退出标注模式
     */
    private void exitMarkMode() {
        // The flag is cleared at once, and the layout task is delayed 200 ms when the play view is
        // still animating, otherwise 0 ms.
        mInMarkedMode = false;
        int delay = pageController.stop().getIsAnimating() ? DELAY_DISMISS : 0;
        mHandler.postDelayed(
                new PresentationLayoutTask(this),
                delay);
    }

    /**
     * 播放中用音量键控制课件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a press is handled, and only while playing: volume up resumes,
        // volume down pauses. Returning true keeps the system volume unchanged, while repeat
        // events of a held key still reach the default handling.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && isPlaying
                && event.getRepeatCount() == 0) {
            CourseWarePolicyManager manager = CourseWarePolicyManager
                    .getInstance();
            manager.resume();
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && isPlaying
                && event.getRepeatCount() == 0) {
            CourseWarePolicyManager manager = CourseWarePolicyManager
                    .getInstance();
            manager.pause();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Matching key-up events are consumed too, so that the default handling does not receive
        // an up without its down.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && isPlaying
                && event.getRepeatCount() == 0) {
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && isPlaying
                && event.getRepeatCount() == 0) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * 遮罩提示布局加载
     */
    private void initCoverLayout() {
        // 加载界面
        rootLayout = (FrameLayout) findViewById(R.id.link_course_ware_presentation_root);
        // The LayoutWatcher reports layout changes on rootLayout to the orientation listener.
        controlButtons = (FullScreenControlButtonViews) findViewById(R.id.link_course_ware_buttons_layout);
        toolsView = (CourseWareToolsView) findViewById(R.id.link_course_ware_tools_view);
        // 布局监听
        new LayoutWatcher(rootLayout,
                new PresentationOrientationListener(this));
    }

    /** The page change the PC confirmed ends its timeout. */
    void setPageChanging(boolean changing) {
        // Passing true does nothing here; only false clears the pending page timeout.
        if (!changing) {
            mHandler.removeMessages(PAGE_TIMEOUT);
        }
    }

    /**
     * 显示遮罩提示，主要提示加载中
     */
    private void showLoadingDialog() {
        // Shows the dialog and arms the 10 s timeout. It does nothing while a dialog is already
        // showing or the activity is stopped.
        synchronized (CourseWarePresentationActivity.class) {
            // 初始化加载提示
            boolean shouldDisplayLoadingDialog = mLoadingDialog == null
                    || !mLoadingDialog.isShowing();
            // The class-wide lock is shared with dismissLoadingDialog, so showing and dismissing
            // cannot interleave, even across instances.
            if (shouldDisplayLoadingDialog && !stopped) {
                // 教案播放超时
                Message msg = new Message();
                msg.what = PRESENTATION_TIMEOUT;
                // arg1 carries the string resource for the timeout message, so the handler can
                // show it when the 10 s pass.
                msg.arg1 = R.string.link_presentation_timeout;
                mHandler.sendMessageDelayed(msg, WAIT_TIME);

                mLoadingDialog = new RotatableDialog(this, mPlayHint);
                mLoadingDialog.setCanceledOnTouchOutside(false);
                // The back key can cancel the dialog, but a touch outside it cannot.
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.show();
            }
        }
    }

    /**
     * 加载成功后隐藏提示
     */
    final void dismissLoadingDialog() {
        synchronized (CourseWarePresentationActivity.class) {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                // While stopped, the dialog stays up and both timeouts remain pending until the
                // activity is back in the foreground.
                if (!stopped) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                    mHandler.removeMessages(PRESENTATION_TIMEOUT);
                    mHandler.removeMessages(PAGE_TIMEOUT);
                }
            }
        }
    }

    @Override
    public boolean handleCommand(JsonCommand j1) {
        // Returns false only when commands are being ignored or the activity is stopped; every
        // other command, including an unknown code, returns true.
        if (ignoreEvents || stopped) {
            return false;
        }
        int cmd = j1.getCmd();
        switch (cmd) {
            case 1000:
                // 1000 starts playback with type 0 and no path, resuming from the player's last
                // sequence.
                mCourseWareType = cmd;
                startPlayback(0x0, null,
                        playerManager.getLastSequence());
                break;

            case 1001:// 标准版
                mCourseWareType = cmd;
                fallbackMode = true;
                showPlayHint(0x0, R.string.link_wps_title_text);
                break;

            case 1002:// 标准版en
                mCourseWareType = cmd;
                fallbackMode = true;
                showPlayHint(1,
                        R.string.link_en3_title_text);
                break;

            case 1003:
                mCourseWareType = cmd;
                // 1003 starts playback with type 1 and the fuid parameter as path; a missing or
                // non-string value ends in a null path or a ClassCastException.
                String id = (String) j1.getParams().get("fuid");
                startPlayback(0x1, id,
                        playerManager.getLastSequence());
                break;

            case 1004:// 播放结果
                handlePlayResult(j1.getParams());
                break;

            case 1005:// 点击全屏
                // Unboxing throws if BUTTON_CHECKED is absent.
                boolean value = (Boolean) j1.getParams().get("BUTTON_CHECKED");
                setFullScreen(value);
                break;

            case 1006:// 设置页面范围
                Object obj = j1.getParams().get("range");
                JSONArray array = (JSONArray) obj;
                // Only the length of the range is used: a range array of 12 entries makes 12 the
                // total page count.
                mTotalPageCount = array.length();
                break;

            case 1007: {
                handlePageChange(j1.getParams());
            }
            break;
            default:
                return true;
        }
        return true;
    }

    /**
     * 这里是收到播放ppt成功后的动作
     */
    private void startPlayback(
            final int type, final String path, final int progress) {
        // 移除超时任务
        mHandler.removeMessages(PRESENTATION_TIMEOUT);
        // Both timeouts are cleared before the page switch is posted to the UI thread, because a
        // reply has now arrived.
        mHandler.removeMessages(PAGE_TIMEOUT);
        runOnUiThread(new PresentationPageSwitchTask(
                this, type, path, progress));
    }

    private void showPlayHint(final int type, int titleRes) {
        // Only the presentation timeout is cleared here; a pending page timeout stays armed.
        mHandler.removeMessages(PRESENTATION_TIMEOUT);
        runOnUiThread(new PresentationFragmentSwitchTask(this,
                type));
    }

    /**
     * 初始化笔工具
     */
    final void initPenTool() {
        // 锁定为竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The flag makes onResume force portrait again later on.
        mWorkInPortrateMode = true;
        int mNormalResid;
        int mActivedResid;
        // 加载铅笔工具按钮
        if (RemoteControlBaseApplication.sIsLowServerVersion) {
            // Older servers get the old pen images; newer ones get the new set.
            mNormalResid = R.drawable.course_ware_pen_normal;
            mActivedResid = R.drawable.course_ware_pen_actived;
        } else {
            mNormalResid = R.drawable.course_ware_pen_normal_new;
            mActivedResid = R.drawable.course_ware_pen_active_new;
        }

        penView = toolsView.addToolButton(mNormalResid,
                "", new ToggleClickListener(this));
        // The PenState is stored as a tag under the key mBackgroundColor, and setFullScreen reads
        // it back with the same key.
        penView.setTag(mBackgroundColor, new PenState(
                mNormalResid, mActivedResid, false));

        toolsView
                .setBottomBarVisibility(View.GONE);
    }

    /**
     * 播放成功和失败都会收到
     * 处理播放结果，发出播放信息
     */
    private void handlePlayResult(HashMap<String, Object> result) {
        // 移除超时任务
        mHandler.removeMessages(PAGE_TIMEOUT);
        mHandler.removeMessages(0);

        // COURSE_WARE_PLAY_RESULT must be present, because unboxing a null value throws.
        int successCode = (Integer) result.get("COURSE_WARE_PLAY_RESULT");
        String message = (String) result.get("COURSE_WARE_ERROR_INFO");

        // Missing keys default to playOver false and currentPage -1.
        boolean playOver = result.containsKey("COURSE_WARE_PLAY_FINISH") ? (Boolean) result
                .get("COURSE_WARE_PLAY_FINISH") : false;
        int currentPage = result.containsKey("CURRENT_PAGE") ? (Integer) result
                .get("CURRENT_PAGE") : -1;

        runOnUiThread(new PresentationLoadTask(this,
                playOver, currentPage, successCode, message));
    }

    /**
     * 页码变化时更新按钮和工具栏的页码信息
     * 也更新标注模块页面信息
     * 记录当前页码
     */
    final void updatePage(int currentPage) {
        // On newer servers the gesture reset is sent only when the page actually changes.
        if (!RemoteControlBaseApplication.sIsLowServerVersion) {
            if (mCurrentPageNum != currentPage)
                mInputSender.sendGesture(1.0F, 0.0F, 0.0F);
        }
        // Only the upper bound is clamped: with 12 pages a report of 15 becomes 12, while -1
        // passes through unchanged.
        if (currentPage > mTotalPageCount) {
            currentPage = mTotalPageCount;
        }

        // 记录当前页
        mCurrentPageNum = currentPage;
        // 更新工具栏页码
        toolsView.setPageText(currentPage,
                mTotalPageCount);

        // Builds the label as current/total, for example 3/12.
        controlButtons.setPageInfos(new StringBuilder()
                .append(currentPage).append("/").append(mTotalPageCount)
                .toString());
        // 更新标注页码
        if (markView != null) {
            markView.setToolsPosition(currentPage, mTotalPageCount);
        }
    }

    /**
     * 出错错误提示对话框
     */
    void showErrorDialog(String message) {
        // Builds a new dialog only when none is showing, and only when the activity is started.
        if (mErrorDialog == null || !mErrorDialog.isShowing()) {
            if (mStarted) {

                // 构造出错对话框
                mErrorDialog = new AlertDialog.Builder(this,
                        R.style.AppTheme_Dialog_Alert).setTitle(message)
                        .setPositiveButton(R.string.link_courseware_retry,
                                new RetryDialogListener(
                                        this)).setNegativeButton(
                                R.string.link_main_exit_diolog_cancel,
                                new ExitDialogListener(
                                        this)).create();

                // Neither the back key nor an outside touch closes it, so the user has to choose
                // retry or exit.
                mErrorDialog.setCancelable(false);
                mErrorDialog.setCanceledOnTouchOutside(false);
                mErrorDialog.show();
            }
        }
    }

    /**
     * 重新播放
     */
    final void restartPlay() {
        // Waiting threads are woken first, then the UI is reset, and the same action and version
        // are sent again with a fresh loading dialog and timeout.
        if (playerManager != null) {
            // 唤醒等待中的线程
            playerManager.wakeWaiters();
            // 停止当前播放
            stopPresentation();
            ignoreEvents = false;
            playerManager.setHandler(mHandler);
            playerManager.sendCommand(mPlayAction, mCourseWareVersion);
            showLoadingDialog();
        }
    }

    private void handlePageChange(
            HashMap<String, Object> result) {
        mHandler.removeMessages(PAGE_TIMEOUT);
        // Unlike handlePlayResult, CURRENT_PAGE is required here; unboxing throws if it is
        // missing.
        int currentPage = (Integer) result
                .get("CURRENT_PAGE");
        runOnUiThread(new PresentationPageTask(this,
                currentPage));
    }

    /**
     * 更新笔按钮的选中状态
     */
    private void setFullScreen(boolean status) {
        // The selection is changed on the shared PenState at once, but the image update runs on
        // the UI thread.
        if (penView != null) {
            // The tag is set in initPenTool, so the state exists whenever penView does.
            PenState state = (PenState) penView.getTag(mBackgroundColor);
            // update button state
            state.selected = status;
            // update button image
            runOnUiThread(new ToggleImageTask(this, state));
        }
    }

    /**
     * Task changes need no handling here.
     */
    @Override
    public void onTaskChanged(FileRecord record) {
    }

    /**
     * 播放出错时回调
     */
    @Override
    public void onProgress(int errorCode) {
        // 移除超时任务
        mHandler.removeMessages(PRESENTATION_TIMEOUT);
        // The timeout is cleared and fallback mode set before the reset task is posted to the UI
        // thread.
        fallbackMode = true;

        runOnUiThread(new PresentationResetTask(this));
    }

    /**
     * 退出
     */
    protected void exitPresentation() {
        // releasePlayer releases the player and resets the UI; nulling playerManager afterwards
        // means onDestroy skips its own release.
        releasePlayer();
        if (playerManager != null) {
            playerManager.release(this);
            playerManager = null;
        }
        LruListCache.getInstance().clearAll();
        EventTracker.onEvent(this,
                "CourseWarePlayClickEnd");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player only if exitPresentation has not already done so.
        if (playerManager != null) {
            playerManager.release(this);
            playerManager = null;
        }
        LruListCache.getInstance().clearAll();
    }

    @Override
    public void finish() {
        super.finish();
        // Asks for garbage collection right after finishing.
        System.gc();
    }

    /**
     * 重设方向
     */
    protected void applyOrientation(int orientation) {
        // Portrait puts the toolbar at the top; any other orientation puts it at the bottom.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            toolsView.moveToolbarToTop();
        } else {
            toolsView.moveToolbarToBottom();
        }

        // The mark-mode UI is adjusted only while mark mode is active, because it uses markView.
        if (mInMarkedMode)
            applyOrientationUi(orientation);
    }

    /**
     * 处理全屏标注模式下UI
     */
    private void applyOrientationUi(int orientation) {
        // Portrait resets the mark tools and hides the page button; landscape collapses the tools,
        // shows the page button and highlights it.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            // 编辑模式直接重置工具条
            markView.resetToolsView();
            controlButtons.setPageButtonVisibility(View.GONE);
            controlButtons.clickPageButton(false, false);
        } else {
            // 横屏弹回小工具条
            markView.collapseToolsView();
            controlButtons.setPageButtonVisibility(View.VISIBLE);
            // 高亮页码按钮
            controlButtons.clickPageButton(false, true);
        }


    }

    /**
     * 响应点击事件
     */
    public void onEventMainThread(PresentationCommand command) {
        switch (command) {
            // Same path as the last branch of onBackPressed: suspend unless autoStop is set, then
            // exit.
            case STOP_PRESENTATION:// 退出
                if (!autoStop && playerManager != null)
                    playerManager.suspend();
                exitPresentation();
                break;

            case CAMERA:
                // 标注页作为后台
                MarkBaseView v = pageController.next();
                if (v != null)
                    v.setIsBackGround(true);
                checkAndRequest(
                        new CameraPermissionCallback(
                                this), new String[]{Manifest.permission.CAMERA});
                EventTracker.onEvent(this,
                        "CourseWareCamera");
                break;

            case ANNOTATION:// 切换标注模式
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // The mark view is detached from its current parent and added at index 0 of
                // rootLayout, beneath the other children, at full size.
                markView = pageController
                        .getLastSequence();
                markView.toggleLaserPen();
                markView.setOnListShowListener(markView);
                // set up content
                ((ViewGroup) markView.getParent()).removeView(markView);
                markView.setLayoutParams(lp);

                rootLayout.addView(markView, 0);
                rootLayout.setBackgroundResource(R.color.app_bg);

                // 添加再刷新UI
                markView.requestLayout();

                markView.setSmallToolEnabled(true);

                // 显示控制工具
                controlButtons.setVisibility(View.VISIBLE);
                // The play view from pageController.stop() becomes the mark view's control view
                // and is then hidden further below.
                markView.setControlView(pageController.stop());
                mInMarkedMode = true;

                // 按当前方向配置UI
                applyOrientationUi(getResources().getConfiguration().orientation);

                // 展示初始页码
                markView.setToolsPosition(mCurrentPageNum,
                        mTotalPageCount);

                // 隐藏Play页
                pageController.stop().setVisibility(View.GONE);

                // 提示手势
                if (mCourseWareType == 0)
                    showHelperHint("PPT_PLAY");
                else
                    showHelperHint("EN_PLAY");
                break;

            case BACK_TO_MULTI:
                // Treated exactly like a hardware back press.
                onBackPressed();
                break;

            case PAGE:// 页码显示
                controlButtons.clickPageButton(true, false);
                break;

            default:
                break;
        }
    }

    void logPlayResult(boolean success) {
        // Play action 18 logs the PPT events; any other action logs the EN events.
        if (mPlayAction == 18) {// PPT
            if (success && !mHasSucceedSend) {
                mHasSucceedSend = true;
                // 上传统计log
                EventTracker.onEvent(this,
                        "CourseWarePlayPPTSuccess");
            } else if (!success && !mHasFailedSent) {
                mHasFailedSent = true;
                EventTracker.onEvent(this,
                        "CourseWarePlayPPTFailed");
            }
        } else {// en
            if (success && !mHasSucceedSend) {
                mHasSucceedSend = true;
                // 上传统计log
                EventTracker.onEvent(this,
                        "CourseWarePlayENSuccess");
            } else if (!success && !mHasFailedSent) {
                mHasFailedSent = true;
                EventTracker.onEvent(this,
                        "CourseWarePlayENFailed");
            }
        }
    }

    /**
     * Holds the pen button's two image resources and its selection state; it is attached to the
     * button as a tag.
     */
    class PenState {
        /**
         * 正常的资源
         */
        int normalRes;

        /**
         * 点击按下的资源
         */
        int activeRes;

        /**
         * 是否选中
         */
        boolean selected;

        public PenState(int normalRes, int activeRes, boolean selected) {
            this.normalRes = normalRes;
            this.activeRes = activeRes;
            this.selected = selected;
        }
    }
}
