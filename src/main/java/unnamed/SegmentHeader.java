package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Fixed 8-byte header: a 4-byte sequence followed by 2-byte flags and 2-byte count.
 */
public class SegmentHeader
{
  public SegmentHeader ()
  {

  }

  public byte[] toBytes ()
    throws IOException
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream ();
    DataOutputStream ds = new DataOutputStream (bos);
    ByteConverter bc = new ByteConverter ();

    // Reassigns the field with the converted value, so calling toBytes twice converts sequence
    // twice.
    sequence = bc.convertInt (sequence);
    ds.writeInt (sequence);
    // Only the first two bytes of each converted value are written.
    ds.write (bc.toBytes (flags), 0, 2);
    ds.write (bc.toBytes (count), 0, 2);

    bos.close ();
    ds.close ();

    return bos.toByteArray ();
  }

  public static SegmentHeader fromBytes (byte[] buffer, int length)
    throws IOException
  {
    ByteArrayInputStream bis = new ByteArrayInputStream (buffer);
    DataInputStream ds = new DataInputStream (bis);
    byte[] data = new byte[8];
    ByteConverter bc = new ByteConverter ();
    SegmentHeader v = new SegmentHeader ();

    // Reads the first length bytes back into buffer itself to skip them, overwriting nothing but
    // moving the stream position.
    ds.read (buffer, 0, length);
    ds.read (data, 0, 4);
    v.sequence = bc.toInt (data);
    ds.read (data, 0, 2);
    v.flags = bc.toShort (data);
    ds.read (data, 0, 2);
    v.count = bc.toShort (data);

    return v;
  }

  public static int size ()
  {
    return 8;
  }

  public int sequence;
  public short flags;
  public short count;
}
