package unnamed;

import java.io.Serializable;

/**
 * Serializable, so changing the fields changes the serialized form.
 */
public class ConfigEntry
  implements Serializable
{
  /**
   * Default constructor
   */
  public ConfigEntry ()
  {

  }

  public int priority;
  /**
   * The string fields start empty rather than null, and settings starts as a new ChannelId.
   */
  public String title = "";
  public boolean enabled = false;
  public ChannelId settings = new ChannelId ();
  public String notes = "";
  public String author = "";
  public String source = "";
  public DeviceInfo config;
} // ConfigEntry
