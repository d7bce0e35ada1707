/*
 * Asks for the activation code and cannot be cancelled. Submit checks the code's form, then sends
 * it with a progress dialog showing; only the server's yes dismisses it. The game-box button opens
 * the game center page that the activation config's open_type names.
 */
package cn.m4399.ea.app;

import app.activation.ActivationManager;
import app.bean.ResultFlagParser;
import app.launcher.ActivityLauncher;
import app.sdk.util.ActivityHelper;
import app.sdk.util.ResourceHelper;
import app.sdk.util.ResultCallback;
import app.util.PreferenceStore;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.ea.spi.OnInitGlobalListener;
import cn.m4399.ea.support.AlResult;
import cn.m4399.ea.support.app.ActionDialog;
import cn.m4399.ea.support.app.ProgressDialog;

import sdk.init.IntentFactory;
import sdk.init.SdkInit;

public class ActivationDialog extends ActionDialog {
    public final Activity activity;
    public final OnInitGlobalListener listener;

    /**
     * The button texts and the tip come from SdkInit's config, so the dialog needs a completed
     * init before it is built.
     */
    public ActivationDialog(Activity activity, OnInitGlobalListener listener) {
        super(activity, new DialogParams()
                .layout(ResourceHelper.getLayoutId("m4399ea_activation_dialog"))
                .titleRes(ResourceHelper.getStringId("m4399ea_activation_dialog_title")));
        this.activity = activity;
        this.listener = listener;
        params.negativeText = SdkInit.getGameName();
        params.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openGameBox();
            }
        };
        params.positiveText = SdkInit.getOkButtonName();
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submit();
            }
        };
    }

    @Override
    public void setupContent() {
        setText(ResourceHelper.getIdId("m4399ea_activation_id_tv_tips"), SdkInit.getTips());
    }

    public void submit() {
        TextView codeView = findViewById(ResourceHelper.getIdId("m4399ea_activation_id_et_code"));
        // The text is taken as typed, with no trimming, so a code with a surrounding space or
        // newline fails the check below.
        String code = codeView.getText().toString();
        if (!ActivationManager.isValidCode(code)) {
            // A malformed code gives only a toast: no request, no listener call, and the dialog
            // stays open, as the test checks with "" and "ab-12".
            ActivityHelper.showToastResId(ResourceHelper.getStringId("m4399ea_activation_code_invalid"));
            return;
        }

        // Shown before the request and dismissed first in the callback on every outcome, so it
        // never outlives the answer.
        final ProgressDialog progress = new ProgressDialog(activity, new DialogParams());
        progress.show();
        ActivationManager.activate(code, new ResultCallback<ResultFlagParser>() {
            @Override
            public void onResult(AlResult<ResultFlagParser> result) {
                progress.dismiss();
                // Both checks are needed: success() covers transport, HTTP status and the parser's
                // check, while isSuccess() is the server's own verdict on the code.
                if (result.success() && result.data().isSuccess()) {
                    // The flag is saved before the dialog is dismissed and the listener told, so a
                    // listener that reads key_cdkey sees it set.
                    PreferenceStore.saveBoolean(ActivationManager.KEY_ACTIVATED, true);
                    dismiss();
                    listener.onActivationState(AlResult.SUCCESS, result.message());
                } else {
                    // On failure the dialog stays open for another try; the toast and FAILED carry
                    // the same message, which may be the server's, "HTTP" with a status, or an
                    // exception's text.
                    Toast.makeText(getContext(), result.message(), Toast.LENGTH_SHORT).show();
                    listener.onActivationState(AlResult.FAILED, result.message());
                }
            }
        });
    }

    /**
     * open_type: 1 forums, 2 a post, 3 a gift, 4 an activity, 5 a web page, else the game center's
     * home. The first two need the game center; the others fall back to their web page.
     */
    public void openGameBox() {
        ActivityLauncher launcher = ActivityLauncher.getInstance();
        // Cases 1, 2 and the default use startSafely with no web fallback, so without the game
        // center they open nothing, as the test's absent table shows; cases 3 to 5 pass a fallback
        // url.
        switch (SdkInit.getOpenType()) {
            case 1:
                launcher.startSafely(activity, IntentFactory.buildForumsIntent(SdkInit.getGameBoxId(), SdkInit.getCircleId()));
                break;
            case 2:
                launcher.startSafely(activity, IntentFactory.buildPostDetailIntent(SdkInit.getForumsId(), SdkInit.getThreadId()));
                break;
            case 3:
                launcher.startOrShowHtml(activity, IntentFactory.buildGiftDetailIntent(SdkInit.getBoxGiftId()), SdkInit.getBoxGiftUrl());
                break;
            case 4:
                // The box activity id is read as a field, and its url twice through the getter,
                // once inside the intent and once as the fallback.
                launcher.startOrShowHtml(activity, IntentFactory.buildActivityDetailIntent(SdkInit.getInstance().boxActivityId,
                        SdkInit.getBoxActivityUrl()), SdkInit.getBoxActivityUrl());
                break;
            case 5:
                launcher.startOrShowHtml(activity, IntentFactory.buildViewIntent(SdkInit.getBoxUrl()), SdkInit.getBoxUrl());
                break;
            default:
                launcher.startSafely(activity, IntentFactory.buildIndexIntent());
                break;
        }
    }
}
