package io.talbevo.sdk;

/**
 * A SEQUENCE in its definite-length encoding.
 */
public class DerSequenceNode extends SequenceNode {
    public DerSequenceNode(NodeVector elements) {
        super(elements);
    }
}
