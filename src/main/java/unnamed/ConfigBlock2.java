/*
 * Converts a fixed block of two time ints, 4 reserved bytes, one flag byte and 7 extra bytes to
 * and from bytes, passing each int through ByteConverter. The sizes add up to byteSize: 4 + 4 + 4
 * + 1 + 7 = 20.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ConfigBlock2 {
    public int startTime;
    public int endTime;
    public byte[] reserved = new byte[4];
    public byte flag;
    public byte[] extra = new byte[7];

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        ByteConverter bc = new ByteConverter();
        // The converted value replaces the field, so after toBytes the object holds the converted
        // times.
        startTime = bc.convertInt(startTime);
        dos.writeInt(startTime);
        endTime = bc.convertInt(endTime);
        dos.writeInt(endTime);
        dos.write(reserved);
        dos.writeByte(flag);
        dos.write(extra);
        byte[] res = baos.toByteArray();
        dos.close();
        baos.close();
        return res;
    }

    public static ConfigBlock2 parse(byte[] buff, int len) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(buff);
        DataInputStream dis = new DataInputStream(bais);
        byte[] buff2 = new byte[8];
        ByteConverter bc = new ByteConverter();
        ConfigBlock2 config2 = new ConfigBlock2();
        // Skips the first len bytes by reading them back into buff unchanged, so the block is
        // taken from offset len.
        dis.read(buff, 0, len);
        dis.read(buff2, 0, 4);
        config2.startTime = bc.toInt(buff2);
        dis.read(buff2, 0, 4);
        config2.endTime = bc.toInt(buff2);
        dis.read(config2.reserved, 0, config2.reserved.length);
        config2.flag = dis.readByte();
        dis.read(config2.extra, 0, config2.extra.length);
        dis.close();
        bais.close();
        return config2;
    }

    public static int byteSize() {
        return 20;
    }
}
