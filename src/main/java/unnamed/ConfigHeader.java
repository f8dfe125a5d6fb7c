/*
 * Serialises and parses a fixed 60-byte block of eleven ints and two longs describing stream
 * settings. toBytes passes each int through ByteConverter.convertInt, stores the result back in
 * the field and writes it with DataOutputStream, then writes the two longs unchanged with
 * writeLong. parse reads the same field order back through ByteConverter.toInt and toLong after
 * first consuming a prefix of the input. getHeaderSize gives the byte count of that layout.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ConfigHeader {
    int version = 0;
    int codec = 0;
    int width = 0;
    int height = 0;
    int frameRate = 0;
    int bitRate = 0;
    int gopSize = 0;
    int channels = 0;
    int sampleRate = 0;
    int flags = 0;
    int reserved = 0;
    /**
     * The two long fields are the only ones toBytes writes without convertInt, so they keep their
     * values across repeated calls.
     */
    long timestamp = 0;
    long duration = 0;

    /**
     * Each int field is replaced by its ByteConverter.convertInt value before it is written.
     * Calling toBytes again converts the stored values once more.
     */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        ByteConverter byteCounter = new ByteConverter();

        version = byteCounter.convertInt(version);
        dos.writeInt(version);
        codec = byteCounter.convertInt(codec);
        dos.writeInt(codec);
        width = byteCounter.convertInt(width);
        dos.writeInt(width);
        height = byteCounter.convertInt(height);
        dos.writeInt(height);
        frameRate = byteCounter.convertInt(frameRate);
        dos.writeInt(frameRate);
        bitRate = byteCounter.convertInt(bitRate);
        dos.writeInt(bitRate);
        gopSize = byteCounter.convertInt(gopSize);
        dos.writeInt(gopSize);
        channels = byteCounter.convertInt(channels);
        dos.writeInt(channels);
        sampleRate = byteCounter.convertInt(sampleRate);
        dos.writeInt(sampleRate);
        flags = byteCounter.convertInt(flags);
        dos.writeInt(flags);
        reserved = byteCounter.convertInt(reserved);
        dos.writeInt(reserved);

        // writeLong emits eight bytes in DataOutputStream's big-endian order, while parse reads
        // them back through ByteConverter.toLong.
        dos.writeLong(timestamp);
        dos.writeLong(duration);
        baos.close();
        dos.close();
        return baos.toByteArray();
    }

    /**
     * The stream is built over data itself, and its first len bytes are consumed by copying them
     * onto the same positions of data, so the fields are taken starting at offset len; for
     * example, with len 4 the version comes from bytes 4 to 7.
     */
    public static ConfigHeader parse(byte[] data, int len) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        ByteConverter byteCounter = new ByteConverter();
        ConfigHeader configHeader = new ConfigHeader();
        dis.read(data, 0, len);
        // One 8-byte scratch buffer is reused: each int read refills only its first four bytes,
        // and each long read overwrites all eight.
        byte[] buffer = new byte[8];
        dis.read(buffer, 0, 4);
        configHeader.version = byteCounter.toInt(buffer);
        dis.read(buffer, 0, 4);
        configHeader.codec = byteCounter.toInt(buffer);
        dis.read(buffer, 0, 4);
        configHeader.width = byteCounter.toInt(buffer);
        dis.read(buffer, 0, 4);
        configHeader.height = byteCounter.toInt(buffer);
        dis.read(buffer, 0, 4);
        configHeader.frameRate = byteCounter.toInt(buffer);
        dis.read(buffer, 0, 4);
        configHeader.bitRate = byteCounter.toInt(buffer);
        dis.read(buffer, 0, 4);
        configHeader.gopSize = byteCounter.toInt(buffer);
        dis.read(buffer, 0, 4);
        configHeader.channels = byteCounter.toInt(buffer);
        dis.read(buffer, 0, 4);
        configHeader.sampleRate = byteCounter.toInt(buffer);
        dis.read(buffer, 0, 4);
        configHeader.flags = byteCounter.toInt(buffer);
        dis.read(buffer, 0, 4);
        configHeader.reserved = byteCounter.toInt(buffer);
        dis.read(buffer, 0, 8);
        configHeader.timestamp = byteCounter.toLong(buffer);
        dis.read(buffer, 0, 8);
        configHeader.duration = byteCounter.toLong(buffer);
        bais.close();
        dis.close();
        return configHeader;
    }

    public static int getHeaderSize() {
        // Eleven 4-byte ints plus two 8-byte longs gives 44 + 16 = 60 bytes, matching the write
        // order in toBytes.
        return 4 * 11 + 8 * 2;
    }
}
