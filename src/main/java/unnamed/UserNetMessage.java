package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One user logged in to a family-8 device (reply 114, records back to back), 96 bytes:
 * userName[32] and address[64], UTF-8, zero-padded.
 */
public class UserNetMessage {
    public byte[] userName = new byte[32];
    public byte[] address = new byte[64];

    public static int size() {
        return 96;
    }

    public static UserNetMessage parse(byte[] data, int offset) throws IOException {
        DataInputStream reader = new DataInputStream(new ByteArrayInputStream(data));
        reader.skipBytes(offset);
        UserNetMessage user = new UserNetMessage();
        reader.readFully(user.userName);
        reader.readFully(user.address);
        reader.close();
        return user;
    }
}
