package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Starts the stand-in API server from stubs/ and points the SDK at it; waits for answers by
 * running the main looper.
 */
public final class StandIn {
    public static final String ON = "demo-activation-on";
    public static final String OFF = "demo-activation-off";

    public static HttpServer start() throws Exception {
        HttpServer server = ApiServer.start(0, "stubs/games.json");
        System.setProperty("ea.api.host", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** Points the SDK at a loopback port where nothing listens. */
    public static void pointAtNothing() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("ea.api.host", "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
