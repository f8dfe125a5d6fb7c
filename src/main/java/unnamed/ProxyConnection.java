package unnamed;

/**
 * The connection to devices of server type 8 (NAT traversal type 4).
 */
public class ProxyConnection extends ServerClient {

    public ProxyConnection(ServerConnector owner, String user, String password) {
        super(owner, user, password);
    }
}
