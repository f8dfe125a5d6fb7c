package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One user logged in to a family-6 device (reply 393219), 36 bytes, little-endian: userName[32]
 * (UTF-8, zero-padded), ipAddress (int: the four address bytes in order). The reply is an int
 * count, then per user this record and 4 more bytes.
 */
public class OnlineUserMessage {
    public byte[] userName = new byte[32];
    public int ipAddress;

    public static int size() {
        return 36;
    }

    public static OnlineUserMessage parse(byte[] data, int offset) throws IOException {
        DataInputStream reader = new DataInputStream(new ByteArrayInputStream(data));
        ByteConverter converter = new ByteConverter();
        reader.skipBytes(offset);
        OnlineUserMessage user = new OnlineUserMessage();
        reader.readFully(user.userName);
        user.ipAddress = converter.convertInt(reader.readInt());
        reader.close();
        return user;
    }
}
