/*
 * Stacks a MultiImageViewLayout and a NewMultiMarkView, inflated from multi_image_container,
 * inside one FrameLayout. Image paths and MultiImageInfo lists go straight through to the image
 * layout. The mark view has its buttons hidden at setup and exposes its current MarkType. When the
 * view is registered with EventBus, which the class never does itself, onEventMainThread receives
 * each MarkEvent on the main thread and resets the marks for status type 10 with action 111.
 */
package com.evrebex.liblink.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.evrebex.liblink.R;
import com.evrebex.liblink.event.mark.MarkEvent;
import com.evrebex.liblink.model.MarkStatus;
import com.evrebex.liblink.mark.MarkType;
import com.evrebex.liblink.mark.view.NewMultiMarkView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * MutliImageViewLayout和MultiMarkView 组合而成的view
 * 内部包含markView
 */
public class MultiImageContainer extends FrameLayout{

    private Context context;
    private MultiImageViewLayout imageLayout;
    NewMultiMarkView markView;
    private ArrayList<String> imagePathList;

    public MultiImageContainer(Context context) {
        super(context);
        initView(context);
    }

    public MultiImageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MultiImageContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setImagePathList(ArrayList<String> imagePathList) {
        this.imagePathList = imagePathList;
        imageLayout.setImagePathList(imagePathList);
    }
    public List<MultiImageInfo> getMultiImageInfos(){

        return imageLayout.getMultiImageInfos();
    }

    /**
     * Every constructor calls this, so imageLayout and markView exist once construction ends, and
     * the setters rely on that.
     */
    private void initView(Context context) {
        this.context = context;
        final LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.multi_image_container, this);
        imageLayout = (MultiImageViewLayout) findViewById(R.id.link_multi_layout);
        markView = (NewMultiMarkView)findViewById(R.id.link_multi_mark);
        markView.hideButtons();
        imageLayout.setOnMedalHiddenListener(new MedalHideListener(this));
    }

    public void setMultiImageInfo(List<MultiImageInfo> multiImageInfos) {
        imageLayout.setMultiImageInfos(multiImageInfos);
    }
    public MarkType getCurrentType(){
       return markView.getCurrentType();
    }
    public void onEventMainThread(MarkEvent event) {
        // Removing the sticky copy first keeps EventBus from handing the same event to later
        // sticky registrations. Every MarkEvent is removed, whatever its status.
        EventBus.getDefault().removeStickyEvent(event);
        MarkStatus status = event.getStatus();
        switch (status.getType()) {
            case 10:
                switch (status.getAction()) {
                    case 111:
                        markView.resetMark();
                        break;
                }
                break;
        }
    }
}
