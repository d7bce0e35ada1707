/*
 * Checks that ConfirmDialog shows its title, its button texts and an optional message, and that
 * each button reports its DialogInterface button constant to the listener. Views and strings are
 * found by resource name through ResourceHelper after host has initialised the Sdk with an
 * activity.
 */
package cn.m4399.ea.support.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewStub;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.sdk.util.ResourceHelper;
import app.sdk.util.Sdk;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {
    /**
     * Records the which argument of every click, in order.
     */
    private final List<Integer> clicks = new ArrayList<>();
    private final DialogInterface.OnClickListener listener = (dialog, which) -> clicks.add(which);
    private Activity activity;

    /**
     * Must run before any ResourceHelper lookup in a test, because it initialises the Sdk that
     * those lookups depend on.
     */
    private Activity host() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Sdk.Options options = new Sdk.Options();
        options.name = "m4399ea";
        Sdk.init(activity, options);
        return activity;
    }

    private static int id(String name) {
        return ResourceHelper.getIdId(name);
    }

    private static int string(String name) {
        return ResourceHelper.getStringId(name);
    }

    /**
     * Finds the view by resource name and casts it to TextView; the test fails with an exception
     * if the view is absent.
     */
    private static String text(ConfirmDialog dialog, String name) {
        return ((TextView) dialog.findViewById(id(name))).getText().toString();
    }

    @Test
    public void twoButtonsShowTheirTextsAndReachTheListeners() {
        ConfirmDialog dialog = new ConfirmDialog(host(), new AbsDialog.DialogParams().title("Title")
                .negativeButton(string("m4399ea_support_action_close"), listener)
                .positiveButton(string("m4399ea_support_action_return"), listener));
        dialog.show();

        assertEquals("Title", text(dialog, "m4399ea_support_id_tv_dialog_title"));
        assertEquals(activity.getString(string("m4399ea_support_action_close")), text(dialog, "m4399ea_support_id_tv_negative"));
        assertEquals(activity.getString(string("m4399ea_support_action_return")), text(dialog, "m4399ea_support_id_tv_positive"));
        // With no message set, the message view is not in the dialog at all.
        assertNull(dialog.findViewById(id("m4399ea_support_component_tv_message")));

        dialog.findViewById(id("m4399ea_support_id_tv_negative")).performClick();
        dialog.findViewById(id("m4399ea_support_id_tv_positive")).performClick();
        // Negative was clicked before positive, and the listener received the matching constants
        // in that order.
        assertEquals(Arrays.asList(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE), clicks);
    }

    @Test
    public void oneButtonWithMessage() {
        ConfirmDialog dialog = new ConfirmDialog(host(), new AbsDialog.DialogParams().title("Title")
                .positiveButton(string("m4399ea_support_action_return"), listener));
        // The message is set on the field after construction, before show builds the views.
        dialog.message = "Message";
        dialog.show();

        assertNull(dialog.findViewById(id("m4399ea_support_id_tv_negative")));
        // With a single button the divider stays an uninflated ViewStub.
        assertTrue(dialog.findViewById(id("m4399ea_support_id_stub_vertical_divider")) instanceof ViewStub);
        assertEquals("Message", text(dialog, "m4399ea_support_component_tv_message"));
        dialog.findViewById(id("m4399ea_support_id_tv_positive")).performClick();
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE), clicks);
    }
}
