/*
 * Decodes the binary network-status reply of a family-8 device into nested objects, reading
 * forward from offset through a DataInputStream. DataInputStream reads big-endian, so every int
 * and short is byte-reversed, and each fixed-size text slot is cut at its first zero byte. The
 * adapter count read from the data decides how many 172-byte adapter records follow, so the
 * position of every later field depends on it. Data shorter than the layout ends in an
 * EOFException from readShort, readInt or readFully.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Network status of a family-8 device (reply 113), little-endian; text fields are UTF-8,
 * zero-padded:
 * activeAdapter (int), adapter count n (int), n adapters, hostName[32], httpPort (int),
 * serverPort (int), DDNS: enabled (int), server[64], domain[64], userName[32], password[32].
 * An adapter: linkStatus (int, 1 = connected), ipConfig mode (short, 1 = the addresses of
 * ipConfig apply, else those of staticConfig), a reserved short, ipConfig and staticConfig (each
 * ipAddress, subnetMask, gateway, dns1, dns2: [16] each), PPPoE enabled (int).
 */
public class NetStatusMessage {

    public static class IpConfig {
        public short mode;
        public String ipAddress = "";
        public String subnetMask = "";
        public String gateway = "";
        public String dns1 = "";
        public String dns2 = "";
    }

    public static class Pppoe {
        public int enabled;
    }

    public static class Adapter {
        public int linkStatus;
        public IpConfig ipConfig = new IpConfig();
        public IpConfig staticConfig = new IpConfig();
        public Pppoe pppoe = new Pppoe();
    }

    public static class HostConfig {
        public String hostName = "";
    }

    public static class DdnsConfig {
        public int enabled;
        public String server = "";
        public String domain = "";
        public String userName = "";
        public String password = "";
    }

    public int activeAdapter;
    /**
     * This stays an empty array until parse replaces it, so a default object has no adapters.
     */
    public Adapter[] adapters = new Adapter[0];
    public HostConfig hostConfig = new HostConfig();
    public int httpPort;
    public int serverPort;
    public DdnsConfig ddnsConfig = new DdnsConfig();

    public static NetStatusMessage parse(byte[] data, int offset) throws IOException {
        DataInputStream reader = new DataInputStream(new ByteArrayInputStream(data));
        reader.skipBytes(offset);
        NetStatusMessage status = new NetStatusMessage();
        status.activeAdapter = readInt(reader);
        int count = readInt(reader);
        // The count is checked before the array is allocated: a negative size would throw. Each
        // adapter takes 172 bytes, so a count larger than the buffer's byte length cannot fit.
        if (count < 0 || count > data.length) {
            throw new IOException("bad adapter count " + count);
        }
        status.adapters = new Adapter[count];
        for (int i = 0; i < count; i++) {
            Adapter adapter = new Adapter();
            adapter.linkStatus = readInt(reader);
            // Only ipConfig gets a mode, so staticConfig.mode keeps its default of 0.
            adapter.ipConfig.mode = Short.reverseBytes(reader.readShort());
            // The reserved short is read and discarded so the address slots that follow start at
            // their right position.
            reader.readShort();
            readAddresses(reader, adapter.ipConfig);
            readAddresses(reader, adapter.staticConfig);
            adapter.pppoe.enabled = readInt(reader);
            status.adapters[i] = adapter;
        }
        status.hostConfig.hostName = readText(reader, 32);
        status.httpPort = readInt(reader);
        status.serverPort = readInt(reader);
        status.ddnsConfig.enabled = readInt(reader);
        status.ddnsConfig.server = readText(reader, 64);
        status.ddnsConfig.domain = readText(reader, 64);
        status.ddnsConfig.userName = readText(reader, 32);
        status.ddnsConfig.password = readText(reader, 32);
        reader.close();
        return status;
    }

    private static void readAddresses(DataInputStream reader, IpConfig config) throws IOException {
        config.ipAddress = readText(reader, 16);
        config.subnetMask = readText(reader, 16);
        config.gateway = readText(reader, 16);
        config.dns1 = readText(reader, 16);
        config.dns2 = readText(reader, 16);
    }

    private static int readInt(DataInputStream reader) throws IOException {
        // Reversing the bytes turns the big-endian read into the little-endian value. For example,
        // bytes 01 00 00 00 are read as 0x01000000 and become 1.
        return Integer.reverseBytes(reader.readInt());
    }

    private static String readText(DataInputStream reader, int size) throws IOException {
        byte[] bytes = new byte[size];
        reader.readFully(bytes);
        int length = 0;
        // The string ends at the first zero byte, or covers all size bytes when there is none. All
        // size bytes are consumed either way, so the next field still starts at the right place.
        while (length < size && bytes[length] != 0) {
            length++;
        }
        // Decoding only length bytes keeps the zero padding out of the string. A multibyte UTF-8
        // character cut off at the end of the slot decodes as a replacement character.
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }
}
