package com.beldevo.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's native P2P traversal library, which reaches a device by its serial
 * number through the maker's traversal servers. Those servers are not available, so a serial
 * number is unreachable unless the system property "nat.SERIAL" maps it to a device on this
 * machine, as "host:port:serverType" (port: the device's command port; serverType 6, 7, 8 or 10).
 * Example: -Dnat.N1234567=127.0.0.1:18081:10
 */
public class NatTraveral {

    private static NatTraveral instance = null;

    private long nextHandle = 1;
    // echo client handle -> "host:port" of the device it found
    private final Map<Long, String> peers = new HashMap<Long, String>();
    private final Map<Long, Integer> errors = new HashMap<Long, Integer>();

    public static synchronized NatTraveral getInstance() {
        if (instance == null) {
            instance = new NatTraveral();
        }
        return instance;
    }

    private NatTraveral() {
    }

    public void InitNatGlobal() {
    }

    public synchronized long InitEchoClient() {
        return nextHandle++;
    }

    public synchronized void DestroyEchoClient(long echoClient) {
        peers.remove(echoClient);
        errors.remove(echoClient);
    }

    /** Stops a pending lookup; the lookups here never block, so there is nothing to stop. */
    public void Interrupt(long echoClient) {
    }

    /** 0 after a successful lookup, -1 when the device was not found. */
    public synchronized int GetErrorCode(long echoClient) {
        Integer code = errors.get(echoClient);
        return code == null ? -1 : code;
    }

    /**
     * Looks the serial number up and returns the traversal device type (3, 4, 10001 or 20001 for
     * server types 6, 8, 7 and 10), or 0 when the device cannot be reached. The device's
     * "host:port" is written into info (zero-terminated) and kept for GetPeerAddress.
     */
    public synchronized int GetVersionType(long echoClient, String serial, String host, int port, String dataHost,
                                           int dataPort, byte[] info, int slaveType, int mode, boolean forceNat,
                                           String clientId, String platform, String channel, String appName,
                                           String appVersion) {
        errors.put(echoClient, -1);
        String mapping = System.getProperty("nat." + serial);
        if (mapping == null) {
            return 0;
        }
        int last = mapping.lastIndexOf(':');
        if (last <= 0) {
            return 0;
        }
        String peer = mapping.substring(0, last);
        int type;
        try {
            type = Integer.parseInt(mapping.substring(last + 1).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
        int versionType;
        if (type == 6 || type == 9) {
            versionType = 3;
        } else if (type == 7) {
            versionType = 10001;
        } else if (type == 8) {
            versionType = 4;
        } else if (type == 10) {
            versionType = 20001;
        } else {
            return 0;
        }
        peers.put(echoClient, peer);
        errors.put(echoClient, 0);
        if (info != null) {
            byte[] text = peer.getBytes();
            System.arraycopy(text, 0, info, 0, Math.min(text.length, info.length - 1));
        }
        return versionType;
    }

    /** The "host:port" found by GetVersionType for this echo client, or null. */
    public synchronized String GetPeerAddress(long echoClient) {
        return peers.get(echoClient);
    }
}
