/*
 * Joins two 64-byte blocks, firstBlock and then secondBlock, into one 128-byte array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class KeyBlocks {
    public byte[] firstBlock = new byte[64];
    public byte[] secondBlock = new byte[64];

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(buffer);

        outputStream.write(firstBlock, 0, firstBlock.length);
        outputStream.write(secondBlock, 0, secondBlock.length);
        byte[] data = buffer.toByteArray();
        outputStream.close();
        buffer.close();
        return data;
    }
    /**
     * byteSize is fixed at 128. It matches toBytes only while both public arrays keep their length
     * of 64.
     */
    public static int byteSize() {
        return 64 * 2;
    }
}
