package io.talbevo.sdk

/**
 * Every index passes through a mapping into delegate, and size always mirrors delegate.
 */
private class DelegatingList<T>(
    private val delegate: MutableList<T>
) : AbstractMutableList<T>() {
    override val size: Int
        get() = delegate.size

    /**
     * An insertion position may equal size under the List contract, so it uses the position
     * mapping. Reads, writes and removals use the element mapping.
     */
    override fun add(index: Int, element: T) {
        delegate.add(delegatePositionIndex(index), element)
    }

    override fun removeAt(index: Int): T = delegate.removeAt(delegateElementIndex(index))

    override fun clear() {
        delegate.clear()
    }

    override fun get(index: Int): T =
        delegate[delegateElementIndex(index)]

    override fun set(index: Int, element: T): T =
        delegate.set(delegateElementIndex(index), element)
}

/**
 * A view of this list that reads and writes it through the delegating index mapping.
 */
fun <T> MutableList<T>.asDelegatingList(): MutableList<T> = DelegatingList(this)
