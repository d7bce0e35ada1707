/*
 * Robolectric tests of ExclusiveAgent.init against the server from StandIn. A good key must expose
 * its config through SdkInit's static getters. An unreachable host must show a retry dialog whose
 * button, once a server is up, completes init. An unknown key must end with a dialog and no
 * SdkInit instance. The update fields must follow whichever game was initialised last. Tests count
 * completions through the shared listener and wait by idling the main looper.
 */
package sdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.sdk.util.ResourceHelper;
import cn.m4399.ea.api.ExclusiveAgent;
import cn.m4399.ea.spi.OnInitGlobalListener;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private HttpServer server;
    /**
     * JUnit builds a fresh test instance per method, so this counter starts at 0 in every test.
     * The update test waits for 1 and then for 2.
     */
    private int completed;

    private final OnInitGlobalListener listener = new OnInitGlobalListener() {
        @Override
        public void onInitComplete() {
            completed++;
        }

        @Override
        public void onActivationState(int state, String reason) {
        }
    };

    /**
     * The server stays null in tests that never start one, and the retry test starts its server
     * only partway through.
     */
    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Clearing the SdkInit instance first means getInstance afterwards reflects only this init,
     * even when an earlier init in the same JVM or test had stored one.
     */
    private Activity initWith(String gameKey) throws Exception {
        SdkInit.setInstance(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExclusiveAgent.init(activity, gameKey, false, listener);
        return activity;
    }

    @Test
    public void initCompletesWithTheGameConfig() throws Exception {
        server = StandIn.start();
        initWith(StandIn.ON);
        StandIn.await(() -> completed == 1);

        assertEquals("120745", SdkInit.getGameBoxId());
        assertEquals("https://www.example.com/gamebox/on/download", SdkInit.getGameStoreDownloadUrl());
        assertEquals(2, SdkInit.getActivities().size());
        assertEquals("3101", SdkInit.getActivities().get(0).activityId);
        assertEquals(2, SdkInit.getGifts().size());
        assertEquals(3100, SdkInit.getActivityId());
        assertTrue(SdkInit.getEnabled());
        assertEquals(1, SdkInit.getOpenType());
        assertEquals(6101, SdkInit.getCircleId());
    }

    @Test
    public void failedInitShowsRetryDialogThatCompletesInit() throws Exception {
        // Points ea.api.host at a loopback port that was free and is closed again, so init cannot
        // connect.
        StandIn.pointAtNothing();
        initWith(StandIn.ON);
        // Init never completes here, so the test waits for the dialog instead of for the counter.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(ResourceHelper.getStringByName("m4399ea_init_dialog_title"),
                ((TextView) dialog.findViewById(ResourceHelper.getIdId("m4399ea_support_id_tv_dialog_title"))).getText().toString());
        // The retry action sits on the dialog's negative button, labelled with
        // m4399ea_init_dialog_confirm.
        TextView retry = dialog.findViewById(ResourceHelper.getIdId("m4399ea_support_id_tv_negative"));
        assertEquals(ResourceHelper.getStringByName("m4399ea_init_dialog_confirm"), retry.getText().toString());
        assertEquals(0, completed);

        // The server is started before the click, so the retried init finds a listening host at
        // the port StandIn.start has just set.
        server = StandIn.start();
        retry.performClick();
        StandIn.await(() -> completed == 1);
        assertFalse(dialog.isShowing());
        assertNotNull(SdkInit.getInstance());
    }

    @Test
    public void unknownGameKeyFailsInit() throws Exception {
        server = StandIn.start();
        initWith("no-such-game");
        // The server answers game-conf with code 404 for a key missing from its data. The test
        // then expects a dialog, no completion and a null instance.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(0, completed);
        assertEquals(null, SdkInit.getInstance());
    }

    @Test
    public void newerVersionFillsTheUpdateFields() throws Exception {
        server = StandIn.start();
        initWith(StandIn.ON);
        StandIn.await(() -> completed == 1);
        SdkInit init = SdkInit.getInstance();
        // For StandIn.ON the server's latest version must be newer than the one the SDK sends.
        // Version, versionCode and patchAvailable are read from that answer.
        assertTrue(SdkInit.getHasUpdate());
        assertEquals(2, init.versionCode);
        assertEquals("1.1.0", init.version);
        assertTrue(init.patchAvailable);

        // A second init with StandIn.OFF must reset getHasUpdate to false, so the flag follows the
        // latest init rather than sticking.
        initWith(StandIn.OFF);
        StandIn.await(() -> completed == 2);
        assertFalse(SdkInit.getHasUpdate());
    }
}
