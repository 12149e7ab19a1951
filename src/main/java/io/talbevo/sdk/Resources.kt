package io.talbevo.sdk

/**
 * The resource-holder names the code reads its resources through, all on the generated R.
 */
typealias StringRes = R.string
typealias IdRes = R.id
typealias LayoutRes = R.layout
typealias DrawableIds = R.drawable
typealias StyleRes = R.style
typealias NavGraphRes = R.xml

/**
 * The animations (GIF drawables) and the capture beep (a raw sound).
 */
object AnimIds {
    val beep = R.raw.beep
    val uq_animation_read_passport_nfc = R.drawable.uq_animation_read_passport_nfc
    val uq_animation_read_passport_nfc_help_1 = R.drawable.uq_animation_read_passport_nfc_help_1
    val uq_animation_read_passport_nfc_help_2 = R.drawable.uq_animation_read_passport_nfc_help_2
    val uq_animation_read_passport_nfc_help_3 = R.drawable.uq_animation_read_passport_nfc_help_3
    val uq_animation_scan_id = R.drawable.uq_animation_scan_id
    val uq_animation_scan_passport = R.drawable.uq_animation_scan_passport
    val uq_core_animation_done = R.drawable.uq_core_animation_done
    val uq_core_animation_id_flip = R.drawable.uq_core_animation_id_flip
}
