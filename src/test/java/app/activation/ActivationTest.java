/*
 * Robolectric tests of activation: each runs ExclusiveAgent.init against the server StandIn
 * starts, records listener calls as strings in events, then drives the dialog. They cover when the
 * dialog appears, how submit treats malformed and refused codes, what the game-box button starts
 * per open_type with and without the game center, the clipboard paste offer, and isValidCode.
 */
package app.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import app.sdk.util.ResourceHelper;
import cn.m4399.ea.api.ExclusiveAgent;
import cn.m4399.ea.app.ActivationDialog;
import cn.m4399.ea.app.FlowPasteTextView;
import cn.m4399.ea.app.LongPressTask;
import cn.m4399.ea.spi.OnInitGlobalListener;
import cn.m4399.ea.support.AlResult;
import cn.m4399.ea.support.app.AbsActivity;
import cn.m4399.ea.support.app.HtmlFragment;
import cn.m4399.ea.support.app.ProgressDialog;
import sdk.init.SdkInit;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private HttpServer server;
    /**
     * Entries are "complete", or the state code, a space and the reason, for example the
     * PROCESSING code followed by its reason; tests compare indexes 0 to 2.
     */
    private final List<String> events = new ArrayList<>();

    private final OnInitGlobalListener listener = new OnInitGlobalListener() {
        @Override
        public void onInitComplete() {
            events.add("complete");
        }

        @Override
        public void onActivationState(int state, String reason) {
            events.add(state + " " + reason);
        }
    };

    @Before
    public void start() throws Exception {
        server = StandIn.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private Activity initWith(String gameKey) throws Exception {
        // Both resets matter when one test inits twice: old events would break the size check and
        // the old SdkInit instance would be reused.
        events.clear();
        SdkInit.setInstance(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExclusiveAgent.init(activity, gameKey, false, listener);
        // Init answers on the main looper after a network call, so the test waits for its two
        // events: completion and the activation state.
        StandIn.await(() -> events.size() == 2);
        return activity;
    }

    private static TextView view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceHelper.getIdId(id));
    }

    private static String text(Dialog dialog, String id) {
        return view(dialog, id).getText().toString();
    }

    @Test
    public void initAsksForTheCodeOnlyWhenActivationIsOn() throws Exception {
        // The OFF key gives SUCCESS with no dialog at all; the ON key gives PROCESSING and a
        // non-cancellable ActivationDialog.
        initWith(StandIn.OFF);
        assertTrue(events.get(1).startsWith(AlResult.SUCCESS + " "));
        assertNull(ShadowDialog.getLatestDialog());

        initWith(StandIn.ON);
        assertEquals("complete", events.get(0));
        assertTrue(events.get(1).startsWith(AlResult.PROCESSING + " "));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ActivationDialog);
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // These texts come from the config the server returns for the ON key: the tips, the game
        // name on the negative button and the ok button name.
        assertEquals("本游戏需要激活码才能进入，可在游戏盒领取激活码。", text(dialog, "m4399ea_activation_id_tv_tips"));
        assertEquals("去游戏盒领取", text(dialog, "m4399ea_support_id_tv_negative"));
        assertEquals("提交", text(dialog, "m4399ea_support_id_tv_positive"));
    }

    @Test
    public void submitRejectsBadCodesAndTheStandInRefusesTheRest() throws Exception {
        initWith(StandIn.ON);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView code = view(dialog, "m4399ea_activation_id_et_code");
        TextView submit = view(dialog, "m4399ea_support_id_tv_positive");
        // "" fails the emptiness test and "ab-12" fails on the hyphen, so each gives the
        // invalid-code toast and nothing else.
        for (String bad : new String[] {"", "ab-12"}) {
            ShadowToast.reset();
            code.setText(bad);
            submit.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ResourceHelper.getStringByName("m4399ea_activation_code_invalid"),
                    ShadowToast.getTextOfLatestToast());
            // No progress dialog appeared and no event was added, so the request was never sent.
            assertSame(dialog, ShadowDialog.getLatestDialog());
            assertEquals(2, events.size());
        }

        // A well-formed code passes the local check, so the progress dialog shows at once and the
        // server's refusal arrives later as the third event.
        code.setText("ABC123");
        submit.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(progress.isShowing());
        StandIn.await(() -> events.size() == 3);
        assertEquals(AlResult.FAILED + " 激活码无效", events.get(2));
        assertEquals("激活码无效", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertTrue(dialog.isShowing());
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reports only the
        // start since the previous call, or "none".
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return "none";
        }
        // An explicit component means the web fallback: the class name and the entry url passed in
        // the passthrough bundle.
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName() + " " + intent
                    .getBundleExtra(AbsActivity.KEY_PASSTHROUGH_ARGS).getString(HtmlFragment.KEY_ENTRY_URL);
        }
        // A TreeMap sorts the extras by key, so the expected strings do not depend on bundle
        // order.
        TreeMap<String, Object> extras = new TreeMap<>();
        Bundle bundle = intent.getExtras();
        for (String key : bundle == null ? new ArrayList<String>() : bundle.keySet()) {
            extras.put(key, bundle.get(key));
        }
        return intent.getAction() + " " + intent.getDataString() + " " + extras;
    }

    @Test
    public void gameBoxButtonOpensWhatOpenTypeNames() throws Exception {
        Activity activity = initWith(StandIn.ON);
        TextView box = view(ShadowDialog.getLatestDialog(), "m4399ea_support_id_tv_negative");
        String html = "cn.m4399.ea.app.HtmlActivity https://";
        // Without the game center, types 1, 2 and 6 start nothing while 3 to 5 open HtmlActivity
        // on their web page.
        String[] absent = {"none", "none", html + "gift.example.com/on/cdkey-gift/4201",
                html + "huodong.example.com/on/cdkey-activity/3201", html + "www.example.com/on/cdkey", "none"};
        String[] installed = {
                "com.m4399.gamecenter.action.FORUMS_DETAILS null {circle_id=6101, game_id=120745}",
                "com.m4399.gamecenter.action.ROUTER null {intent.exta.gamehub.publish=extra_channel, "
                        + "intent.extra.gamehub.forums.id=7101, intent.extra.gamehub.post.id=8101, routerUrl=gamehub/post_detail}",
                "com.m4399.gamecenter.action.ROUTER null {intent.extra.gift.id=4201, routerUrl=gift/detail}",
                "android.intent.action.VIEW m4399://activityDetail?id=3201&url="
                        + "https%3A%2F%2Fhuodong.example.com%2Fon%2Fcdkey-activity%2F3201 {}",
                "android.intent.action.VIEW https://www.example.com/on/cdkey {}",
                "android.intent.action.VIEW m4399://launch?type=indexRecommend {}"};
        // The first pass uses the absent table, then the package is installed at the end of it, so
        // the second pass checks the installed table.
        for (String[] expected : new String[][] {absent, installed}) {
            for (int type = 1; type <= 6; type++) {
                // openType is set on the SdkInit instance directly so every type is tried without
                // another init; type 6 falls to the default case.
                SdkInit.getInstance().openType = type;
                box.performClick();
                assertEquals("open_type " + type, expected[type - 1], started(activity));
            }
            PackageInfo pi = new PackageInfo();
            pi.packageName = "com.m4399.gamecenter";
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = pi.packageName;
            shadowOf(activity.getPackageManager()).installPackage(pi);
        }
    }

    @Test
    public void longPressOffersAPlausibleClipboardCode() throws Exception {
        initWith(StandIn.ON);
        FlowPasteTextView field = (FlowPasteTextView) view(ShadowDialog.getLatestDialog(), "m4399ea_activation_id_et_code");
        ClipboardManager clipboard = (ClipboardManager) field.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "ab-12"));
        // A clipboard text that fails isValidCode gives no tip view; a valid one gives a tip
        // showing it.
        new LongPressTask(field).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(field.tipView);

        clipboard.setPrimaryClip(ClipData.newPlainText("code", "ABC123"));
        new LongPressTask(field).run();
        shadowOf(Looper.getMainLooper()).idle();
        TextView tip = field.tipView.findViewById(ResourceHelper.getIdId("m4399ea_id_clipboard_text"));
        assertTrue(tip.getText().toString().contains("ABC123"));
        // A touch down on the tip pastes the code into the field and removes the tip; the
        // arguments are down time, event time, action, x, y and meta state.
        field.tipView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("ABC123", field.getText().toString());
        assertNull(field.tipView);
    }

    @Test
    public void validCodesAreAsciiLettersAndDigitsOnly() {
        assertTrue(ActivationManager.isValidCode("abcXYZ0189"));
        // matches needs the whole string to fit [A-Za-z0-9]+, so spaces, a trailing newline, CJK
        // characters, full-width letters, Arabic-Indic digits and accented letters all fail, and
        // null fails the emptiness test.
        for (String bad : new String[] {null, " ", "ABC 123", "ABC123\n", "激活123", "ＡＢＣ", "١٢٣", "é1"}) {
            assertFalse(bad, ActivationManager.isValidCode(bad));
        }
    }
}
