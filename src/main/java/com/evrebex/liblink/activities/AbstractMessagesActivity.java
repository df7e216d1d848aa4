/*
 * Shows a paged list of messages in a RecyclerView and swaps in an empty view when the adapter has
 * no items. A tap opens a detail screen chosen by the subclass, and a long press offers deletion.
 * onCreate inflates the layout, and initViews wires the title bar, scroll listener, adapter and
 * delete dialog, requests the first page and registers a read-notice receiver. Pages come back
 * through MessageListListener, whose updater appends them on the UI thread and stores the page's
 * id in lastLoadId for the next request. The helper classes in this package reach the
 * package-private fields adapter, deleteDialog, scrollListener and lastLoadId directly.
 */
package com.evrebex.liblink.activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.adapter.MessageAdapter;
import com.evrebex.liblink.manager.MessagesManager;
import com.evrebex.liblink.model.ChatMessage;
import com.evrebex.liblink.view.TitleBar;

public abstract class AbstractMessagesActivity extends PermissionBaseActivity
        implements MessageAdapter.OnItemClickListener, MessageAdapter.OnItemLongClickListener
{

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private View emptyView;
    private NotificationManager notificationManager;
    private BroadcastReceiver readReceiver;
    /**
     * Built once in initViews and reused for every long press; only its click listener changes
     * between shows.
     */
    DeleteConfirmDialog deleteDialog;
    /**
     * MessageListUpdater reaches this to switch paging off when the manager reports that no
     * further pages exist.
     */
    EndlessScrollListener scrollListener;
    MessageAdapter adapter;
    /**
     * Id handed to MessagesManager on the next load; it is -1 until a page arrives, then holds the
     * id of the latest page.
     */
    long lastLoadId;
    private MessagesManager.MessagesLoadedListener messageListener;

    public AbstractMessagesActivity()
    {
        lastLoadId = -1L;
        // Created in the constructor so it already exists when onCreate reaches loadMessages.
        messageListener = new MessageListListener(this);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.link_messages);
        initViews();
    }

    private void initViews()
    {
        // Kept so a tapped message's system notification can be cancelled later.
        notificationManager = (NotificationManager)getSystemService("notification");
        TitleBar titlebar = (TitleBar)findViewById(R.id.link_messages_title_view);
        titlebar.addBackButton(new BackClickListener(this));
        recyclerView = (RecyclerView)findViewById(R.id.link_messages_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        scrollListener = new MessagesScrollListener(this, layoutManager);
        recyclerView.setOnScrollListener(scrollListener);
        emptyView = findViewById(R.id.link_messages_empty);
        adapter = new MessageAdapter(this, this, this);
        recyclerView.setAdapter(adapter);
        deleteDialog = new DeleteConfirmDialog(this);
        // Loading starts only after the adapter, views and scroll listener exist, because the
        // result callback touches all of them.
        loadMessages();
        registerReadReceiver();
    }

    /**
     * Requests the page that follows lastLoadId; the answer arrives through messageListener.
     * Called once from initViews and then by MessagesScrollListener near the list end.
     */
    final void loadMessages()
    {
        MessagesManager.getInstance().loadMessages(lastLoadId, messageListener);
    }

    /**
     * Shows exactly one of the list and the empty view, depending on whether the adapter holds any
     * item; runs after each page load and each deletion.
     */
    final void refreshEmptyState()
    {
        if(adapter.isEmpty())
        {
            recyclerView.setVisibility(8);
            emptyView.setVisibility(0);
        } else
        {
            recyclerView.setVisibility(0);
            emptyView.setVisibility(8);
        }
    }

    /**
     * The receiver stays registered until onDestroy and marks as read the message whose id comes
     * in the WEB_LOAD_ID extra.
     */
    private void registerReadReceiver()
    {
        readReceiver = new ReadMessageReceiver(this);
        IntentFilter intentfilter = new IntentFilter("com.evrebex.link.ACTION_READ_MESSAGE");
        registerReceiver(readReceiver, intentfilter);
    }

    private void cancelNotification(int i)
    {
        notificationManager.cancel(i);
    }

    @Override
    public void onItemClick(View view, int i)
    {
        // Cancels the notification posted for the tapped message, then passes its link, its id and
        // the title resource id to the subclass's detail screen.
        ChatMessage message = adapter.getItem(i);
        cancelNotification(message.getNotifyId());
        Intent intent = createDetailIntent();
        intent.setFlags(0x30000000);
        intent.putExtra("WEB_LOAD_URL", message.getLinkUrl());
        intent.putExtra("WEB_LOAD_ID", message.getMsgId());
        intent.putExtra("WEB_LOAD_TITLE", R.string.msg_details);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int i)
    {
        // Each long press gives the shared dialog a new listener bound to the pressed position, so
        // tapping Delete removes that row.
        deleteDialog.show(new DeleteItemClickListener(this, i));
    }

    @Override
    protected void onDestroy()
    {
        // The null check covers a destroy that comes before initViews reached the registration.
        if(readReceiver != null)
            unregisterReceiver(readReceiver);
        super.onDestroy();
    }

    protected abstract Intent createDetailIntent();

    /**
     * Calls onLoadMore when the user scrolls near the end, then waits for the item count to grow
     * before it treats the load as finished.
     */
    protected abstract class EndlessScrollListener extends RecyclerView.OnScrollListener
    {

        private int firstVisibleItem;
        private int visibleItemCount;
        private int totalItemCount;
        /**
         * Item count recorded when the last pending load completed; a larger count marks the next
         * pending load as done.
         */
        private int previousTotal = 0;
        private boolean loading = false;
        /**
         * How close to the last row the first visible position may come before another page is
         * requested.
         */
        private int visibleThreshold = 1;
        private boolean enabled = true;
        private LinearLayoutManager layoutManager;

        public EndlessScrollListener(LinearLayoutManager linearlayoutmanager)
        {
            layoutManager = linearlayoutmanager;
        }

        public void setEnabled(boolean flag)
        {
            enabled = flag;
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy)
        {
            super.onScrolled(view, dx, dy);
            if(enabled)
            {
                visibleItemCount = view.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // A pending load counts as finished once the adapter holds more items than
                // previousTotal, which then records the new count.
                if(loading && totalItemCount > previousTotal)
                {
                    loading = false;
                    previousTotal = totalItemCount;
                }
                // Ask for the next page once the end of the list comes within the threshold
                if(!loading && totalItemCount > visibleItemCount && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold)
                {
                    // Example: 20 items, 8 attached children and first visible position 11 give 20
                    // - 8 = 12 <= 11 + 1, so a page is requested; a list that fits on screen never
                    // triggers, because the total must exceed the visible count.
                    onLoadMore();
                    loading = true;
                }
            }
        }

        public abstract void onLoadMore();
    }

    /**
     * One-line dialog holding a Delete text; the caller supplies the click action on each show and
     * dismisses the dialog from that action.
     */
    protected static final class DeleteConfirmDialog
    {

        private Context context;
        private Dialog dialog;
        private TextView deleteView;

        public DeleteConfirmDialog(Context ctx)
        {
            context = ctx;
            dialog = new Dialog(context, R.style.customDialog);
            deleteView = new TextView(context);
            deleteView.setText(R.string.delete);
            deleteView.setTextColor(context.getResources().getColor(R.color.light_black));
            deleteView.setPadding(38, 30, 0, 30);
            dialog.setContentView(deleteView, new LinearLayoutCompat.LayoutParams(-1, -2));
            dialog.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            // Example: on a 1080 by 1920 display the width is 1080 * 7 / 9 = 840 pixels in either
            // orientation; the multiplication runs before the integer division.
            DisplayMetrics displaymetrics = ctx.getResources().getDisplayMetrics();
            // Seven ninths of the shorter screen side
            attributes.width = (displaymetrics.widthPixels > displaymetrics.heightPixels ? displaymetrics.heightPixels
                    : displaymetrics.widthPixels) * 7 / 9;
            attributes.height = -2;
            attributes.gravity = 17;
            dialog.getWindow().setAttributes(attributes);
        }

        /**
         * Replaces the previous listener, so only the row from the latest long press can be
         * deleted.
         */
        public void show(View.OnClickListener listener)
        {
            deleteView.setOnClickListener(listener);
            dialog.show();
        }

        public void dismiss()
        {
            dialog.dismiss();
        }
    }
}
