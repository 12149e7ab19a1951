/*
 * Collects document settings in one Document through chained setters, each of which returns the
 * builder, and checks them in build. build requires a document type and rejects a reading
 * configuration for a type that does not support reading. It throws UnsupportedDeviceException
 * when reading needs NFC and the device has no adapter. Last, it drops the reading configuration
 * when upload is enabled.
 */
package io.talbevo.sdk.core

import android.content.Context
import android.nfc.NfcAdapter
import io.talbevo.sdk.LegacyReadingConfiguration
import io.talbevo.sdk.R
import io.talbevo.sdk.ReadingConfiguration
import io.talbevo.sdk.core.builder.ReadingConfigurationBuilder
import io.talbevo.sdk.core.domain.model.Document
import io.talbevo.sdk.core.domain.model.DocumentType
import io.talbevo.sdk.core.exceptions.UnsupportedDeviceException

@Suppress("unused")
class DocumentBuilder(val context: Context) {

    /**
     * Every setter changes this single Document and build returns it, so calling a setter after
     * build also changes the document already returned.
     */
    private val document = Document()

    fun setDocumentType(type: DocumentType): DocumentBuilder {
        document.documentType = type
        return this
    }

    fun disableExpiryValidation(): DocumentBuilder {
        document.isExpiredDocumentAllowed = true
        return this
    }

    fun disableHelpPage(): DocumentBuilder {
        document.isHelpPageVisible = false
        return this
    }

    fun enableScanReview(
        frontSide: Boolean = true,
        backSide: Boolean = true
    ): DocumentBuilder {
        document.isFrontSideReviewEnabled = frontSide
        document.isBackSideReviewEnabled = backSide
        return this
    }

    /**
     * Values of zero or below are ignored and leave the minimum age unchanged, e.g.
     * enableAgeVerification(0) does nothing.
     */
    fun enableAgeVerification(minAge: Int): DocumentBuilder {
        if (minAge > 0) {
            document.minimumAge = minAge
        }
        return this
    }

    fun enableUpload(): DocumentBuilder {
        document.isUploadEnabled = true
        return this
    }

    fun enableReading(): DocumentBuilder {
        // Reading uses the default configuration that ReadingConfigurationBuilder produces.
        document.readingConfiguration =
            ReadingConfigurationBuilder().build()
        return this
    }

    fun enableReading(configuration: ReadingConfiguration): DocumentBuilder {
        document.readingConfiguration = configuration
        return this
    }

    @Deprecated("")
    fun enableReading(configuration: LegacyReadingConfiguration): DocumentBuilder {
        // Only nfcRequired and dataReadingEnabled carry over from the legacy configuration.
        document.readingConfiguration = ReadingConfiguration(
            configuration.nfcRequired,
            configuration.dataReadingEnabled
        )
        return this
    }

    /**
     * This method and disableUserDataReview change nothing and only return the builder.
     */
    @Deprecated("")
    fun enablePhotoQualityDetection(): DocumentBuilder {
        return this
    }

    @Deprecated("")
    fun disableUserDataReview(): DocumentBuilder {
        return this
    }

    fun setFaceReadMinimumMatchLevel(value: Int): DocumentBuilder {
        // Zero or a negative value, e.g. 0, throws IllegalStateException before anything is
        // stored; setFaceScanMinimumMatchLevel applies the same rule.
        if (value <= 0) {
            throw IllegalStateException("Face Match level Value must be greater than 0")
        }
        document.faceReadMinimumMatchLevel = value
        return this
    }

    fun setFaceScanMinimumMatchLevel(value: Int): DocumentBuilder {
        if (value <= 0) {
            throw IllegalStateException("Face Match level Value must be greater than 0")
        }
        document.faceScanMinimumMatchLevel = value
        return this
    }

    @Throws(UnsupportedDeviceException::class)
    fun build(): Document {
        if (document.documentType == null) {
            throw IllegalStateException("Document type not defined")
        }
        // The checks run in order: type, then reading support, then NFC, so a type without reading
        // support fails before the NFC check.
        if (document.readingConfiguration != null && !document.documentType!!.readingSupported) {
            throw IllegalStateException("Reading not supported for document type ${document.documentType}")
        }
        if (document.readingConfiguration != null && document.readingConfiguration!!.nfcRequired) {
            // A null default adapter means the device has no NFC hardware.
            if (NfcAdapter.getDefaultAdapter(context) == null) {
                throw UnsupportedDeviceException(context.getString(R.string.uq_error_nfc_not_found))
            }
        }
        // Upload clears the reading configuration only after the checks above. A document with
        // upload enabled can still fail build if its type lacks reading support or NFC is missing.
        if (document.isUploadEnabled) {
            document.readingConfiguration = null
        }

        return document
    }
}
