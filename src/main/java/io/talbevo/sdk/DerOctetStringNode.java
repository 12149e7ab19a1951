package io.talbevo.sdk;

/**
 * An OCTET STRING in its definite-length encoding.
 */
public class DerOctetStringNode extends OctetStringNode {
    public DerOctetStringNode(byte[] octets) {
        super(octets);
    }
}
