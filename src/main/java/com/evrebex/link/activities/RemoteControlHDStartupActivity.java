/*
 * Startup screen. On a first launch in an ordinary channel it locks portrait and shows a start
 * button; otherwise it shows the splash layout. startInit runs StartupCheckThread, which either
 * shows the agreement dialog or, once the agreement is accepted, schedules message 0 on
 * startupHandler. That handler opens RemoteControlActivity unless the first-start screen is
 * showing, in which case the start button does it. Agreeing stores the acceptance and sends
 * message 0 at once; declining finishes the activity.
 */
package com.evrebex.link.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.evrebex.liblink.activities.BaseStartupActivity;
import com.evrebex.liblink.activities.BrowserActivity;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.ChannelUtil;
import com.evrebex.liblink.util.DimenUtils;
import com.evrebex.link.R;

public class RemoteControlHDStartupActivity extends BaseStartupActivity {
    /**
     * Set only when the first-start layout is shown. It stops StartupHandler from leaving this
     * screen, so the user has to press the start button.
     */
    boolean firstStartActive;
    /**
     * 启动页延时倒计时
     */
    Handler startupHandler = new StartupHandler(this);

    /**
     * Finishes this activity after starting the main screen, so Back does not return to the
     * splash.
     */
    final void openRemoteControlActivity() {
        Intent intent = new Intent(this, RemoteControlActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void startInit() {
        new StartupCheckThread(this).start();
    }

    final void showAgreementDialog() {
        String userAgreement = this.getString(R.string.user_agreement);
        String privacyPolicy = this.getString(R.string.privacy_policy);
        // Both link names are inserted into the message. lastIndexOf then finds where each one
        // landed, so its span covers exactly that text. Each name must appear in the formatted
        // message, because an index of -1 is rejected by setSpan.
        String agreementText = this.getString(R.string.agreement_message, userAgreement, privacyPolicy);
        SpannableString spannable = new SpannableString(agreementText);
        int agreementIndex = agreementText.lastIndexOf(userAgreement);
        spannable.setSpan(new LinkClickableSpan("https://legal.example/licenses/link_agreement", userAgreement), agreementIndex, agreementIndex + userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int privacyIndex = agreementText.lastIndexOf(privacyPolicy);
        spannable.setSpan(new LinkClickableSpan("https://legal.example/licenses/link_privacy_policy", privacyPolicy), privacyIndex, privacyIndex + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView contentView = new TextView(this);
        contentView.setTextColor(Color.WHITE);
        contentView.setText(spannable);
        // A highlight color of 0 is transparent, so tapped links show no background flash.
        contentView.setHighlightColor(0);
        contentView.setLineSpacing(0.0f, 1.2f);
        contentView.setPadding(DimenUtils.dpToPx(24.0f, getResources()),
                DimenUtils.dpToPx(10.0f, getResources()),
                DimenUtils.dpToPx(21.0f, getResources()), 0);
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Alert)
                .setTitle(R.string.user_privacy_and_service_agreenmnet)
                .setView(contentView)
                .setPositiveButton(R.string.agree, new AgreeClickListener(this))
                .setNegativeButton(R.string.not_agree, new ExitOnDisagreeListener(this))
                .create();
        // Neither Back nor a touch outside can close the dialog, so the user must choose agree or
        // disagree.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.show();
    }

    @Override
    protected void initContentView() {
        // The first-start screen is skipped for special or preset channels, and for any launch
        // after the flag has been cleared.
        if (!isFirstStart() || ChannelUtil.isSpecialChannel() || ChannelUtil.isPresetChannel()) {
            setContentView(R.layout.link_startup);
            return;
        }
        this.firstStartActive = true;
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.setContentView(R.layout.first_start_up_activity_layout);
        // Must run after setContentView, because it looks up the button in that layout.
        this.bindStartButton();
    }

    /**
     * 绑定启动按钮的点击事件
     */
    private void bindStartButton() {
        TextView startButton = (TextView) findViewById(R.id.link_start_up_button);
        startButton.setOnClickListener(new FirstStartClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private boolean isFirstStart() {
        // Defaults to true, so a fresh install counts as a first start.
        return CacheStore.getBoolean("first_start", true);
    }

    final void markFirstStartDone() {
        CacheStore.putValue("first_start", Boolean.valueOf(false));
    }

    /**
     * Link span for the agreement text. It is drawn blue and underlined, and it opens its URL in
     * BrowserActivity with the link text as the page title.
     */
    private class LinkClickableSpan extends ClickableSpan {
        private String url;
        private String title;

        LinkClickableSpan(String url, String title) {
            this.url = url;
            this.title = title;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint paint) {
            super.updateDrawState(paint);
            paint.setColor(getResources().getColor(R.color.app_blue));
            paint.setUnderlineText(true);
        }

        @Override
        public void onClick(@NonNull View v) {
            Intent intent = new Intent(RemoteControlHDStartupActivity.this, BrowserActivity.class);
            intent.putExtra("WEB_LOAD_URL", url);
            intent.putExtra("WEB_LOAD_TITLE", title);
            RemoteControlHDStartupActivity.this.startActivity(intent);
        }
    }

}
