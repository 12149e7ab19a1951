package io.talbevo.sdk

/**
 * Every index passes through a reversing mapping into delegate, and size always mirrors delegate.
 */
private class ReversedList<T>(
    private val delegate: MutableList<T>
) : AbstractMutableList<T>() {
    override val size: Int
        get() = delegate.size

    /**
     * An insertion position may equal size under the List contract, so it uses the position
     * mapping. Reads, writes and removals use the element mapping.
     */
    override fun add(index: Int, element: T) {
        delegate.add(reversePositionIndex(index), element)
    }

    override fun removeAt(index: Int): T = delegate.removeAt(reverseElementIndex(index))

    override fun clear() {
        delegate.clear()
    }

    override fun get(index: Int): T =
        delegate[reverseElementIndex(index)]

    override fun set(index: Int, element: T): T =
        delegate.set(reverseElementIndex(index), element)
}

/**
 * A view of this list in reverse order that reads and writes it through the index mapping.
 */
fun <T> MutableList<T>.asReversedList(): MutableList<T> = ReversedList(this)
