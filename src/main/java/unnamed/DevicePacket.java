/*
 * Builds a fixed-layout binary record describing one device. Callers fill the public fields,
 * `encode` writes them in declaration order through a `DataOutputStream`, and `getSize` gives the
 * byte count of that layout. `deviceId`, `ip` and `port` pass through `ByteConverter.convertInt`
 * before `writeInt`. Ten network and storage ints are laid out low byte first by `intToBytes`. The
 * two shorts are written high byte first by `writeShort`.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class DevicePacket {
    public int deviceId;
    public int ip;
    public int port;
    public byte[] deviceName = new byte[20];
    public byte[] macAddress = new byte[6];
    public short vendorId;
    public int ipAddress;
    public int netmask;
    public int gateway;
    public int dns1;
    public int dns2;
    public short httpPort;
    public byte[] reserved = new byte[2];
    public int channelCount;
    public int alarmFlags;
    public int recordFlags;
    public int storageSize;
    public int storageFree;
    public byte[] password = new byte[28];
    public byte status;
    public byte[] description = new byte[27];

    public static byte[] intToBytes(int value) {
        // Lays the value out low byte first, so 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
        byte[] buf = new byte[4];
        buf[3] = (byte) ((value >> 24) & 0xFF);
        buf[2] = (byte) ((value >> 16) & 0xFF);
        buf[1] = (byte) ((value >> 8) & 0xFF);
        buf[0] = (byte) (value & 0xFF);
        return buf;
    }

    public byte[] encode() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        ByteConverter counter = new ByteConverter();
        // The converted value is stored back into `deviceId`, and likewise into `ip` and `port`.
        // After `encode` these fields hold the converted form, and a further `encode` converts
        // them again.
        deviceId = counter.convertInt(deviceId);
        dos.writeInt(deviceId);
        ip = counter.convertInt(ip);
        dos.writeInt(ip);
        port = counter.convertInt(port);
        dos.writeInt(port);
        // Byte arrays are written with their current length, so the output matches `getSize` only
        // while each public array keeps its initial size.
        dos.write(deviceName, 0, deviceName.length);
        dos.write(macAddress, 0, macAddress.length);
        dos.writeShort(vendorId);
        dos.write(intToBytes(ipAddress), 0, 4);
        dos.write(intToBytes(netmask), 0, 4);
        dos.write(intToBytes(gateway), 0, 4);
        dos.write(intToBytes(dns1), 0, 4);
        dos.write(intToBytes(dns2), 0, 4);
        dos.writeShort(httpPort);
        dos.write(reserved, 0, reserved.length);
        dos.write(intToBytes(channelCount), 0, 4);
        dos.write(intToBytes(alarmFlags), 0, 4);
        dos.write(intToBytes(recordFlags), 0, 4);
        dos.write(intToBytes(storageSize), 0, 4);
        dos.write(intToBytes(storageFree), 0, 4);
        dos.write(password, 0, password.length);
        dos.writeByte(status);
        dos.write(description, 0, description.length);

        // Closing a `ByteArrayOutputStream` leaves its contents in place, so `toByteArray` still
        // returns every byte written.
        baos.close();
        dos.close();

        return baos.toByteArray();
    }

    public static int getSize() {
        // Sums to 140, the number of bytes `encode` writes when the arrays keep their declared
        // sizes.
        return 4 + 4 + 4 + 20 + 6 + 2 + 4 + 4 + 4 + 4 + 4 + 2 + 2 + 4 + 4 + 4 + 4 + 4 + 28 + 1 + 27;
    }
}
