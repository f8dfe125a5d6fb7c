package unnamed;

/**
 * Fixed block of raw bytes for RecordCodec; nothing in the app reads one yet.
 */
class RawBytes {
    public byte[] data = new byte[32];
}
