package io.talbevo.sdk;

import java.io.IOException;

/**
 * An ASN.1 OCTET STRING.
 */
public abstract class OctetStringNode extends PrimitiveNode {
    private final byte[] octets;

    protected OctetStringNode(byte[] octets) {
        this.octets = octets.clone();
    }

    public byte[] getOctets() {
        return octets.clone();
    }

    @Override
    void encode(NodeOutputStream out, boolean withTag) throws IOException {
        out.writeEncoded(withTag, 0, 0x04, octets);
    }
}
