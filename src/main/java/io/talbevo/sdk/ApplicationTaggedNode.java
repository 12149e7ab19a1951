package io.talbevo.sdk;

import java.io.IOException;

/**
 * A value with an application-class tag around its contents.
 */
public class ApplicationTaggedNode extends PrimitiveNode {
    protected final boolean isConstructed;
    protected final int tag;
    protected final byte[] octets;

    public ApplicationTaggedNode(boolean isConstructed, int tag, byte[] octets) {
        this.isConstructed = isConstructed;
        this.tag = tag;
        this.octets = octets;
    }

    public int getApplicationTag() {
        return tag;
    }

    public byte[] getContents() {
        return octets.clone();
    }

    @Override
    void encode(NodeOutputStream out, boolean withTag) throws IOException {
        out.writeEncoded(withTag, isConstructed ? 0x60 : 0x40, tag, octets);
    }
}
