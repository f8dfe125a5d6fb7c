package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Network settings of a family-6 device (reply 393223), 28 bytes, little-endian: ipAddress,
 * subnetMask, gateway, dns1, dns2 (int each: the four address bytes in order), httpPort,
 * serverPort (unsigned short each), dhcp, linkStatus, ddnsStatus (byte each: 1 = on / connected), one
 * reserved byte.
 */
public class NetConfigMessage {
    public int ipAddress;
    public int subnetMask;
    public int gateway;
    public int dns1;
    public int dns2;
    public int httpPort;
    public int serverPort;
    public byte dhcp;
    public byte linkStatus;
    public byte ddnsStatus;

    public static NetConfigMessage parse(byte[] data, int offset) throws IOException {
        DataInputStream reader = new DataInputStream(new ByteArrayInputStream(data));
        ByteConverter converter = new ByteConverter();
        reader.skipBytes(offset);
        NetConfigMessage message = new NetConfigMessage();
        message.ipAddress = converter.convertInt(reader.readInt());
        message.subnetMask = converter.convertInt(reader.readInt());
        message.gateway = converter.convertInt(reader.readInt());
        message.dns1 = converter.convertInt(reader.readInt());
        message.dns2 = converter.convertInt(reader.readInt());
        message.httpPort = Short.reverseBytes(reader.readShort()) & 0xFFFF;
        message.serverPort = Short.reverseBytes(reader.readShort()) & 0xFFFF;
        message.dhcp = reader.readByte();
        message.linkStatus = reader.readByte();
        message.ddnsStatus = reader.readByte();
        reader.close();
        return message;
    }
}
