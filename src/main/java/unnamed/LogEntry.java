package unnamed;

/**
 * One uploaded log as the log list shows it.
 */
public class LogEntry {
    /** The id the log server gave the upload. */
    public String id;
    public long time;
    /** 1 crash log, 2 log sent by hand. */
    public int type;
}
