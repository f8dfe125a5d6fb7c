package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Three ints, major, minor and patch, read in that order.
 */
public class Version
{
  public Version ()
  {

  }

  /**
   * Creates a <CODE>Version</CODE> from an array of bytes, after skipping the given
   * number of leading bytes.
   * @param buffer The buffer to read from.
   * @param length The number of leading bytes to skip.
   */
  public static Version fromBytes (byte[] buffer, int length)
    throws IOException
  {
    ByteArrayInputStream bis = new ByteArrayInputStream (buffer);
    DataInputStream ds = new DataInputStream (bis);
    Version v = new Version ();
    ByteConverter bc = new ByteConverter ();
    byte[] data = new byte[4];

    // Skips the first length bytes by reading them back into buffer itself.
    ds.read (buffer, 0, length);
    // Each part is read as 4 bytes into the shared data array; a short read leaves stale bytes
    // from the previous part.
    ds.read (data, 0, 4);
    v.major = bc.toInt (data);
    ds.read (data, 0, 4);
    v.minor = bc.toInt (data);
    ds.read (data, 0, 4);
    v.patch = bc.toInt (data);

    return v;
  } // fromBytes()

  public static int size ()
  {
    // Three 4-byte ints: 12 bytes.
    return 3 * 4;
  }

  public int major;
  public int minor;
  public int patch;
} // Version
