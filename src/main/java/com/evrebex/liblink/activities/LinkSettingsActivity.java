/*
 * Base settings screen whose subclasses supply the list items and decide which page each position
 * opens. In portrait the list fills the fragment container and each page replaces it on the back
 * stack, with titleStack tracking the back-button text; in landscape the list sits in its own
 * container and pages swap beside it. A version check shows a progress dialog and posts a 5000 ms
 * timeout message that TimeoutHandler, UpdateCheckCallback or onDetach settle. Connection
 * callbacks, registered between onStart and onStop, are posted to the UI thread to show the
 * connection-closed dialog or the lock dialog, and EventBus events open the network tool pages.
 */
package com.evrebex.liblink.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.adapter.SettingsListAdapter;
import com.evrebex.liblink.callback.RefreshCallback;
import com.evrebex.liblink.callback.TextCallback;
import com.evrebex.liblink.dialog.RotatableDialog;
import com.evrebex.liblink.event.NetworkEvent;
import com.evrebex.liblink.input.UpdateChecker;
import com.evrebex.liblink.manager.ActivityStack;
import com.evrebex.liblink.manager.ServerListManager;
import com.evrebex.liblink.model.IntStringPair;
import com.evrebex.liblink.model.ServerInfo;
import com.evrebex.liblink.ui.AboutFragment;
import com.evrebex.liblink.ui.BaseSettingsFragment;
import com.evrebex.liblink.ui.CheckNetworkFragment;
import com.evrebex.liblink.ui.CheckResultFragment;
import com.evrebex.liblink.ui.FeedbackFragment;
import com.evrebex.liblink.ui.GeneralSettingsFragment;
import com.evrebex.liblink.ui.PingIpFragment;
import com.evrebex.liblink.ui.SettingsListFragment;
import com.evrebex.liblink.ui.TypeFCheckFragment;
import com.evrebex.liblink.util.ChannelUtil;
import com.evrebex.liblink.util.NetworkUtils;
import com.evrebex.liblink.view.TitleBar;
import com.evrebex.liblink.view.ToastHelper;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class LinkSettingsActivity extends Activity implements AdapterView.OnItemClickListener, ActiveStateProvider, RotatableDialog.OnDetachListener, TextCallback, RefreshCallback {
    /**
     * Kept so ShowLockDialogRunnable can dismiss it and ConnectionClosedRunnable can avoid opening
     * a duplicate.
     */
    AlertDialog connectionDialog;
    /**
     * Set by showConnectionLostDialog and cleared in onUpdate once dismissed, so the next refresh
     * callback builds a fresh one.
     */
    AlertDialog lockDialog;
    public SettingsListAdapter adapter;
    public BaseSettingsFragment mainFragment;
    private SettingsListFragment settingsFragment;
    /**
     * The 'what' value of the update timeout message; TimeoutHandler tests the same literal 0x123,
     * so the two must change together.
     */
    private final int timeoutMessage = 0x123;
    private final int timeoutDelay = 5000;
    private FragmentManager fragmentManager;
    private RotatableDialog updateDialog;
    private boolean portrait;
    private boolean started;
    /**
     * This initializer calls the abstract getDefaultPosition while the object is being
     * constructed, before any subclass field initializers have run, so that method can rely only
     * on values that need no subclass fields.
     */
    private int position = getDefaultPosition();
    public ArrayList<IntStringPair> items;
    private final String positionKey = "position";
    private boolean inSubPage;
    private TitleBar titleBar;
    Context context;
    private final String checkNetworkKey = "SHOWCHECKNETWORK";
    /**
     * Title resources of the open pages; the first entry is always the root settings title and
     * each portrait subpage pushes one more.
     */
    private LinkedList<Integer> titleStack = new LinkedList<Integer>();
    private ServerListManager connectionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.link_settings);

        // A restored position wins over the default, so after recreation landscape reopens the
        // page that was selected.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(positionKey, getDefaultPosition());
        }
        fragmentManager = getFragmentManager();
        // The orientation is read once here; onConfigurationChanged updates only the fullscreen
        // flags, not this field.
        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        setFullscreen(portrait);
        initTitleBar();
        initSettingsFragment();
        titleStack.add(R.string.link_mode_settings);
        inSubPage = false;
        connectionManager = ServerListManager.getInstance(this);
        adapter.setEditMode(getResources().getConfiguration().orientation);
        // Registered here and removed in onDestroy; onResume marks it as the current activity.
        ActivityStack.getInstance().push(this);
        PushAgent.getInstance(this).onAppStart();
        // Enables the onEventMainThread handler below until onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private void initTitleBar() {
        context = getApplication();
        titleBar = (TitleBar) findViewById(R.id.link_settings_title_view);
        titleBar.addBackButton(new BackClickListener2(this));
    }

    @SuppressLint("NewApi")
    private void initSettingsFragment() {
        adapter = new SettingsListAdapter(this);
        // loadItems must fill items before the adapter receives them.
        loadItems();
        adapter.setItems(items);
        settingsFragment = new SettingsListFragment();
        settingsFragment.setAdapter(adapter);
        settingsFragment.setItemClickListener(this);
        // Landscape keeps the list in its own container and immediately opens the page at the
        // selected position beside it.
        if (!portrait) {
            adapter.setSelectedPosition(position);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.link_settings_listView, settingsFragment);
            transaction.commit();
            showPage(position);
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.link_settings_fragment, settingsFragment);
            transaction.commit();
        }
        // When the launching intent asks for the network check, page 0 is opened, possibly after
        // the landscape page above was already shown.
        boolean isShowNetWorkCheck = getIntent().getBooleanExtra(checkNetworkKey, false);
        if (isShowNetWorkCheck) {
            showPage(0);
        }
    }

    protected void showGeneralSettings(int position) {
        mainFragment = new GeneralSettingsFragment();
        showFragment(position, R.string.link_settings_general);
    }

    protected void showNetworkCheck(int position) {
        mainFragment = new CheckNetworkFragment();
        showFragment(position, R.string.check_network);
    }

    protected void openWifiSettings(int position) {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intent, 1);
        } catch (SecurityException e) {
            ToastHelper.showToastRes(this, R.string.link_network_permission_denial);
        }
    }

    /**
     * Three outcomes: no connection shows a toast; a connection with a channel ChannelUtil accepts
     * shows the progress dialog and starts the check; otherwise the subclass's no-network page is
     * shown.
     */
    protected void checkVersionUpdate() {
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            ToastHelper.showToastRes(this, R.string.link_main_version_update_network_unavailable);
        } else if (ChannelUtil.isValidChannel()) {
            showUpdateProgress();
            checkForUpdate();
        } else {
            showNoNetworkPage();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In landscape, tapping the row already selected is ignored; in portrait every tap opens a
        // page, because the list is not visible beside it.
        if (this.position != position || portrait) {
            showPage(position);
        }
    }

    public abstract void loadItems();

    protected abstract void showPage(int position);

    protected abstract int getDefaultPosition();

    protected abstract void showNoNetworkPage();

    private void checkForUpdate() {
        UpdateChecker updateChecker = UpdateChecker.getInstance(context);
        updateChecker.check(new UpdateCheckCallback(this));
    }

    protected void showAbout(int position) {
        mainFragment = new AboutFragment(context);
        showFragment(position, R.string.link_settings_about);
    }

    protected void showFeedback(int position) {
        mainFragment = new FeedbackFragment();
        showFragment(position, R.string.link_settings_feedback);
    }

    /**
     * Callers assign mainFragment first; this records the position, highlights the row and swaps
     * the fragment in.
     */
    protected void showFragment(int position, int titleId) {
        this.position = position;
        adapter.setSelectedPosition(this.position);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (portrait) {
            // Slide-left animations run when pushing a page, and slide-right when the back stack
            // pops it.
            transaction.setCustomAnimations(R.animator.fragment_slide_left_enter,
                    R.animator.fragment_slide_left_exit,
                    R.animator.fragment_slide_right_enter,
                    R.animator.fragment_slide_right_exit);
            transaction.addToBackStack(null);
            titleBar.setBackText(titleId);
            // For example, opening General from the root leaves the stack as [settings, general],
            // and onBackPressed pops back to [settings].
            titleStack.add(titleId);
            inSubPage = true;
        }
        transaction.replace(R.id.link_settings_fragment, mainFragment);
        // Allowing state loss lets pages opened from EventBus events or callbacks commit even
        // after the state was saved, at the risk of the change being lost if the activity is
        // recreated.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityStack.getInstance().setCurrentActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The started flag is true only between onStart and onStop, and isStopped reports its
        // inverse.
        started = true;
        connectionManager.addConnectionListener(this);
        connectionManager.addChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        // The progress dialog is cancelled when the screen stops so that it does not outlive its
        // visibility.
        cancelUpdateCheck();
        connectionManager.removeConnectionListener(this);
        connectionManager.removeChangeListener(this);
    }

    @Override
    public boolean isStopped() {
        return !started;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(positionKey, position);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        if (inSubPage) {
            titleStack.removeLast();
            if (titleStack.size() == 1) {
                inSubPage = false;
            }
            titleBar.setBackText(titleStack.getLast());
        } else {
            // Leaving from the root clears the feedback draft kept in FeedbackFragment.
            FeedbackFragment.lastContent = "";
        }
        // The framework pops the fragment back stack, or finishes the activity when the stack is
        // empty.
        super.onBackPressed();
    }

    protected void showUpdateProgress() {
        updateDialog = new RotatableDialog(this, R.string.link_main_version_update_checking);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
        updateDialog.setDetachListener(this);
        // If no callback cancels the dialog within 5000 ms, TimeoutHandler cancels it and shows
        // the timeout toast.
        timeoutHandler.sendEmptyMessageDelayed(timeoutMessage, timeoutDelay);
    }

    @Override
    public void onDetach() {
        // Called through the dialog's detach listener; it drops the pending timeout so the timeout
        // toast cannot appear after the dialog is gone.
        timeoutHandler.removeMessages(timeoutMessage);
    }

    /**
     * Created during construction on the main thread, so its messages are handled on the main
     * looper.
     */
    private Handler timeoutHandler = new TimeoutHandler(this);

    public void onEventMainThread(NetworkEvent event) {
        // Each network event replaces the page at position 0 with the matching tool or result
        // fragment.
        switch (event) {
            case SHOW_PING_TOOL:
                mainFragment = new PingIpFragment();
                showFragment(0, R.string.check_network);
                break;
            case SHOW_TYPE_F_TOOL:
                mainFragment = new TypeFCheckFragment();
                showFragment(0, R.string.check_network);
                break;
            case SHOW_NETWORK_RESULT:
                mainFragment = new CheckResultFragment();
                showFragment(0, R.string.check_network_result);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    final void cancelUpdateCheck() {
        if (null != updateDialog && updateDialog.isShowing()) {
            updateDialog.cancel();
        }
    }

    void showUpdateDialog(ServerInfo update) {
        // Nothing is shown when the activity is stopped, and the offer is then dropped.
        if (started) {
            String info = update.version;
            // Everything from the first '(' onwards is cut from the version, so for example
            // "2.3.1(45)" is shown as "2.3.1".
            if (info.contains("(")) {
                info = info.substring(0, info.indexOf('('));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Alert);
            // Confirming hands the ServerInfo to UpdateDialogClickListener; the null negative
            // listener just closes the dialog.
            AlertDialog dialog = builder.setTitle(getResources().getString(R.string.link_main_version_update_dialog_title) + info).setPositiveButton(R.string.link_main_version_update_sure, new UpdateDialogClickListener(this, update)).setNegativeButton(R.string.link_main_version_update_cancel, null).create();
            dialog.show();
        }
    }

    public void showConnectionClosed(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Alert);
        connectionDialog = builder.setTitle(R.string.link_main_screen_connection_closed_title).setMessage(message)
                .setPositiveButton(R.string.link_main_screen_ok, new ExitClickListener(this))
                .create();
        // Not cancelable, so leaving the dialog always goes through ExitClickListener, which
        // finishes the activity.
        connectionDialog.setCancelable(false);
        connectionDialog.show();
    }

    @Override
    public void onText(int code, String text) {
        // runOnUiThread keeps the dialog work on the UI thread whichever thread delivers the
        // callback.
        runOnUiThread(new ConnectionClosedRunnable(this, text, code));
    }

    @Override
    public void onRefresh() {
        // Like onText, this hands the lock dialog work to the UI thread.
        runOnUiThread(new ShowLockDialogRunnable(this));
    }

    @Override
    public void onUpdate() {
        if (null != lockDialog && lockDialog.isShowing()) {
            lockDialog.dismiss();
            lockDialog = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setFullscreen(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    final void showConnectionLostDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Alert);
        lockDialog = builder.setTitle(R.string.link_main_screen_connection_closed_title).setMessage(R.string.link_screen_lock)
                .setPositiveButton(R.string.link_screen_mirroring_reconnect, new ReconnectClickListener(this))
                .create();
        // Not cancelable; only its button, which finishes the activity, or onUpdate can close it.
        lockDialog.setCancelable(false);
        lockDialog.show();
    }

    // true (portrait) leaves fullscreen, false (landscape) enters it
    private void setFullscreen(boolean fullscreen) {
        // Besides toggling FLAG_FULLSCREEN, each branch toggles FLAG_LAYOUT_NO_LIMITS to match, so
        // the window may draw outside the screen decorations only while fullscreen.
        if (fullscreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
}
