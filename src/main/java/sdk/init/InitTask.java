/*
 * Waits on a background thread until the three init callbacks have each counted down the latch,
 * then posts an InitFinishTask to the main looper; the final fields carry init's arguments through
 * to that step.
 */
package sdk.init;

import app.sdk.util.ResultCallback;
import app.sdk.util.Sdk;

import android.app.Activity;
import android.os.Handler;

import java.util.concurrent.CountDownLatch;

/**
 * 初始化线程任务。
 */
public class InitTask implements Runnable {

    public final CountDownLatch latch;

    public final SdkInit.Builder builder;

    public final ResultCallback<SdkInit> callback;

    public final Activity activity;

    public final String gameKey;

    public final boolean skipDialog;

    public InitTask(CountDownLatch latch, SdkInit.Builder builder, ResultCallback<SdkInit> callback, Activity activity, String gameKey, boolean skipDialog) {
        this.latch = latch;
        this.builder = builder;
        this.callback = callback;
        this.activity = activity;
        this.gameKey = gameKey;
        this.skipDialog = skipDialog;
    }

    @Override
    public void run() {
        try {
            // Blocks until the count reaches zero; if the thread is interrupted, only a stack
            // trace is printed and the finish step is never posted.
            this.latch.await();
            Handler mHandler = new Handler(Sdk.getContext().getMainLooper());
            mHandler.post(new InitFinishTask(this));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
