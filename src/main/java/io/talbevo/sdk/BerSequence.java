package io.talbevo.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BerSequence
    extends ApplicationTaggedNode {
    /**
     * Always constructed. The content is the concatenated BER encodings of the elements.
     */
    public BerSequence(int aTagClass, NodeVector aVector) {
        super(true, aTagClass, encodeElements(aVector));
    }

    private static byte[] encodeElements(NodeVector aVector) {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        int i = 0;

        // Elements are written in vector order. The first IOException stops the loop and is
        // rethrown as NodeEncodingException.
        while (i != aVector.size()) {
            try {
                bOut.write(((EncodableNode) aVector.get(i)).getEncoded("BER"));
                i++;
            } catch (IOException ex) {
                throw new NodeEncodingException("malformed object: " + ex, ex);
            }
        }

        return bOut.toByteArray();
    }

    @Override
    void encode(NodeOutputStream aOut, boolean withTag) throws IOException {
        // 0x40 marks the application class, 0x20 a constructed encoding
        aOut.writeEncoded(withTag, isConstructed ? 96 : 64, tag, octets);
    }

}
