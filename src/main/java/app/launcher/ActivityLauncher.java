/*
 * Starts an intent from an activity when CheckUtils.isGameCenterInstalled is true, or else can
 * open a web page in HtmlActivity. Both paths return quietly for an activity that CheckUtils
 * rejects, and they catch exceptions.
 */
package app.launcher;

import app.sdk.util.CheckUtils;
import app.sdk.util.StringUtils;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.ea.app.HtmlActivity;
import cn.m4399.ea.support.app.HtmlFragment;

public class ActivityLauncher {

    /**
     * Returns a new instance on each call.
     */
    public static ActivityLauncher getInstance() {
        return new ActivityLauncher();
    }

    public void startSafely(Activity parent, Intent intent) {
        if (!CheckUtils.isActivityValid(parent)) {
            return;
        }

        try {
            if (CheckUtils.isGameCenterInstalled()) {
                parent.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when the game center is missing or the start throws, but not after the
            // invalid-activity return.
            setLaunching(false);
        }
    }

    public void startOrShowHtml(Activity parent, Intent intent, String webUrl) {
        if (!CheckUtils.isActivityValid(parent)) {
            return;
        }

        try {
            if (CheckUtils.isGameCenterInstalled()) {
                parent.startActivity(intent);
                setLaunching(false);
                return;
            }

            // Try to show html.
            if (StringUtils.allNotEmpty(webUrl)) {
                HtmlFragment.newBuilder()
                        .setEntryUrl(webUrl)
                        .launch(parent, HtmlActivity.class);
                // With no installed game center and an empty url, nothing opens and setLaunching
                // is not called.
                setLaunching(true);
            }
        } catch (Exception e) {
            /* Avoid crash. */
        }
    }

    public void setLaunching(boolean toWeb) {
        // Ignored.
    }
}
