/*
 * Holds a byte array along with metadata fields; the full constructor allocates the array at the
 * requested size.
 */
package unnamed;

public class StreamBuffer implements Cloneable {
    public boolean compressed = false;
    public int status = 0;
    public int type = 0;
    public int flags = 0;
    public long timestamp = 0;
    public byte[] buffer = null;
    public int bufferSize = 0;
    public int offset = 0;
    public int sequence = 0;
    public int retries = 0;

    public Object clone()
    {
        return this.copy();
    }

    public StreamBuffer(){}

    public StreamBuffer(int type, int bufferSize, boolean compressed, long timestamp,int offset,int sequence, int retries)
    {
        status = 0;
        this.type = type;
        this.compressed = compressed;
        this.timestamp = timestamp;
        this.bufferSize = bufferSize;
        // A negative bufferSize throws NegativeArraySizeException here; the new array starts
        // zero-filled.
        buffer = new byte[bufferSize];
        this.offset = offset;
        this.sequence = sequence;
        this.retries = retries;
    }

    /**
     * Drops the array reference and sets the size to 0; offset, sequence and the other metadata
     * keep their values.
     */
    public void release()
    {
        buffer = null;
        bufferSize = 0;
    }

    /**
     * Object.clone copies fields shallowly, so the copy and the original share one buffer array,
     * and a write through either one shows in both.
     */
    public StreamBuffer copy()
    {
        StreamBuffer copyObj = null;

        try
        {
            copyObj = (StreamBuffer)super.clone();
        }
        catch(CloneNotSupportedException ignored){}

        return copyObj;
    }


}
