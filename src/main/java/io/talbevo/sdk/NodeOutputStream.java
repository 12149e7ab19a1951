/*
 * Writes a single ASN.1 value per call: the identifier octets when withTag is set, a definite
 * length, then the contents.
 */
package io.talbevo.sdk;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes ASN.1 values with definite lengths.
 */
public class NodeOutputStream {
    private final OutputStream out;

    public NodeOutputStream(OutputStream out) {
        this.out = out;
    }

    public void writeEncoded(boolean withTag, int flags, int tag, byte[] contents) throws IOException {
        if (withTag) {
            if (tag < 31) {
                out.write(flags | tag);
            } else {
                // For tag 200, this writes flags | 0x1f, then 0x81 and 0x48, in base-128 groups
                // with the high bit set on every group but the last.
                out.write(flags | 0x1f);
                int shift = 28;
                while (shift > 0 && (tag >>> shift) == 0) {
                    shift -= 7;
                }
                for (; shift > 0; shift -= 7) {
                    out.write(0x80 | ((tag >>> shift) & 0x7f));
                }
                out.write(tag & 0x7f);
            }
        }
        int length = contents.length;
        if (length < 0x80) {
            out.write(length);
        } else {
            // A length of 300 needs 2 bytes, so it is written as 0x82, 0x01, 0x2c.
            int size = length > 0xffffff ? 4 : length > 0xffff ? 3 : length > 0xff ? 2 : 1;
            out.write(0x80 | size);
            for (int i = size - 1; i >= 0; i--) {
                // write(int) keeps only the low 8 bits of the shifted length.
                out.write(length >>> (8 * i));
            }
        }
        out.write(contents);
    }
}
