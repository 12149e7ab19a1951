/*
 * Exercises the public builders without running any screen: each test builds an Intent or a
 * configuration and reads back what it carries, often after a round trip through a Parcel, so the
 * values checked are the ones a receiving activity would see. The tests pin the error messages the
 * builders raise and the order in which they are checked. They also show how repeated or
 * out-of-range setter calls behave, and how document-level and configuration-level match levels
 * are merged into one query string. Tests that build an enrollment call TalbevoSDK.init first,
 * because building fails without it.
 */
package io.talbevo.sdk

import android.content.Context
import android.os.Parcel
import io.talbevo.sdk.core.AccountRecoveryActivity
import io.talbevo.sdk.core.DocumentBuilder
import io.talbevo.sdk.core.EnrollmentActivity
import io.talbevo.sdk.core.FaceSessionActivity
import io.talbevo.sdk.core.SessionStatus
import io.talbevo.sdk.core.SessionStatusCode
import io.talbevo.sdk.core.SessionTask
import io.talbevo.sdk.core.TalbevoBuilder
import io.talbevo.sdk.core.TalbevoSDK
import io.talbevo.sdk.core.builder.BackgroundCheckConfigurationBuilder
import io.talbevo.sdk.core.builder.FacialRecognitionConfigurationBuilder
import io.talbevo.sdk.core.builder.ReadingConfigurationBuilder
import io.talbevo.sdk.core.domain.model.BackgroundCheckType
import io.talbevo.sdk.core.domain.model.Document
import io.talbevo.sdk.core.domain.model.DocumentType
import io.talbevo.sdk.core.domain.model.ObfuscationType
import io.talbevo.sdk.core.exceptions.UnsupportedDeviceException
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class BuildersTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun document(type: DocumentType) = DocumentBuilder(context).setDocumentType(type).build()

    /**
     * Writes value into a fresh Parcel and reads it back with creator, so the assertions compare a
     * rebuilt object with what was written. Writing leaves the data position at the end, so it
     * must be rewound to 0 before createFromParcel can read anything. The parcel is recycled only
     * after the copy has been made.
     */
    private fun <T> parcelled(value: android.os.Parcelable, creator: android.os.Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    /**
     * Returns the message of whatever Exception block throws. Because assertThrows fails the test
     * if block returns normally, each call also asserts that the check fired.
     */
    private fun message(block: () -> Unit) = assertThrows(Exception::class.java, block).message

    @Test
    fun enrollmentIntentCarriesTheDocumentsTokenSessionAndMatchLevelQuery() {
        TalbevoSDK.init(context)
        val passport = DocumentBuilder(context).setDocumentType(DocumentType.PASSPORT).setFaceScanMinimumMatchLevel(3).build()
        val id = DocumentBuilder(context).setDocumentType(DocumentType.UAE_ID).setFaceReadMinimumMatchLevel(2).build()
        val user = UUID.randomUUID()

        // Token, user identifier, both documents and the rooted-device allowance are all set, so
        // build passes every check and only the Intent contents remain to verify.
        val intent = TalbevoBuilder.Enrollment().setToken("abc").setUserIdentifier(user).add(passport).add(id)
            .enableFacialRecognition(FacialRecognitionConfigurationBuilder().setScanMinimumMatchLevel(4).build())
            .enableRootedDeviceUsage().build(context)

        assertEquals(EnrollmentActivity::class.java.name, intent.component!!.className)
        // Reading the extra back through a Parcel proves that every field asserted below survives
        // the hand-off to EnrollmentActivity.
        val data = parcelled(intent.getParcelableExtra<EnrollmentData>("data")!!, EnrollmentData.CREATOR)
        // The plain token is stored with a Bearer prefix, so abc becomes Bearer abc.
        assertEquals("Bearer abc", data.token)
        assertEquals(user.toString(), data.userIdentifier)
        assertEquals(listOf(DocumentType.PASSPORT, DocumentType.UAE_ID), data.documents.map { it.documentType })
        // No session id was set, so one is generated. UUID.fromString throws on anything that is
        // not a UUID, and the canonical form it prints is 36 characters long.
        assertEquals(36, UUID.fromString(data.sessionId).toString().length)
        // Per-document levels come first, each written as TYPE;level (PASSPORT's scan level 3,
        // then UAE_ID's read level 2), joined by ampersands. The level from the facial recognition
        // configuration, 4, follows as the scan default.
        assertEquals(
            "scanMinimumMatchLevel=PASSPORT;3&readMinimumMatchLevel=UAE_ID;2&scanDefaultMinimumMatchLevel=4",
            data.facialRecognitionConfig!!.minimumMatchLevelQuery
        )
    }

    @Test
    fun enrollmentChecksRunInOrder() {
        // The SDK is reset first, so the opening build sees it uninitialised. Each later step
        // removes one cause and exposes the next, which pins the order of checks: init, documents,
        // token, device, then facial recognition support.
        resetSdk()
        val enrollment = TalbevoBuilder.Enrollment()
        assertEquals(context.getString(R.string.uq_error_sdk_init), message { enrollment.build(context) })
        TalbevoSDK.init(context)
        assertEquals(context.getString(R.string.uq_error_document_missing), message { enrollment.build(context) })
        enrollment.add(document(DocumentType.UAE_VL))
        assertEquals(context.getString(R.string.uq_error_auth_token_missing), message { enrollment.build(context) })
        enrollment.setToken("abc")
        // With test-keys build tags, build rejects the device with UnsupportedDeviceException
        // until enableRootedDeviceUsage is called.
        ShadowBuild.setTags("test-keys")
        assertThrows(UnsupportedDeviceException::class.java) { enrollment.build(context) }
        enrollment.enableRootedDeviceUsage().enableFacialRecognition()
        // When the only document is a UAE_VL, build refuses an enrollment that has facial
        // recognition enabled.
        assertEquals(context.getString(R.string.uq_error_enrollment_facial_recognition_not_supported), message { enrollment.build(context) })
    }

    @Test
    fun accountRecoveryAndFaceSessionCheckTheirInputs() {
        TalbevoSDK.init(context)
        val recovery = TalbevoBuilder.AccountRecovery().setToken("abc").enableRootedDeviceUsage()
        // An account recovery without an enrollment identifier is refused, even though the token
        // and the device allowance are set.
        assertEquals(context.getString(R.string.uq_error_enrollment_identifier_missing), message { recovery.build(context) })
        // Match level 0 is rejected by the setter itself, before build is ever reached.
        assertThrows(IllegalStateException::class.java) { recovery.setMinimumMatchLevel(0) }

        // setMaxAttempts is called twice; the assertion below shows that the first value, 2, is
        // kept and the 9 is ignored.
        val intent = recovery.setEnrollmentIdentifier("enrolled-1").setMaxAttempts(2).setMaxAttempts(9).setMinimumMatchLevel(5)
            .disableSecureWindow().enableAuditTrailImageObfuscation(ObfuscationType.MATTE).build(context)
        assertEquals(AccountRecoveryActivity::class.java.name, intent.component!!.className)
        // For account recovery, the token and the secure-window flag travel as separate extras,
        // outside the data object. The default of true passed to getBooleanExtra shows that
        // disableSecureWindow really stored false.
        assertEquals("Bearer abc", intent.getStringExtra("key_token"))
        assertFalse(intent.getBooleanExtra("key_secure_window_enabled", true))
        val data = parcelled(intent.getParcelableExtra<AccountRecoveryData>("data")!!, AccountRecoveryData.CREATOR)
        assertEquals("enrolled-1", data.enrollmentIdentifier)
        assertEquals(2, data.specification.maxAttempts)
        // The minimum match level set on the builder is what the specification carries as faceId.
        assertEquals(5, data.specification.faceId)
        assertEquals(ObfuscationType.MATTE, data.facialRecognitionConfiguration.obfuscationType)

        // A token made only of whitespace counts as missing.
        val session = TalbevoBuilder.FaceSession().setToken(" ").enableRootedDeviceUsage()
        assertEquals(context.getString(R.string.uq_error_auth_token_missing), message { session.build(context) })
        session.setToken("abc")
        assertEquals(context.getString(R.string.uq_error_enrollment_session_id_missing), message { session.build(context) })
        val faceIntent = session.setSessionId("s-1").returnDataForIncompleteSession().build(context)
        assertEquals(FaceSessionActivity::class.java.name, faceIntent.component!!.className)
        val faceData = parcelled(faceIntent.getParcelableExtra<FaceInputData>("data")!!, FaceInputData.CREATOR)
        assertEquals("s-1", faceData.sessionId)
        // The face session data reports isAccountRecovery as true.
        assertTrue(faceData.isAccountRecovery)
    }

    @Test
    fun documentBuilderChecks() {
        // Without setDocumentType, build fails with exactly this message.
        assertEquals("Document type not defined", message { DocumentBuilder(context).build() })
        assertEquals("Reading not supported for document type UAE_VL", message {
            DocumentBuilder(context).setDocumentType(DocumentType.UAE_VL).enableReading().build()
        })
        assertThrows(UnsupportedDeviceException::class.java) {
            // Requiring NFC here, where the test has not turned on any NFC feature, makes build
            // throw UnsupportedDeviceException.
            DocumentBuilder(context).setDocumentType(DocumentType.PASSPORT).enableReading(LegacyReadingConfiguration(nfcRequired = true)).build()
        }
        assertThrows(IllegalStateException::class.java) { DocumentBuilder(context).setFaceScanMinimumMatchLevel(0) }

        // With upload enabled, the reading configuration is dropped even though enableReading was
        // called first.
        val upload = DocumentBuilder(context).setDocumentType(DocumentType.PASSPORT).enableReading().enableUpload().build()
        assertNull(upload.readingConfiguration)
    }

    @Test
    fun documentsAndStatusesSurviveAParcel() {
        // The forceReading flag and timeout set here come back on the document's reading
        // configuration as showForceDialog and timeout.
        val reading = ReadingConfigurationBuilder().forceReading(true).forceReadingTimeout(30).build()
        // Each flag is given a value the assertions below can tell apart, so the Parcel round trip
        // would expose a field that is lost or swapped. backSide = false turns on front review
        // only.
        val document = DocumentBuilder(context).setDocumentType(DocumentType.PASSPORT).enableReading(reading)
            .disableExpiryValidation().disableHelpPage().enableScanReview(backSide = false).enableAgeVerification(18).build()

        val copy = parcelled(document, Document.CREATOR)

        assertEquals(DocumentType.PASSPORT, copy.documentType)
        assertTrue(copy.isExpiredDocumentAllowed && !copy.isHelpPageVisible && copy.isFrontSideReviewEnabled && !copy.isBackSideReviewEnabled)
        assertEquals(18, copy.minimumAge)
        assertEquals(30, copy.readingConfiguration!!.timeout)
        assertTrue(copy.readingConfiguration!!.showForceDialog)
        val status = SessionStatus(SessionStatusCode.USER_CANCEL, SessionTask.FACE, "data")
        // Equality after the round trip shows that the code, the task and the data all survive.
        assertEquals(status, parcelled(status, SessionStatus.CREATOR))
    }

    @Test
    fun configurationBuildersAndLegacyOverloads() {
        // The read match level is range-checked like the scan level, so 0 throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { FacialRecognitionConfigurationBuilder().setReadMinimumMatchLevel(0) }
        // As with account recovery, only the first setMaxAttempts counts: 1 is kept and 4 is
        // ignored.
        val face = FacialRecognitionConfigurationBuilder().setMaxAttempts(1).setMaxAttempts(4).enrollFace()
            .enableAuditTrailImageObfuscation(ObfuscationType.FILLED).build()
        assertEquals(1, face.maxAttempts)
        // enrollFace shows up as fullValidation on the built configuration.
        assertTrue(face.fullValidation)
        assertEquals(ObfuscationType.FILLED, face.obfuscationType)
        // A negative timeout is stored as 0. On the next line, forceReadingIfSupported(true) sets
        // shouldShowForceDialog.
        assertEquals(0, ReadingConfigurationBuilder().forceReadingTimeout(-5).build().timeout)
        assertTrue(ReadingConfigurationBuilder().forceReadingIfSupported(true).build().shouldShowForceDialog)
        val check = BackgroundCheckConfigurationBuilder().disableConsent().enableMonitoring().skipView()
            .setBackgroundCheckType(BackgroundCheckType.EXTENDED).build()
        assertTrue(check.disableConsent && check.enableMonitoring && check.skipView)
        assertEquals(BackgroundCheckType.EXTENDED, check.backgroundCheckType)

        TalbevoSDK.init(context)
        // The flag is set on the already built configuration before the enrollment is built, and
        // it still reaches the Intent data.
        check.knownTermsConditions = true
        @Suppress("DEPRECATION")
        val intent = TalbevoBuilder.Enrollment().setToken("t").add(document(DocumentType.PASSPORT)).enableRootedDeviceUsage()
            .enableFacialRecognition(FacialRecognitionLegacyConfiguration(enrollFace = true)).enableBackgroundCheck(check).enableLookup()
            .build(context)
        // This one is read straight from the Intent, without a Parcel round trip.
        val data = intent.getParcelableExtra<EnrollmentData>("data")!!
        assertTrue(data.facialRecognitionConfig!!.faceEnrollment)
        assertTrue(data.backgroundCheckConfig!!.knownTermsConditions)
        assertEquals(DocumentType.values().toList(), data.lookupSpecification!!.documentTypes)
        @Suppress("DEPRECATION")
        val legacyReading = DocumentBuilder(context).setDocumentType(DocumentType.PASSPORT)
            .enableReading(LegacyReadingConfiguration(dataReadingEnabled = false)).build().readingConfiguration!!
        assertFalse(legacyReading.dataReadingEnabled)
    }
}
