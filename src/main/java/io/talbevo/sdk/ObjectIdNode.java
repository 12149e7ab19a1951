package io.talbevo.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An ASN.1 OBJECT IDENTIFIER, such as 1.2.840.113549.
 */
public class ObjectIdNode extends PrimitiveNode {
    private final String id;

    public ObjectIdNode(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static ObjectIdNode getInstance(Object obj) {
        if (obj instanceof ObjectIdNode) {
            return (ObjectIdNode) obj;
        }
        throw new IllegalArgumentException("not an object identifier: " + obj);
    }

    static ObjectIdNode fromContents(byte[] contents) {
        StringBuilder id = new StringBuilder();
        long value = 0;
        boolean first = true;
        for (byte b : contents) {
            value = (value << 7) | (b & 0x7f);
            if ((b & 0x80) == 0) {
                if (first) {
                    int arc = (int) Math.min(value / 40, 2);
                    id.append(arc).append('.').append(value - 40L * arc);
                    first = false;
                } else {
                    id.append('.').append(value);
                }
                value = 0;
            }
        }
        return new ObjectIdNode(id.toString());
    }

    @Override
    void encode(NodeOutputStream out, boolean withTag) throws IOException {
        String[] arcs = id.split("\\.");
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        writeArc(contents, Long.parseLong(arcs[0]) * 40 + Long.parseLong(arcs[1]));
        for (int i = 2; i < arcs.length; i++) {
            writeArc(contents, Long.parseLong(arcs[i]));
        }
        out.writeEncoded(withTag, 0, 0x06, contents.toByteArray());
    }

    private static void writeArc(ByteArrayOutputStream out, long arc) {
        int shift = 63;
        while (shift > 0 && (arc >>> shift) == 0) {
            shift -= 7;
        }
        for (; shift > 0; shift -= 7) {
            out.write((int) (0x80 | ((arc >>> shift) & 0x7f)));
        }
        out.write((int) (arc & 0x7f));
    }
}
