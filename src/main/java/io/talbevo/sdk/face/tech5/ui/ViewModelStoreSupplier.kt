/*
 * Looks up the owner's view model store lazily, calling the producer each time a store is needed.
 */
package io.talbevo.sdk.face.tech5.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreSupplier(
    val storeOwnerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override operator fun invoke(): ViewModelStore =
        storeOwnerProducer().viewModelStore
}
