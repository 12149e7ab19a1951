/*
 * Builds an application-tagged node whose contents are the BER encodings of a vector's elements,
 * concatenated in order, and writes it back out with the APPLICATION class bit, adding CONSTRUCTED
 * when the node is flagged constructed.
 */
package io.talbevo.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ParsingException;
import org.bouncycastle.asn1.BERTags;

public class BerSequence
    extends ApplicationTaggedNode {
    public BerSequence(int aTagClass, ASN1EncodableVector aVector) {
        super(true, aTagClass, encodeElements(aVector));
    }

    private static byte[] encodeElements(ASN1EncodableVector aVector) {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        int i = 0;

        // Elements are written in vector order. The first IOException stops the loop and is
        // rethrown as ASN1ParsingException.
        while (i != aVector.size()) {
            try {
                // Each element must be an ASN1Object; anything else fails the cast with a
                // ClassCastException rather than the parsing exception.
                bOut.write(((ASN1Object) aVector.get(i)).getEncoded("BER"));
                i++;
            } catch (IOException ex) {
                throw new ASN1ParsingException("malformed object: " + ex, ex);
            }
        }

        // An empty vector yields empty contents.
        return bOut.toByteArray();
    }

    @Override
    void encode(NodeOutputStream aOut, boolean withTag) throws IOException {
        aOut.writeEncoded(withTag, isConstructed ? BERTags.APPLICATION | BERTags.CONSTRUCTED : BERTags.APPLICATION, tag, octets);
    }

}
