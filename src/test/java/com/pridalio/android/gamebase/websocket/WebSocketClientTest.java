/*
 * Checks WebSocketClient's error paths against a loopback port that nothing listens on. A send
 * must report exactly one error, and null callbacks or a disconnect before any connect must not
 * stop a later connect from reporting its failure.
 */
package com.pridalio.android.gamebase.websocket;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.pridalio.android.gamebase.base.GamebaseException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** WebSocketClient on OkHttp against a server that can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {

    private final BlockingQueue<GamebaseException> errors = new LinkedBlockingQueue<>();
    private WebSocketClient client;

    @Before
    public void start() throws Exception {
        // Port 0 picks a free port, and the try closes the socket before any test runs, so
        // connections to it fail.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            client = new WebSocketClient.Builder().setUri("ws://127.0.0.1:" + closed.getLocalPort()).build();
        }
    }

    private static WebSocketRequest request() {
        return new WebSocketRequest("launching", "getLaunching", "v1.0", "sample-app", 0);
    }

    @Test
    public void aRequestThatCannotConnectCompletesOnceWithAnError() throws Exception {
        client.send(request(), (socket, response, e) -> errors.add(e));
        // The first poll waits up to 5 s for the error; the second waits 1 s more and must find
        // none, so the callback completed only once.
        assertNotNull(errors.poll(5, TimeUnit.SECONDS));
        assertNull(errors.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void nullCallbacksAndAnEarlyDisconnectLeaveTheClientWorking() throws Exception {
        // A disconnect before any connect, and the null callbacks that follow, must pass without
        // throwing.
        client.disconnect();
        client.connect(null);
        client.send(request(), null);
        client.connect((socket, e) -> errors.add(e));
        assertNotNull(errors.poll(5, TimeUnit.SECONDS));
    }
}
