package unnamed;

/**
 * One int and six longs (52 bytes) for RecordCodec; nothing in the app reads one yet.
 */
class LongRecord {
    public int first;
    public long second;
    public long third;
    public long fourth;
    public long fifth;
    public long sixth;
    public long seventh;
}
