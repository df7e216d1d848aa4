/*
 * Reuses BrowserActivity to show a connection-help page. It writes the URL and title extras into
 * the launching intent before super.onCreate, so the parent's handleIntent picks them up. When the
 * channel checks say so, or when the web load reports onDone, the whole content is replaced by a
 * local help layout with its own title bar.
 */
package com.evrebex.liblink.activities;

import android.content.Intent;
import android.os.Bundle;

import com.evrebex.liblink.R;
import com.evrebex.liblink.util.ChannelUtil;
import com.evrebex.liblink.view.TitleBar;

public class ConnectPromptActivity extends BrowserActivity {
    /**
     * The extras must be set before super.onCreate, because BrowserActivity reads them during its
     * own onCreate; a null intent is first replaced with an empty one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 配置加载连接说明html
        if (getIntent() == null)
            setIntent(new Intent());
        getIntent().putExtra("WEB_LOAD_URL",
                getString(R.string.link_connect_prompt_url));
        getIntent().putExtra("WEB_LOAD_TITLE", R.string.link_connect_prompt);

        super.onCreate(savedInstanceState);

        // The local page is applied after super.onCreate, so the browser layout is built first and
        // then replaced entirely.
        if (ChannelUtil.isLocalPromptChannel() || ChannelUtil.isLocalPromptEdition()) {
            showLocalPrompt();
        }
    }

    @Override
    public void onDone() {
        // super.onDone shows the network-unavailable hint, but it is covered at once by the local
        // help layout.
        super.onDone();
        showLocalPrompt();
    }

    /** 显示本地的连接说明页面 */
    private void showLocalPrompt() {
        // setContentView swaps out the whole browser layout; the back button is attached to the
        // title bar found in the new layout.
        setContentView(R.layout.link_server_connect_prompt);
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.link_connect_promote_title_view);
        mTitleBar.addBackButton(new ConnectPromptClickListener2(this));

    }
}
