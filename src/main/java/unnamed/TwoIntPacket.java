/*
 * Serializes two ints as 8 bytes, first and then second. Each goes through
 * ByteConverter.convertInt and is written by DataOutputStream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class TwoIntPacket {
    int first;
    int second;

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream dis = new DataOutputStream(outputStream);
        ByteConverter byteConverter = new ByteConverter();
        // The converted values overwrite first and second, so calling toBytes again converts them
        // a second time.
        first = byteConverter.convertInt(first);
        dis.writeInt(first);
        second = byteConverter.convertInt(second);
        dis.writeInt(second);

        return outputStream.toByteArray();
    }

    public static int byteSize() {
        return 8;
    }
}
