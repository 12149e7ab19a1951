/*
 * Routes IsoDep commands in Robolectric to a StandInPassportChip. The constructor takes the chip
 * that chips holds for the tag's id, and transceive passes each command to it, raising a chip's
 * LostException as TagLostException.
 */
package io.talbevo.sdk

import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.IsoDep
import io.talbevo.chip.StandInPassportChip
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowIsoDep

/**
 * Puts a stand-in passport chip behind IsoDep: commands go to the chip laid on the tag.
 */
@Implements(IsoDep::class)
class ShadowPassportIsoDep : ShadowIsoDep() {
    private var chip: StandInPassportChip? = null

    @Implementation
    override fun __constructor__(tag: Tag) {
        // The id becomes a List because lists compare as map keys by content, while arrays compare
        // by identity.
        chip = chips[tag.id.toList()]
    }

    @Implementation
    override fun transceive(data: ByteArray): ByteArray = try {
        chip!!.transceive(data)
    } catch (e: StandInPassportChip.LostException) {
        throw TagLostException(e.message)
    }

    companion object {
        val chips = HashMap<List<Byte>, StandInPassportChip>()
    }
}
