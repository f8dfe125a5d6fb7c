package unnamed;

/**
 * Two ints and three fixed byte blocks for RecordCodec; nothing in the app reads one yet.
 */
class BlobRecord {
    public int first;
    public int second;
    public byte[] head = new byte[32];
    public byte[] body = new byte[32];
    public byte[] tail = new byte[32];
}
