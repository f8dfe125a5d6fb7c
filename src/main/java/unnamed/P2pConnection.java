package unnamed;

/**
 * The connection to recorders of server type 6 or 9 (NAT traversal type 3).
 */
public class P2pConnection extends ServerClient {

    public P2pConnection(ServerConnector owner, String user, String password) {
        super(owner, user, password);
    }
}
