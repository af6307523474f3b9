/*
 * Runs an IP-call session through the SocketUtils singleton directly, with Session as the listener
 * that records each callback. The main screen is built first because its login check writes the
 * call socket's address into BMapApiApp.IP_SOCKET_ADDRESS. The listener must be set before
 * socketConnect is called. Credit comes from markPaid on the test server. With credit, the balance
 * reminder arrives; without it, verification fails with ERROR_NO_MONEY and the phone is closed.
 */
package app.raldelin.io.ui.ipphone.socket;

import static app.raldelin.io.AppTestSupport.*;
import static org.junit.Assert.*;

import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.ipphone.enumtype.VerFiType;
import app.raldelin.io.ui.ipphone.listener.MyCallBack;
import app.raldelin.io.ui.ipphone.socket.ilistener.ISocketListener;
import app.raldelin.io.ui.main.MainActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The IP-call socket session (no screen of this tree starts it: SocketUtils is called as its caller would). The
 * login check names the server's call socket; the session logs in with the appkey and uid, sends the number, and the
 * server answers it from the user's call credit.
 */
@RunWith(RobolectricTestRunner.class)
public class IpCallSocketTest {

    @Test
    public void aCallIsAnsweredWithTheCreditLeft() throws Exception {
        JsonObject ann = loggedInUser("Ann");
        // Ann gets 5 of call credit, which the session reports back as "5.00".
        server().markPaid(ann.get("uid").getAsString(), 5);
        Session call = call("13800138000");
        await(() -> call.reminder != null);
        assertEquals("5.00", call.reminder);
        assertTrue(call.connected);
        // Closing from the client side must still reach the listener's closePhone.
        SocketUtils.getInstance().closeConnect();
        assertTrue(call.closed);
    }

    @Test
    public void aCallWithoutCreditIsRefused() throws Exception {
        loggedInUser("Ann");
        Session call = call("13800138000");
        await(() -> call.failed != null);
        // There is no markPaid here, so Ann has no credit.
        assertEquals(VerFiType.ERROR_NO_MONEY, call.failed);
        assertTrue(call.closed);
    }

    /** The main screen checks the login (its answer names the call socket); then the session is started with a number. */
    private static Session call(String number) throws Exception {
        // The address is cleared first so that the wait below ends only after this main screen's
        // login check has written it again; a value left from an earlier test would let the wait
        // pass at once.
        BMapApiApp.IP_SOCKET_ADDRESS = "";
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> !BMapApiApp.IP_SOCKET_ADDRESS.isEmpty());
        Session call = new Session(number);
        // The listener is set before connecting, so that the first callbacks of this session reach
        // it.
        SocketUtils.getInstance().setWebSocketListener(call);
        SocketUtils.getInstance().socketConnect();
        return call;
    }

    /** What the call screen hears from the session. */
    private static class Session implements ISocketListener {
        final String number;
        /**
         * These are volatile so that the tests' polling in await sees the writes made by the
         * session callbacks.
         */
        volatile boolean connected, closed;
        volatile VerFiType failed;
        volatile String reminder;

        Session(String number) {
            this.number = number;
        }

        public void connectSuccess() {
            connected = true;
        }

        public void verfiFailed(VerFiType fiType) {
            failed = fiType;
        }

        /**
         * Nothing is recorded on a failed connect, so such a failure shows only in the waits,
         * whose conditions never become true.
         */
        public void connectFailed() {
        }

        public void verfiSuccess(MyCallBack callBack) {
            // Once verification passes, the session is handed the number to call.
            callBack.setNum(number);
        }

        public void balanceReminder(String type) {
            reminder = type;
        }

        public void closePhone() {
            closed = true;
        }
    }
}
