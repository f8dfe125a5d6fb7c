package unnamed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

/**
 * The LAN device search ("radar") of the add-device page. While it runs it broadcasts a probe on
 * UDP port SEARCH_PORT every 2 seconds and reports each device that answers, once per address.
 * Probe: a DevicePacket of zeros (184 bytes). Answer: the device's DevicePacket (184 bytes,
 * deviceName[20] at offset 12, httpPort as a big-endian short at offset 60); the device is
 * reported as "sender ip:httpPort" with its name as the model. Where nothing answers, nothing is
 * found.
 */
public class PlaybackController {
    private static final int SEARCH_PORT = 9013;

    public interface RadarCallback {
        void onDeviceFound(DeviceInfo deviceInfo);
    }

    private volatile RadarCallback callback = null;
    private volatile boolean running = false;
    private DatagramSocket socket = null;

    public void setRadarCallback(RadarCallback callback) {
        this.callback = callback;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        new Thread("Radar Search") {
            @Override
            public void run() {
                search();
            }
        }.start();
    }

    public synchronized void stop() {
        running = false;
        if (socket != null) {
            socket.close();
        }
    }

    private void search() {
        HashSet<String> found = new HashSet<String>();
        DatagramSocket udp = null;
        try {
            udp = new DatagramSocket();
            synchronized (this) {
                if (!running) {
                    return;
                }
                socket = udp;
            }
            udp.setBroadcast(true);
            udp.setSoTimeout(500);
            byte[] probe = new byte[DevicePacket.getSize()];
            byte[] buffer = new byte[DevicePacket.getSize()];
            long lastProbe = 0;
            while (running) {
                if (System.currentTimeMillis() - lastProbe >= 2000) {
                    lastProbe = System.currentTimeMillis();
                    udp.send(new DatagramPacket(probe, probe.length, InetAddress.getByName("255.255.255.255"), SEARCH_PORT));
                }
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try {
                    udp.receive(answer);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                if (answer.getLength() < DevicePacket.getSize()) {
                    continue;
                }
                ByteBuffer data = ByteBuffer.wrap(buffer).order(ByteOrder.BIG_ENDIAN);
                int httpPort = data.getShort(60) & 0xFFFF;
                DeviceInfo device = new DeviceInfo();
                device.address = answer.getAddress().getHostAddress() + ":" + (httpPort == 0 ? 80 : httpPort);
                device.model = new String(buffer, 12, 20, StandardCharsets.UTF_8).trim();
                RadarCallback listener = callback;
                if (found.add(device.address) && listener != null) {
                    listener.onDeviceFound(device);
                }
            }
        } catch (Exception e) {
            // closing the socket in stop() ends a waiting receive
            if (running) {
                LogFacade.info("radar search failed: " + e);
            }
        } finally {
            synchronized (this) {
                if (udp != null) {
                    udp.close();
                }
                if (socket == udp) {
                    socket = null;
                }
            }
        }
    }
}
