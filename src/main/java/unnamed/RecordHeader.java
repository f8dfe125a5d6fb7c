/*
 * Converts four int coordinates, left, top, right and bottom, to and from a 16-byte block, passing
 * each through ByteConverter. parse reads the block starting at offset len of the given buffer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class RecordHeader {
    int left;
    int top;
    int right;
    int bottom;

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        ByteConverter bc = new ByteConverter();
        // Each field is replaced by its converted value before it is written, so calling toBytes
        // changes the object.
        left = bc.convertInt(left);
        dos.writeInt(left);
        top = bc.convertInt(top);
        dos.writeInt(top);
        right = bc.convertInt(right);
        dos.writeInt(right);
        bottom = bc.convertInt(bottom);
        dos.writeInt(bottom);
        baos.close();
        dos.close();
        // The written bytes can still be read after the closes above.
        return baos.toByteArray();
    }

    public static RecordHeader parse(byte[] buff, int len) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(buff);
        DataInputStream dis = new DataInputStream(bais);
        ByteConverter bc = new ByteConverter();
        RecordHeader rHeader = new RecordHeader();
        dis.read(buff, 0, len);
        byte[] buff2 = new byte[4];
        dis.read(buff2, 0, 4);
        rHeader.left = bc.toInt(buff2);
        dis.read(buff2, 0, 4);
        rHeader.top = bc.toInt(buff2);
        dis.read(buff2, 0, 4);
        rHeader.right = bc.toInt(buff2);
        dis.read(buff2, 0, 4);
        rHeader.bottom = bc.toInt(buff2);
        bais.close();
        dis.close();
        return rHeader;
    }

    public static int byteSize() {
        return 16;
    }
}
