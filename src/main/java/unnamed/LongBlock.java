package unnamed;

/**
 * Fixed block of 24 longs; size() must stay equal to values.length times 8.
 */
class LongBlock
{
  public LongBlock ()
  {

  }

  public static int size ()
  {
    // 24 longs of 8 bytes each: 192 bytes.
    return 24 * 8;
  }

  public long[] values = new long[24];
}
