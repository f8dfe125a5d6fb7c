/*
 * Holds one buffer's short samples or raw bytes, with a count and a timestamp.
 */
package unnamed;

class BufferHolder {
    public short[] shorts    = null;
    public byte[]  bytes     = null;
    public int     count     = 0;
    public long    timestamp = 0;
}
