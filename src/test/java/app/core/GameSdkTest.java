/*
 * Runs the public ExclusiveAgent calls end to end against the local HTTP server from StandIn.
 * initWith resets the SdkInit singleton, builds a fresh activity and blocks until the init
 * listener fires once. Pages are opened either through HtmlActivity or, once installGameCenter
 * registers the game center package with Robolectric's package manager, through game-center
 * intents; started pops the next launched intent. Redemption calls report through collect, which
 * records the error and the result and whether every callback ran on the main looper; answer(n)
 * waits for the nth result.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.m4399.ea.api.ExclusiveAgent;
import cn.m4399.ea.api.UseActivityCodeResult;
import cn.m4399.ea.api.UseGiftCodeResult;
import cn.m4399.ea.app.HtmlActivity;
import cn.m4399.ea.spi.OnInitGlobalListener;
import cn.m4399.ea.spi.OnInvokeListener;
import cn.m4399.ea.support.app.AbsActivity;
import cn.m4399.ea.support.app.HtmlFragment;
import sdk.init.SdkInit;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {
    private HttpServer server;
    private Activity activity;
    /**
     * Incremented by onInitComplete; initWith compares it with its value before the call to detect
     * that this init has finished.
     */
    private int completed;
    private final List<Object> results = new ArrayList<>();
    private Exception error;
    /**
     * Starts true and is ANDed in every callback, so a single callback off the main looper leaves
     * it false.
     */
    private boolean onMain = true;

    private final OnInitGlobalListener listener = new OnInitGlobalListener() {
        @Override
        public void onInitComplete() {
            completed++;
        }

        @Override
        public void onActivationState(int state, String reason) {
        }
    };

    @After
    public void stop() {
        // server stays null when no test called initWith, so it is stopped only if one was
        // started.
        if (server != null) {
            server.stop(0);
        }
    }

    private void initWith(String gameKey) throws Exception {
        if (server == null) {
            server = StandIn.start();
        }
        // Clearing the singleton makes init run again, which lets one test re-init with another
        // game key, as featureChecksFollowTheConfig does with OFF.
        SdkInit.setInstance(null);
        int before = completed;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExclusiveAgent.init(activity, gameKey, false, listener);
        // Waits for exactly one more completion than before, so a callback left over from an
        // earlier init cannot satisfy the wait.
        StandIn.await(() -> completed == before + 1);
    }

    private void installGameCenter() {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.m4399.gamecenter";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        // After this the SDK sees the game center as installed and switches from web pages to
        // game-center intents.
        shadowOf(activity.getPackageManager()).installPackage(pi);
    }

    private Intent started() {
        // Each call consumes one intent; it returns null when nothing has been started since the
        // last call.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The url of the HtmlActivity page that was started. */
    private String startedPage() {
        Intent intent = started();
        assertEquals(HtmlActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getBundleExtra(AbsActivity.KEY_PASSTHROUGH_ARGS).getString(HtmlFragment.KEY_ENTRY_URL);
    }

    private <T> OnInvokeListener<T> collect() {
        return (e, r) -> {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            error = e;
            results.add(r);
        };
    }

    @SuppressWarnings("unchecked")
    private <T> T answer(int n) throws InterruptedException {
        StandIn.await(() -> results.size() == n);
        return (T) results.get(n - 1);
    }

    @Test
    public void openGameHubPrefersTheGameCenter() throws Exception {
        initWith(StandIn.ON);
        ExclusiveAgent.openGameHub(activity);
        // Without the game center, openGameHub falls back to the download page for the ON key,
        // opened in HtmlActivity.
        assertEquals("https://www.example.com/gamebox/on/download", startedPage());

        installGameCenter();
        ExclusiveAgent.openGameHub(activity);
        Intent intent = started();
        assertEquals("com.m4399.gamecenter.action.GAME_DETAILS", intent.getAction());
        assertEquals("120745", intent.getStringExtra("game_id"));
    }

    @Test
    public void openActivityDetailUsesTheActivityList() throws Exception {
        initWith(StandIn.ON);
        ExclusiveAgent.openActivityDetailById(activity, "3102");
        assertEquals("https://huodong.example.com/on/activity/3102", startedPage());
        ExclusiveAgent.openActivityDetailById(activity, "9999");
        // An id missing from the activity list launches nothing at all.
        assertNull(started());

        installGameCenter();
        ExclusiveAgent.openActivityDetailById(activity, "3101");
        // With the game center installed, the activity detail opens through a data URI whose host
        // is activityDetail and that carries the id and the page url.
        Uri uri = started().getData();
        assertEquals("activityDetail", uri.getHost());
        assertEquals("3101", uri.getQueryParameter("id"));
        assertEquals("https://huodong.example.com/on/activity/3101", uri.getQueryParameter("url"));

        ExclusiveAgent.openActivityDetail(activity);
        uri = started().getData();
        // Without an id, the main activity entry 3100 and its main page url are used.
        assertEquals("3100", uri.getQueryParameter("id"));
        assertEquals("https://huodong.example.com/on/activity/main", uri.getQueryParameter("url"));
    }

    @Test
    public void openGiftDetailUsesTheGiftList() throws Exception {
        initWith(StandIn.ON);
        ExclusiveAgent.openGiftDetailById(activity, "4102");
        assertEquals("https://gift.example.com/on/gift/4102", startedPage());
        ExclusiveAgent.openGiftDetailById(activity, "9999");
        assertNull(started());
        ExclusiveAgent.openGiftDetail(activity);
        assertEquals("https://gift.example.com/on/gift/main", startedPage());

        installGameCenter();
        ExclusiveAgent.openGiftDetailById(activity, "4101");
        // The game center receives the gift id as an int extra, not the string that was passed in.
        assertEquals(4101, started().getIntExtra("intent.extra.gift.id", 0));
        ExclusiveAgent.openGiftDetail(activity);
        assertEquals(4100, started().getIntExtra("intent.extra.gift.id", 0));
    }

    @Test
    public void featureChecksFollowTheConfig() throws Exception {
        initWith(StandIn.ON);
        assertTrue(ExclusiveAgent.isGameHubEnabled());
        assertTrue(ExclusiveAgent.isActivityEnabled());
        assertTrue(ExclusiveAgent.isHasActivity());
        assertTrue(ExclusiveAgent.isActivityDetailEnabled());
        assertTrue(ExclusiveAgent.isGiftEnabled());
        assertTrue(ExclusiveAgent.isHasGift());
        assertTrue(ExclusiveAgent.isGiftDetailEnabled());

        // OFF: gifts switched off and no gifts listed.
        initWith(StandIn.OFF);
        assertTrue(ExclusiveAgent.isActivityEnabled());
        assertTrue(ExclusiveAgent.isHasActivity());
        assertTrue(ExclusiveAgent.isActivityDetailEnabled());
        assertFalse(ExclusiveAgent.isGiftEnabled());
        assertFalse(ExclusiveAgent.isHasGift());
        assertFalse(ExclusiveAgent.isGiftDetailEnabled());
    }

    @Test
    public void useAgentIsSentAsTheChannel() throws Exception {
        initWith(StandIn.ON);
        ExclusiveAgent.useAgent("agent-77");
        // The agent set by useAgent is sent in the device JSON under CANAL_IDENTIFIER.
        assertEquals("agent-77", new JSONObject(SdkInit.buildDeviceJson()).getString("CANAL_IDENTIFIER"));
    }

    @Test
    public void activityCodeRedeemsOnce() throws Exception {
        initWith(StandIn.ON);
        ExclusiveAgent.useActivityCode("ACTON0001", "role", collect());
        UseActivityCodeResult r = answer(1);
        assertTrue(r.result);
        assertEquals("兑换成功", r.message);

        // A second use of the same code is refused with the already-used message.
        ExclusiveAgent.useActivityCode("ACTON0001", "role", collect());
        r = answer(2);
        assertFalse(r.result);
        assertEquals("兑换码已被使用", r.message);

        ExclusiveAgent.useActivityCode("", "role", collect());
        // An empty code gives a false result and no error, and the callback still runs on the main
        // looper.
        assertFalse(this.<UseActivityCodeResult>answer(3).result);
        assertNull(error);
        assertTrue(onMain);
    }

    @Test
    public void giftCodeRedeemsOnce() throws Exception {
        initWith(StandIn.ON);
        ExclusiveAgent.useGiftCode("GIFTON0002", "role", collect());
        UseGiftCodeResult r = answer(1);
        assertTrue(r.result);
        assertEquals("兑换成功", r.message);

        ExclusiveAgent.useGiftCode("GIFTON0002", "role", collect());
        r = answer(2);
        assertFalse(r.result);
        assertEquals("兑换码已被使用", r.message);
    }

    @Test
    public void redemptionWithoutServerGivesAnError() throws Exception {
        initWith(StandIn.ON);
        // From here on requests reach no server, so the callback gets a null result and a non-null
        // error.
        StandIn.pointAtNothing();
        ExclusiveAgent.useActivityCode("ACTON0001", "role", collect());
        assertNull(answer(1));
        assertNotNull(error);
    }
}
