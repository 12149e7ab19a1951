/*
 * Per-document capture settings that can travel between Android components through a Parcel or
 * Java serialization. writeToParcel writes the fields one after another as ints and strings, and
 * CREATOR.createFromParcel reads them back in exactly that order. Any field added, removed or
 * moved must be changed in both places, or every later read is shifted.
 */
package io.talbevo.sdk.core.domain.model

import android.os.Parcel
import android.os.Parcelable
import io.talbevo.sdk.ReadingConfiguration
import java.io.Serializable

class Document(
    var documentType: DocumentType? = null,
    var isHelpPageVisible: Boolean = true,
    var readingConfiguration: ReadingConfiguration? = null,
    var faceScanMinimumMatchLevel: Int = 0,
    var faceReadMinimumMatchLevel: Int = 0,
    var isExpiredDocumentAllowed: Boolean = false,
    var isFrontSideReviewEnabled: Boolean = false,
    var isBackSideReviewEnabled: Boolean = false,
    var isUploadEnabled: Boolean = false,
    var isQualityPhotoDetectionEnabled: Boolean = true,
    var minimumAge: Int = -1
) : Parcelable, Serializable {

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            // A leading 0 or 1 marks whether a value follows, so a null type is rebuilt as null.
            // The type is written by enum name, so renaming a constant breaks values already in
            // parcels.
            if (documentType == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeString(documentType?.name)
            }
            writeInt(if (isHelpPageVisible) 1 else 0)
            if (readingConfiguration == null) {
                writeInt(0)
            } else {
                // The nested configuration writes its own fields inline here, and
                // ReadingConfiguration.CREATOR must read exactly what it wrote.
                writeInt(1)
                readingConfiguration?.writeToParcel(out, flags)
            }
            writeInt(faceScanMinimumMatchLevel)
            writeInt(faceReadMinimumMatchLevel)
            writeInt(if (isExpiredDocumentAllowed) 1 else 0)
            writeInt(if (isFrontSideReviewEnabled) 1 else 0)
            writeInt(if (isBackSideReviewEnabled) 1 else 0)
            writeInt(if (isUploadEnabled) 1 else 0)
            writeInt(if (isQualityPhotoDetectionEnabled) 1 else 0)
            // Written as is, so the default of -1 comes back as -1.
            writeInt(minimumAge)
        }
    }

    companion object CREATOR : Parcelable.Creator<Document> {
        /**
         * Named arguments are evaluated in source order, so these reads follow the write order
         * above.
         */
        override fun createFromParcel(parcel: Parcel): Document = with (parcel) {
            Document(
                documentType = if (readInt() == 0) null else DocumentType.valueOf(readString()!!),
                isHelpPageVisible = readInt() != 0,
                readingConfiguration = if (readInt() == 0) null else ReadingConfiguration.CREATOR.createFromParcel(parcel),
                faceScanMinimumMatchLevel = readInt(),
                faceReadMinimumMatchLevel = readInt(),
                isExpiredDocumentAllowed = readInt() != 0,
                isFrontSideReviewEnabled = readInt() != 0,
                isBackSideReviewEnabled = readInt() != 0,
                isUploadEnabled = readInt() != 0,
                isQualityPhotoDetectionEnabled = readInt() != 0,
                minimumAge = readInt()
            )
        }

        /**
         * Required by the Parcelable.Creator contract and used when Android unparcels arrays of
         * documents.
         */
        override fun newArray(size: Int): Array<Document?> {
            return arrayOfNulls(size)
        }
    }
}
