package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A device's audio setting (config item 1541): the name of its audio, 36 bytes, UTF-8,
 * zero-padded.
 */
public class AudioConfig {
    public byte[] name = new byte[36];

    public static AudioConfig parse(byte[] data, int offset) throws IOException {
        DataInputStream reader = new DataInputStream(new ByteArrayInputStream(data));
        reader.skipBytes(offset);
        AudioConfig config = new AudioConfig();
        reader.readFully(config.name);
        reader.close();
        return config;
    }
}
