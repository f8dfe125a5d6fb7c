package unnamed;

/**
 * Eight ints (32 bytes) for RecordCodec; nothing in the app reads one yet.
 */
class IntRecord {
    public int first;
    public int second;
    public int third;
    public int fourth;
    public int fifth;
    public int sixth;
    public int seventh;
    public int eighth;
}
