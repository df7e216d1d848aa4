/*
 * Turns touches on a touchpad view into remote mouse commands and offers a popup menu with
 * keyboard and window shortcuts. onCreate builds the views, wires the listeners and, on first use,
 * adds a help overlay. TouchListener runs a small state machine in touchState and the flags
 * doubleTapped, dragging, twoFingerTap and scrolling, which it shares with GestureListener; every
 * touch event also goes to the GestureDetector after the state has been updated. One-finger moves
 * send relative moves, a double tap followed by a move becomes a drag, two-finger moves scroll
 * along the main axis, and a quick two-finger tap sends sendLongPress. Each shortcut method sends
 * key presses, waits 100 ms, then sends the releases.
 */
package com.evrebex.liblink.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.drawable.DotsDrawable;
import com.evrebex.liblink.manager.MouseCommandSender;
import com.evrebex.liblink.manager.TouchCommandSender;
import com.renvivex.log.loglib.LogUtil;
import com.evrebex.liblink.view.TitleBar;
import com.evrebex.liblink.view.TouchPadView;
import com.evrebex.liblink.view.UsageHelperView;
import com.evrebex.liblink.view.control.KeyBoardView;
import com.evrebex.liblink.view.popupwindow.IndicatorPopupWindow;
import com.evrebex.liblink.view.popupwindow.IndicatorView;
import com.evrebex.liblink.view.popupwindow.PopupMenuView;

/**
 * The class is Responsible for dealing with touch operation
 *
 */
public class TouchPadActivity extends BaseLinkActivity {

    /**
     * Time window in ms. A second finger must land within it after the first for twoFingerTap to
     * be set, and the final lift must come within it after downTime for the long press to be sent.
     */
    private final long tapTimeoutMs = 150L;
    private ViewGroup rootView;
    private TitleBar titleBar;
    private TouchPadView touchPad;
    private GestureDetector gestureDetector;
    private boolean doubleTapped;
    private ImageView otherOperationButton;
    Button leftButton;
    Button rightButton;
    /**
     * Carries every pointer command (click, move, press, scroll), while remoteInputSender carries
     * only the key bytes of the shortcuts.
     */
    MouseCommandSender touchCommandSender;
    IndicatorPopupWindow popupWindow;
    protected KeyBoardView keyBoardView;
    private View buttonViews;
    private final int oneFingerMode = 1;
    private final int twoFingerMode = 2;
    private final int pointerUpMode = 3;
    private final int idleMode = 4;
    /**
     * Moves are acted on only in oneFingerMode and twoFingerMode; pointerUpMode and idleMode
     * ignore them.
     */
    private int touchState = idleMode;
    /**
     * Two-finger mode is entered only with exactly two pointers down; a third finger drops to
     * idleMode.
     */
    private final int pinchFingerCount = 2;
    private final String tag = "TouchPadActivity";
    private boolean dragging = false;
    private boolean twoFingerTap = false;
    private boolean scrolling = false;
    TouchCommandSender remoteInputSender = new TouchCommandSender();
    private boolean keyBoardVisible; //  Keyboard is opened

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_main_touchpad);
        touchCommandSender = new MouseCommandSender();
        initViews();
        // The overlay appears only while the "TOUCH_PAD" help has not been shown. It is added as
        // an extra child of rootView, and onKeyDown consumes the back key while rootView has more
        // than two children.
        UsageHelperView helperView = new UsageHelperView(this, "TOUCH_PAD");
        if (!helperView.isHelpShown()) {
            int[] padding = {
                    getResources().getDimensionPixelSize(R.dimen.link_helper_tap_padding_left),
                    getResources().getDimensionPixelSize(R.dimen.link_helper_tap_padding_top),
                    getResources().getDimensionPixelSize(R.dimen.link_helper_tap_padding_right),
                    getResources().getDimensionPixelSize(
                            R.dimen.link_helper_tap_padding_bottom) };
            helperView.showSmallerHelpWithPadding(R.drawable.link_indicator_single_click, R.string.link_helper_single_finger_click,
                    padding);
            padding = new int[] {
                    getResources().getDimensionPixelSize(R.dimen.link_helper_slide_padding_left),
                    getResources().getDimensionPixelSize(R.dimen.link_helper_slide_padding_top),
                    getResources().getDimensionPixelSize(R.dimen.link_helper_slide_padding_right),
                    getResources().getDimensionPixelSize(
                            R.dimen.link_helper_slide_padding_bottom) };
            helperView.showLargerHelp(R.drawable.link_indicator_double_slide, R.string.link_helper_double_finger_slide,
                    padding);
            rootView.addView(helperView);
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews() {
        buttonViews = findViewById(R.id.link_main_touchpad_btn_views);
        leftButton = (Button) findViewById(R.id.link_main_touchpad_leftButton);
        rightButton = (Button) findViewById(R.id.link_main_touchpad_rightButton);
        touchPad = (TouchPadView) findViewById(R.id.link_main_touchpad);
        initOtherButton();
        keyBoardView = (KeyBoardView) findViewById(R.id.link_touchpad_keyboardView);
        initPopupMenu();
        touchPad.setOnTouchListener(new TouchListener());
        rootView = (ViewGroup) findViewById(R.id.link_touch_pad_root_view);
        titleBar = (TitleBar) findViewById(R.id.link_touch_pad_title_view);

        leftButton.setOnTouchListener(new TouchPadLeftButtonListener(this));
        rightButton.setOnTouchListener(new TouchPadRightButtonListener(this));
        // A null handler makes the detector use the calling thread's looper, and false keeps
        // multitouch events in its input.
        gestureDetector = new GestureDetector(this, new GestureListener(), null, false);

        titleBar.addBackButton(new TouchPadCloseListener(this));
        titleBar.attachButton(otherOperationButton, false, new TouchPadToggleListener(this));
    }

    private void initOtherButton() {
        otherOperationButton = new ImageView(this);
        // Fixed width from resources and the full height of the parent, so the icon fills the
        // title bar's height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getResources()
                .getDimensionPixelSize(R.dimen.touch_pad_other_operation_button_width),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        otherOperationButton.setLayoutParams(lp);
        otherOperationButton.setImageDrawable(new DotsDrawable());
    }

    private void initPopupMenu() {
        PopupMenuView menu = new PopupMenuView(this);
        PopupMenuView.MenuItem keybordItem = new PopupMenuView.MenuItem(R.drawable.touch_pad_item_keyboard,
                R.string.link_menu_keyboard, new TouchPadKeyboardListener(this));
        PopupMenuView.MenuItem switchWindow = new PopupMenuView.MenuItem(R.drawable.touch_pad_item_switch,
                R.string.link_menu_switchwindow, new TouchPadSwitchWindowListener(this));
        PopupMenuView.MenuItem closeWindow = new PopupMenuView.MenuItem(R.drawable.touch_pad_item_close,
                R.string.link_menu_closewindow, new TouchPadCloseWindowListener(this));
        PopupMenuView.MenuItem toHomeItem = new PopupMenuView.MenuItem(R.drawable.touch_pad_item_desktop,
                R.string.link_menu_tablewindow, new TouchPadReturnDesktopListener(this));
        menu.setItems(keybordItem, switchWindow, closeWindow, toHomeItem);
        int indicatorHeight = getResources().getDimensionPixelSize(R.dimen.touch_pad_popup_indicator_height);
        int popupWindowWidth =
                getResources().getDimensionPixelSize(R.dimen.touch_pad_popup_window_width);
        popupWindow =
                new IndicatorPopupWindow(this, popupWindowWidth, indicatorHeight + menu.getTotalHeight(), menu);
        // Puts the indicator tip at 8/9 of the popup width, so a 360 px popup points from x = 320
        // on its top edge.
        popupWindow.setIndicator(new Point(popupWindow.getPopupWidth() * 8 / 9, indicatorHeight / 2),
                IndicatorView.Side.TOP,
                getResources().getColor(R.color.touchpad_item_bg_normal));
    }

    final void sendShortcutOne() {
        // The Alt + F4 command is sent to the server, and then the keys are released
        remoteInputSender.sendByteValue((byte) -79, 18);
        remoteInputSender.sendByteValue((byte) -79, 115);
        // The sleep blocks the calling thread for 100 ms between press and release. If it is
        // interrupted, the stack trace is printed and the releases are still sent.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        remoteInputSender.sendByteValue((byte) -78, 18);
        remoteInputSender.sendByteValue((byte) -78, 115);
    }

    /**
     * Sends the show-desktop shortcut.
     */
    final void sendShowDesktopKeys() {
        // Sends the virtual keys Win + D to the server, and then releases them
        //Function Key
        remoteInputSender.sendByteValue((byte) -79, 91);
        //Letter key
        remoteInputSender.sendByteValue((byte) -79, 68);
        // Same press, 100 ms pause, release order as sendShortcutOne, so both keys are held
        // together before being released.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //Function key
        remoteInputSender.sendByteValue((byte) -78, 91);
        //Letter key
        remoteInputSender.sendByteValue((byte) -78, 68);
    }

    final void showPopupMenu() {
        int[] loc = new int[2];
        otherOperationButton.getLocationOnScreen(loc);
        // Offsets the popup so its right edge lines up with three quarters of the button's width.
        // For example, a button at x = 600 with width 80 and a 360 px popup gives 600 + 60 - 360 =
        // 300. The top edge sits just under the button.
        popupWindow.showAt(rootView, 0,
                loc[0] + otherOperationButton.getWidth() * 3 / 4 - popupWindow.getPopupWidth(),
                loc[1] + otherOperationButton.getHeight());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Saves the keyboard view's unsent text when the activity stops.
        if (keyBoardView != null) {
            keyBoardView.saveUnsentText();
        }
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the keyboard shown, the result of checkInputEmpty decides whether the delete key is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyBoardView.isShown()) {
                return keyBoardView.checkInputEmpty(false);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While an extra child such as the help overlay is on rootView, back does nothing and
            // is consumed.
            if (rootView.getChildCount() > 2) {
                return true;
            } else {
                if (keyBoardVisible || keyBoardView.isShown()) {
                    dismissLoadingDialog();
                    return true;
                }
                // If the keyboard is not open, the back key returns to the home screen
                Intent intent = new Intent(this,
                        RemoteControlBaseApplication.getApp().getActivityClass("HomeActivity"));
                // CLEAR_TOP with SINGLE_TOP brings back an existing home activity instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setPackage(getPackageName());
                startActivity(intent);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the keyboard and shows the mouse button row again. It is called on back and on every
     * first-finger down on the pad.
     */
    private void dismissLoadingDialog() {
        if (keyBoardView != null) {
            keyBoardView.hide();
            keyBoardVisible = false;
        }
        buttonViews.setVisibility(View.VISIBLE);

    }

    @Override
    public void onSignalLevel(int type) {

    }

    /**
     * onDoubleTap only sets the flag in one-finger mode. The double tap itself is sent on
     * ACTION_UP, or it turns into a drag if the finger moves first.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        // Used to detect the double-click

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (touchState == oneFingerMode) {
                doubleTapped = true;
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // GestureDetector calls this only after the double-tap timeout passes without a second
            // tap, so a double tap never also sends a click.
            touchCommandSender.click();
            return super.onSingleTapConfirmed(e);
        }
    }

    private class TouchListener implements View.OnTouchListener {
        /**
         * Updated after each one-finger move to the last sent position, while downPoint keeps the
         * original touch-down point used for the slop checks.
         */
        private float downX;
        private float downY;
        private long downTime = 0;
        private PointF downPoint = new PointF();
        /**
         * Previous position for two-finger scroll deltas; set on ACTION_DOWN and after every
         * two-finger move.
         */
        float lastX;
        float lastY;
        /**
         * Finger distance when the second finger lands; pinchDistance holds the current distance.
         */
        float startDistance;
        float pinchDistance;
        /**
         * Slop in pixels for the two-finger choice, while axisSlop (5) decides when a one-finger
         * touch starts moving.
         */
        private final int touchSlop = 15;

        private final int axisSlop = 5;

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            final int action = ev.getAction();
            // Masking removes the pointer-index bits, so secondary pointer down and up events
            // match their cases.
            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Close the keyboard as soon as the touch area is touched
                dismissLoadingDialog();
                touchState = oneFingerMode;
                downX = ev.getX();
                downY = ev.getY();
                downPoint.set(downX, downY);
                lastX = downX;
                lastY = downY;
                downTime = System.currentTimeMillis();
                touchPad.onPointerDown(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Checked in priority order: a double tap without movement sends the double tap, a
                // drag sends the release, and a quick two-finger tap sends the long press. All
                // flags are then reset for the next gesture.
                if (doubleTapped) {
                    touchCommandSender.sendDoubleTap();
                } else if (dragging) {
                    touchCommandSender.sendPressUp();
                } else if (twoFingerTap && System.currentTimeMillis() - downTime < tapTimeoutMs) {
                    touchCommandSender.sendLongPress();
                }
                doubleTapped = false;
                dragging = false;
                twoFingerTap = false;
                scrolling = false;
                touchState = idleMode;
                touchPad.clearTrails();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtil.debug(tag, "action pointer up");
                // Lifting one of two fingers restarts downTime, so ACTION_UP measures the gap
                // between the two lifts. For example, both fingers down at 0 ms, the first lift at
                // 100 ms and the last at 180 ms gives 80 < 150, so a long press is sent.
                if (touchState == twoFingerMode) {
                    downTime = System.currentTimeMillis();
                    touchState = pointerUpMode;
                } else {
                    touchState = idleMode;
                }
                touchPad.onPointerUp(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                handlePointerMove(ev);
                touchPad.onPointerMove(ev);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtil.debug(tag, "action pointer down");
                if (ev.getPointerCount() == pinchFingerCount) {
                    touchState = twoFingerMode;
                    startDistance = distanceBetweenPointers(ev);
                    if (System.currentTimeMillis() - downTime < tapTimeoutMs) {
                        twoFingerTap = true;
                    }
                } else {
                    touchState = idleMode;
                }
                // A second finger ends any drag: the press is released and the double-tap and drag
                // flags are cleared.
                if (dragging) {
                    touchCommandSender.sendPressUp();
                }
                doubleTapped = false;
                dragging = false;
                touchPad.onPointerDown(ev);
                break;
            }
            // Runs after the switch, so onDoubleTap sees the touchState that ACTION_DOWN has just
            // set.
            gestureDetector.onTouchEvent(ev);
            return true;
        }

        private void handlePointerMove(MotionEvent ev) {
            switch (touchState) {
            case oneFingerMode:
                float xOffset = Math.abs(ev.getX() - downPoint.x);
                float yOffset = Math.abs(ev.getY() - downPoint.y);
                // Once either axis passes axisSlop from the original point, scrolling stays true
                // and every later move is sent.
                if (xOffset > axisSlop || yOffset > axisSlop || scrolling) {
                    // A double tap followed by movement presses once and starts a drag; clearing
                    // doubleTapped keeps the press from repeating.
                    if (doubleTapped) {
                        touchCommandSender.sendPressDown();
                        dragging = true;
                    }
                    scrolling = true;
                    // Delta from the last sent position, truncated to int; a move from 100 to
                    // 107.6 sends 7.
                    int deltaX = (int) (ev.getX() - downX);
                    int deltaY = (int) (ev.getY() - downY);
                    touchCommandSender.sendMoveTo(deltaX, deltaY);
                    doubleTapped = false;
                    downX = ev.getX();
                    downY = ev.getY();
                }
                break;
            case twoFingerMode:
                handleTwoFingerMove(ev);
                break;
            default:
                break;
            }
        }

        /**
         * Uses pointer indices 0 and 1 and is reached only when two pointers are down.
         */
        private float distanceBetweenPointers(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * Picks the largest of the horizontal offset, the vertical offset (both for pointer 0 from
         * downPoint) and the pinch change, and acts only if it exceeds touchSlop. The x axis wins
         * ties. For example, offsets of 20, 5 and 3 give a horizontal scroll.
         */
        private void handleTwoFingerMove(MotionEvent ev) {
            pinchDistance = distanceBetweenPointers(ev);
            float currentX = ev.getX();
            float currentY = ev.getY();

            float factorX = Math.abs(ev.getX() - downPoint.x);
            float factorY = Math.abs(ev.getY() - downPoint.y);
            float factorPinch = Math.abs(pinchDistance - startDistance);

            if (factorX >= factorY && factorX >= factorPinch && factorX > touchSlop) {
                // The delta is last minus current, so moving the fingers left by 10 px sends +10.
                touchCommandSender.sendMoveScaled((int) (lastX - currentX), 0);
                twoFingerTap = false;
            } else if (factorY > factorX && factorY > factorPinch && factorY > touchSlop) {
                touchCommandSender.sendMoveScaled(0, (int) (lastY - currentY));
                twoFingerTap = false;
            } else if (factorPinch > factorX && factorPinch > factorY && factorPinch > touchSlop) {
                twoFingerTap = false;
            }
            lastX = currentX;
            lastY = currentY;
        }
    }
}
