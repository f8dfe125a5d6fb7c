package unnamed;

/**
 * The connection to cameras of server type 7 (NAT traversal type 10001).
 */
public class CameraConnection extends ServerClient {

    public CameraConnection(ServerConnector owner, String user, String password) {
        super(owner, user, password);
    }
}
