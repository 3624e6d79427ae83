package com.gallelio.slidingmenu.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.gallelio.slidingmenu.NetworkTestSupport;
import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.exception.AppException;
import com.gallelio.slidingmenu.ui.activity.AccountTestSupport;
import com.sun.net.httpserver.HttpServer;
import com.velrilin.main.R;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How the remote classes fail when no answer comes: an empty reply, no server and no network all
 * give the network-error text. (An answer without the success mark gives the server's error code:
 * LoginTest shows it for a status other than 1, SendFriendRequestTest for an errorCode.)
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteErrorsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String backendHost = BonConstants.SERVER_HOSTS[1];
    private HttpServer silent;

    @Before
    public void backend() throws Exception {
        AccountTestSupport.reset();
    }

    @After
    public void backToTheStandIn() {
        BonConstants.SERVER_HOSTS[1] = backendHost;
        if (silent != null) {
            silent.stop(0);
        }
    }

    /** A server that answers 200 with nothing in the body. */
    @Test
    public void anEmptyReplyIsANetworkError() throws Exception {
        silent = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        silent.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        silent.start();
        BonConstants.SERVER_HOSTS[1] = "127.0.0.1:" + silent.getAddress().getPort() + "/";
        assertNetworkError(() -> new UserRO(context).login("13800000001", "123456"));
    }

    @Test
    public void noServerIsANetworkError() throws Exception {
        BonConstants.SERVER_HOSTS[1] = "127.0.0.1:" + closedPort() + "/";
        assertNetworkError(() -> new ExhibitionRO(context).listExhibitions(10, 1, false, "token"));
    }

    /** The mall's last-update time is the one call that does not fail: it falls back to 5. */
    @Test
    public void mallUpdateTimeIsFiveWithoutAnAnswer() throws Exception {
        BonConstants.SERVER_HOSTS[1] = "127.0.0.1:" + closedPort() + "/";
        assertEquals(5, new MallRO(context).getUpdateTime(1));
    }

    /** Without a network the call fails before anything is sent: no code reaches the phone. */
    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        NetworkTestSupport.cut();
        assertNetworkError(() -> {
            new UserRO(context).sendIdentifyingCode("13699990001", 0);
            return null;
        });
        assertNull(TestBackend.server().sentCode("13699990001"));
    }

    private void assertNetworkError(Callable<?> call) throws Exception {
        try {
            call.call();
            fail("no error");
        } catch (AppException e) {
            assertEquals(context.getString(R.string.netconnecterror), e.getMessage());
        }
    }

    private static int closedPort() throws Exception {
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }
}
