/*
 * A PrintWriter over an output stream whose println(String) writes exactly as PrintWriter does,
 * then logs the sent text and writer hash when DEBUG is on.
 */
package app.raldelin.io.service.socket.packet;

import android.util.Log;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * <p>自定义socket通讯输出器。</p>
 */

public class SocketWriter extends PrintWriter {

    /**
     * Fixed at false, so the log call in println never runs.
     */
    final boolean DEBUG = false;

    public SocketWriter(OutputStream out, boolean autoFlush) {
        super(out, autoFlush);
    }

    @Override
    public void println(String x) {
        super.println(x);
        if (DEBUG) {
            Log.e("socket", "send:" + x + "::writer:" + this.hashCode());
        }
    }
}
