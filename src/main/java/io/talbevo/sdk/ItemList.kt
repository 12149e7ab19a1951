/*
 * An Item ArrayList that can be used wherever an ItemContainer is expected.
 */
package io.talbevo.sdk

class ItemList(initialCapacity: Int) : ArrayList<Item>(initialCapacity), ItemContainer
