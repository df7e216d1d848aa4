/*
 * A rotating text button that switches between registered roles, where each role maps a tag to a
 * text resource and a click listener. register fills the map, and select applies one role's text
 * and listener and then makes the button visible.
 */
package com.evrebex.liblink.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 多用途按钮
 * 根据不同的标记(tag)显示不同文本和执行不同操作
 */
public class MultiUsedButton extends RotateButton {

    private Map<String, ButtonEntry> tagEntries = new HashMap<>();
    private String currentTag;

    public MultiUsedButton(Context context) {
        super(context);
    }

    public MultiUsedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiUsedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 注册一个tag对应的文本和点击事件
     */
    public void register(String tag, int textResId, OnClickListener listener) {
        ButtonEntry entry = new ButtonEntry();
        entry.textResId = textResId;
        entry.clickListener = listener;
        // Registering the same tag again replaces its earlier entry.
        tagEntries.put(tag, entry);
    }

    /**
     * 根据tag选择按钮状态
     */
    public void select(String tag) {
        // An unknown tag changes nothing here but still makes the button visible, and currentTag
        // keeps its previous value.
        ButtonEntry entry = tagEntries.get(tag);
        if (entry != null) {
            currentTag = tag;
            setText(entry.textResId);
            setOnClickListener(entry.clickListener);
        }

        // 确保按钮可见
        if (getVisibility() != View.VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * 获取当前选中的tag
     */
    public String getCurrentTag() {
        // Null until a registered tag has been selected.
        return currentTag;
    }

    /**
     * 按钮条目
     */
    private class ButtonEntry {
        private int textResId;
        private OnClickListener clickListener;
    }
}
