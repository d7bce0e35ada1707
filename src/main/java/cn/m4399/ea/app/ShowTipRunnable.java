/*
 * Runs on the main looper after a long press and shows the clipboard tip for the task's view.
 */
package cn.m4399.ea.app;

public class ShowTipRunnable implements Runnable {


    public final LongPressTask task;

    public ShowTipRunnable(LongPressTask task) {
        this.task = task;

    }

    @Override
    public void run() {
        task.view.showToolTip();
    }
}
