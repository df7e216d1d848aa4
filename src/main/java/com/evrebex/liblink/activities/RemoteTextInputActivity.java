/*
 * Opens a text-input screen that shows the keyboard view at once and closes when the root view is
 * tapped, through a listener given this activity. A delete key-down goes to the keyboard view, and
 * its boolean result decides whether default key handling is skipped.
 */
package com.evrebex.liblink.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.evrebex.liblink.R;
import com.evrebex.liblink.view.control.KeyBoardView;

public class RemoteTextInputActivity  extends Activity {
    private KeyBoardView keyBoardView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_main_text_input_activity);
        keyBoardView = (KeyBoardView) findViewById(R.id.link_touchpad_keyboardView);
        keyBoardView.showKeyboard();
        findViewById(R.id.root_view).setOnClickListener(new RemoteTextInputCloseListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
            // false marks this as a short press. A true result consumes the key, so
            // super.onKeyDown is not reached.
            return this.handleDelete(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean handleDelete(boolean longPress) {
        return keyBoardView.checkInputEmpty(longPress);
    }
}
