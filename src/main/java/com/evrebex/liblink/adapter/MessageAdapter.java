/*
 * RecyclerView adapter for chat messages. Each row shows the time, content, link text, a rounded
 * thumbnail and an unread dot. The click listeners are fixed per view holder and read the holder's
 * listener fields, which bindHolder copies from the adapter on each bind. Removing or marking a
 * message also updates MessagesManager, so the list and storage change together. Every change
 * calls notifyDataSetChanged, which redraws all rows.
 */
package com.evrebex.liblink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.manager.MessagesManager;
import com.evrebex.liblink.model.ChatMessage;
import com.evrebex.liblink.util.DimenUtils;
import com.evrebex.liblink.util.RoundedBitmapDisplayer;
import com.evrebex.liblink.util.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    private Context                context;
    private LayoutInflater         inflater;
    private ArrayList<ChatMessage> items;
    private OnItemClickListener    clickListener;
    private OnItemLongClickListener longClickListener;

    private DisplayImageOptions imageOptions;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * The adapter's listeners are copied here on bind. Until a holder has been bound they are
     * null, so clicks on it do nothing.
     */
    protected static final class MessageViewHolder extends RecyclerView.ViewHolder {
        OnItemClickListener     clickListener;
        OnItemLongClickListener longClickListener;
        ImageView               thumb;
        View                    unreadDot;
        TextView                timeText;
        TextView                contentText;
        TextView                linkText;

        public MessageViewHolder(View parent) {
            super(parent);
            this.thumb = (ImageView) parent.findViewById(R.id.iv_img);
            this.unreadDot = parent.findViewById(R.id.view_unread);
            this.timeText = (TextView) parent.findViewById(R.id.tv_time);
            this.contentText = (TextView) parent.findViewById(R.id.tv_content);
            this.linkText = (TextView) parent.findViewById(R.id.tv_link);
            View content = parent.findViewById(R.id.view_content_item);
            // Attached once for each holder; the listeners look up the current adapter position
            // when the click happens.
            content.setOnClickListener(new MessageClickListener(this));
            content.setOnLongClickListener(new MessageLongClickListener(this));
        }
    }

    public MessageAdapter(Context context, com.evrebex.liblink.adapter.MessageAdapter.OnItemClickListener clickListener, com.evrebex.liblink.adapter.MessageAdapter.OnItemLongClickListener longClickListener) {
        this.items = new ArrayList();
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        // Thumbnails are drawn with rounded corners of 5 dp converted to pixels for this device;
        // other settings match the grid adapter's.
        this.imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.link_message_img_default).showImageOnFail(R.drawable.link_message_img_default).showImageOnLoading(R.drawable.link_message_img_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(DimenUtils.dpToPx(5.0f, context.getResources()), 3)).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Removing a message also deletes it from the database.
     */
    public void removeItem(int position) {
        // The storage delete uses getId(), while markRead matches on getMsgId(), so the two ids
        // are not interchangeable.
        ChatMessage item = (ChatMessage) this.items.remove(position);
        MessagesManager.getInstance().deleteMessage(item.getId());
        notifyDataSetChanged();
    }

    public void markRead(long id) {
        // Only the first message with the id is marked and persisted. An unknown id changes
        // nothing, but the list is still refreshed.
        for (ChatMessage message : this.items) {
            if (message.getMsgId() == id) {
                message.setRead(true);
                MessagesManager.getInstance().markMessageRead(id);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    public void addItems(List<ChatMessage> messages) {
        // Null or empty input returns without triggering a refresh.
        if (messages != null && messages.size() != 0) {
            this.items.addAll(messages);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createHolder(parent, position);
    }

    public MessageViewHolder createHolder(ViewGroup viewGroup, int position) {
        return new MessageViewHolder(this.inflater.inflate(R.layout.link_adapter_messgae_item, viewGroup, false));
    }

    public void bindHolder(MessageViewHolder messageHolder, int position) {
        ChatMessage messageItem = getItem(position);
        messageHolder.timeText.setText(TimeUtils.formatTime(this.context.getApplicationContext(), messageItem.getMsgTime()));
        messageHolder.contentText.setText(messageItem.getMsgContent());
        messageHolder.linkText.setText(messageItem.getLinkContent());
        messageHolder.unreadDot.setVisibility(!messageItem.isRead() ? View.VISIBLE : View.GONE);
        // Copied on every bind, so a holder always reports to this adapter's current listeners.
        messageHolder.clickListener = this.clickListener;
        messageHolder.longClickListener = this.longClickListener;
        loadThumb(messageItem.getImgUrl(), messageHolder.thumb);
    }

    private void loadThumb(String url, ImageView iv_thumb) {
        ImageLoader.getInstance().displayImage(url, iv_thumb, this.imageOptions);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public ChatMessage getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
        return (ChatMessage) this.items.get(position);
    }
}
