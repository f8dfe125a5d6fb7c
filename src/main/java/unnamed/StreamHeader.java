/*
 * Parses a stream header from offset len of a byte buffer: three ints, two 2-byte arrays, then six
 * more ints, with each int taken through ByteConverter. That reads 3*4 + 2 + 2 + 6*4 = 40 bytes
 * after the offset. The header is only read here; nothing serialises it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class StreamHeader {
    int fileVersion;
    int frameCount;
    int codecType;
    byte[] signature = new byte[2];
    byte[] flags = new byte[2];
    int sampleRate;
    int channelCount;
    int bitRate;
    int keyInterval;
    int reserved1;
    int reserved2;

    public static StreamHeader parse(byte[] buff, int len) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(buff);
        DataInputStream dis = new DataInputStream(bais);
        ByteConverter bc = new ByteConverter();
        StreamHeader streamHeader = new StreamHeader();

        // Reads the first len bytes back into buff unchanged, which moves the stream to the start
        // of the header.
        dis.read(buff, 0, len);
        // Reused for every int field; each read overwrites all 4 bytes.
        byte[] buff2 = new byte[4];
        dis.read(buff2, 0, 4);
        streamHeader.fileVersion = bc.toInt(buff2);
        dis.read(buff2, 0, 4);
        streamHeader.frameCount = bc.toInt(buff2);
        dis.read(buff2, 0, 4);
        streamHeader.codecType = bc.toInt(buff2);
        dis.read(streamHeader.signature, 0, 2);
        dis.read(streamHeader.flags, 0, 2);
        dis.read(buff2, 0, 4);
        streamHeader.sampleRate = bc.toInt(buff2);
        dis.read(buff2, 0, 4);
        streamHeader.channelCount = bc.toInt(buff2);
        dis.read(buff2, 0, 4);
        streamHeader.bitRate = bc.toInt(buff2);
        dis.read(buff2, 0, 4);
        streamHeader.keyInterval = bc.toInt(buff2);
        dis.read(buff2, 0, 4);
        streamHeader.reserved1 = bc.toInt(buff2);
        dis.read(buff2, 0, 4);
        streamHeader.reserved2 = bc.toInt(buff2);

        bais.close();
        dis.close();
        return streamHeader;
    }

}
