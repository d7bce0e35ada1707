/*
 * Exercises HttpRequest against the server started by StandIn, with the Sdk initialised with the
 * ON key before each test. execute parses asynchronously into the given bean class and delivers an
 * AlResult on the main looper. request returns the AlResult directly, and a failure reports either
 * the body's own code and message, a client-error code or a network error.
 */
package app.game.sdk.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bean.GameBoxConfig;
import app.bean.PopupConfig;
import app.sdk.util.Sdk;
import cn.m4399.ea.support.AlResult;
import sdk.init.SdkInit;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server is started for every test and stopped in stop, so the pointAtNothing call
        // below cannot affect other tests.
        server = StandIn.start();
        Sdk.Options options = new Sdk.Options();
        options.gameKey = StandIn.ON;
        Sdk.init(Robolectric.buildActivity(Activity.class).setup().get(), options);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Builds the label-index request with the key and the device JSON; a new builder is made for
     * each use.
     */
    private static HttpRequest labelIndex() {
        return HttpRequest.create()
                .url("https://m.4399api.com/openapiv2/label-index.html")
                .param("key", "sdk_dujia_cdkey")
                .param("device", SdkInit.buildDeviceJson());
    }

    @Test
    public void answerIsParsedAndDeliveredOnTheMainLooper() throws Exception {
        AtomicReference<AlResult<GameBoxConfig>> answer = new AtomicReference<>();
        AtomicReference<Looper> looper = new AtomicReference<>();
        labelIndex().execute(GameBoxConfig.class, result -> {
            looper.set(Looper.myLooper());
            answer.set(result);
        });
        // execute returns before the answer arrives, so the test polls until the callback has
        // stored it.
        StandIn.await(() -> answer.get() != null);

        assertSame(Looper.getMainLooper(), looper.get());
        assertTrue(answer.get().success());
        assertEquals(200, answer.get().code());
        assertTrue(answer.get().data().isAvailable());
        assertEquals(1, answer.get().data().getOpenType());
    }

    @Test
    public void failuresCarryTheirCause() throws Exception {
        // the body's code and message when the parser's check fails
        AlResult<PopupConfig> rejected = HttpRequest.create()
                .url("https://m.4399api.com/openapiv2/game-conf.html")
                .param("device", "{\"GAME_KEY\":\"none\"}")
                .request(PopupConfig.class);
        assertFalse(rejected.success());
        assertEquals(404, rejected.code());
        assertEquals("游戏不存在", rejected.message());

        AlResult<GameBoxConfig> status = HttpRequest.create()
                .url("https://m.4399api.com/openapiv2/no-such.html").request(GameBoxConfig.class);
        // An unknown page is reported as a client error code, not as a network failure.
        assertEquals(AlResult.NETWORK_ERROR_CLIENT_ERROR, status.code());

        StandIn.pointAtNothing();
        AlResult<GameBoxConfig> refused = labelIndex().request(GameBoxConfig.class);
        assertFalse(refused.success());
        assertTrue(refused.isNetworkError());
    }
}
