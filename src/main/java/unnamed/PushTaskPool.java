/*
 * Queues outgoing messages and sends them one at a time on a background worker thread, each over a
 * new TCP connection to the host and port held in the task. enqueueTask keeps the queue ordered by
 * ascending code, lets a newer task overwrite a queued one with the same code, and starts a worker
 * when none is running. The worker takes the head task, may rewrite its body for code 258, and
 * sends it framed by a PacketHeader. It parses the reply with SAX into a PushResponseHandler and
 * passes the outcome to the TaskResultListener. queueLock guards the list, while the pool's
 * monitor keeps enqueueing from interleaving with the worker's decision to exit.
 */
package unnamed;

import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class PushTaskPool {
    private final int maxIdleRounds = 5;

    /**
     * Gets one call per dequeued task, on the worker thread. It receives the code, the type
     * (host), the subCode (port) and the description as sent, the parsed response code or -1 on
     * any exception, and the reply body; when the response code is nonzero it gets the request
     * body again.
     */
    public interface TaskResultListener {
        public void onTaskResult(int code, String type, int multi_connect, String param, int responseCode, byte[] responseData);
    }

    /**
     * Guards taskQueue for every read and edit; the worker holds it only for short steps, so
     * enqueueing is never blocked while a request is on the wire.
     */
    private ReentrantLock                    queueLock     = new ReentrantLock();
    /**
     * Pending tasks. enqueueTask inserts by ascending code with one entry per code,
     * enqueueReplacingTips puts its task at the front, and the worker always takes index 0.
     */
    private List<PushMessageUtils.PushInfo>  taskQueue     = new ArrayList<PushMessageUtils.PushInfo>();
    /**
     * True from startWorker until the worker exits or stop is called; enqueueTask reads it to
     * decide whether a new thread is needed.
     */
    private boolean                          running       = false;
    private boolean                          ready         = false;
    private TaskResultListener               resultListener = null;
    /**
     * Reused across requests; sendRequest grows it by doubling for large replies and shrinks it
     * back to 20480 bytes after a complete oversized reply.
     */
    private byte[]                           receiveBuffer = new byte[20480];
    private SAXParserFactory                 saxFactory    = null;
    /**
     * Used only on the worker thread; if creation failed it stays null, each parse then throws,
     * and every task reports -1.
     */
    private SAXParser                        saxParser     = null;
    private ReentrantLock                    spareLock     = new ReentrantLock();

    /**
     * Replaced with a new instance before every parse, so state from an earlier reply cannot carry
     * into responseCode.
     */
    private PushMessageUtils.PushResponseHandler currentHandler = null;

    public PushTaskPool(PushTaskPool.TaskResultListener listener)
    {
        resultListener = listener;
        ready = true;

        saxFactory = SAXParserFactory.newInstance();
        // PushResponseHandler matches element names by localName, which only a namespace-aware
        // parser fills.
        saxFactory.setNamespaceAware(true);
        try {
            saxParser = saxFactory.newSAXParser();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        currentHandler = new PushMessageUtils.PushResponseHandler();

        paused = false;
    }

    /**
     * Ends the worker loop after its current task and drops the listener, so no further results
     * are delivered. It also sets paused, so a worker that enqueueTask starts later keeps tasks
     * queued without sending them until setPaused(false).
     */
    public void stop()
    {
        running = false;
        resultListener = null;
        paused = true;
    }

    private void stopLoop()
    {
        running = false;
    }

    private void startWorker()
    {
        // set before the thread runs, so a second task does not start a second worker
        running = true;
        // The thread name carries the start time in milliseconds, so successive workers can be
        // told apart.
        new Thread(workerTask, "PushTaskPool "+String.valueOf(System.currentTimeMillis())).start();
    }

    private boolean isRunning()
    {
        return running;
    }

    /**
     * While true the worker polls every 1 ms but takes no task, and its idle counter is reset each
     * round, so it does not exit while tasks wait.
     */
    private boolean paused = false;
    private Runnable workerTask = new Runnable() {
        @Override
        public void run() {
            int idleCount = 0;
            int ret = 0;

            running = true;
            while(running) {

                // Only the size is sampled here, and the lock is released at once so enqueueing
                // threads are not held up during the 1 ms sleep.
                queueLock.lock();
                int queueSize = taskQueue.size();
                queueLock.unlock();

                if (queueSize == 0) {
                    // The worker exits after the queue stays empty for more than five 1 ms rounds;
                    // enqueueTask starts a new worker when none is running. The exit holds the
                    // pool's lock, so a task enqueued meanwhile is never left without a worker.
                    if (idleCount++ >= maxIdleRounds) {
                        synchronized (PushTaskPool.this) {
                            if (taskQueue.isEmpty()) {
                                stopLoop();
                                break;
                            }
                        }
                    }
                    SystemClock.sleep(1);
                    continue;
                }

                idleCount = 0;

                if (paused) {
                    SystemClock.sleep(1);
                    continue;
                }

                queueLock.lock();
                PushMessageUtils.PushInfo task = taskQueue.get(0);
                taskQueue.remove(0);
                queueLock.unlock();
                ready = false;
                byte[] recvData = null;
                try {
                    // For code 258 the DevPushCfgs element in the queued body is swapped for newly
                    // built push configuration XML, unless the body already contains that XML or
                    // the built XML is empty. For example, "<A><DevPushCfgs>old</DevPushCfgs></A>"
                    // becomes "<A>" + new XML + "</A>". If either tag is missing or the closing
                    // tag comes first, the body is sent unchanged; the rewrite is stored in the
                    // task, so the listener sees it.
                    if (task.code == 258) {
                        String pushConfigXml = PushConfigManager.buildPushConfigXml(AppConfig.deviceManager.loadPushConfig(true), (String)null);
                        if (!task.description.contains(pushConfigXml) && !pushConfigXml.equals("")) {
                            int pos1 = task.description.indexOf("<DevPushCfgs>");
                            int pos2 = task.description.indexOf("</DevPushCfgs>");
                            if (pos1 != -1 && pos2 != -1 && pos2 > pos1) {
                                task.description = task.description.replace(task.description.substring(pos1, pos2 + "</DevPushCfgs>".length()), pushConfigXml);
                            }
                        }
                    }

                    // type is used as the host and subCode as the port, and timestamp is a delay
                    // in milliseconds slept before connecting; the body is sent as UTF-8.
                    recvData = sendRequest(task.type, task.subCode, task.description.getBytes("UTF-8"), task.timestamp);

                    LogFacade.info(task.type + ":" + task.subCode + "---" + task.code + "," + "data = " + new String(recvData, "UTF-8"));

                    currentHandler = new PushMessageUtils.PushResponseHandler();

                    InputStream recvDataStream = new ByteArrayInputStream(recvData);

                    // A one-byte failure reply from sendRequest or a malformed reply makes parse
                    // throw, which ends in the catch with result -1.
                    saxParser.parse(recvDataStream, currentHandler);

                    // 0 counts as success below; any other value sends the request body back to
                    // the listener in place of the reply.
                    ret = currentHandler.responseCode;
                }
                catch(Exception e) {
                    e.printStackTrace();
                    ret = -1;
                }

                if (ret != 0) {
                    try {
                        recvData = task.description.getBytes("UTF-8");
                    }
                    catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // Called on the worker thread; after stop() nulls the listener, results of tasks
                // that finish later are dropped.
                if (resultListener != null)
                    resultListener.onTaskResult(task.code, task.type, task.subCode, task.description, ret, recvData);

            }
        }
    };

    /**
     * Waits mustWait ms, opens a new socket, writes header, content and one trailing zero byte,
     * then reads until the header's length is satisfied. On success it returns the reply body
     * without header and trailing byte; on a connect or I/O failure, a wrong magic, a length below
     * 1, an early end of stream or a reply too large to fit, it returns a one-byte array.
     */
    private byte[] sendRequest(String host,int port,byte[] content,long mustWait)
    {
        byte[] retBuffer = null;
        Socket socket = null;
        SystemClock.sleep(mustWait);
        try {
            socket = new Socket();
            try {
                // The connect timeout is 20000 ms.
                socket.connect(new java.net.InetSocketAddress(host, port), 20000);
                InputStream inputStream = socket.getInputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(socket.getOutputStream());

                PacketHeader squestHeader = new PacketHeader();
                squestHeader.magic = 943208504;
                // length counts the content plus the trailing zero byte written below; a 100-byte
                // body gives 101.
                squestHeader.length = content.length + 1;
                ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                DataOutputStream packetDataOut = new DataOutputStream(bytesOut);

                packetDataOut.write(squestHeader.toBytes(), 0, PacketHeader.headerSize());
                packetDataOut.write(content);
                packetDataOut.writeByte(0);
                // The frame is assembled in memory first and sent to the socket in a single write.
                dataOutputStream.write(bytesOut.toByteArray(), 0, bytesOut.size());
                dataOutputStream.flush();

                bytesOut.close();
                packetDataOut.close();

                int recvDataLength = 0;
                int readLength = -1;
                PacketHeader requestHeader = null;
                boolean recvCompletely = false;

                // Each read appends after the bytes already received, so receiveBuffer holds
                // header and body contiguously from offset 0.
                while ((readLength = inputStream.read(receiveBuffer, recvDataLength, receiveBuffer.length - recvDataLength)) != -1) {
                    recvDataLength += readLength;
                    // The header is parsed once, after strictly more than headerSize bytes have
                    // arrived.
                    if (recvDataLength > PacketHeader.headerSize() && requestHeader == null) {
                        requestHeader = PacketHeader.parse(receiveBuffer, 0);
                    }
                    if (requestHeader == null) continue;
                    // Rejects a frame whose magic differs from the value sent or whose length
                    // leaves no room for the trailing byte.
                    if (requestHeader.magic != 943208504 || requestHeader.length < 1) {
                        recvCompletely = false;
                        break;
                    }
                    // Complete once the bytes after the header reach length; with length 101 the
                    // loop stops as soon as headerSize + 101 bytes are in, and any extra bytes are
                    // ignored.
                    if (requestHeader.length <= (recvDataLength - PacketHeader.headerSize())) {
                        recvCompletely = true;
                        break;
                    }
                    if (recvDataLength == receiveBuffer.length) {
                        // Just as the receiveBuffer is only (20K) in size,
                        // we have to increase receiveBuffer step by step
                        // only when more data has really arrived.
                        long needed = (long) requestHeader.length + PacketHeader.headerSize();
                        // For example, a 50000-byte body with the 20480-byte buffer full grows it
                        // to min(50000 + headerSize, 40960) = 40960, and when that fills, to 50000
                        // + headerSize, which is below 81920.
                        int newSize = (int) Math.min(needed, Math.min((long) receiveBuffer.length * 2, (long) Integer.MAX_VALUE - 8));
                        // Reached only when the size cap stops further growth, so the frame cannot
                        // fit.
                        if (newSize <= receiveBuffer.length) {
                            recvCompletely = false;
                            break;
                        }
                        byte[] swap = new byte[newSize];
                        System.arraycopy(receiveBuffer, 0, swap, 0, recvDataLength);
                        receiveBuffer = swap;
                    }
                }

                socket.shutdownInput();
                socket.shutdownOutput();
                dataOutputStream.close();
                inputStream.close();

                try {
                    socket.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                if (recvCompletely) {
                    // Drops the trailing zero byte: length 101 copies 100 body bytes starting
                    // right after the header.
                    int dataLength = requestHeader.length - 1;
                    retBuffer = new byte[dataLength];
                    System.arraycopy(receiveBuffer, PacketHeader.headerSize(), retBuffer, 0, dataLength);
                    // A grown buffer is replaced, so one large reply does not keep the bigger
                    // array for later requests.
                    if (receiveBuffer.length > 20480) {
                        receiveBuffer = new byte[20480];
                    }
                }
                else {
                    retBuffer = new byte[1];
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                retBuffer = new byte[1];
            }
        }
        finally {
            // Closes again on every path, including when an exception skipped the close above.
            if (socket != null) {
                try {
                    socket.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return retBuffer;
    }

    /**
     * Overwrites host, port, body and delay of the queued task with the same code, keeping its
     * place; otherwise it inserts before the first task with a larger code. Example: codes [256,
     * 260] plus 258 become [256, 258, 260], and enqueueing 260 again only updates the existing 260
     * entry. The worker's idle exit re-checks the queue under this same monitor, so starting it
     * before the add is enough.
     */
    public synchronized void enqueueTask(int byEvent, String pHost, int wPort, String content, long mustWait)
    {
        if (!isRunning()) {
            startWorker();
        }
        
        queueLock.lock();
        int queueSize = taskQueue.size();
        boolean updated = false;
        for (int i = 0; i < queueSize; ++i) {
            PushMessageUtils.PushInfo pushInfo = taskQueue.get(i);
            if (byEvent != pushInfo.code) {
                continue;
            }

            pushInfo.description = content;
            pushInfo.timestamp = mustWait;
            pushInfo.type = pHost;
            pushInfo.subCode  = wPort;
            taskQueue.set(i,pushInfo);
            updated = true;
            break;
        }
        
        if (!updated) {
            PushMessageUtils.PushInfo task = new PushMessageUtils.PushInfo();
            task.code = byEvent;
            task.type = pHost;
            task.subCode = wPort;
            task.description = content;
            task.timestamp = mustWait;
            for (int i = 0; i < queueSize; ++i) {
                PushMessageUtils.PushInfo t = taskQueue.get(i);
                if (byEvent < t.code) {
                    taskQueue.add(i, task);
                    updated = true;
                    break;
                }
            }
            if (!updated) taskQueue.add(task);
        }
        queueLock.unlock();
    }

    /**
     * With outLoop true it drops the head task. Otherwise, and only when the queue is not empty,
     * it removes every code-256 task and puts one new code-256 task at the front, so it goes out
     * next whatever its code. On an empty queue nothing is added, and this method never starts a
     * worker.
     */
    public synchronized void enqueueReplacingTips(boolean outLoop,String pHost, int wPort, String content, long mustWait)
    {
        queueLock.lock();

        if (outLoop) {
            taskQueue.remove(0);
        }
        else {
            int queueSize = taskQueue.size();
            if (queueSize > 0) {
                // Walks backwards, so a removal does not shift the indices still to visit.
                for (int i = queueSize - 1; i >= 0; i--) {
                    PushMessageUtils.PushInfo pushInfo = taskQueue.get(i);
                    if (pushInfo.code == 256) {
                        taskQueue.remove(i);
                    }
                }

                PushMessageUtils.PushInfo task = new PushMessageUtils.PushInfo();
                task.code = 256;
                task.type = pHost;
                task.subCode = wPort;
                task.description = content;
                task.timestamp = mustWait;
                taskQueue.add(0,task);
            }
        }

        queueLock.unlock();
        ready = true;
    }

    /**
     * Takes effect at the worker's next poll; a task already being sent still finishes and is
     * reported.
     */
    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }
}
