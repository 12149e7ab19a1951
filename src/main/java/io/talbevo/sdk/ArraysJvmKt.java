/*
 * Thin array helpers over java.util.Arrays and System.arraycopy: list views backed by the array,
 * range copies that return their destination, range fills and float concatenation. Every range
 * starts inclusive and ends exclusive.
 */
package io.talbevo.sdk;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;

/**
 * The JVM array operations behind ArraysKt.
 */
public final class ArraysJvmKt {
    private ArraysJvmKt() {
    }

    public static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }

    public static List<Integer> asList(int[] array) {
        // A fixed-size view: get and set read and write the array itself, add and remove throw
        // UnsupportedOperationException, and setting null fails on unboxing.
        return new AbstractList<Integer>() {
            @Override
            public Integer get(int index) {
                return array[index];
            }

            @Override
            public Integer set(int index, Integer element) {
                int previous = array[index];
                array[index] = element;
                return previous;
            }

            @Override
            public int size() {
                return array.length;
            }
        };
    }

    public static byte[] copyInto(byte[] array, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
        // Copies endIndex - startIndex elements; System.arraycopy handles overlap within one array
        // as if through a temporary copy.
        System.arraycopy(array, startIndex, destination, destinationOffset, endIndex - startIndex);
        return destination;
    }

    public static <T> T[] copyInto(T[] array, T[] destination, int destinationOffset, int startIndex, int endIndex) {
        System.arraycopy(array, startIndex, destination, destinationOffset, endIndex - startIndex);
        return destination;
    }

    public static <T> T[] copyOfRange(T[] array, int fromIndex, int toIndex) {
        // Arrays.copyOfRange would pad past the end with nulls, so a toIndex beyond the size is
        // refused here instead.
        if (toIndex > array.length) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + array.length + ").");
        }
        return Arrays.copyOfRange(array, fromIndex, toIndex);
    }

    public static void fill(int[] array, int element, int fromIndex, int toIndex) {
        // Arguments are reordered to match Arrays.fill's range-then-value order.
        Arrays.fill(array, fromIndex, toIndex, element);
    }

    public static <T> void fill(T[] array, T element, int fromIndex, int toIndex) {
        Arrays.fill(array, fromIndex, toIndex, element);
    }

    public static float[] plus(float[] array, float[] elements) {
        float[] result = Arrays.copyOf(array, array.length + elements.length);
        System.arraycopy(elements, 0, result, array.length, elements.length);
        return result;
    }
}
