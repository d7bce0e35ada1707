/*
 * Dialog with an optional title and up to two buttons, built from DialogParams during bindViews. A
 * button shows when it has non-empty text or a positive resource id, and literal text takes
 * precedence over the resource. Its container is inflated from a ViewStub before its label is set.
 * With both buttons a divider stub is inflated; a lone button gets the single-button background
 * instead. Clicks go to the listener with this dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE.
 */
package cn.m4399.ea.support.app;

import app.sdk.util.ResourceHelper;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

public abstract class ActionDialog extends AbsDialog {
    public ActionDialog(@NonNull Activity activity, DialogParams params) {
        super(activity, params);
    }

    @Override
    public void bindViews() {
        setCancelable(params.cancelable);

        // 1. Setup title.
        if (params.title != null) {
            // If titleRes is also set, it is applied second and wins.
            setTitle(params.title);
        }
        if (params.titleRes > 0) {
            setTitle(params.titleRes);
        }

        // 2. Setup negative button
        final boolean hasNegative = shouldShowButton(params.negativeText, params.negativeRes);
        if (hasNegative) {
            // The stub must be inflated first; until then the label view is not in the layout and
            // the setters would skip it.
            inflateStub(ResourceHelper.getIdId("m4399ea_support_id_stub_negative_container"));
            if (TextUtils.isEmpty(params.negativeText)) {
                setTextRes(ResourceHelper.getIdId("m4399ea_support_id_tv_negative"), params.negativeRes);
            } else {
                setText(ResourceHelper.getIdId("m4399ea_support_id_tv_negative"), params.negativeText);
            }
            if (params.negativeListener != null) {
                setButtonClick(ResourceHelper.getIdId("m4399ea_support_id_tv_negative"), DialogInterface.BUTTON_NEGATIVE, params.negativeListener);
            }
        }

        // 3. Setup positive button
        final boolean hasPositive = shouldShowButton(params.positiveText, params.positiveRes);
        if (hasPositive) {
            inflateStub(ResourceHelper.getIdId("m4399ea_support_id_stub_positive_container"));
            if (TextUtils.isEmpty(params.positiveText)) {
                setTextRes(ResourceHelper.getIdId("m4399ea_support_id_tv_positive"), params.positiveRes);
            } else {
                setText(ResourceHelper.getIdId("m4399ea_support_id_tv_positive"), params.positiveText);
            }
            if (params.positiveListener != null) {
                setButtonClick(ResourceHelper.getIdId("m4399ea_support_id_tv_positive"), DialogInterface.BUTTON_POSITIVE, params.positiveListener);
            }
        }

        // 4. Apply divider and background for negative and positive button
        if (hasNegative && hasPositive) {
            inflateStub(ResourceHelper.getIdId("m4399ea_support_id_stub_vertical_divider"));
        } else {
            if (hasNegative) {
                // This lookup has no null check, so the inflated container must hold the label
                // view.
                findViewById(ResourceHelper.getIdId("m4399ea_support_id_tv_negative")).
                        setBackgroundResource(ResourceHelper.getDrawableId("m4399ea_support_dialog_btn_single_bg"));
            }
            if (hasPositive) {
                findViewById(ResourceHelper.getIdId("m4399ea_support_id_tv_positive")).
                        setBackgroundResource(ResourceHelper.getDrawableId("m4399ea_support_dialog_btn_single_bg"));
            }
        }

        // Also applied here, before the window first gains focus.
        applyWidth();
    }

    public void setButtonClick(int id, final int which, final DialogInterface.OnClickListener listener) {
        final View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(ActionDialog.this, which);
                }
            });
        }
    }

    /**
     * Empty text with resId 0 hides the button; null text with a valid resource id shows it.
     */
    public final boolean shouldShowButton(CharSequence text, int resId) {
        return !TextUtils.isEmpty(text) || resId > 0;
    }
}
