/*
 * Keeps one TCP connection to the server. connect() starts a thread that opens the socket, builds
 * the writer and starts SocketRecvThread, which reads UTF-8 lines and passes each one to
 * SocketRecvHander. Connection events go to the ConnectionListener; SocketManager passes itself as
 * that listener, and the read loop also calls back into the manager to reset the connection. The
 * socket, reader, writer and receive thread are shared fields touched from the connect, close and
 * receive threads. closeConnect() closes the socket and release() clears the rest, so the next
 * connect rebuilds them.
 */
package app.raldelin.io.service.socket;

import android.text.TextUtils;
import android.util.Log;

import app.raldelin.io.service.socket.listener.ConnectionListener;
import app.raldelin.io.service.socket.packet.SocketReader;
import app.raldelin.io.service.socket.packet.SocketWriter;
import app.raldelin.io.utils.ReleaseUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

public class SocketClient implements ILogger{
    Socket mSocket;
    /**
     * Keeps initSocket from running twice at once. It is set under the object lock, cleared after
     * success or failure, and read without the lock by connect() for an early exit.
     */
    volatile boolean lockInitSockt=false;
    SocketReader bufferedReader;
    SocketWriter printWriter;
    SocketRecvHander  recvHander;
    private ConnectionListener mConnectionLis;
    public SocketClient(ConnectionListener lis) {
        mConnectionLis=lis;
    }
    /**
     * Runs on the thread started by connect(). It connects with a 30 s timeout, and any failure is
     * reported as onSocketClose with code 4097 instead of being thrown.
     */
    private void initSocket(final String ip, final int port){
        try {
            error("initSocket:lockInitSockt==="+lockInitSockt);
            synchronized (this) {
                if(lockInitSockt)return;
                lockInitSockt=true;
            }
            mSocket = SocketFactory.getDefault().createSocket();
            error("initSocket:lockInitSockt"+ip+":"+port);
            mSocket.connect(new InetSocketAddress(ip, port), 30*1000);
            // Creating the writer before onSocketConnect means it is ready when the login timer
            // fires at once.
            getPrintWriter();
            // Drops any reader left from an earlier socket, so the receive thread creates a fresh
            // one on the new input stream.
            ReleaseUtil.releaseIO(bufferedReader);
            bufferedReader=null;
            if(mConnectionLis!=null)mConnectionLis.onSocketConnect();
            recThread = new SocketRecvThread();
            recThread.start();
        }catch (Exception ex){
            error(ex.getMessage());
            if(mConnectionLis!=null)mConnectionLis.onSocketClose(ex.getMessage(), 4097);
        }
        lockInitSockt=false;

    }
    /**
     * 连接服务器
     */
    public void connect(final String ip, final int port) {
        error("connect:lockInitSockt==="+lockInitSockt);
        if(lockInitSockt)return;
        // A new connection is attempted only when there is no socket or it is closed or
        // unconnected; otherwise only a dead or missing receive thread is restarted.
        if (mSocket==null||mSocket.isClosed()||!mSocket.isConnected()) {
            new Thread(() -> {
                error("connect:socket to init");
                Thread.currentThread().setName("socket_client");
                initSocket(ip, port);
            }).start();

        }else {
            if (mSocket.isConnected()){
                if(recThread==null){
                    recThread = new SocketRecvThread();
                    recThread.start();
                }else {
                    if(!recThread.isAlive()){
                        recThread.isInterrupted();
                        recThread=null;
                        recThread = new SocketRecvThread();
                        recThread.start();
                    }
                }
            }
            error("connect:socket is inited");
        }
    }


    public SocketWriter getPrintWriter() throws IOException {
        if(printWriter==null){
            printWriter=new SocketWriter(mSocket.getOutputStream(), true);
        }
        return printWriter;
    }
    boolean closeDoing=false;

    /**
     * 关闭连接
     */
    public void closeConnect() {
        // closeDoing stops overlapping calls from starting a second close thread; it is reset only
        // after the close thread finishes.
        if(closeDoing)return;
        closeDoing=true;
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    if (mSocket != null){
                        mSocket.close();
                    } // 关闭Socket
                    // Nulling mSocket ends the receive loop condition, and release() interrupts
                    // that thread in case it is sleeping.
                    mSocket=null;
                    release();
                } catch (IOException e) {
                    e.printStackTrace();
                    mSocket=null;
                }
                closeDoing=false;
            }
        }.start();
    }

    /**
     * Interrupting the receive thread wakes it from its reset sleep, after which it returns. The
     * reader and writer are closed and nulled so the read loop and getPrintWriter recreate them on
     * the next socket.
     */
    private void release(){
        if(recThread!=null){
            recThread.interrupt();
            recThread=null;
        }
        ReleaseUtil.releaseIO(bufferedReader);
        bufferedReader=null;
        ReleaseUtil.releaseIO(printWriter);
        printWriter=null;

    }


    /**
     * One handler per client, created lazily and reused for every line, so its cached key is built
     * only once.
     */
    protected SocketRecvHander getRecvHander(){
        if(recvHander==null){
            recvHander=new SocketRecvHander(mConnectionLis);
        }
        return recvHander;
    }
    SocketRecvThread recThread;
    class SocketRecvThread extends Thread implements ILogger {
        @Override
        public void run() {
            super.run();
            setName("Socket_Rev_IO");
            try{
                Log.e("socket_Rcv q","-----------------------run:start run:"+this.hashCode());
                // Counts empty reads. Starting at 1 means the very first empty or null line
                // triggers a reset; after any real message sets it to 0, it takes two empty reads
                // in a row.
                int rectimes=1;
                while(mSocket!=null&&mSocket.isConnected()&&!mSocket.isInputShutdown()){
                    if(bufferedReader==null){
                        bufferedReader = new SocketReader(
                                new InputStreamReader(mSocket.getInputStream(),"UTF-8"));
                    }
                    Log.e("socket_Rcv",this.hashCode()+":-----------------------run:"+bufferedReader.hashCode()+":mSocket："+mSocket.hashCode());
                    if(bufferedReader == null){
                        error("RecThread: read errr:");
                        continue;
                    }
                    // readLine blocks, and null at end of stream counts as empty through
                    // TextUtils.isEmpty.
                    String result = bufferedReader.readLine();
                    if (TextUtils.isEmpty(result)) {
                        rectimes++;
                        if(rectimes>=2){
                            Log.e("sockrtClicent","准备重置socket");
                            // Tears down this client through the manager and starts a fresh one,
                            // then sleeps 40 s; the interrupt from release() ends both the sleep
                            // and this thread.
                            SocketManager.getIns().closeRelease();
                            SocketManager.getIns().startConnect();
                            try {
                                Thread.sleep(40000);
                            } catch (InterruptedException ie) {
                                return;
                            }

                        }
                        continue;
                    }
                    rectimes=0;
                    Log.e("sockrtClicent","handleRecMsg");
                    getRecvHander().handleRecMsg(result);
                }
                error("RecThread: end while:");
                // When the loop exits with the socket still connected, a replacement receive
                // thread takes over; otherwise the manager reconnects.
                if(mSocket!=null&&mSocket.isConnected()){
                    recThread = new SocketRecvThread();
                    recThread.start();
                }else {
                    SocketManager.getIns().startConnect();
                }
            } catch (Exception ex){
                error("RecThread: end while:"+ex.getMessage());
                ex.printStackTrace();
                if(mSocket!=null){
                    error("RecThread:"+ex.getMessage()+"::"+mSocket);
                }
                // Any read or handling exception reports code 4098 to the listener and then closes
                // this connection.
                if(mConnectionLis!=null){
                    mConnectionLis.onSocketClose("", 4098);
                }
                closeConnect();
            }
        }

        @Override
        public void error(String string) {
            Log.e("Socket_Rcv client error",string==null?" is NUll ":string);
        }

        @Override
        public void debug(String string) {
            Log.d("Socket_Rcv client debug",string==null?" is NUll ":string);
        }

    }

    @Override
    public void error(String string) {
        Log.e("socket client",""+string);
    }

    @Override
    public void debug(String string) {
    }

}
