/*
 * Callbacks an implementer receives for connection success or failure, verification outcome,
 * balance reminders by type string, and closePhone.
 */
package app.raldelin.io.ui.ipphone.socket.ilistener;

import app.raldelin.io.ui.ipphone.enumtype.VerFiType;
import app.raldelin.io.ui.ipphone.listener.MyCallBack;

public interface ISocketListener {
    void connectSuccess();

    void verfiFailed(VerFiType fiType);

    void connectFailed();

    void verfiSuccess(MyCallBack callBack);

    void balanceReminder(String type);

    void closePhone();
}
