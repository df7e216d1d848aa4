package com.evrebex.liblink.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.PackageInfoHelper;
import com.evrebex.liblink.view.ToastHelper;
import com.renvivex.log.loglib.LogUtil;

@SuppressLint({"NewApi", "ValidFragment"})
public class AboutFragment extends BaseSettingsFragment {

    View rootView;

    private long[] clickTimes = new long[5];
    private final int clickIntervalMs = 1000;
    private final int resetMessageWhat = 0x123;
    // Handler() binds to the looper of the thread that builds the fragment; its only job is to
    // reset clickCount for LogoClickListener.
    Handler handler = new AboutHandler(this);
    int clickCount;
    Context context;

    // The context is kept for the version lookup; the no-argument constructor leaves it null, and
    // bindViews then falls back to getContext().
    public AboutFragment(Context context) {
        this.context = context;
    }

    public AboutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.link_about, null);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        TextView infoView = (TextView) rootView.findViewById(R.id.link_about_info);
        String versionName = PackageInfoHelper.getVersionName(context != null ? context : getContext());
        String appName = getString(R.string.app_name);
        infoView.setText(appName + " " + versionName + "\n" + getResources().getString(R.string.link_about_company_name));

        rootView.findViewById(R.id.link_about_qr_image_view).setOnClickListener(new LogoClickListener(this));
        rootView.findViewById(R.id.link_about_copyright_text_view).setOnClickListener(new CopyrightClickListener(this));
        rootView.findViewById(R.id.link_about_service).setOnClickListener(new ServiceClickListener(this));
        rootView.findViewById(R.id.link_privacy_policy).setOnClickListener(new PrivacyClickListener(this));
    }

    private boolean copyToClipboard(String label, String text) {
        boolean copied = true;
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        if (cmb == null) {
            copied = false;
            LogUtil.error("AboutFragment", "copyToClipboard ClipboardManager is null");
        } else {
            cmb.setPrimaryClip(clip);
        }
        return copied;
    }

    // 1秒内连续点击5次，把DeviceToken复制到剪贴板
    final void onVersionTapped() {
        // Drops the oldest tap and appends the current time. With taps at 100, 300, 500, 700 and
        // 900 ms, clickTimes[0] is 100, and 900 minus 100 is 800, which is within the 1000 ms
        // limit.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        if (SystemClock.uptimeMillis() - clickTimes[0] <= clickIntervalMs) {
            String uPushID = RemoteControlBaseApplication.getApp().mUPushID;
            if (copyToClipboard("DeviceToken", uPushID)) {
                ToastHelper.showToast(getContext(), "DT is copy to clipboard:" + uPushID);
            }
            // Zeroing the window means the next copy needs five fresh taps.
            for (int i = 0, l = clickTimes.length; i < l; i++) {
                clickTimes[i] = 0;
            }
        }
    }
}
