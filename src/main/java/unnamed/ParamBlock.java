/*
 * Serialises and parses a parameter block: a version int, a 12-byte device name, 20 channel option
 * ints, width, height and bitrate ints, a mode byte and a 3-byte tag, with each int passed through
 * ByteConverter. The sizes add up to byteSize: 4 + 12 + 80 + 12 + 1 + 3 = 112. settings, pageIndex
 * and pageSize are neither written nor read.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ParamBlock {
    public int version;
    public byte[] deviceName = new byte[12];
    public int[] channelOptions = new int[20];
    public int width;
    public int height;
    public int bitrate;
    public byte mode;
    public byte[] tag = new byte[3];
    public ChannelId settings = new ChannelId();
    public int pageIndex = 0;
    public int pageSize = 0;

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        ByteConverter bc = new ByteConverter();
        // Like each int written here, the field is replaced by its converted value, so the object
        // changes after toBytes.
        version = bc.convertInt(version);
        dos.writeInt(version);
        dos.write(deviceName);
        for (int nVoice = 0; nVoice < 20; nVoice++) {
            channelOptions[nVoice] = bc.convertInt(channelOptions[nVoice]);
            dos.writeInt(channelOptions[nVoice]);
        }
        width = bc.convertInt(width);
        dos.writeInt(width);
        height = bc.convertInt(height);
        dos.writeInt(height);
        bitrate = bc.convertInt(bitrate);
        dos.writeInt(bitrate);
        dos.writeByte(mode);
        dos.write(tag, 0, tag.length);
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns everything
        // written.
        baos.close();
        dos.close();
        return baos.toByteArray();
    }

    public static ParamBlock parse(byte[] buff, int len) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(buff);
        DataInputStream dis = new DataInputStream(bais);
        byte[] buff2 = new byte[8];
        ByteConverter bc = new ByteConverter();
        ParamBlock config = new ParamBlock();
        // Skips len bytes, so the block is read from offset len of buff.
        dis.read(buff, 0, len);
        dis.read(buff2, 0, 4);
        config.version = bc.toInt(buff2);
        dis.read(config.deviceName, 0, config.deviceName.length);
        for (int nVoice = 0; nVoice < 20; nVoice++) {
            dis.read(buff2, 0, 4);
            config.channelOptions[nVoice] = bc.toInt(buff2);
        }
        dis.read(buff2, 0, 4);
        config.width = bc.toInt(buff2);
        dis.read(buff2, 0, 4);
        config.height = bc.toInt(buff2);
        dis.read(buff2, 0, 4);
        config.bitrate = bc.toInt(buff2);
        config.mode = dis.readByte();
        dis.read(config.tag, 0, config.tag.length);
        return config;
    }

    public static int byteSize() {
        return 112;
    }
}
