/*
 * Base dialog whose theme, layout and width come from a DialogParams. onCreate sets the layout and
 * then calls bindViews and setupContent in that order, so subclasses wire views before filling
 * them. The width is applied again whenever the window gains focus. The text setters and
 * inflateStub look views up by id and skip ids that are not in the layout. DialogParams is a
 * chainable holder for the title, buttons, cancelability, theme and width resources.
 */
package cn.m4399.ea.support.app;

import app.sdk.util.CheckUtils;
import app.sdk.util.Logger;
import app.sdk.util.ResourceHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Base dialog configured by {@link DialogParams}.
 */
public abstract class AbsDialog extends Dialog {
    public DialogParams params;

    /**
     * params.themeRes is read by the super call before any check, so params must not be null.
     */
    public AbsDialog(@NonNull Activity context, DialogParams params) {
        super(context, params.themeRes);

        if (!CheckUtils.isActivityValid(context)) {
            Logger.logErrorAlways("Activity used to create dialog is invalid");
            return;
        }

        this.params = params;
    }

    public abstract void setupContent();

    public abstract void bindViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(params.layoutRes);
        bindViews();
        setupContent();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        applyWidth();
    }

    /**
     * Any Throwable from super.show is logged by its message and swallowed, so callers never see a
     * failed show.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Throwable throwable) {
            Logger.logErrorIfLoggable("Show dialog exception: %s", throwable.getMessage());
        }
    }

    /**
     * A widthRes of 0 or less keeps the theme's width. Otherwise the dimension is read as a
     * truncated pixel offset and written into the window attributes.
     */
    public final void applyWidth() {
        if (params.widthRes > 0) {
            Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                params.width = getContext().getResources()
                        .getDimensionPixelOffset(this.params.widthRes);
                dialogWindow.setAttributes(params);
            }
        }
    }

    /**
     * Both title setters target the same title view, so the one called last wins.
     */
    public final void setTitle(int titleResId) {
        setTextRes(ResourceHelper.getIdId("m4399ea_support_id_tv_dialog_title"), titleResId);
    }

    public final void setTitle(CharSequence text) {
        setText(ResourceHelper.getIdId("m4399ea_support_id_tv_dialog_title"), text);
    }

    public final void setTextRes(int id, int resId) {
        TextView view = findViewById(id);
        if (view != null) {
            view.setText(resId);
        }
    }

    public final void setText(int id, CharSequence text) {
        TextView view = findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * Does nothing when no view with this id exists.
     */
    public final void inflateStub(int id) {
        ViewStub stub = findViewById(id);
        if (stub != null) {
            stub.inflate();
        }
    }

    /**
     * Defaults are not cancelable, the base dialog theme and the normal width. Null text and a
     * zero resource id leave the title or a button unset.
     */
    public static class DialogParams {
        public String title;
        public int titleRes;

        public int layoutRes;

        public CharSequence positiveText;
        public int positiveRes;
        public DialogInterface.OnClickListener positiveListener;

        public CharSequence negativeText;
        public int negativeRes;
        public DialogInterface.OnClickListener negativeListener;

        public boolean cancelable = false;

        public int themeRes = ResourceHelper.getStyleId("m4399ea.support.Theme.Dialog.Base");
        public int widthRes = ResourceHelper.getDimenId("m4399ea_support_dialog_width_normal");

        public DialogParams title(String title) {
            this.title = title;
            return this;
        }

        public DialogParams titleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public DialogParams layout(int layoutResId) {
            this.layoutRes = layoutResId;
            return this;
        }

        public DialogParams negativeButton(int negativeRes,
                                           DialogInterface.OnClickListener negativeListener) {
            this.negativeRes = negativeRes;
            this.negativeListener = negativeListener;
            return this;
        }

        public DialogParams positiveButton(int positiveRes,
                                           DialogInterface.OnClickListener positiveListener) {
            this.positiveRes = positiveRes;
            this.positiveListener = positiveListener;
            return this;
        }

        public DialogParams theme(int themeRes) {
            this.themeRes = themeRes;
            return this;
        }

        public DialogParams width(int widthRes) {
            this.widthRes = widthRes;
            return this;
        }
    }
}
