/*
 * Runs delayed network and callback work on one shared cached thread pool, behind a lazily created
 * singleton. sendTcpMessage connects and sends one frame made of a PacketHeader, the payload and a
 * trailing zero byte. It then reads into the instance buffer until a complete reply frame has
 * arrived, and passes the body to listener.onData or reports failure through listener.onEvent.
 * scheduleCallback and reportDeviceAddress only wait for the given delay and then call their
 * callback. Every callback runs on a pool thread, not on the caller's thread.
 */
package unnamed;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TcpSender {

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private volatile static TcpSender instance;

    private ExecutorService executor = null;
    /**
     * Receive buffer of 20480 bytes, which caps a reply body at 20472 bytes after the 8-byte
     * header.
     */
    private byte[] buffer = new byte[1024*20];


    private TcpSender(){

        executor = Executors.newCachedThreadPool();
    }

    /**
     * Checks once without the lock and again inside it, so two racing threads create only one
     * instance.
     */
    public static TcpSender getInstance(){
        if (instance == null){
            synchronized (TcpSender.class){
                if (instance == null)
                    instance = new TcpSender();
            }
        }

        return instance;
    }

    public void sendTcpMessage(final int type,final String host, final int port, final byte[] data, final long delayMillis, final EventListener listener, final byte[] block){

        executor.execute(new Runnable() {
            @Override
            public void run() {

                // The delay runs on the pool thread, so the caller returns at once.
                SystemClock.sleep(delayMillis);

                boolean success = false;
                int pkgLen = 0;
                Socket sock = null;

                try {

                    sock = new Socket();

                    // The connection attempt times out after 20000 milliseconds, and the timeout
                    // surfaces as an exception handled below.
                    sock.connect(new InetSocketAddress(host, port),20000);

                    InputStream in = sock.getInputStream();
                    DataOutputStream out = new DataOutputStream(sock.getOutputStream());

                    // protocol magic, expected again in the reply header
                    PacketHeader header = new PacketHeader();
                    header.magic = 943208504;

                    // The length counts the zero byte written after the payload; for example, a
                    // 10-byte payload gives length 11 and a 19-byte frame.
                    header.length = data.length + 1;

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream os = new DataOutputStream(bos);
                    os.write(header.toBytes(), 0, PacketHeader.headerSize());
                    os.write(data);
                    os.writeByte(0);

                    out.write(bos.toByteArray(), 0, bos.size());
                    out.flush();

                    bos.close();
                    os.close();

                    int offset = 0;
                    PacketHeader resHeader = null;

                    while (true)
                    {
                        // Reads accumulate at offset because a reply may arrive in several
                        // segments; end of stream before a full frame counts as failure.
                        int len = in.read(buffer, offset, buffer.length - offset);

                        if (len == -1) {
                            success = false;
                            break;
                        }

                        offset += len;

                        // The header is parsed once, as soon as 8 bytes are in the buffer.
                        if (offset >= PacketHeader.headerSize() && resHeader == null) {
                            resHeader = PacketHeader.parse(buffer, 0);
                            pkgLen = resHeader.length;
                        }

                        if (resHeader == null)
                            continue;

                        if (resHeader.magic != 943208504) {
                            success = false;
                            break;
                        }

                        // Rejects lengths below 1 and lengths larger than the buffer can hold
                        // after the header, so an accepted frame always fits before the buffer
                        // fills.
                        if (resHeader.length < 1 || resHeader.length > buffer.length - PacketHeader.headerSize()) {
                            success = false;
                            break;
                        }

                        // The reply is complete once the bytes after the header reach the declared
                        // length; for example, length 5 completes when offset reaches 13, and any
                        // extra bytes are ignored.
                        if (resHeader.length <= offset - PacketHeader.headerSize()) {
                            success = true;
                            break;
                        }
                    }

                    sock.shutdownInput();
                    sock.shutdownOutput();

                    out.close();
                    in.close();

                } catch (Exception e){
                    LogFacade.info("TCPConnect " + host + ":" + port + " error string " + e.toString());
                    e.printStackTrace();
                    success = false;
                } finally {

                    // The finally block closes the socket on every path, including after any
                    // exception has been logged and turned into a failure.
                    if (sock != null){
                        try{
                            sock.close();
                        } catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                }

                if (success){

                    if (listener != null){
                        // The body drops the trailing byte counted in the length; for example,
                        // length 5 yields 4 body bytes copied from offset 8.
                        byte[] body = new byte[pkgLen - 1];
                        System.arraycopy(buffer, PacketHeader.headerSize(), body, 0, body.length);
                        listener.onData(type, body, block);
                    }

                } else {

                    EventListener ls = listener;
                    if (ls != null) {
                        // Every kind of failure is reported as -2, together with the host and
                        // port.
                        ls.onEvent(type, -2, host, port);
                    }
                }
            }
        });
    }

    /**
     * Sleeps only when the delay is positive, then calls onTask with the id on a pool thread; a
     * null callback is skipped.
     */
    public void scheduleCallback(final int taskId, final long delayMillis, final TaskCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (delayMillis > 0){
                    SystemClock.sleep(delayMillis);
                }
                TaskCallback cb = callback;
                if (cb != null){
                    cb.onTask(taskId);
                }
            }
        });
    }

    /**
     * Logs the address and the delay before waiting, then passes the token and the address to
     * onDeviceAddress on a pool thread.
     */
    public void reportDeviceAddress(final String appUserToken, final String address, final long delayMillis, final ConfigWriteListener listener) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                LogFacade.info("HandlerDeviceManager addr = " + address + ",time = " + delayMillis);
                if (delayMillis > 0){
                    SystemClock.sleep(delayMillis);
                }
                ConfigWriteListener config = listener;
                if (config != null)
                    config.onDeviceAddress(appUserToken, address);
            }
        });
    }
}
