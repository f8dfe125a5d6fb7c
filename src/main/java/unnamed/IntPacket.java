/*
 * Serializes one int as 4 bytes. The value goes through ByteConverter.convertInt, and
 * DataOutputStream writes the result.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class IntPacket {
    int value;

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream dis = new DataOutputStream(outputStream);
        ByteConverter byteConverter = new ByteConverter();
        // The converted value is stored back into value, so calling toBytes again converts it a
        // second time.
        value = byteConverter.convertInt(value);
        dis.writeInt(value);
        return outputStream.toByteArray();
    }

    public static int byteSize() {
        return 4;
    }
}
