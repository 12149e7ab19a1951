package io.talbevo.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The elements of a sequence, in order.
 */
public class NodeVector {
    private final List<EncodableNode> elements = new ArrayList<>();

    public void add(EncodableNode element) {
        elements.add(element);
    }

    public EncodableNode get(int index) {
        return elements.get(index);
    }

    public int size() {
        return elements.size();
    }
}
