package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Body of the device type 10 time search commands (2059 forward, 2061 backward): the start in
 * milliseconds and the end in epoch seconds. 12 bytes, little-endian.
 */
class TimeRangeRequest {
    public final Timestamp startTime = new Timestamp();
    public int endTime;

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeLong(Long.reverseBytes(startTime.millis));
        dos.writeInt(new ByteConverter().convertInt(endTime));
        byte[] res = baos.toByteArray();
        dos.close();
        baos.close();
        return res;
    }

    static class Timestamp {
        long millis;

        public void setMillis(long millis) {
            this.millis = millis;
        }
    }
}
