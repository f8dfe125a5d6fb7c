package unnamed;

/**
 * How devices get connected: normally every stored device is connected at once; in passive mode
 * (offered once the device count reaches AppConfig.maxClientDevices) a device connects only when
 * the user opens it.
 */
public enum ConnectManager {
    INSTANCE;

    private volatile boolean passive = false;

    public boolean isConnectNormal() {
        return !passive;
    }

    public boolean isConnectPassive() {
        return passive;
    }

    public void setConnectPassive() {
        passive = true;
    }
}
