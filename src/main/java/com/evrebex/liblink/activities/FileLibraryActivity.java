/*
 * Shows a file library as six swipeable tabs: pictures, video, music, documents, RAR archives and
 * transfers. createTabs fills the shared tabs list, and applyIntent then picks the start tab. The
 * pager and the TitleIndicator are then bound to that list and to currentTab. currentFragment, set
 * by posted runnables and whenever scrolling settles, is the fragment that onEvent updates as
 * TransmitEvents report transfer progress, success or failure. A media-mounted broadcast rebuilds
 * the tabs and shows a scan dialog, which the scan-finished broadcast later dismisses.
 */
package com.evrebex.liblink.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;

import com.evrebex.liblink.DisplayHelper;
import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.adapter.TabPagerAdapter;
import com.evrebex.liblink.event.SelectionManager;
import com.evrebex.liblink.event.TransmitEvent;
import com.evrebex.liblink.dialog.RotatableDialog;
import com.evrebex.liblink.filebrowse.BaseFileFragment;
import com.evrebex.liblink.filebrowse.FileListFragment;
import com.evrebex.liblink.filebrowse.FileTransferFragment;
import com.evrebex.liblink.filebrowse.ImageFragment;
import com.evrebex.liblink.manager.FileTransferManager;
import com.evrebex.liblink.model.FileItem;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.model.FragmentTab;
import com.evrebex.liblink.util.DimenUtils;
import com.evrebex.liblink.util.MediaScanner;
import com.evrebex.liblink.view.TitleBar;
import com.evrebex.liblink.view.ToastHelper;
import com.evrebex.liblink.view.file.TitleIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the pager listener itself so that page scrolling and selection keep titleIndicator
 * and currentTab in step.
 */
public abstract class FileLibraryActivity extends BaseLinkActivity implements
		ViewPager.OnPageChangeListener {

	ViewPager pager;

	TitleIndicator titleIndicator;

	/**
	 * Created by showScanDialog when media is mounted, and dismissed and nulled by
	 * ScanFinishedReceiver.
	 */
	RotatableDialog scanDialog;
	/**
	 * 当前显示的 BaseFileFragment
	 */
	BaseFileFragment currentFragment;

	/**
	 * Must not exceed the length of the file_library string array or the six fragments built in
	 * createTabs, or the tab loop throws IndexOutOfBoundsException.
	 */
	private final int tabCount = 6; // 要显示的标签个数
	/**
	 * 当前选中标签的索引
	 */
	int currentTab = 0;

	/**
	 * the collection of all tabs
	 */
	ArrayList<FragmentTab> tabs = new ArrayList<FragmentTab>();

	/**
	 * 标签页适配器
	 */
	TabPagerAdapter pagerAdapter = null;

	/**
	 * Registered only between onStart and onStop, so mount changes that happen while the activity
	 * is stopped are not seen.
	 */
	private BroadcastReceiver mediaReceiver = new MediaMountedReceiver(this);

	/**
	 * Lives from onCreate to onDestroy, so a scan that finishes while the activity is stopped
	 * still dismisses the dialog.
	 */
	private BroadcastReceiver scanFinishedReceiver = new ScanFinishedReceiver(
			this);

	/**
	 * 供广播接收器调用私有的 createTabs
	 */
	static int createTabsOf(FileLibraryActivity activity,
			List<FragmentTab> tabs) {
		// The returned default index is ignored by the receiver, which keeps the current tab.
		return activity.createTabs(tabs);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayHelper.initScreenMetrics(this);
		setContentView(com.evrebex.liblink.R.layout.link_filetransfer_new);
		// Custom broadcast action that ScanFinishedReceiver listens for.
		IntentFilter intentFilter = new IntentFilter(
				"com.evrebex.control.intent.action.ACTION_SCAN_FINISHED");
		registerReceiver(scanFinishedReceiver, intentFilter);
		// Resets the shared selection to null before any tab fragment is created.
		SelectionManager.getInstance().setSelectedPaths(null);
		// Assigns pager and titleIndicator, so it must run before the page-margin calls below.
		initViews();
		pager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.page_margin_width));
		pager.setPageMarginDrawable(R.color.app_head);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Recomputes currentTab from the new intent; a missing FILE_TAB extra sends the pager back
		// to tab 0.
		applyIntent(intent);
		pager.setCurrentItem(currentTab);
		// Posted so that it runs after the pager has handled the tab change, letting the runnable
		// read the fragment for the new currentTab.
		pager.post(new NewIntentRunnable(this, intent));
	}

	@Override
	protected void onStart() {

		// 构造媒体挂载/卸载意图过滤器
		IntentFilter mountFilter = new IntentFilter();
		mountFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		mountFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		mountFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		mountFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Media broadcasts carry file: URIs, and a filter with actions but no data scheme would
		// match none of them.
		mountFilter.addDataScheme("file");
		registerReceiver(mediaReceiver, mountFilter);
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(mediaReceiver);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(scanFinishedReceiver);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Indicator offsets are computed from the pager width, which changes with orientation, so
		// the old scroll position is discarded.
		titleIndicator.resetScroll();
	}

	/**
	 * init Activity views
	 */
	private void initViews() {
		// create tabs
		currentTab = createTabs(tabs);
		// load intent parameters
		applyIntent(getIntent());
		// create adapter for ViewPager
		pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager(),
				tabs);
		pager = (ViewPager) findViewById(R.id.link_file_viewpager);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		// Keeps every tab's page alive, so switching tabs does not destroy a fragment's loaded
		// list.
		pager.setOffscreenPageLimit(tabs.size());
		// add the indicator go with the PagerAdapter
		titleIndicator = (TitleIndicator) findViewById(R.id.link_file_titleIndicator);
		titleIndicator.setTabs(currentTab, tabs, pager);
		// set current item of ViewPager
		pager.setCurrentItem(currentTab);
		// Deferred so the adapter's fragment for currentTab is fetched after the pager has
		// processed setCurrentItem.
		pager.post(new LoadCurrentItemRunnable(this));
		// init action bar
		TitleBar titleBar = (TitleBar) findViewById(R.id.link_file_titleBar);
		titleBar.addBackButton(new FinishClickListener(this));
		if (!RemoteControlBaseApplication.sIsLowServerVersion) {// 低版本服务端时屏蔽已上传按钮
			// 已上传
			Button uploadedBtn = new Button(this);
			uploadedBtn.setText(R.string.link_files_uploaded);
			uploadedBtn
					.setTextSize(DimenUtils.getDimension(
							R.dimen.app_head_text_size, getResources()));
			// ARGB with alpha 0, so the button is fully transparent over the title bar.
			uploadedBtn.setBackgroundColor(0x00000000);
			titleBar.attachButton(uploadedBtn, false,
					new UploadedFilesClickListener(this));

			uploadedBtn.setTextColor(getResources().getColorStateList(
					R.color.files_uploaded_button_text_color));
			// Layout params are read only after attachButton, which must have given the button
			// params, or params.width throws NullPointerException.
			ViewGroup.LayoutParams params = uploadedBtn.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			uploadedBtn.setLayoutParams(params);
		}

	}

	/**
	 * extract parameters from intent
	 * 
	 * @param intent
	 */
	private void applyIntent(Intent intent) {
		if (null != intent) {
			// The FILE_TAB extra defaults to 0, and an album_mode of "video" overrides it with
			// index 1. For example, FILE_TAB=3 with album_mode="video" opens tab 1. A null intent
			// leaves currentTab unchanged.
			currentTab = intent.getIntExtra("FILE_TAB", 0);
			String albumMode = intent.getStringExtra("album_mode");
			if ("video".equals(albumMode)) {
				currentTab = 1;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Converts page position into pixels across all pages. For example, position 2, width 720,
		// margin 16 and 100 pixels into the drag give 2*(720+16)+100 = 1572.
		int offset = position * (pager.getWidth() + pager.getPageMargin())
				+ positionOffsetPixels;
		titleIndicator.setScrollOffset(offset);
	}

	/**
	 * called by ViewPager when a page is selected
	 */
	@Override
	public void onPageSelected(int position) {
		titleIndicator.selectTab(position);
		// Only the index changes here; currentFragment follows once scrolling settles.
		currentTab = position;
	}

	/**
	 * 选择器状态改变时调用，分为未滑动、正在拖动、自动归位3种状态，其中未滑动的状态下需要设置首选中的标签的数据
	 * 
	 * @param i
	 *            0:未滑动，1:正在拖动，2:自动归位中
	 */
	@Override
	public void onPageScrollStateChanged(int i) {
		// State 0 is the idle ViewPager state, so the list is refreshed once per settled swipe
		// rather than on every frame.
		if (i == 0) {
			// The cast requires each tab's fragment to be a BaseFileFragment.
			currentFragment = (BaseFileFragment) pagerAdapter
					.getItem(currentTab);
			currentFragment.refreshList();
		}
	}

	/**
	 * 创建标签
	 * 
	 * @param tabs
	 *            添加的标签集合
	 * @return 默认选择的标签索引
	 */
	private int createTabs(List<FragmentTab> tabs) {

		// Titles are matched to fragments by index, so the array order must follow the fragment
		// order below.
		final String[] title = getResources()
				.getStringArray(R.array.file_library);
		List<Fragment> fragments = new ArrayList<Fragment>();

		// 初始化fragment
		ImageFragment pictureFragment = new ImageFragment();
		FileListFragment videoFragment = new FileListFragment("video");
		FileListFragment musicFragment = new FileListFragment("music");
		FileListFragment documentFragment = new FileListFragment("document");
		FileListFragment rarFragment = new FileListFragment("RAR");
		FileTransferFragment transferFragment = new FileTransferFragment();

		fragments.add(pictureFragment);
		fragments.add(videoFragment);
		fragments.add(musicFragment);
		fragments.add(documentFragment);
		fragments.add(rarFragment);
		fragments.add(transferFragment);

		for (int i = 0; i < tabCount; i++) {
			FragmentTab tag = new FragmentTab(i, title[i], fragments.get(i));
			tabs.add(tag);
		}
		// Always returns 0, the picture tab; any other start tab comes from applyIntent.
		return 0;
	}

	final void showScanDialog() {
		scanDialog = new RotatableDialog(this, R.string.link_scanning_dialog_msg);
		scanDialog.show();
	}

	// 显示传输状态 无论成功或是失败都要恢复当前项目列表的传输状态，并且通知传输队列开启下一个任务
	/**
	 * 请求超时
	 * 
	 * @param record
	 *            任务对象
	 */
	private void onRequestTimeout(FileRecord record) {
		// 将当前文件项目的传输信息重置
		record.state = 3;
		// 对不可见的任务显示一个提示信息
		if (record.hidden) {
			// Hidden records have no visible row, so a toast is the only failure feedback.
			ToastHelper.showToast(this, getResources().getString(
					R.string.link_filetransmit__fail_message));
		}
		// 通知当前可见的视图重置传输状态
		if (currentFragment != null) {
			// Runs before releaseTask, so the row is reset before the manager moves on to the next
			// queued task.
			currentFragment.resetVisibleItem(record.path);
		}
		// 通知传输管理者释放当前任务
		FileTransferManager.getInstance().releaseTask();
	}

	/**
	 * 请求文件失败
	 * 
	 * @param record
	 *            任务对象
	 * @param code
	 *            失败代码
	 */
	private void onRequestFailed(FileRecord record, int code) {
		if (record.hidden) {
			ToastHelper.showToast(this, getResources().getString(
					R.string.link_filetransmit__fail_message));
		}
		if (currentFragment != null) {
			// The failure code argument is not used in this handler.
			currentFragment.resetVisibleItem(record.path);
		}
		// 通知传输管理者释放当前任务
		FileTransferManager.getInstance().releaseTask();
	}

	/**
	 * 文件传输进度更新
	 * 
	 * @param record
	 *            任务对象
	 */
	private void onProcessUpdate(FileRecord record) {
		if (currentFragment != null) {
			// Progress only updates the visible row; the task stays held because the transfer is
			// still running.
			currentFragment.setVisibleItemStatus(record.path, record.position);
		}
	}

	/**
	 * 文件传输完成
	 * 
	 * @param record
	 */
	private void onTransmitSuccess(FileRecord record) {
		// The state is set before the row update so that updateVisibleItem sees a completed
		// record.
		record.state = 1;
		String path = record.path;
		if (currentFragment != null) {
			currentFragment.updateVisibleItem(path);
		}

		// 通知传输管理者释放当前任务
		FileTransferManager.getInstance().releaseTask();
		// 如果文件是文档或压缩包则进入遥控器界面
		if (!record.hidden) {
			// Only visible transfers can switch screens; the category is worked out from the file
			// path.
			FileItem.FileCategory category = MediaScanner.getFileCategory(path);
			switch (category) {
			case DOCUMENT:
			case RAR:
				// Called after releaseTask, so the queue is freed before the activity finishes.
				openRemoteScreen();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 切换成远程屏幕时调用
	 */
	protected void openRemoteScreen() {
		// The activity class is looked up by name from the application, and setPackage limits the
		// intent to this app's own package.
		Class<?> clazz = RemoteControlBaseApplication.getApp().getActivityClass(
				"RemoteScreenActivity");
		Intent intent = new Intent(this, clazz);
		intent.setPackage(getPackageName());
		startActivity(intent);

		// 此时认为该文件打开并进入上传，关闭文件库
		finish();
	}

	/**
	 * 文件传输失败的事件处理
	 * 
	 * @param record
	 */
	private void onTransmitFailed(FileRecord record) {
		// 将当前文件项目的传输信息重置
		record.state = 3;
		// 通知当前可见的视图重置传输状态
		if (currentFragment != null) {
			currentFragment.resetVisibleItem(record.path);

		}
		// 对不可见的任务显示一个提示信息
		if (record.hidden) {
			ToastHelper.showToast(this, getResources().getString(
					R.string.link_filetransmit__fail_message));
		}
		// 通知传输管理者释放当前任务
		FileTransferManager.getInstance().releaseTask();
	}

	/**
	 * Runs the handler for the event's status; any status not listed is ignored.
	 */
	public void onEvent(TransmitEvent event) {
		// 根据不同的状态进入不同的事件处理程序
		switch (event.status) {
		case REQUEST_TIMEOUT:
			onRequestTimeout(event.model);
			break;
		case REQUEST_FAILED:
			onRequestFailed(event.model, event.code);
			break;
		case PROCESS_UPDATE:
			onProcessUpdate(event.model);
			break;
		case TRANSMIT_SUCCESS:
			onTransmitSuccess(event.model);
			break;
		case TRANSMIT_FAILED:
			onTransmitFailed(event.model);
			break;
		default:
			break;
		}

	}

}
