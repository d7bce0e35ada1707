/*
 * Runs on the main thread after the three init callbacks, turning the shared Builder into the
 * published SdkInit or starting over.
 */
package sdk.init;

import cn.m4399.ea.support.AlResult;

/**
 * 初始化完成任务。
 */
public class InitFinishTask implements Runnable {
    public final InitTask task;

    public InitFinishTask(InitTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Any check left false sends the user back to the confirm dialog, whose button reruns
        // init.
        if (SdkInit.isGameConfigLoaded() && SdkInit.isUpgradeChecked() && SdkInit.isActivationChecked()) {
            SdkInit instance = this.task.builder.build();
            SdkInit.setInstance(instance);
            task.callback.onResult(new AlResult<>(200, true, "success", SdkInit.getInstance()));
        } else {
            SdkInit.startInit(task.activity, task.gameKey, task.skipDialog, task.callback);
        }
    }
}
