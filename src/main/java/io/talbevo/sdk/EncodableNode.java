package io.talbevo.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An object with an ASN.1 form; its encoding is the definite-length (DER) encoding of that form.
 */
public abstract class EncodableNode {
    public abstract PrimitiveNode toAsn1Object();

    public byte[] getEncoded(String encoding) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        toAsn1Object().encode(new NodeOutputStream(bytes), true);
        return bytes.toByteArray();
    }
}
