package unnamed;

/**
 * One network card in a device's network-status reply (NetInfoMessage): the device's words for
 * its states (online/offline/disabled, success/fail/disabled).
 */
public class NetCardInfo {
    public String status = "";
    public String ipAddress = "";
    public String subnetMask = "";
    public String gateway = "";
    public String macAddress = "";
    public String dhcpStatus = "";
    public String ipv6Address = "";
    public String ipv6PrefixLength = "";
    public String ipv6Gateway = "";
    public String dhcpv6Status = "";
}
