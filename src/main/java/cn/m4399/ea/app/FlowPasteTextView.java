/*
 * An EditText that, below Android 10 (API 29), watches its own touches for a long press and then
 * offers the clipboard text in a small floating tip. A touch-down starts a 700 ms Timer whose
 * LongPressTask checks that the finger has not drifted more than 20 pixels, marks the press as
 * long and posts a ShowTipRunnable to the main looper. That runnable calls showToolTip, which
 * reads the first clipboard item and, when ActivationManager.isValidCode accepts it, adds a window
 * just above the field. Touching the tip copies the text into the field, and touching outside only
 * removes the tip. The moved, longPressed and clipText fields are shared by the touch handler, the
 * timer task and the tip.
 */
package cn.m4399.ea.app;

import app.activation.ActivationManager;
import app.sdk.util.ResourceHelper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;

public class FlowPasteTextView extends EditText implements View.OnTouchListener {

    /**
     * Position of the last ACTION_DOWN in view pixels; ACTION_MOVE measures drift from this point.
     */
    public float downX;
    public float downY;
    /**
     * Written on the UI thread when a move passes 20 pixels and read by LongPressTask on the
     * Timer's thread to suppress the tip.
     */
    public boolean moved = false;
    /**
     * Set true by LongPressTask once the delay passes without a move; it makes ACTION_UP consume
     * the event.
     */
    public boolean longPressed = false;
    /**
     * Non-null only from ACTION_DOWN until the next up or other action; cancelling it drops a
     * LongPressTask that has not run yet.
     */
    public Timer pressTimer;
    /**
     * Clipboard text last read by showToolTip; the tip's touch handler copies it into the field.
     */
    public String clipText;

    /**
     * Root of the shown tip window. Non-null also means "already showing" to showToolTip and
     * hideToolTip.
     */
    public View tipView;

    public FlowPasteTextView(Context context) {
        this(context, null);
    }

    public FlowPasteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnTouchListener(this);

        // On API 29 and above long-click stays enabled and onTouch does nothing, so this
        // long-press path is off there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Disable feature of touch and popup system actionBar.
            setLongClickable(false);
        }
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 42 dip gives 115.5 + 0.5 = 116.
     */
    public static int dipToPx(Context context, float dipValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * density + 0.5f);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            switch (event.getAction()) {

                // Each down resets the shared state and starts a fresh Timer; the 700 ms delay is
                // the long-press threshold.
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    moved = false;
                    longPressed = false;
                    pressTimer = new Timer();
                    pressTimer.schedule(new LongPressTask(this), 700L); // Long time
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Straight-line drift from the down point: moving 15 px across and 16 px down
                    // gives about 21.9, which is over 20 and sets moved. Only the next down clears
                    // it.
                    double distance = Math.sqrt((event.getX() - downX) * (event.getX() - downX) +
                            (event.getY() - downY) * (event.getY() - downY));
                    if (distance > 20) {
                        moved = true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Cancelling here stops a short tap from showing a tip later.
                    if (pressTimer != null) {
                        pressTimer.cancel();
                        pressTimer = null;
                    }
                    // Returning true after a long press keeps the event from reaching EditText's
                    // own touch handling.
                    if (longPressed) {
                        return true;
                    }
                    break;

                // Any other action, such as ACTION_CANCEL, also drops the pending timer.
                default:
                    if (pressTimer != null) {
                        pressTimer.cancel();
                        pressTimer = null;
                    }
                    break;
            }
        }

        // False lets EditText handle the event as usual.
        return false;
    }

    /**
     * Returns true if a tip is already shown or was just added. Returns false when a system
     * service, the clip or its text is missing, or when the text fails isValidCode.
     */
    public boolean showToolTip() {
        if (tipView != null) {
            return true;
        }

        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context
                .CLIPBOARD_SERVICE);
        WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (mWindowManager == null || clipboard == null) {
            return false;
        }

        ClipData clipData = clipboard.getPrimaryClip();
        if (clipData == null) {
            return false;
        }

        // Only the first clip item is used; getText is null for items that are not text, such as
        // URIs.
        CharSequence text = clipData.getItemAt(0).getText();
        if (text == null) {
            return false;
        }
        // Stored before validation, so clipText holds the latest clip text even when no tip is
        // shown.
        clipText = text.toString();

        if (!ActivationManager.isValidCode(clipText)) {
            return false;
        }

        int x;
        int y;
        int[] location = new int[2];
        // The tip is 160 by 42 dip, centred over the field and placed just above its top edge. For
        // a field at screen x 100 and 600 px wide, with a 440 px tip, x = 100 + (600 − 440) / 2 =
        // 180.
        int width = dipToPx(getContext(), 160);
        int height = dipToPx(getContext(), 42);
        this.getLocationOnScreen(location);
        x = location[0] + (getWidth() - width) / 2;
        y = location[1] - height;

        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.format = PixelFormat.TRANSLUCENT;
        wmParams.gravity = Gravity.TOP | Gravity.LEFT;

        // WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE to the tip. NOT_TOUCH_MODAL and
        // NOT_FOCUSABLE let other touches and key input keep going to the app beneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        wmParams.width = width;
        wmParams.height = height;

        wmParams.x = x;
        wmParams.y = y;

        tipView = View.inflate(getContext(), ResourceHelper.getLayoutId
                ("m4399ea_activation_view_clipboard"), null);
        TextView tv = tipView.findViewById(ResourceHelper.getIdId("m4399ea_id_clipboard_text"));

        // The label is a localized prefix followed by the clipboard text.
        tv.setText(ResourceHelper.getStringByName("m4399ea_activation_clipboard_go") + clipText);

        tipView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch outside the tip only dismisses it
                if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                    hideToolTip();
                    return false;
                }

                // Any touch inside the tip, starting with its first ACTION_DOWN, fills the field
                // and puts the cursor at the end.
                setText(clipText);
                setSelection(clipText.length());

                hideToolTip();
                return true;
            }
        });

        // Until hideToolTip runs, the tip stays attached and tipView stops another tip from being
        // added.
        mWindowManager.addView(tipView, wmParams);

        return true;
    }

    /**
     * Does nothing when no tip is shown. Clearing tipView after removal lets showToolTip create a
     * new one.
     */
    public void hideToolTip() {
        if (tipView != null) {
            WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (mWindowManager == null) {
                return;
            }
            mWindowManager.removeView(tipView);
            tipView = null;
        }
    }
}
