/*
 * Kotlin-style array helpers written as plain loops over java.util collections: index and lookup
 * queries, string joining, first, last and single accessors, mapping and slicing, and conversion
 * to lists, sets, iterables and sequences. The converting helpers return independent ArrayList or
 * LinkedHashSet copies, while asIterable and asSequence stay backed by the array. joinToString
 * only supplies a StringBuilder to joinTo, and contains is indexOf with a non-negative check.
 */
package io.talbevo.sdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
import kotlin.sequences.Sequence;

/**
 * The array operations behind ArraysKt, written with plain loops.
 */
public final class ArraysKt___ArraysKt {
    private ArraysKt___ArraysKt() {
    }

    public static <T> int lastIndex(T[] array) {
        // An empty array gives -1, the same value indexOf uses for no match.
        return array.length - 1;
    }

    public static int getLastIndex(float[] array) {
        return array.length - 1;
    }

    public static IntRange getIndices(float[] array) {
        // For an empty array this is 0..-1, an empty range, so loops over it run zero times.
        return new IntRange(0, array.length - 1);
    }

    public static Integer getOrNull(int[] array, int index) {
        return index >= 0 && index < array.length ? array[index] : null;
    }

    public static <T> int indexOf(T[] array, T element) {
        for (int i = 0; i < array.length; i++) {
            // Compares with equals, matches null only against null, and returns the first match,
            // so later duplicates are never reached.
            if (element == null ? array[i] == null : element.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    public static <T> boolean contains(T[] array, T element) {
        return indexOf(array, element) >= 0;
    }

    public static <T> Appendable joinTo(T[] array, Appendable buffer, CharSequence separator, CharSequence prefix,
                                        CharSequence postfix, int limit, CharSequence truncated,
                                        Function1<? super T, ? extends CharSequence> transform) throws IOException {
        buffer.append(prefix);
        int count = 0;
        for (T element : array) {
            // count rises before the limit check, so a separator precedes the truncation marker:
            // joining [a, b, c] with ", ", limit 2 and "..." gives a, b, ... before the postfix.
            if (++count > 1) {
                buffer.append(separator);
            }
            // A negative limit disables truncation, so every element is appended.
            if (limit >= 0 && count > limit) {
                buffer.append(truncated);
                break;
            }
            // A transform wins over the type checks; without one, CharSequence and Character are
            // appended directly and anything else goes through String.valueOf, which writes a null
            // element as the text null.
            if (transform != null) {
                buffer.append(transform.invoke(element));
            } else if (element instanceof CharSequence) {
                buffer.append((CharSequence) element);
            } else if (element instanceof Character) {
                buffer.append((Character) element);
            } else {
                buffer.append(String.valueOf(element));
            }
        }
        buffer.append(postfix);
        return buffer;
    }

    public static <T> String joinToString(T[] array, CharSequence separator, CharSequence prefix, CharSequence postfix,
                                          int limit, CharSequence truncated,
                                          Function1<? super T, ? extends CharSequence> transform) throws IOException {
        return joinTo(array, new StringBuilder(), separator, prefix, postfix, limit, truncated, transform).toString();
    }

    public static <T> T first(T[] array) {
        // first and last throw NoSuchElementException on an empty array where the OrNull forms
        // return null; an element that is itself null comes back as null either way.
        if (array.length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        return array[0];
    }

    public static <T> T firstOrNull(T[] array) {
        return array.length == 0 ? null : array[0];
    }

    public static Integer firstOrNull(int[] array) {
        return array.length == 0 ? null : array[0];
    }

    public static <T> T last(T[] array) {
        if (array.length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        return array[array.length - 1];
    }

    public static char last(char[] array) {
        if (array.length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        return array[array.length - 1];
    }

    public static <T> T lastOrNull(T[] array) {
        return array.length == 0 ? null : array[array.length - 1];
    }

    public static <T> T singleOrNull(T[] array) {
        // Null both for an empty array and for two or more elements.
        return array.length == 1 ? array[0] : null;
    }

    public static <T, R> List<R> map(T[] array, Function1<? super T, ? extends R> transform) {
        List<R> result = new ArrayList<>(array.length);
        for (T element : array) {
            result.add(transform.invoke(element));
        }
        return result;
    }

    public static float[] sliceArray(float[] array, IntRange indices) {
        if (indices.isEmpty()) {
            return new float[0];
        }
        // The range end is inclusive, hence the +1; an end past the array pads the result with 0f
        // rather than failing, while a negative start throws.
        return Arrays.copyOfRange(array, indices.getStart(), indices.getEndInclusive() + 1);
    }

    public static <T> List<T> sortedWith(T[] array, Comparator<? super T> comparator) {
        // Sorts a copy and leaves the array untouched; ArrayList.sort is stable, so equal elements
        // keep their array order.
        List<T> result = new ArrayList<>(Arrays.asList(array));
        result.sort(comparator);
        return result;
    }

    public static <T> List<T> toList(T[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }

    public static List<Byte> toList(byte[] array) {
        List<Byte> result = new ArrayList<>(array.length);
        for (byte element : array) {
            result.add(element);
        }
        return result;
    }

    public static List<Character> toList(char[] array) {
        List<Character> result = new ArrayList<>(array.length);
        for (char element : array) {
            result.add(element);
        }
        return result;
    }

    public static List<Double> toList(double[] array) {
        List<Double> result = new ArrayList<>(array.length);
        for (double element : array) {
            result.add(element);
        }
        return result;
    }

    public static List<Float> toList(float[] array) {
        List<Float> result = new ArrayList<>(array.length);
        for (float element : array) {
            result.add(element);
        }
        return result;
    }

    public static List<Integer> toList(int[] array) {
        List<Integer> result = new ArrayList<>(array.length);
        for (int element : array) {
            result.add(element);
        }
        return result;
    }

    public static List<Long> toList(long[] array) {
        List<Long> result = new ArrayList<>(array.length);
        for (long element : array) {
            result.add(element);
        }
        return result;
    }

    public static List<Short> toList(short[] array) {
        List<Short> result = new ArrayList<>(array.length);
        for (short element : array) {
            result.add(element);
        }
        return result;
    }

    public static List<Boolean> toList(boolean[] array) {
        List<Boolean> result = new ArrayList<>(array.length);
        for (boolean element : array) {
            result.add(element);
        }
        return result;
    }

    public static <T> Set<T> toSet(T[] array) {
        // Drops duplicates by equals and keeps first-occurrence order.
        return new LinkedHashSet<>(Arrays.asList(array));
    }

    public static <T> Iterable<T> toIterable(T[] array) {
        return toList(array);
    }

    public static <T> Iterable<T> asIterable(T[] array) {
        // A view, not a copy: later writes to the array show through, and removing elements is
        // unsupported.
        return Arrays.asList(array);
    }

    public static <T> Sequence<T> asSequence(T[] array) {
        // Each iteration builds a fresh iterator over the live array, so the sequence can be
        // walked repeatedly and sees the current contents.
        return () -> Arrays.asList(array).iterator();
    }

    public static <T> List<T> plus(T[] array, T[] elements) {
        // Returns a List, not an array, holding array's elements followed by elements.
        List<T> result = new ArrayList<>(array.length + elements.length);
        result.addAll(Arrays.asList(array));
        result.addAll(Arrays.asList(elements));
        return result;
    }
}
