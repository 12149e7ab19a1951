package io.talbevo.sdk.core.domain.model

import io.talbevo.sdk.PhotoPosition
import io.talbevo.sdk.PhotoSide
import io.talbevo.sdk.StringRes

/**
 * Each entry is a fixed capability profile. description holds a string resource id, not text.
 * Entries that omit classifierSupported get false from its default. Every entry with a face photo
 * uses PhotoSide.FRONT.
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
     * Omits classifierSupported, so it is false here, as in every entry that leaves it out.
     */
    BHR_ID(
        description = StringRes.uq_bahrain_id_description,
        readingSupported = true,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.RIGHT,
        photoSide = PhotoSide.FRONT
    ),
    /**
     * readingSupported is false. CENTER is shared only with UAE_ID; the other entries use LEFT,
     * RIGHT or NONE.
     */
    GENERIC_ID(
        description = StringRes.uq_generic_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.CENTER,
        photoSide = PhotoSide.FRONT
    ),
    KWT_ID(
        description = StringRes.uq_kuwait_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    /**
     * OMN_ID, OMN_ID_NATIONAL and OMN_ID_RESIDENT carry identical flags and differ only in
     * description.
     */
    OMN_ID(
        description = StringRes.uq_omn_id_description,
        readingSupported = true,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    OMN_ID_NATIONAL(
        description = StringRes.uq_omn_id_national_description,
        readingSupported = true,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    OMN_ID_RESIDENT(
        description = StringRes.uq_omn_id_resident_description,
        readingSupported = true,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    PAK_ID(
        description = StringRes.uq_pakistan_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.RIGHT,
        photoSide = PhotoSide.FRONT
    ),
    /**
     * The only entry where readingSupported and singleSideDocument are both true.
     */
    PASSPORT(
        description = StringRes.uq_passport_description,
        readingSupported = true,
        facialRecognitionSupported = true,
        singleSideDocument = true,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    SAU_ID(
        description = StringRes.uq_saudi_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    /**
     * Shares CENTER photo placement with GENERIC_ID. Unlike GENERIC_ID, it is readable and has the
     * classifier enabled.
     */
    UAE_ID(
        description = StringRes.uq_uae_id_description,
        readingSupported = true,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.CENTER,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    UAE_DL(
        description = StringRes.uq_uae_dl_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    NLD_DL(
        description = StringRes.uq_nld_dl_description,
        readingSupported = true,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    /**
     * Single-sided like PASSPORT, but readingSupported is false.
     */
    UAE_VISA(
        description = StringRes.uq_visa_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = true,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    /**
     * No face photo. facialRecognitionSupported is false, and photoPosition and photoSide are both
     * NONE. Only SDN_VL has the same combination; keep these three fields consistent when editing.
     */
    UAE_VL(
        description = StringRes.uq_uae_vl_description,
        readingSupported = false,
        facialRecognitionSupported = false,
        singleSideDocument = false,
        photoPosition = PhotoPosition.NONE,
        photoSide = PhotoSide.NONE,
        classifierSupported = true
    ),
    QAT_ID(
        description = StringRes.uq_qatar_id_description,
        readingSupported = true,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.RIGHT,
        photoSide = PhotoSide.FRONT
    ),
    DEU_ID(
        description = StringRes.uq_german_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    SDN_ID(
        description = StringRes.uq_sdn_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    SDN_DL(
        description = StringRes.uq_sdn_dl_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    /**
     * Same no-photo profile as UAE_VL: face recognition off, photoPosition and photoSide both
     * NONE.
     */
    SDN_VL(
        description = StringRes.uq_sdn_vl_description,
        readingSupported = false,
        facialRecognitionSupported = false,
        singleSideDocument = false,
        photoPosition = PhotoPosition.NONE,
        photoSide = PhotoSide.NONE,
        classifierSupported = true
    ),
    GHA_ID(
        description = StringRes.uq_gha_id_description,
        readingSupported = true,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.RIGHT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    /**
     * NGA_DL, NGA_VOTER_ID and NGA_NIN are all single-sided, not readable and classifier-enabled.
     */
    NGA_DL(
        description = StringRes.uq_nga_dl_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = true,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    NGA_VOTER_ID(
        description = StringRes.uq_nga_voter_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = true,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    NGA_NIN(
        description = StringRes.uq_nga_nin_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = true,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    GBR_DL(
        description = StringRes.uq_gbr_dl_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT,
        classifierSupported = true
    ),
    /**
     * Unlike UAE_DL, NLD_DL, SDN_DL, NGA_DL and GBR_DL, this entry omits classifierSupported, so
     * it stays false.
     */
    SAU_DL(
        description = StringRes.uq_sau_dl_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    ZAF_ID(
        description = StringRes.uq_zaf_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.RIGHT,
        photoSide = PhotoSide.FRONT
    ),
    ZAF_DL(
        description = StringRes.uq_zaf_dl_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.RIGHT,
        photoSide = PhotoSide.FRONT
    ),
    EGY_ID(
        description = StringRes.uq_egy_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    RWA_ID(
        description = StringRes.uq_rwa_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    KEN_ID(
        description = StringRes.uq_ken_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    GHA_DL(
        description = StringRes.uq_gha_dl_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    /**
     * Single-sided with no classifier. UGA_VOTER_ID has the same profile.
     */
    GHA_VOTER_ID(
        description = StringRes.uq_gha_voter_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = true,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    GHA_SSNIT(
        description = StringRes.uq_gha_ssnit_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.RIGHT,
        photoSide = PhotoSide.FRONT
    ),
    UGA_ID(
        description = StringRes.uq_uga_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    IND_ID(
        description = StringRes.uq_ind_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    UGA_VOTER_ID(
        description = StringRes.uq_uga_voter_id_description,
        readingSupported = false,
        facialRecognitionSupported = true,
        singleSideDocument = true,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
    /**
     * readingSupported is true but classifierSupported stays false, the same as BHR_ID and QAT_ID.
     */
    SEN_ID(
        description = StringRes.uq_sen_id_description,
        readingSupported = true,
        facialRecognitionSupported = true,
        singleSideDocument = false,
        photoPosition = PhotoPosition.LEFT,
        photoSide = PhotoSide.FRONT
    ),
}
