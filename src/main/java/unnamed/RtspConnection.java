package unnamed;

/**
 * The connection to a device that announces server type 5.
 */
public class RtspConnection extends ServerClient {

    public RtspConnection(ServerConnector owner, String user, String password) {
        super(owner, user, password);
    }
}
