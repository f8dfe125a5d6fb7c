/*
 * Holds a key and value size with an encoded size of 8 bytes.
 */
package unnamed;

class PacketHeader2 {
    public int key;
    public int valueSize;

    public static int size() {
        return 8;
    }
}
