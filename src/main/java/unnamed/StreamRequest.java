package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stream request of device types 6 and 9 (sent with ServerClient.sendData): the channels as a bit
 * mask, the stream id that marks the frames of this stream, stream and sub type. 40 bytes,
 * little-endian, in field order.
 */
class StreamRequest {
    public int type;
    public int streamId;
    public int channelMask;
    public long timestamp;
    public int streamType;
    public int subType;
    public int flags;
    public int index;
    public int reserved;

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        ByteConverter bc = new ByteConverter();
        dos.writeInt(bc.convertInt(type));
        dos.writeInt(bc.convertInt(streamId));
        dos.writeInt(bc.convertInt(channelMask));
        dos.writeLong(Long.reverseBytes(timestamp));
        dos.writeInt(bc.convertInt(streamType));
        dos.writeInt(bc.convertInt(subType));
        dos.writeInt(bc.convertInt(flags));
        dos.writeInt(bc.convertInt(index));
        dos.writeInt(bc.convertInt(reserved));
        byte[] res = baos.toByteArray();
        dos.close();
        baos.close();
        return res;
    }
}
