package io.talbevo.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.asn1.BERTags;

/**
 * A value with an application-class tag around its contents. BouncyCastle 1.78 has no such type
 * and keeps the encoding hook of its own ASN.1 types package-private, so this one writes itself
 * through NodeOutputStream.
 */
public class ApplicationTaggedNode {
    protected final boolean isConstructed;
    protected final int tag;
    protected final byte[] octets;

    public ApplicationTaggedNode(boolean isConstructed, int tag, byte[] octets) {
        this.isConstructed = isConstructed;
        this.tag = tag;
        this.octets = octets;
    }

    public byte[] getEncoded(String encoding) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        encode(new NodeOutputStream(bytes), true);
        return bytes.toByteArray();
    }

    void encode(NodeOutputStream out, boolean withTag) throws IOException {
        out.writeEncoded(withTag, isConstructed ? BERTags.APPLICATION | BERTags.CONSTRUCTED : BERTags.APPLICATION, tag, octets);
    }
}
