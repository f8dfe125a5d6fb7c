package unnamed;

/**
 * The connection to a device that announces server type 4 in its HTTP probe.
 */
public class HttpConnection extends ServerClient {

    public HttpConnection(ServerConnector owner, String user, String password) {
        super(owner, user, password);
    }
}
