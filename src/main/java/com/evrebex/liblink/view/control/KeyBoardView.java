/*
 * A RelativeLayout panel with a length-limited edit field, a length label and a send button. Typed
 * text goes out through a TouchCommandSender, and a delete on an empty field can send an end
 * gesture instead. Showing takes two steps: show makes the panel visible and posts
 * ShowKeyboardTask 100 ms later, which focuses the field and asks the input method to display.
 * Both hide and reset disable the field and dismiss the soft input. An unsent draft is restored
 * from, and saved to, the application object. Package helper classes call back into the
 * package-private field, length and send members.
 */
package com.evrebex.liblink.view.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.manager.TouchCommandSender;
import com.evrebex.liblink.widget.LimitLengthEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeyBoardView extends RelativeLayout implements LimitLengthEditText.DeleteListener {
    private final String TAG = "KeyBoardView";
    /**
     * This is the denominator in the label. The field limit and the over-limit toast write the
     * same number out as a literal, so all three must stay equal.
     */
    private final int MAX_LENGTH = 1000;
    /**
     * resume waits the full 200 ms before refreshing; show waits half of it, 100 ms.
     */
    private final int DELAY = 200;
    LimitLengthEditText editText;
    private InputMethodManager inputMethodManager;
    private TextView lengthText;
    private View sendButton;
    /**
     * The field length recorded earlier, used by checkInputEmpty to decide whether an empty field
     * should end the gesture.
     */
    int currentLength;
    private int state = 0;
    private int mode = 0;
    Context context;
    private TouchCommandSender sender;

    private boolean shown = false;
    /**
     * A single instance is kept so that removeCallbacks can cancel a pending refresh.
     */
    private Runnable refreshTask = new RefreshKeyboardTask(this);

    public KeyBoardView(Context context) {
        this(context, null, 0);
    }

    public KeyBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The layout must be inflated before the findViewById lookups. The panel starts with the label
     * at 0, the send button disabled and the panel hidden, and then the saved draft is restored
     * with the cursor at its end.
     */
    private void initView(Context context) {
        this.context = context;
        sender = new TouchCommandSender();
        inflate(getContext(), R.layout.link_keyboard_view, this);
        editText = (LimitLengthEditText) findViewById(R.id.keyboard_edittext);
        editText.setLengthLimit(1000);
        editText.setDeleteListener(this);
        editText.setOnTextLengthChange(new KeyBoardLengthListener(this));
        lengthText = (TextView) findViewById(R.id.text_length);
        sendButton = findViewById(R.id.send_text_button);
        sendButton.setOnClickListener(new SendClickListener(this));

        editText.setOnClickListener(new OpenKeyboardClickListener(this));

        updateLengthText(0);
        updateState();
        setEditTextEnable(false);
        hide();

        String unSendContext = RemoteControlBaseApplication.getApp().getUnSendContext();
        editText.setText(unSendContext);
        if (unSendContext != null) {
            editText.setSelection(unSendContext.length());
        }
        editText.setOnEditorActionListener(new KeyBoardEditorActionListener(this));
        editText.setOverLengthLimit(new LengthLimitListener(this));
    }


    /**
     * Runs only when the panel is visible and the keyboard flag is set. It cancels a queued
     * refresh but does not hide the panel.
     */
    public void dismissIfShowing() {
        if (getVisibility() == View.VISIBLE) {
            if (isKeyboardShown()) {
                removeCallbacks(refreshTask);
                cancelPending();
            }
        }
    }


    /**
     * Returns true and sends an end gesture when the field is empty and either nothing was there
     * before (currentLength 0) or send is true. Otherwise it records the current length. For
     * example, deleting "ab" down to empty with currentLength 2 and send false sends nothing and
     * sets currentLength to 0, so the next delete on the empty field ends the gesture.
     */
    public boolean checkInputEmpty(boolean send) {
        if (editText.getText() == null || editText.getText().length() == 0) {
            if (currentLength == 0 || send) {
                sender.sendEndGesture();
                return true;
            }
        }
        if (editText.getText() != null) {
            currentLength = editText.getText().length();
        }
        return false;
    }

    public void reset() {
        cancelPending();
        hideKeyboard();
        updateState();
    }


    /**
     * Every qualifying call posts a new ShowKeyboardTask, and these tasks are not cancelled by
     * removeCallbacks(refreshTask).
     */
    public void show() {
        if (!isShown() || !isKeyboardShown()) {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
            showDelayed(DELAY / 2);
        }
    }


    private void showDelayed(int delay) {
        postDelayed(new ShowKeyboardTask(this), delay);
    }


    /**
     * The keyboard is dismissed before the panel is set to GONE.
     */
    public void hide() {
        cancelPending();
        hideKeyboard();
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
        }
    }

    private boolean isKeyboardShown() {
        return shown;
    }

    /**
     * A lone "\n" becomes "\r\n" only when the text has no "\r\n" at all. So "a\nb" is sent as
     * "a\r\nb", while "a\r\nb\nc" is sent unchanged. Empty text is not sent and the field is left
     * as it is; after a send, the field is cleared.
     */
    final void sendText() {
        String text = editText.getText().toString();

        if (!text.contains("\r\n") && text.contains("\n")) {
            Pattern enterReg = Pattern.compile("[\n]");
            Matcher m = enterReg.matcher(text);
            text = m.replaceAll("\r\n");
        }
        if (!TextUtils.isEmpty(text)) {
            sender.sendString(text);
            editText.setText("");
        }
    }

    // Touches outside the edit box are intercepted so that they close the keyboard.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int left = editText.getLeft();
        int right = editText.getRight();
        int top = editText.getTop();
        int bottom = editText.getBottom();
        // Returning true sends the rest of the gesture to onTouchEvent, which hides the panel.
        if (x < left || x > right || y < top || y > bottom) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the panel itself hides it and is consumed.
        hide();
        return true;
    }

    /**
     * The stored draft is what initView restores the next time the panel is built.
     */
    public void saveUnsentText() {
        cancelPending();
        RemoteControlBaseApplication.getApp().setUnSendContext(editText.getText().toString());
    }

    /**
     * Back on screen: the soft keyboard was closed by the system, so the panel state is refreshed
     * once the window is ready again.
     */
    public void resume() {
        // Removing the task first keeps at most one refresh pending. The refresh runs reset.
        removeCallbacks(refreshTask);
        postDelayed(refreshTask, DELAY);
    }

    final void onKeyboardReady() {
    }

    private void cancelPending() {
    }

    @Override
    public void onDelete(boolean send) {
        checkInputEmpty(send);
    }

    /**
     * For example, a length of 12 shows "12/1000".
     */
    void updateLengthText(int length) {
        lengthText.setText(length + "/" + MAX_LENGTH);
    }

    private void updateState() {
    }

    /**
     * Only the send button's enabled state changes; the edit field is not touched.
     */
    final void setEditTextEnable(boolean can) {
        sendButton.setEnabled(can);
    }

    /**
     * The field is enabled and focused before showSoftInput. The InputMethodManager is looked up
     * once from the application context and shared with forceHideKeyboard.
     */
    public final void showKeyboard() {
        editText.setEnabled(true);
        editText.setFocusableInTouchMode(true);
        editText.setFocusable(true);
        editText.requestFocus();
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.showSoftInput(editText, 0);
    }

    private void hideKeyboard() {
        forceHideKeyboard();
    }

    /**
     * The field is disabled and made non-focusable, then the soft input is hidden using the
     * field's window token.
     */
    private void forceHideKeyboard() {
        editText.setFocusable(false);
        editText.setEnabled(false);
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
