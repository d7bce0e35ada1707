/*
 * Runs GameActivity against the server that StandIn starts and waits for its activation callback.
 * It then prints each ExclusiveAgent flag, then which activity each open call starts. Last, it
 * redeems a listed code and an empty one through both code methods. Apart from checking that init
 * completed, everything goes to standard output rather than into assertions.
 */
package example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.m4399.ea.api.ExclusiveAgent;
import cn.m4399.ea.support.app.AbsActivity;
import cn.m4399.ea.support.app.HtmlFragment;
import sdk.init.SdkInit;
import testsupport.StandIn;

/** Runs GameActivity against the stand-in server and prints what each SDK call does. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    @Test
    public void run() throws Exception {
        // StandIn.start also sets ea.api.host to the new server's port. It has to run before
        // GameActivity is built, because onCreate starts init.
        HttpServer server = StandIn.start();
        // GameActivity uses demo-activation-off; demo-activation-on asks for an activation code first.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Waits for onActivationState, not for onInitComplete, then asserts that init had
        // completed by then.
        StandIn.await(() -> game.activation != null);
        assertTrue(game.initComplete);

        System.out.println("isGameHubEnabled: " + ExclusiveAgent.isGameHubEnabled());
        System.out.println("isActivityEnabled: " + ExclusiveAgent.isActivityEnabled());
        System.out.println("isHasActivity: " + ExclusiveAgent.isHasActivity());
        System.out.println("isGiftEnabled: " + ExclusiveAgent.isGiftEnabled());
        System.out.println("isHasGift: " + ExclusiveAgent.isHasGift());

        ExclusiveAgent.openGameHub(game);
        started("openGameHub", game);
        // get(0) throws if the config has no activities. Gifts, by contrast, fall back to an empty
        // id when the list is empty.
        String activityId = SdkInit.getActivities().get(0).activityId;
        ExclusiveAgent.openActivityDetailById(game, activityId);
        started("openActivityDetailById(" + activityId + ")", game);
        ExclusiveAgent.openActivityDetail(game);
        started("openActivityDetail", game);
        String giftId = SdkInit.getGifts().isEmpty() ? "" : SdkInit.getGifts().get(0).giftId;
        ExclusiveAgent.openGiftDetailById(game, giftId);
        started("openGiftDetailById(" + giftId + ")", game);
        ExclusiveAgent.openGiftDetail(game);
        started("openGiftDetail", game);

        // Each code method is tried twice: once with a listed code and once with the empty string.
        // Each result is printed.
        for (String code : new String[] {"ACTOFF0001", ""}) {
            // A one-element array lets the callback lambda hand a value back to the loop, since a
            // lambda may only capture effectively final locals.
            String[] got = new String[1];
            ExclusiveAgent.useActivityCode(code, "hero",
                    (error, r) -> got[0] = error != null ? "error " + error.getMessage() : "result " + r.result + ", message " + r.message);
            // The callback may be posted to the main looper, so await idles that looper until
            // got[0] is set. It throws an AssertionError after 10 000 ms.
            StandIn.await(() -> got[0] != null);
            System.out.println("useActivityCode(\"" + code + "\"): " + got[0]);
        }
        for (String code : new String[] {"GIFTOFF0001", ""}) {
            String[] got = new String[1];
            ExclusiveAgent.useGiftCode(code, "hero",
                    (error, r) -> got[0] = error != null ? "error " + error.getMessage() : "result " + r.result + ", message " + r.message);
            StandIn.await(() -> got[0] != null);
            System.out.println("useGiftCode(\"" + code + "\"): " + got[0]);
        }
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Takes the next started intent and consumes it, so each call reports only what it started
     * itself. An intent with a KEY_PASSTHROUGH_ARGS bundle is shown as HtmlActivity with that
     * bundle's entry URL. Any other intent is shown by its action, data and extras, and null is
     * shown as "nothing".
     */
    private static void started(String call, Activity game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        String what = intent == null ? "nothing"
                : intent.hasExtra(AbsActivity.KEY_PASSTHROUGH_ARGS)
                        ? "HtmlActivity " + intent.getBundleExtra(AbsActivity.KEY_PASSTHROUGH_ARGS).getString(HtmlFragment.KEY_ENTRY_URL)
                        : "action " + intent.getAction() + ", data " + intent.getDataString() + ", extras " + intent.getExtras();
        System.out.println(call + " starts: " + what);
    }
}
