/*
 * Sends log lines through an Android Handler. println puts the priority in what and the message in
 * obj. FileLogHandler, running on the given Looper, appends each message to logs_0.csv under
 * logDir. Before each write it trims the oldest bytes, so the file plus the new line stays within
 * maxSize. The tag is not passed into the message.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 将日志作为Message交给Handler，由Handler完成实际的处理
 */
public class HandlerLogger implements LogSink {
    /**
     * 接收日志消息的Handler
     */
    private final Handler handler;

    /**
     * @param handler 接收日志消息的Handler，不能为null
     */
    public HandlerLogger(Handler handler) {
        this.handler = Checks.requireNonNull(handler);
    }

    /**
     * 以priority作为what、message作为obj，把日志发送给Handler
     * @param priority The priority/type of this log message
     * @param tag Used to identify the source of a log message.
     * @param message The message you would like logged.
     */
    @Override
    public void println(int priority, String tag, String message) {
        Checks.requireNonNull(message);
        // obtainMessage(what, obj) stores the priority as what and the message as obj.
        // FileLogHandler reads only obj.
        handler.sendMessage(handler.obtainMessage(priority, message));
    }

    /**
     * 把收到的日志追加写入指定目录下的csv文件，文件超过maxSize时丢弃最旧的内容
     */
    static class FileLogHandler extends Handler {

        private static final String FMT_CSV_FILE = "%s_%s.csv";

        /**
         * Increases by one each time writeWithRotation trims the file.
         */
        int rotationCount = 0;
        private final String logDir;
        private final int maxSize;

        FileLogHandler(Looper l, String logDir, int maxSize) {
            super(Checks.requireNonNull(l));
            this.logDir = Checks.requireNonNull(logDir);
            this.maxSize = maxSize;
        }

        /**
         * Expects obj to be a String. The file is opened in append mode, and each message is
         * written, flushed and closed on its own.
         */
        @Override
        public void handleMessage(Message m) {
            String log = (String) m.obj;
            File file = csvFile(logDir, "logs");
            FileWriter fw = null;
            try {
                fw = new FileWriter(file, true);

                writeWithRotation(fw, log);

                fw.flush();
                fw.close();

            } catch (IOException e) {
                // 写入失败时只尝试关闭文件
                if (fw != null) {
                    try {
                        fw.flush();
                        fw.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        /**
         * If the file length plus the log length reaches maxSize, the file is rewritten keeping
         * only its last maxSize minus log-length bytes. For example, with maxSize 1000, a 950-byte
         * file and a 100-character log: remove is 50, bytes 50 to 949 are kept (900 bytes), and
         * the append brings the file to 1000.
         */
        private void writeWithRotation(FileWriter w, String log) throws IOException {
            Checks.requireNonNull(w);
            Checks.requireNonNull(log);

            File oldCsv = csvFile(logDir, "logs");
            int lngth = (int) oldCsv.length();
            int limit = log.length();
            if (lngth + limit >= maxSize) {
                // 只保留文件末尾的内容，为新日志腾出空间
                byte[] bytes = new byte[lngth];
                try {
                    FileInputStream i = new FileInputStream(oldCsv);
                    i.read(bytes);
                    i.close();
                    FileOutputStream oos = new FileOutputStream(oldCsv, false);
                    rotationCount++;
                    byte[] out = new byte[maxSize - limit];
                    int remove = (int) (lngth - maxSize) + limit;
                    System.arraycopy(bytes, remove, out, 0, lngth - remove);
                    oos.write(out);
                    oos.close();
                } catch (FileNotFoundException fnfe) {
                    fnfe.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The new log is appended after any trim, so the newest content is always kept.
            w.append(log);
        }

        /**
         * Creates the directory if it is missing. With name "logs", FMT_CSV_FILE gives
         * "logs_0.csv", so every message goes to the same file.
         */
        private File csvFile(String path, String name) {
            Checks.requireNonNull(path);
            Checks.requireNonNull(name);
            File dir = new File(path);
            if (!dir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
            }
            String logFilename = String.format(FMT_CSV_FILE, name, 0);
            return new File(dir, logFilename);
        }

    }

}
