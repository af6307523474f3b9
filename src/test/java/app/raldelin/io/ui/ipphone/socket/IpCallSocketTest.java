package app.raldelin.io.ui.ipphone.socket;

import static app.raldelin.io.AppTestSupport.*;
import static org.junit.Assert.*;

import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * I2: the IP-call socket session. The replacement server serves no IP-phone WebSocket (its login check names none), so
 * the session refuses to start; its login, number and heartbeat exchange cannot run here.
 */
@RunWith(RobolectricTestRunner.class)
public class IpCallSocketTest {

    @Test
    public void withoutAServedSocketTheCallSessionDoesNotStart() {
        loggedInUser("Ann");
        Robolectric.buildActivity(MainActivity.class).setup(); // checks the login; the answer names no call socket
        assertEquals("", BMapApiApp.IP_SOCKET_ADDRESS);
        assertThrows(NoSocketAddressException.class, () -> SocketUtils.getInstance().socketConnect());
    }
}
