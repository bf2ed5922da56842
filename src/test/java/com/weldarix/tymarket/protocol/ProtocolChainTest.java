/*
 * Sends a login request through the whole protocol chain against a local HttpServer and checks how
 * failures reach the registered callback. Before each test the server starts on a free port and
 * answers every path with the body stored in replies; SERVER_IP is pointed at it, then restored
 * afterwards. A reply with status 1 and reason 91 or 92 arrives as that error code. Reason 105
 * arrives with error code 0 and the reason left on the parsed model. An unreachable port gives
 * error code 90 and no models.
 */
package com.weldarix.tymarket.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.service.ProlManagerService;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Requests go ProtocolManager → ProlManagerService → HttpCommunicator → ProtocolParse → the
 * registered callback, answered by a small HTTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolChainTest {
    private HttpServer server;
    /** Reply body per path. */
    private final Map<String, String> replies = new ConcurrentHashMap<String, String>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build SERVER_IP.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = replies.getOrDefault(path, "").getBytes("UTF-8");
            // An empty body is announced with length -1, which HttpServer takes as no body; a
            // length of 0 would mean a chunked reply instead. Paths with no stored reply therefore
            // answer 200 with nothing.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        TymarketConfig.SERVER_IP = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Restored so that later tests in the same run do not aim at the stopped server.
        TymarketConfig.SERVER_IP = TymarketConfig.SERVER_PRODUCTION_IP;
    }

    @Test
    public void failuresArriveAsErrorCodesOrAsTheServersReason() throws Exception {
        replies.put("/login.php", "{\"status\":1,\"reason\":91}");
        assertEquals(91, send(login("a", "b")).errorCode);
        replies.put("/login.php", "{\"status\":1,\"reason\":92}");
        assertEquals(92, send(login("a", "b")).errorCode);

        replies.put("/login.php", "{\"status\":1,\"reason\":105}");
        Answer wrongPassword = send(login("a", "b"));
        assertEquals(0, wrongPassword.errorCode);
        assertEquals(1, wrongPassword.models[0].getStatus());
        assertEquals(105, wrongPassword.models[0].getReason());

        // A ServerSocket bound to a free port and closed at once leaves a port that refuses
        // connections, which is how the no-answer case is produced.
        try (ServerSocket closed = new ServerSocket(0)) {
            TymarketConfig.SERVER_IP = "127.0.0.1:" + closed.getLocalPort();
        }
        Answer noAnswer = send(login("a", "b"));
        assertEquals(90, noAnswer.errorCode);
        assertNull(noAnswer.models);
    }

    private static ProtocolRequestModel.Login login(String account, String password) {
        ProtocolRequestModel.Login login = ProtocolRequestModel.getInstance().new Login();
        login.setAccount(account);
        login.setPassword(password);
        return login;
    }

    /**
     * Filled in by the callback; errorCode stays -1 and models stays null if the callback never
     * runs.
     */
    private static final class Answer {
        volatile int errorCode = -1;
        volatile BaseProtocolModel[] models;
    }

    /** Sends one request as the app does and plays Android's part: start the service, run the looper. */
    private Answer send(BaseProtocolModel request) throws Exception {
        final Answer answer = new Answer();
        final CountDownLatch done = new CountDownLatch(1);
        IProtocolCallback callback = new IProtocolCallback() {
            public void refreshData(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
                answer.errorCode = errorCode;
                answer.models = models;
                done.countDown();
            }

            public void refreshImage(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
            }

            public void notifyPush(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
            }
        };
        ProtocolManager manager = ProtocolManager.getInstance();
        // The returned index identifies this registration; it travels with the request and is
        // needed again to unregister.
        int index = manager.registerProtocolCallback(request.getProtocol(), callback);
        manager.request(request, 0, index);

        Intent intent;
        // Other services may have been started earlier, so the started-service queue is drained
        // until the intent carrying the protocol service's action turns up.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!ProtocolManager.ACTION_PROTOCOL_SERVICE.equals(intent.getAction()));
        // Robolectric does not run started services on its own, so the service is created here and
        // given a start command with the captured intent.
        Robolectric.buildService(ProlManagerService.class, intent).create().startCommand(0, 1);
        // Up to 200 rounds of 50 ms, about 10 s in all: each round waits on the latch, then idles
        // the main looper so that any work posted to it runs.
        for (int i = 0; i < 200 && !done.await(50, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Unregistered before the assertion, so a timeout does not leave this callback registered
        // for the next request.
        manager.unRegisterProtocolCallback(request.getProtocol(), callback, index);
        assertEquals("no answer within 10 s", 0, done.getCount());
        return answer;
    }
}
