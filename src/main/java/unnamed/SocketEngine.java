/*
 * TCP client that connects to one host, reads on a dedicated thread and writes from the caller's
 * thread. connect opens the socket with a 20 s timeout and starts a thread running runReadLoop.
 * That loop reads into the buffer and offset supplied by listener, passes each chunk to
 * listener.onData, and reports read failures and end of stream through notifyDisconnect(false,
 * -1). disconnect stops the loop through the reading and stopped flags, then shuts down and closes
 * the socket and drops listener. Writes issued on the main thread are rescheduled through
 * TcpSender.
 */
package unnamed;

import android.os.Looper;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class SocketEngine {

    protected ServerClient listener = null;
    /**
     * Passed to listener.onData as the engine the data came from.
     */
    private SocketEngine self;
    private Socket socket = null;
    private DataInputStream inputStream = null;
    private DataOutputStream outputStream = null;
    private Thread readThread = null;
    /**
     * reading keeps runReadLoop going; stopped is set by waitForReadStop and cleared by
     * runReadLoop on exit, forming a stop handshake.
     */
    boolean reading = false;
    int tag = -1;
    private Timer connectTimer = null;
    private TimerTask heartbeatTask = null;
    final int pollInterval = 10;
    byte[] headerBuffer = new byte[100];
    byte[] sendBuffer = new byte[50];
    byte[] recvBuffer = new byte[50];
    int readOffset = 0;
    int writeOffset = 0;
    public Runnable backgroundTask = new Runnable() {
        @Override
        public void run() {
            runReadLoop();
        }
    };

    String host = "";
    int port = 0;
    boolean running = true;
    boolean stopped = false;

    SocketEngine(ServerClient listener, long shareInstance) {
        this.listener = listener;
        self = this;
    }

    public void disconnect() {

        // The read loop is told to stop, within a bounded wait, before the socket and streams are
        // closed.
        waitForReadStop();
        if (listener != null) {
            // With listener cleared before shutdown, any read error after this point finds no
            // listener and reports no disconnect.
            listener = null;
        }
        if (socket != null) {
            try {
                socket.shutdownInput();
                socket.shutdownOutput();
                if (socket != null) {
                    socket.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
            } finally {
                inputStream = null;
                outputStream = null;
            }
        }

        cancelTimers();

        listener = null;

    }

    public void runReadLoop() {
        // Without a listener there is no buffer to read into, so the loop never starts and stopped
        // is left as it was.
        if (listener == null) return;
        reading = true;

        while (reading) {
            try {
                // If listener is cleared while running, the loop keeps cycling without reading
                // until reading becomes false.
                if (listener == null) continue;

                byte[] buffer = listener.getReadBuffer();
                int iReadLength = 0;
                try {
                    // Reads append after the listener's current offset and fill at most the rest
                    // of its buffer; e.g. a 1024-byte buffer at offset 100 accepts up to 924
                    // bytes.
                    iReadLength = inputStream.read(buffer, listener.getReadOffset(), buffer.length - listener.getReadOffset());
                } catch (Exception e) {
                    // A failed read reports a disconnect but leaves iReadLength at 0, so the loop
                    // sleeps 10 ms and tries again.
                    LogFacade.trace("SocketEngine.backgroundThreadProcessing 5 -----" + e.toString());
                    if (listener != null) {
                        listener.notifyDisconnect(false, -1);
                    }
                }
                if (iReadLength == -1) {
                    LogFacade.trace("SocketEngine.backgroundThreadProcessing 5 -----" + "iReadLength == -1");
                    if (listener != null) {
                        listener.notifyDisconnect(false, -1);
                    }
                    SystemClock.sleep(10);
                    // end of stream: stop reading
                    break;
                } else if (iReadLength == 0) {
                    SystemClock.sleep(10);
                    continue;
                }
                try {
                    if (listener != null)
                        listener.onData(self, buffer, iReadLength);
                } catch (Exception e) {
                    if (listener != null) {
                        LogFacade.trace("SocketEngine:backgroundThreadProcessing:" + "-onSocketDisconnect," + host + "," + e.toString());
                        listener.notifyDisconnect(false, -1);
                    }
                }
                // A 1 ms pause between successful reads keeps the loop from spinning.
                SystemClock.sleep(1);
            } catch (Exception e) {
                // unexpected errors do not stop the read loop
            }

        }
        // Clearing stopped tells waitForReadStop that the loop has ended.
        stopped = false;

    }

    boolean connect(String host, String strProt) {
        boolean ret = false;

        // Synchronized on this so two connect calls cannot interleave socket and stream setup.
        synchronized (this) {
            try {
                int i = host.indexOf(":");
                if (i != -1) {
                    this.host = host.substring(0, i);
                } else {
                    this.host = host;
                }
                socket = new Socket();
                InetSocketAddress bindAddr = new InetSocketAddress(this.host, Integer.parseInt(strProt));
                port = Integer.parseInt(strProt);
                if (socket != null) {
                    socket.connect(bindAddr, 20000);
                    try {
                        inputStream = new DataInputStream(socket.getInputStream());
                    } catch (NullPointerException e) {
                        ret = false;
                        return ret;
                    }
                    outputStream = new DataOutputStream(socket.getOutputStream());
                    // The read thread starts before onConnected, so data may reach the listener
                    // before or during that callback.
                    readThread = new Thread(null, backgroundTask, "SocketThread");
                    readThread.start();
                    ret = true;
                    if (listener != null)
                        listener.onConnected();
                }
            } catch (IOException e) {
                ret = false;
            }
        }

        return ret;
    }


    /**
     * Probes the last host and port with a separate throwaway socket and a 5 s timeout, leaving
     * the main connection untouched; failure reports a disconnect and returns false.
     */
    public boolean testConnection() {
        boolean result = false;
        Socket socket = null;
        try {
            socket = new Socket();
            InetSocketAddress bindAddr = new InetSocketAddress(host, port);
            socket.connect(bindAddr, 5000);
            result = true;
        } catch (UnknownHostException e) {
            try {
                if (listener != null)
                    listener.notifyDisconnect(false, -1);
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            try {
                if (listener != null)
                    listener.notifyDisconnect(false, -1);
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    private void cancelTimers() {
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
    }


    boolean sendString(final String data) {
        // Android disallows network I/O on the main thread, so the call is re-queued on TcpSender
        // and true is returned before the write happens.
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            TcpSender.getInstance().scheduleCallback(0, 0, new TaskCallback() {
                @Override
                public void onTask(int id) {
                    sendString(data);
                }
            });
            return true;
        }

        boolean ret = true;
        try {
            // With no open stream nothing is written and true is still returned.
            if (outputStream != null) {
                // ISO-8859-1 writes one byte per char; characters above U+00FF become '?'.
                outputStream.write(data.getBytes("ISO-8859-1"));
                outputStream.flush();
            }
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    boolean sendBytes(final byte[] data, final int length) {
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            TcpSender.getInstance().scheduleCallback(0, 0, new TaskCallback() {
                @Override
                public void onTask(int id) {
                    sendBytes(data, length);
                }
            });
            return true;
        }

        boolean ret = true;
        try {

            if (outputStream != null) {
                // Only the first length bytes of data are sent.
                outputStream.write(data, 0, length);
                outputStream.flush();
            }
        } catch (Exception e) {

            ret = false;
        }

        return ret;
    }

    public int onResponse(String cmd, String cmdSeq, int errCode) {
        return 0;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    /**
     * Clears reading, then polls every 1 ms until runReadLoop clears stopped, giving up after 301
     * polls. The wait always runs to that limit if the loop never started, and the limit keeps a
     * read thread blocked in the socket from stalling the caller.
     */
    void waitForReadStop() {
        int count = 0;

        reading = false;
        stopped = true;

        while (stopped) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }

            count++;
            if (count > 300)
                break;
        }
    }
}
