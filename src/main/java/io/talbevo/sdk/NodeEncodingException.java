package io.talbevo.sdk;

import java.io.IOException;

/**
 * An object that could not be encoded.
 */
public class NodeEncodingException extends IllegalStateException {
    public NodeEncodingException(String message, IOException cause) {
        super(message, cause);
    }
}
