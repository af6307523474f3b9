/*
 * A BufferedReader subclass with no added behaviour; both constructors hand the wrapped reader,
 * and an optional buffer size, straight to BufferedReader.
 */
package app.raldelin.io.service.socket.packet;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * <p>自定义socket通讯读取器。</p>
 */

public class SocketReader extends BufferedReader {

    public SocketReader(Reader reader, int size) {
        super(reader, size);
    }

    public SocketReader(Reader reader) {
        super(reader);
    }

}
