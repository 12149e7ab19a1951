package io.talbevo.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An ASN.1 SEQUENCE.
 */
public abstract class SequenceNode extends PrimitiveNode {
    private final NodeVector elements;

    protected SequenceNode(NodeVector elements) {
        this.elements = elements;
    }

    public EncodableNode get(int index) {
        return elements.get(index);
    }

    public int size() {
        return elements.size();
    }

    /**
     * A sequence as it is, or parsed from its encoding.
     */
    public static SequenceNode getInstance(Object obj) {
        if (obj instanceof SequenceNode) {
            return (SequenceNode) obj;
        }
        try {
            if (obj instanceof byte[]) {
                return (SequenceNode) PrimitiveNode.fromByteArray((byte[]) obj);
            }
            if (obj instanceof EncodableNode) {
                return (SequenceNode) ((EncodableNode) obj).toAsn1Object();
            }
        } catch (IOException | ClassCastException e) {
            throw new IllegalArgumentException("not a sequence: " + e.getMessage(), e);
        }
        throw new IllegalArgumentException("not a sequence: " + obj);
    }

    @Override
    void encode(NodeOutputStream out, boolean withTag) throws IOException {
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        for (int i = 0; i < elements.size(); i++) {
            contents.write(elements.get(i).getEncoded("DER"));
        }
        out.writeEncoded(withTag, 0x20, 0x10, contents.toByteArray());
    }
}
