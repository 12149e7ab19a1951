/*
 * Catalogues every document kind as enum constants. Each constant bundles a string resource id for
 * its description with capability flags: whether its data can be read, whether facial recognition
 * applies, whether only one side is captured, where the portrait sits and on which side, and
 * whether the classifier applies. The flags are independent read-only properties, and nothing here
 * checks one against another. classifierSupported defaults to false, so any constant that omits it
 * opts out of the classifier.
 */
package io.talbevo.sdk.core.domain.model

import io.talbevo.sdk.PhotoPosition
import io.talbevo.sdk.PhotoSide
import io.talbevo.sdk.R

/**
 * Every property is a val set once per constant. description is an Android string resource id (an
 * Int from R.string), not text, so it has to be resolved through a Context or Resources before
 * display.
 */
enum class DocumentType(
    val description: Int,
    val readingSupported: Boolean,
    val facialRecognitionSupported: Boolean,
    val singleSideDocument: Boolean,
    val photoPosition: PhotoPosition,
    val photoSide: PhotoSide,
    val classifierSupported: Boolean = false
) {
    /**
     * Reading and facial recognition are on, with the portrait on the right of the front side, but
     * classifierSupported is left at its default of false.
     */
    BHR_ID(
        description = R.string.uq_bahrain_id_description,
        readingSupported = true,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.RIGHT,
        photoSide = PhotoSide.FRONT
    ),
    /**
     * Of the capability flags, only facialRecognitionSupported is true here. This constant and
     * UAE_ID are the only ones with a centred portrait.
     */
    GENERIC_ID(
        description = R.string.uq_generic_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.CENTER,
        photoSide = PhotoSide.FRONT
    ),
    KWT_ID(
        description = R.string.uq_kuwait_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    /**
     * OMN_ID, OMN_ID_NATIONAL and OMN_ID_RESIDENT carry identical flags and differ only in their
     * description resource. Code that must treat them differently has to compare the constant
     * itself rather than its flags.
     */
    OMN_ID(
        description = R.string.uq_omn_id_description,
        readingSupported = true,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    OMN_ID_NATIONAL(
        description = R.string.uq_omn_id_national_description,
        readingSupported = true,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    OMN_ID_RESIDENT(
        description = R.string.uq_omn_id_resident_description,
        readingSupported = true,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    PAK_ID(
        description = R.string.uq_pakistan_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.RIGHT,
        photoSide = PhotoSide.FRONT
    ),
    /**
     * Single-sided, so singleSideDocument is true. It is one of the constants that set
     * readingSupported, facialRecognitionSupported and classifierSupported all to true, together
     * with the OMN constants, UAE_ID, NLD_DL and GHA_ID.
     */
    PASSPORT(
        description = R.string.uq_passport_description,
        readingSupported = true,
        facialRecognitionSupported = true,
        singleSideDocument = true,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    SAU_ID(
        description = R.string.uq_saudi_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    /**
     * Centred portrait like GENERIC_ID, but with reading and classifier support switched on as
     * well.
     */
    UAE_ID(
        description = R.string.uq_uae_id_description,
        readingSupported = true,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.CENTER,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    UAE_DL(
        description = R.string.uq_uae_dl_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    /**
     * The only DL constant with readingSupported true; UAE_DL, SDN_DL, NGA_DL, GBR_DL, SAU_DL,
     * ZAF_DL and GHA_DL all leave reading off.
     */
    NLD_DL(
        description = R.string.uq_nld_dl_description,
        readingSupported = true,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    /**
     * Single-sided like PASSPORT, but with reading off, so only facial recognition and the
     * classifier apply.
     */
    UAE_VISA(
        description = R.string.uq_visa_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = true,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    /**
     * Together with SDN_VL, this is the only constant with facial recognition off. Both use
     * PhotoPosition.NONE and PhotoSide.NONE, so any use of photoPosition or photoSide has to allow
     * for NONE on these two.
     */
    UAE_VL(
        description = R.string.uq_uae_vl_description,
        readingSupported = false,
        facialRecognitionSupported = false,
        singleSideDocument = false,
        photoPosition = PhotoPosition.NONE,
        photoSide = PhotoSide.NONE,
        classifierSupported = true
    ),
    /**
     * Reading is on, but classifierSupported stays at its default of false, as for BHR_ID and
     * SEN_ID.
     */
    QAT_ID(
        description = R.string.uq_qatar_id_description,
        readingSupported = true,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.RIGHT,
        photoSide = PhotoSide.FRONT
    ),
    DEU_ID(
        description = R.string.uq_german_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    /**
     * SDN_ID, SDN_DL and SDN_VL all have the classifier on and reading off.
     */
    SDN_ID(
        description = R.string.uq_sdn_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    SDN_DL(
        description = R.string.uq_sdn_dl_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    /**
     * Mirrors UAE_VL: no portrait and no facial recognition, yet the classifier is on, so
     * classifier support here does not imply a photo exists.
     */
    SDN_VL(
        description = R.string.uq_sdn_vl_description,
        readingSupported = false,
        facialRecognitionSupported = false,
        singleSideDocument = false,
        photoPosition = PhotoPosition.NONE,
        photoSide = PhotoSide.NONE,
        classifierSupported = true
    ),
    GHA_ID(
        description = R.string.uq_gha_id_description,
        readingSupported = true,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.RIGHT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    /**
     * NGA_DL, NGA_VOTER_ID and NGA_NIN are single-sided, with the classifier on and reading off.
     */
    NGA_DL(
        description = R.string.uq_nga_dl_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = true,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    NGA_VOTER_ID(
        description = R.string.uq_nga_voter_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = true,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    NGA_NIN(
        description = R.string.uq_nga_nin_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = true,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    GBR_DL(
        description = R.string.uq_gbr_dl_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    /**
     * Same flags as SAU_ID apart from the description, and like it, leaves the classifier off by
     * default.
     */
    SAU_DL(
        description = R.string.uq_sau_dl_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    ZAF_ID(
        description = R.string.uq_zaf_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.RIGHT,
        photoSide = PhotoSide.FRONT
    ),
    ZAF_DL(
        description = R.string.uq_zaf_dl_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.RIGHT,
        photoSide = PhotoSide.FRONT
    ),
    EGY_ID(
        description = R.string.uq_egy_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    RWA_ID(
        description = R.string.uq_rwa_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    KEN_ID(
        description = R.string.uq_ken_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    GHA_DL(
        description = R.string.uq_gha_dl_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    /**
     * Single-sided like UGA_VOTER_ID. Unlike the single-sided NGA constants, its
     * classifierSupported is false.
     */
    GHA_VOTER_ID(
        description = R.string.uq_gha_voter_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = true,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    /**
     * Portrait on the right, as for BHR_ID, PAK_ID, QAT_ID, GHA_ID, ZAF_ID and ZAF_DL; every other
     * constant uses LEFT, CENTER or NONE.
     */
    GHA_SSNIT(
        description = R.string.uq_gha_ssnit_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.RIGHT,
        photoSide = PhotoSide.FRONT
    ),
    UGA_ID(
        description = R.string.uq_uga_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    IND_ID(
        description = R.string.uq_ind_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    UGA_VOTER_ID(
        description = R.string.uq_uga_voter_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = true,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    /**
     * Last constant. Appending new entries after it keeps the ordinals of existing constants
     * unchanged, while inserting earlier shifts them. The trailing comma after it is valid Kotlin.
     */
    SEN_ID(
        description = R.string.uq_sen_id_description,
        readingSupported = true,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
}
