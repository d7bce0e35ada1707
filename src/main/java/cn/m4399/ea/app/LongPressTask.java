/*
 * A Timer task that fires 700 ms after a touch-down. If the finger stayed put, it flags the long
 * press and hands off to the main thread, because showToolTip works with views and windows.
 */
package cn.m4399.ea.app;

import android.os.Handler;

import java.util.TimerTask;

public class LongPressTask extends TimerTask {
    public final FlowPasteTextView view;

    public LongPressTask(FlowPasteTextView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (!view.moved) {
            view.longPressed = true;

            new Handler(view.getContext().getMainLooper())
                    .post(new ShowTipRunnable(this));
        }
    }
}
