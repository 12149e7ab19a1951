/*
 * Parcelable and Serializable settings objects that can be passed through Parcels. Each Parcelable
 * writes its fields in a fixed order, and its CREATOR, built with ParcelCreator, reads them back
 * in exactly that order, so adding or reordering a field means changing both sides together.
 * Booleans travel as ints through writeBool and readBool. EnrollmentData nests its face settings
 * as a tagged Parcelable and its background-check and lookup settings as Serializables.
 * AccountRecoveryData and FaceInputData instead write the face settings inline and read them back
 * through FacialRecognitionConfiguration.CREATOR directly.
 */
package io.talbevo.sdk

import android.os.Parcel
import android.os.Parcelable
import io.talbevo.sdk.core.domain.model.BackgroundCheckType
import io.talbevo.sdk.core.domain.model.Document
import io.talbevo.sdk.core.domain.model.DocumentType
import io.talbevo.sdk.core.domain.model.ObfuscationType
import java.io.Serializable

/**
 * A Parcelable payload's CREATOR from the function that reads it back.
 */
class ParcelCreator<T>(private val type: Class<T>, private val read: (Parcel) -> T) : Parcelable.Creator<T> {
    override fun createFromParcel(parcel: Parcel): T = read(parcel)

    /**
     * newArray has to create an array of the real element class, since a generic Array<T> cannot
     * be built without one; reflection does this from the stored Class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int) = java.lang.reflect.Array.newInstance(type, size) as Array<T?>
}

private fun Parcel.writeBool(value: Boolean) = writeInt(if (value) 1 else 0)

/**
 * Any non-zero int reads as true; writeBool only ever writes 1 or 0.
 */
private fun Parcel.readBool() = readInt() != 0

/**
 * The class loader of T lets readParcelable find the concrete class named in the parcel; a null
 * written by writeParcelable reads back as null.
 */
private inline fun <reified T : Parcelable> Parcel.readParcel(): T? = readParcelable(T::class.java.classLoader)

/**
 * The face step's settings; the face screens read them as its specification.
 */
class FacialRecognitionConfiguration(var faceEnrollment: Boolean = false) : Parcelable {
    var scanMinimumMatchLevel = 0
    var readMinimumMatchLevel = 0
    var minimumMatchLevel = 0
    // Defaults to 3; the parcel carries whatever value is set.
    var maxAttempts = 3
    var obfuscationType: ObfuscationType? = null
    var minimumMatchLevelQuery = ""

    val faceId get() = minimumMatchLevel
    val fullValidation get() = faceEnrollment
    val queryString get() = minimumMatchLevelQuery

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeBool(faceEnrollment)
        parcel.writeInt(scanMinimumMatchLevel)
        parcel.writeInt(readMinimumMatchLevel)
        parcel.writeInt(minimumMatchLevel)
        parcel.writeInt(maxAttempts)
        parcel.writeString(obfuscationType?.name)
        parcel.writeString(minimumMatchLevelQuery)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator(FacialRecognitionConfiguration::class.java) {
            FacialRecognitionConfiguration(it.readBool()).apply {
                scanMinimumMatchLevel = it.readInt()
                readMinimumMatchLevel = it.readInt()
                minimumMatchLevel = it.readInt()
                maxAttempts = it.readInt()
                obfuscationType = it.readString()?.let(ObfuscationType::valueOf)
                // The writer always writes this non-null property, so the !! holds for parcels
                // this class produced.
                minimumMatchLevelQuery = it.readString()!!
            }
        }
    }
}

class FacialRecognitionLegacyConfiguration(var enrollFace: Boolean = false)

/**
 * Chip reading settings of a document.
 */
class ReadingConfiguration(var nfcRequired: Boolean = false, var dataReadingEnabled: Boolean = true) : Parcelable, Serializable {
    var forceReading = false
    var forceReadingIfSupported = false
    var forceReadingTimeout = 0

    val timeout get() = forceReadingTimeout
    val showForceDialog get() = forceReading
    val shouldShowForceDialog get() = forceReadingIfSupported

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeBool(nfcRequired)
        parcel.writeBool(dataReadingEnabled)
        parcel.writeBool(forceReading)
        parcel.writeBool(forceReadingIfSupported)
        parcel.writeInt(forceReadingTimeout)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator(ReadingConfiguration::class.java) {
            // Constructor arguments are evaluated left to right, so nfcRequired is read before
            // dataReadingEnabled, matching the write order.
            ReadingConfiguration(it.readBool(), it.readBool()).apply {
                forceReading = it.readBool()
                forceReadingIfSupported = it.readBool()
                forceReadingTimeout = it.readInt()
            }
        }
    }
}

class LegacyReadingConfiguration(var nfcRequired: Boolean = false, var dataReadingEnabled: Boolean = true)

open class BackgroundCheckConfiguration2(var knownTermsConditions: Boolean = false) : Serializable

/**
 * Serializable through its parent, so knownTermsConditions and these four fields all survive
 * serialization inside EnrollmentData.
 */
class BackgroundCheckConfiguration : BackgroundCheckConfiguration2() {
    var disableConsent = false
    var enableMonitoring = false
    var backgroundCheckType: BackgroundCheckType? = null
    var skipView = false
}

class LookupSpecification(val documentTypes: List<DocumentType>) : Serializable

object DefaultLookupProvider {
    /**
     * Every DocumentType in declaration order, as a new list on each call.
     */
    fun defaultDocumentTypes(): List<DocumentType> = DocumentType.values().toList()
}

class EnrollmentData(
    val documents: ArrayList<Document>,
    val token: String,
    val nonce: String,
    val rootedDeviceUsageEnabled: Boolean,
    val secureWindowDisabled: Boolean,
    val facialRecognitionConfig: FacialRecognitionConfiguration?,
    val backgroundCheckConfig: BackgroundCheckConfiguration2?,
    val lookupSpecification: LookupSpecification?,
    val sessionId: String,
    val userIdentifier: String,
    val returnIncompleteSession: Boolean
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeTypedList writes each Document without its class name, so the reader must name
        // Document.CREATOR; a null list reads back as null and fails the !!.
        parcel.writeTypedList(documents)
        parcel.writeString(token)
        parcel.writeString(nonce)
        parcel.writeBool(rootedDeviceUsageEnabled)
        parcel.writeBool(secureWindowDisabled)
        // writeParcelable records the class name before the contents, which is why the reader uses
        // readParcel with a class loader here but a direct CREATOR call in the other two classes.
        parcel.writeParcelable(facialRecognitionConfig, flags)
        // Written as Serializable objects, so readSerializable returns them as their real
        // subclasses, such as BackgroundCheckConfiguration, before the cast.
        parcel.writeSerializable(backgroundCheckConfig)
        parcel.writeSerializable(lookupSpecification)
        parcel.writeString(sessionId)
        parcel.writeString(userIdentifier)
        parcel.writeBool(returnIncompleteSession)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator(EnrollmentData::class.java) {
            EnrollmentData(
                it.createTypedArrayList(Document.CREATOR)!!, it.readString()!!, it.readString()!!, it.readBool(), it.readBool(),
                it.readParcel(), it.readSerializable() as BackgroundCheckConfiguration2?, it.readSerializable() as LookupSpecification?,
                it.readString()!!, it.readString()!!, it.readBool()
            )
        }
    }
}

class AccountRecoveryData(
    val nonce: String,
    val sessionId: String,
    val rootedDeviceUsageEnabled: Boolean,
    val secureWindowDisabled: Boolean,
    val facialRecognitionConfiguration: FacialRecognitionConfiguration,
    val enrollmentIdentifier: String,
    val returnIncompleteSession: Boolean
) : Parcelable {
    val specification get() = facialRecognitionConfiguration

    /**
     * After failed attempts the recovery's status is fetched and returned when the host asked for
     * the data of an incomplete session.
     */
    val isEnrollment get() = returnIncompleteSession

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nonce)
        parcel.writeString(sessionId)
        parcel.writeBool(rootedDeviceUsageEnabled)
        parcel.writeBool(secureWindowDisabled)
        // The face settings are written inline without a class header, and the reader calls
        // FacialRecognitionConfiguration.CREATOR at the same point, with the next fields starting
        // right after them.
        facialRecognitionConfiguration.writeToParcel(parcel, flags)
        parcel.writeString(enrollmentIdentifier)
        parcel.writeBool(returnIncompleteSession)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator(AccountRecoveryData::class.java) {
            AccountRecoveryData(
                it.readString()!!, it.readString()!!, it.readBool(), it.readBool(),
                FacialRecognitionConfiguration.CREATOR.createFromParcel(it), it.readString()!!, it.readBool()
            )
        }
    }
}

class FaceInputData(
    val nonce: String,
    val sessionId: String,
    val secureWindowDisabled: Boolean,
    val facialRecognitionConfiguration: FacialRecognitionConfiguration,
    val returnIncompleteSession: Boolean
) : Parcelable {
    val specification get() = facialRecognitionConfiguration

    /**
     * After failed attempts the session's status is fetched and returned when the host asked for
     * the data of an incomplete session.
     */
    val isAccountRecovery get() = returnIncompleteSession

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nonce)
        parcel.writeString(sessionId)
        parcel.writeBool(secureWindowDisabled)
        // Same inline layout as AccountRecoveryData, between secureWindowDisabled and
        // returnIncompleteSession.
        facialRecognitionConfiguration.writeToParcel(parcel, flags)
        parcel.writeBool(returnIncompleteSession)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator(FaceInputData::class.java) {
            // Reads in write order: nonce, sessionId, secureWindowDisabled, the inline face
            // settings, then returnIncompleteSession.
            FaceInputData(it.readString()!!, it.readString()!!, it.readBool(), FacialRecognitionConfiguration.CREATOR.createFromParcel(it), it.readBool())
        }
    }
}
