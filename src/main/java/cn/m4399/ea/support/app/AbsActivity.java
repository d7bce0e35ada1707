/*
 * Host activity that shows one entry fragment named in its launch intent. ActivityLauncher builds
 * that intent with the fragment class name and a Bundle of arguments. onCreate reads them back,
 * creates the fragment by reflection, gives it the Bundle and places it in the container view. If
 * the intent or the fragment is missing, it finishes with an error toast instead. Later screens
 * are swapped in with replaceFragment, and back presses and finish are first offered to the
 * visible AbsFragment.
 */
package cn.m4399.ea.support.app;

import app.sdk.util.ActivityHelper;
import app.sdk.util.CheckUtils;
import app.sdk.core.util.ReflectHelper;
import app.sdk.util.ResourceHelper;
import app.sdk.util.Sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * The container activity for FragmentActivity to maintain and manage the fragments.
 */
public abstract class AbsActivity extends FragmentActivity {
    public static final String KEY_ACTIVITY_THEME = "AbsActivity.KEY_ACTIVITY_THEME";
    // Activity layout resId, default: m4399ea_support_activity
    public static final String KEY_ACTIVITY_LAYOUT = "AbsActivity.KEY_ACTIVITY_LAYOUT";
    // Fragment name used to as session entry.
    public static final String KEY_ENTRY_FRAGMENT = "AbsActivity.KEY_ENTRY_FRAGMENT";
    // Arguments passed through to the entry fragment.
    public static final String KEY_PASSTHROUGH_ARGS = "AbsActivity.KEY_PASSTHROUGH_ARGS";

    /**
     * Filled by readIntentExtras before onCreate uses them; layoutRes falls back to the default
     * support layout.
     */
    public int layoutRes;
    public String fragmentName;
    public Bundle passthroughArgs;

    /**
     * Creates a launcher to start the given activity.
     *
     * @param owner        The Activity to start other activity.
     * @param activityClez Activity class.
     * @return A quick launcher.
     */
    public static ActivityLauncher Launcher(Activity owner, Class<? extends AbsActivity>
            activityClez) {
        return new ActivityLauncher(owner, activityClez);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras must be read before the fragment is created from fragmentName, and the theme is
        // set before setContentView so the layout inflates with it.
        if (!readIntentExtras()) {
            finishWithError();
            return;
        }

        // A null instance ends the activity with the same error toast as missing extras.
        final Fragment target = ReflectHelper.createInstance(fragmentName, Fragment.class);
        if (target == null) {
            finishWithError();
            return;
        }
        target.setArguments(passthroughArgs);

        setTheme(Sdk.getThemeStyle());
        setContentView(layoutRes);
        // commitAllowingStateLoss avoids the exception a plain commit throws after the state has
        // been saved; the change can be lost if the activity is later restored.
        getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_NONE)
                .replace(ResourceHelper.getIdId("m4399_fragment_container"), target)
                .commitAllowingStateLoss();
    }

    /**
     * Calls super.finish directly, so the onLeave hook and the exit animation in finish are
     * skipped.
     */
    public void finishWithError() {
        ActivityHelper.showToastResId(ResourceHelper.getStringId("m4399ea_support_error_broken_state"));
        super.finish();
    }

    /**
     * With addToHistory the back-stack entry is named after the fragment class, so back returns to
     * the previous fragment with the reverse slide animations.
     */
    public final void replaceFragment(Fragment fragment, boolean addToHistory) {
        Sdk.Options options = Sdk.getOptions();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(options.slideInRightAnim, options.slideOutLeftAnim,
                        options.slideInLeftAnim, options.slideOutRightAnim);
        if (addToHistory) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.replace(ResourceHelper.getIdId("m4399_fragment_container"), fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        // Only the first AbsFragment that is visible, or that is the only fragment, gets onLeave,
        // and it gets it once.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof AbsFragment && (fragment.isVisible() || fragments.size() == 1)) {
                AbsFragment target = (AbsFragment) fragment;
                target.onLeave();
                break;
            }
        }

        super.finish();
        Sdk.Options options = Sdk.getOptions();
        overridePendingTransition(options.slideInLeftAnim, options.slideOutRightAnim);
    }

    @Override
    public void onBackPressed() {
        // Each visible AbsFragment is asked in turn; the first that returns true consumes the back
        // press.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof AbsFragment && fragment.isVisible()) {
                AbsFragment target = (AbsFragment) fragment;
                if (target.interceptBackPress()) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    /**
     * Returns false only when there is no intent. Missing extras still return true and leave
     * fragmentName or passthroughArgs null.
     */
    public final boolean readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            layoutRes = intent.getIntExtra(KEY_ACTIVITY_LAYOUT, ResourceHelper.getLayoutId("m4399ea_support_activity"));
            fragmentName = intent.getStringExtra(KEY_ENTRY_FRAGMENT);
            passthroughArgs = intent.getBundleExtra(KEY_PASSTHROUGH_ARGS);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builder for the launch intent. withFragment and withArgs may be called in any order before
     * start; withArgs replaces the default empty Bundle, which is attached only in start.
     */
    public static final class ActivityLauncher {
        public Activity activity;
        public Bundle args;
        public Intent intent;

        public ActivityLauncher(Activity activity, Class<? extends AbsActivity> activityClez) {
            this.activity = activity;
            args = new Bundle();
            intent = new Intent(activity, activityClez);
        }

        public ActivityLauncher withFragment(Class<? extends AbsFragment> targetFragment) {
            intent.putExtra(KEY_ENTRY_FRAGMENT, targetFragment.getName());
            return this;
        }

        public ActivityLauncher withArgs(Bundle args) {
            this.args = args;
            return this;
        }

        /**
         * Does nothing when the owner activity fails CheckUtils.isActivityValid.
         */
        public void start() {
            if (CheckUtils.isActivityValid(activity)) {
                intent.putExtra(KEY_PASSTHROUGH_ARGS, args);
                ActivityHelper.startActivitySafely(activity, intent);
            }
        }
    }
}
