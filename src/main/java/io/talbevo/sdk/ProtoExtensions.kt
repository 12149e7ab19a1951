/*
 * Null-returning wrappers over the extension getters of LiteMessage.Extendable messages: a missing
 * single extension, or a repeated index at or beyond the count, yields null.
 */
package io.talbevo.sdk

inline fun <M: LiteMessage.Extendable<M>, T : Any> LiteMessage.Extendable<M>.getExtensionOrNull(extension: LiteMessage.ExtensionField<M, T>): T? {
    return if (hasExtension(extension)) getExtension(extension) else null
}

inline fun <M: LiteMessage.Extendable<M>, T : Any> LiteMessage.Extendable<M>.getRepeatedExtensionOrNull(extension: LiteMessage.ExtensionField<M, List<T>>, index: Int): T? {
    return if (index < getExtensionCount(extension)) getRepeatedExtension(extension, index) else null
}
