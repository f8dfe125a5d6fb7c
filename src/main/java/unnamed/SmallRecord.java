package unnamed;

class SmallRecord
{
  public SmallRecord ()
  {

  }

  public static int size ()
  {
    // Four 1-byte fields plus two ints: 4 + 8 = 12 bytes.
    return 3 * 4;
  }

  public int id;
  public byte kind;
  public byte level;
  public byte mode;
  public int offset;
  public int length;
}
