package io.talbevo.sdk;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * An ASN.1 value that encodes itself.
 */
public abstract class PrimitiveNode extends EncodableNode {
    @Override
    public PrimitiveNode toAsn1Object() {
        return this;
    }

    abstract void encode(NodeOutputStream out, boolean withTag) throws IOException;

    /**
     * Parses one encoded value: INTEGER, OCTET STRING, OBJECT IDENTIFIER, SEQUENCE or an
     * application-tagged value.
     */
    public static PrimitiveNode fromByteArray(byte[] encoded) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(encoded);
        PrimitiveNode node = read(in);
        if (in.available() != 0) {
            throw new IOException("extra data after the encoded object");
        }
        return node;
    }

    static PrimitiveNode read(ByteArrayInputStream in) throws IOException {
        int identifier = in.read();
        if (identifier < 0) {
            throw new IOException("unexpected end of data");
        }
        int tag = identifier & 0x1f;
        if (tag == 0x1f) {
            tag = 0;
            int b;
            do {
                b = in.read();
                if (b < 0) {
                    throw new IOException("unexpected end of data");
                }
                tag = (tag << 7) | (b & 0x7f);
            } while ((b & 0x80) != 0);
        }
        int length = in.read();
        if (length < 0) {
            throw new IOException("unexpected end of data");
        }
        if ((length & 0x80) != 0) {
            int count = length & 0x7f;
            length = 0;
            for (int i = 0; i < count; i++) {
                int b = in.read();
                if (b < 0) {
                    throw new IOException("unexpected end of data");
                }
                length = (length << 8) | b;
            }
        }
        byte[] contents = new byte[length];
        if (in.read(contents, 0, length) != length && length > 0) {
            throw new IOException("unexpected end of data");
        }
        if ((identifier & 0xc0) == 0x40) {
            return new ApplicationTaggedNode((identifier & 0x20) != 0, tag, contents);
        }
        switch (identifier) {
            case 0x02:
                return new IntegerNode(new java.math.BigInteger(contents));
            case 0x04:
                return new DerOctetStringNode(contents);
            case 0x06:
                return ObjectIdNode.fromContents(contents);
            case 0x30:
                NodeVector vector = new NodeVector();
                ByteArrayInputStream children = new ByteArrayInputStream(contents);
                while (children.available() > 0) {
                    vector.add(read(children));
                }
                return new DerSequenceNode(vector);
            default:
                throw new IOException("unsupported tag " + identifier + ": " + Arrays.toString(contents));
        }
    }
}
