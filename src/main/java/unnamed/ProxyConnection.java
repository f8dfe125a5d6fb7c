package unnamed;

/**
 * The connection to devices of server type 8 (NAT traversal type 4).
 */
public class ProxyConnection extends ServerClient {

    public ProxyConnection(ServerConnector owner, String user, String password) {
        super(owner, user, password);
    }

    /** Network status: reply CMD_NET_STATUS (NetStatusMessage) to onRawData. */
    @Override
    public void queryNetworkInfo() {
        sendPacket(CMD_NET_STATUS, 0, new byte[0]);
    }

    /** Online users: reply CMD_USER_LIST (UserNetMessage records) to onRawData. */
    @Override
    public void queryOnlineUsers() {
        sendPacket(CMD_USER_LIST, 0, new byte[0]);
    }
}
