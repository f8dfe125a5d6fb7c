/*
 * Builds and reads the 8-byte frame header used by the TCP exchange: a magic int followed by a
 * length int, each passed through ByteConverter on the way out and on the way in.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class PacketHeader {

    int magic;
    int length;

    /**
     * The converted values are stored back into magic and length before they are written, so after
     * this call the object holds the converted form.
     */
    public byte[] toBytes() throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bos);

        ByteConverter converter = new ByteConverter();
        this.magic = converter.convertInt(this.magic);
        output.writeInt(this.magic);

        this.length = converter.convertInt(this.length);
        output.writeInt(this.length); //len
        bos.close();
        output.close();

        return bos.toByteArray();
    }

    public static PacketHeader parse(byte[] bytes, int len) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        DataInputStream inputStream = new DataInputStream(bis);


        ByteConverter converter = new ByteConverter();

        PacketHeader header = new PacketHeader();
        // Consumes the first len bytes of the array, so the header is read starting at offset len;
        // TcpSender passes 0 and reads the header from the start.
        inputStream.read(bytes, 0, len);

        byte[] buf = new byte[4];
        inputStream.read(buf, 0, 4);
        header.magic = converter.toInt(buf);

        inputStream.read(buf, 0, 4);
        header.length = converter.toInt(buf);

        bis.close();
        inputStream.close();

        return header;
    }

    /**
     * Two 4-byte ints: magic, then length.
     */
    public static int headerSize() {

        return 8;
    }
}
