/*
 * Repacks array data between bytes and wider element types. toShorts joins each big-endian byte
 * pair into a short and toBytes splits it back. The 2D and 3D forms apply these row by row and
 * keep ragged row lengths. intsToBytes and bytesToInts map one int to one byte and back, reading
 * bytes as unsigned 0 to 255.
 */
package io.talbevo.sdk;

/**
 * Converts between shorts (two big-endian bytes each), ints (one byte each) and bytes.
 */
public final class ArrayConverter {
    private ArrayConverter() {
    }

    public static short[] toShorts(byte[] bytes) {
        short[] shorts = new short[bytes.length / 2];
        for (int i = 0; i < shorts.length; i++) {
            // The high byte keeps its sign and the low byte is masked, so {0xFF, 0xFE} gives -256
            // | 254 = -2; an odd trailing byte is dropped because the length is halved downward.
            shorts[i] = (short) ((bytes[2 * i] << 8) | (bytes[2 * i + 1] & 0xff));
        }
        return shorts;
    }

    public static short[][] toShorts2D(byte[][] bytes) {
        short[][] shorts = new short[bytes.length][];
        for (int i = 0; i < bytes.length; i++) {
            shorts[i] = toShorts(bytes[i]);
        }
        return shorts;
    }

    public static short[][][] toShorts3D(byte[][][] bytes) {
        short[][][] shorts = new short[bytes.length][][];
        for (int i = 0; i < bytes.length; i++) {
            shorts[i] = toShorts2D(bytes[i]);
        }
        return shorts;
    }

    public static byte[] toBytes(short[] shorts) {
        byte[] bytes = new byte[shorts.length * 2];
        for (int i = 0; i < shorts.length; i++) {
            bytes[2 * i] = (byte) (shorts[i] >> 8);
            bytes[2 * i + 1] = (byte) shorts[i];
        }
        return bytes;
    }

    public static byte[][] toBytes2D(short[][] shorts) {
        byte[][] bytes = new byte[shorts.length][];
        for (int i = 0; i < shorts.length; i++) {
            bytes[i] = toBytes(shorts[i]);
        }
        return bytes;
    }

    public static byte[][][] toBytes3D(short[][][] shorts) {
        byte[][][] bytes = new byte[shorts.length][][];
        for (int i = 0; i < shorts.length; i++) {
            bytes[i] = toBytes2D(shorts[i]);
        }
        return bytes;
    }

    public static byte[] intsToBytes(int[] ints) {
        byte[] bytes = new byte[ints.length];
        for (int i = 0; i < ints.length; i++) {
            // Only the low eight bits survive, so 300 becomes 44 and bytesToInts gives back the
            // value modulo 256.
            bytes[i] = (byte) ints[i];
        }
        return bytes;
    }

    public static int[] bytesToInts(byte[] bytes) {
        int[] ints = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            ints[i] = bytes[i] & 0xff;
        }
        return ints;
    }
}
