/*
 * Base fragment for screens hosted by AbsActivity. onCreateView inflates layoutId() without a
 * parent, makes the root clickable and then calls initViews, after which findView can be used. If
 * isReady reports false, it shows an error toast and finishes the host instead. The host calls
 * interceptBackPress and onLeave, and resolveTitle takes a title from the arguments or falls back
 * to defaultTitleRes.
 */
package cn.m4399.ea.support.app;

import app.sdk.util.ResourceHelper;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Base fragment hosted by {@link AbsActivity}.
 */
public abstract class AbsFragment extends DialogFragment {
    public View rootView;

    public boolean isReady() {
        return true;
    }

    public abstract int layoutId();

    public abstract void initViews();

    public boolean interceptBackPress() {
        return false;
    }

    public void onLeave() {
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (!isReady()) {
            Toast.makeText(getActivity(), ResourceHelper.getStringId("m4399ea_support_error_broken_state"),
                    Toast.LENGTH_SHORT).show();
            finishActivity();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // No parent is passed, so the root's XML layout params are not applied here; the fragment
        // manager attaches the view.
        rootView = inflater.inflate(layoutId(), null, false);

        // Intercept click events so they do not pass through to views below
        rootView.setClickable(true);

        initViews();

        return rootView;
    }

    /**
     * Valid only after onCreateView has set rootView; an earlier call throws a
     * NullPointerException.
     */
    public final <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    public int defaultTitleRes() {
        return ResourceHelper.getStringId("m4399ea_support_action_return");
    }

    /**
     * The same key is tried first as an int resource id and then as a string. A String stored
     * under the key reads as 0 through getInt, so it falls through to the string check.
     */
    public final String resolveTitle() {
        final Bundle args = getArguments();
        if (args != null) {
            int res = args.getInt("AbsFragment.KEY_FRAGMENT_TITLE", 0);
            if (res != 0) {
                return getString(res);
            }

            String text = args.getString("AbsFragment.KEY_FRAGMENT_TITLE", "");
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        return getString(defaultTitleRes());
    }

    public final void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void goBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
