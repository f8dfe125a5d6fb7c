package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the log server that receives the app's logs (About, log system, "send log":
 * PrivacyAgreementView.uploadLogs through the interfaceJNI stand-in). It keeps every upload and
 * answers each with a new log id.
 *
 * <h3>Wire format</h3> (as the interfaceJNI stand-in sends it)
 * {@code POST /log/addLog?ProtocolVersion=1.0&FileName=<log file name>&AppVersion=..&AppID=..&UUID=..
 * &PbVersion=..&IsRegister=..&HwModel=..&FwVersion=..&MemoryNum=..&CpuCoreNum=..&AppLoginTime=..&MCC=..
 * &NetConnType=..}; the body is the log file, or a zip of it with Content-Type application/zip.
 * Reply: 200 with the log id as text ({@code LOG00001}, {@code LOG00002}, ...); other paths: 404.
 *
 * <h3>Reaching it</h3>
 * The app dials app-log.example on port 443 (the URL in PrivacyAgreementView; the stand-in library
 * speaks plain HTTP to that host and port). stubs/hosts maps the name to 127.0.0.1. Start the server
 * on port 443 (needs the right to bind it), or on a free port and send the JVM's plain HTTP through it
 * as a proxy (http.proxyHost=127.0.0.1, http.proxyPort=getPort()): it answers absolute-form requests too.
 */
public class LogServer extends HttpStandIn {

    public static final String HOST = "app-log.example";

    /** One upload as it arrived. */
    public static class Upload {
        public final String id;
        public final Map<String, String> params;
        public final String contentType;
        public final byte[] body;

        Upload(String id, Map<String, String> params, String contentType, byte[] body) {
            this.id = id;
            this.params = params;
            this.contentType = contentType;
            this.body = body;
        }

        /** The files in the body: the entries of the zip, or the body under FileName. */
        public Map<String, byte[]> files() throws IOException {
            Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
            if (!"application/zip".equals(contentType)) {
                files.put(params.get("FileName"), body);
                return files;
            }
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body));
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                files.put(entry.getName(), readAll(zip));
            }
            zip.close();
            return files;
        }
    }

    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());

    public LogServer(int port) throws IOException {
        super(port);
        start();
    }

    /** Every upload received, oldest first. */
    public List<Upload> getUploads() {
        synchronized (uploads) {
            return new ArrayList<Upload>(uploads);
        }
    }

    @Override
    void answer(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/log/addLog")) {
            reply(exchange, null);
            return;
        }
        byte[] body = readAll(exchange.getRequestBody());
        String id;
        synchronized (uploads) {
            id = String.format("LOG%05d", uploads.size() + 1);
            uploads.add(new Upload(id, parseQuery(exchange.getRequestURI().getRawQuery()),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body));
        }
        reply(exchange, id.getBytes(StandardCharsets.UTF_8));
    }
}
