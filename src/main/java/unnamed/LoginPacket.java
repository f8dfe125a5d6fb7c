/*
 * Serializes login credentials and identifiers into one byte record. `toBytes` writes the fields
 * in its own order, `sequence` first and `crc` last, not in declaration order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Login record of 116 bytes (see getSize). The int fields are byte-swapped before DataOutputStream
 * writes them big-endian, so they go out little-endian.
 */
class LoginPacket {
    byte[] userName = new byte[32];
    byte[] secret = new byte[32];
    byte[] reserved = new byte[28];
    byte[] token = new byte[8];
    byte[] mac = new byte[6];
    int sequence;
    byte[] flags = new byte[2];
    int crc;

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        ByteConverter counter = new ByteConverter();
        // The result of `convertInt` replaces `sequence`, and later `crc`, so both fields keep the
        // converted values after `toBytes` returns.
        sequence = counter.convertInt(sequence);
        dos.writeInt(sequence);
        // Fixed lengths are passed here, so an array shorter than its declared size makes `write`
        // throw `IndexOutOfBoundsException`.
        dos.write(userName, 0, 32);
        dos.write(secret, 0, 32);
        dos.write(reserved, 0, 28);
        dos.write(token, 0, 8);
        dos.write(mac, 0, 6);
        dos.write(flags, 0, 2);
        crc = counter.convertInt(crc);
        dos.writeInt(crc);
        baos.close();
        dos.close();
        return baos.toByteArray();
    }

    public static int getSize() {
        return 4 + 32 + 32 + 28 + 8 + 6 + 2 + 4;
    }
}
