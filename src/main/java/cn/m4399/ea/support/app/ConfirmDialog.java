/*
 * Confirmation dialog on ActionDialog with a fixed layout; when setupContent runs, it adds a
 * scrollable message view only if message has text.
 */
package cn.m4399.ea.support.app;

import app.sdk.util.ResourceHelper;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewStub;
import android.widget.TextView;

public class ConfirmDialog extends ActionDialog {
    public CharSequence message;

    public ConfirmDialog(Activity ctx, DialogParams params) {
        super(ctx, params.layout(ResourceHelper.getLayoutId("m4399ea_support_dialog_confirm_layout")));
    }

    @Override
    public void setupContent() {
        // message must be assigned before setupContent runs; a null or empty message leaves the
        // stub uninflated, so the dialog shows no message area at all.
        if (!TextUtils.isEmpty(message)) {
            ViewStub stub = findViewById(ResourceHelper.getIdId(
                    "m4399ea_support_component_stub_msg_view"));
            stub.inflate();
            TextView tvMsg = findViewById(ResourceHelper.getIdId(
                    "m4399ea_support_component_tv_message"));
            tvMsg.setMovementMethod(new ScrollingMovementMethod());
            tvMsg.setText(message);
        }
    }
}
