/*
 * Reads a timestamp from a byte buffer: it skips the first len bytes, reads the next 64 bytes and
 * converts them with ByteConverter.toLong.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class MediaTimestamp {
    long timestamp = 0L;

    public static MediaTimestamp parse(byte[] buff, int len) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(buff);
        DataInputStream dis = new DataInputStream(bais);
        ByteConverter bc = new ByteConverter();
        MediaTimestamp mTimestamp = new MediaTimestamp();
        dis.read(buff, 0, len);
        byte[] buff2 = new byte[64];
        dis.read(buff2, 0, 64);
        mTimestamp.timestamp = bc.toLong(buff2);
        bais.close();
        dis.close();
        return mTimestamp;
    }
}
