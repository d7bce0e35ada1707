/*
 * Progress dialog with a fixed layout: setupContent attaches a ProgressIndicator, tinted with the
 * progress color, to the spinner view, and bindViews shows message only when it has text. Back
 * presses are ignored, so the dialog can be closed only from code.
 */
package cn.m4399.ea.support.app;

import app.sdk.util.ResourceHelper;
import app.sdk.core.util.widget.progress.ProgressIndicator;

import android.app.Activity;
import android.text.TextUtils;

public class ProgressDialog extends AbsDialog {
    public CharSequence message;

    public ProgressDialog(Activity activity, DialogParams params) {
        super(activity, params.layout(ResourceHelper.getLayoutId("m4399ea_support_dialog_progress")));
    }

    @Override
    public void setupContent() {
        ProgressIndicator.attach(findViewById(ResourceHelper.getIdId("m4399ea_support_id_iv_cpb")),
                ResourceHelper.getColor(
                        ResourceHelper.getColorId("m4399ea_support_color_progress")), 0);
    }

    @Override
    public void bindViews() {
        if (!TextUtils.isEmpty(message)) {
            setText(ResourceHelper.getIdId("m4399_id_tv_progress_message"), message);
        }
    }

    @Override
    public void onBackPressed() {
        // 禁止取消
    }
}
