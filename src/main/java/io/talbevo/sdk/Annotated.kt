package io.talbevo.sdk

import java.lang.annotation.Annotation

/**
 * Implemented by program elements that expose their annotations as a list.
 */
public interface Annotated {
    /** Returns a list of annotations on the annotated program element. */
    public val annotations: List<Annotation>
}
