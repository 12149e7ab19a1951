package io.talbevo.sdk;

import java.io.IOException;
import java.math.BigInteger;

/**
 * An ASN.1 INTEGER.
 */
public class IntegerNode extends PrimitiveNode {
    private final BigInteger value;

    public IntegerNode(long value) {
        this(BigInteger.valueOf(value));
    }

    public IntegerNode(BigInteger value) {
        this.value = value;
    }

    public BigInteger getValue() {
        return value;
    }

    public static IntegerNode getInstance(Object obj) {
        if (obj instanceof IntegerNode) {
            return (IntegerNode) obj;
        }
        throw new IllegalArgumentException("not an integer: " + obj);
    }

    @Override
    void encode(NodeOutputStream out, boolean withTag) throws IOException {
        out.writeEncoded(withTag, 0, 0x02, value.toByteArray());
    }
}
