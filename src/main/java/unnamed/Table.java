package unnamed;

import java.util.ArrayList;

/**
 * Holds a list of DeviceInfo2 entries alongside a label and three dimensions.
 */
public class Table
{
  public ArrayList <DeviceInfo2> entries = new ArrayList <DeviceInfo2> ();
  public String label;
  public int rows;
  public int cols;
  public int depth;
}
