package unnamed;

class LargeRecord
{
  public LargeRecord ()
  {

  }

  public static int size ()
  {
    // int, short, two bytes, int, int: 4 + 2 + 1 + 1 + 4 + 4 = 16 bytes.
    return 4 * 4;
  }

  public int address;
  public short port;
  public byte type;
  public byte flag;
  public int start;
  public int end;
}
