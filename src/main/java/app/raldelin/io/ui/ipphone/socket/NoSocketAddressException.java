/*
 * Checked exception socketConnect throws when no socket address was set when SocketUtils was
 * built.
 */
package app.raldelin.io.ui.ipphone.socket;

/**
 * 连接地址不存在异常
 */
public class NoSocketAddressException extends Exception {


    private static final long serialVersionUID = 6877282019351381151L;

    public NoSocketAddressException(){

    }

    public NoSocketAddressException(String exception){
        super(exception);
    }
}
