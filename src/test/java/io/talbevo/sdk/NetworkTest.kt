/*
 * Runs the SDK's network classes against a StandInBackend started for each test, and checks either
 * the answer text or the errorCode and errorMessage of the ApiException thrown. start() starts the
 * backend and stores the session id and nonce in a PreferenceStore, and only then builds the
 * NetworkRequestManager that every repository here shares. The tests call RepositoryProvider,
 * NfcSessionHolder, ApiClient and ScanRepository, and ErrorHandler turns exceptions into
 * ErrorResponseCode values. Any test that changes the base URL builds a new NetworkRequestManager
 * afterwards.
 */
package io.talbevo.sdk

import android.content.Context
import com.sun.net.httpserver.HttpServer
import io.talbevo.backend.StandInBackend
import io.talbevo.sdk.core.exceptions.ApiException
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var backend: StandInBackend
    private lateinit var preferences: PreferenceStore
    private lateinit var network: NetworkRequestManager

    @Before
    fun start() {
        // The backend accepts the bearer "test-token" and only the sessions named here, so
        // "session-1" must match key_session_id below. startBackend also points API_BASE_URL at
        // the backend, which is why it runs before the manager is built.
        backend = startBackend(context, "session-1")
        preferences = PreferenceStore(context).apply {
            putString("key_session_id", "session-1")
            putString("key_nonce", "nonce-1")
        }
        network = NetworkRequestManager(context, preferences)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Returns the thrown ApiException so the caller can read its errorCode and errorMessage. The
     * test fails if the block completes or throws another type.
     */
    private fun apiError(block: suspend () -> Unit) = assertThrows(ApiException::class.java) { runBlocking { block() } }

    /**
     * Writes the images to cacheDir/scan and validates them as "UAE_ID" with the test token. The
     * `!!` turns a null result into a NullPointerException, which assertThrows in failure() would
     * report as the wrong type.
     */
    private fun scan(front: ByteArray, back: ByteArray? = null, expiredAllowed: Boolean = false, minimumAge: Int = -1) = runBlocking {
        val dir = File(context.cacheDir, "scan").apply { mkdirs() }
        ScanRepository(network).validate(
            "Bearer test-token", "UAE_ID", File(dir, "front.jpg").apply { writeBytes(front) },
            back?.let { File(dir, "back.jpg").apply { writeBytes(it) } }, expiredAllowed, minimumAge
        )!!
    }

    @Test
    fun faceCallsCarryTheSessionHeadersAndReturnTheBackendsAnswer() = runBlocking {
        val faces = RepositoryProvider(network)

        // The JPEG comment "face=enrolled-1" names the same identity as the enrollment, so this
        // call is expected to succeed at match level 3.
        val answer = faces.verifyFace("Bearer test-token", 3, FaceVerifyInput("enrolled-1", jpeg("face=enrolled-1")))

        assertTrue(answer.contains("\"sessionId\":\"session-1\"") && answer.contains("\"matchLevel\":\"3\""))
        // The count of 1 is the single verifyFace call above. It holds only because the backend is
        // new for each test.
        assertTrue(faces.sessionStatus("Bearer test-token").contains("\"faceAttempts\":1"))
        assertTrue(faces.validateFaceWithQuery("Bearer test-token", true, "scanMinimumMatchLevel=PASSPORT;3", FaceValidateRequest(jpeg("")))
            .contains("\"fullValidation\":\"true\""))
        assertTrue(faces.accountRecoveryStatus("Bearer test-token", "enrolled-1").contains("\"enrollmentIdentifier\":\"enrolled-1\""))
    }

    @Test
    fun passportDataGroupsAreCheckedAgainstTheSod() = runBlocking {
        val passport = TestPassport()
        fun sources(sod: ByteArray) = listOf(
            DataGroupSource("dg1", "dg1", passport.dg1, "*/*"), DataGroupSource("dg2", "dg2", passport.dg2, "*/*"), DataGroupSource("sod", "sod", sod, "*/*")
        )
        val holder = NfcSessionHolder(network)

        // The genuine SOD matches both data groups, so the parsed map carries the passport's
        // document number.
        assertEquals("L898902C3", holder.upload("session-1", sources(passport.sod()))!!["documentNumber"])
        // The SOD here is built from another passport's dg1, so the dg1 actually sent no longer
        // matches it and the upload is refused.
        val tampered = apiError { holder.upload("session-1", sources(passport.sod(dg1Hashed = TestPassport(number = "X1").dg1))) }
        assertEquals("READ_DOCUMENT_VALIDATION_FAILED", tampered.errorMessage)
    }

    @Test
    fun errorAnswersBecomeApiExceptions() {
        val faces = RepositoryProvider(network)
        // The flat picture is a single gray, and the test expects it to fail liveness with HTTP
        // 400.
        val flat = apiError { faces.validateFace("Bearer test-token", 1, FaceValidateRequest(jpeg("", flat = true))) }
        assertEquals(400 to "FACE_LIVENESS_FAILED", flat.errorCode to flat.errorMessage)
        val other = apiError { faces.verifyFace("Bearer test-token", 1, FaceVerifyInput("enrolled-1", jpeg("face=someone-else"))) }
        assertEquals("FACE_NO_MATCH", other.errorMessage)
        // Only the bearer changes. The session is still valid, so the 401 comes from the token.
        assertEquals(401, apiError { faces.sessionStatus("Bearer wrong") }.errorCode)
        // Changes the session id that the manager sends to one the backend was never given, which
        // yields 404. It stays changed for the rest of this test only.
        preferences.putString("key_session_id", "unknown")
        assertEquals(404, apiError { faces.sessionStatus("Bearer test-token") }.errorCode)
    }

    @Test
    fun anEmptyAnswerIsNullAndAnUnknownHostIsATimeout() {
        val event = ErrorEvent("session-1", "model", "Android", "15", "maker", "2.2.0.PATCH2", "boom", "trace")
        // Uses Unit as the response type. The backend's empty answer comes back as null, and the
        // event is still recorded once.
        assertNull(runBlocking { ApiClient(network).request("api/v2/event/error", ApiClient.Method.POST, mapOf("Authorization" to "Bearer test-token"), event, Unit::class.java) })
        assertEquals("boom", backend.errorEvents.single()["errorMessage"])

        // Hosts under .invalid never resolve, so each of the three calls below fails before any
        // connection. The test expects all three to report 408.
        setApiBaseUrl(context, "http://unknown.invalid/")
        val offline = NetworkRequestManager(context, preferences)
        assertEquals(408, apiError { RepositoryProvider(offline).sessionStatus("Bearer test-token") }.errorCode)
        assertEquals(408, apiError { ApiClient(offline).request("api/v2/event/error", ApiClient.Method.POST, emptyMap(), event, Unit::class.java) }.errorCode)
        assertEquals(408, apiError { NfcSessionHolder(offline).upload("session-1", emptyList()) }.errorCode)
    }

    @Test
    fun aRedirectWithoutABodyIsAnApiException() {
        // Port 0 lets the system pick a free port. Length -1 in sendResponseHeaders sends the 302
        // with no body on every path.
        val redirect = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(302, -1); it.close() }
            start()
        }
        setApiBaseUrl(context, "http://127.0.0.1:${redirect.address.port}/")
        val moved = NetworkRequestManager(context, preferences)
        // The test expects the redirect status to be kept as the errorCode, with an empty message
        // because there was no body.
        assertEquals(302 to "", apiError { RepositoryProvider(moved).sessionStatus("Bearer test-token") }.let { it.errorCode to it.errorMessage })
        assertEquals(302, apiError { NfcSessionHolder(moved).upload("session-1", emptyList()) }.errorCode)
        redirect.stop(0)
    }

    @Test
    fun scanValidationReadsTheDocumentFromTheImages() {
        // Fields are `;`-separated key=value pairs carried in the JPEG comment. This set is reused
        // so front and back can be made to agree or clash.
        val fields = "documentNumber=784-1;dateOfBirth=1990-04-02;dateOfExpiry=2031-05-01"
        // The back repeats documentNumber 784-1, so it matches the front. The test expects its
        // extra key to land in additionalClaims, and documentType to come from the "UAE_ID"
        // argument rather than from the image.
        val result = scan(jpeg("$fields;name=Ada"), jpeg("documentNumber=784-1;employer=Acme"), minimumAge = 18)
        assertEquals("Ada", result.claims["name"])
        assertEquals("UAE_ID", result.claims["documentType"])
        assertEquals("Acme", result.additionalClaims["employer"])

        // Keeps expiredAllowed false, so expiry is always enforced in these failure cases.
        fun failure(front: ByteArray, back: ByteArray? = null, minimumAge: Int = -1) =
            assertThrows(ApiException::class.java) { scan(front, back, minimumAge = minimumAge) }.errorMessage
        assertEquals("SCAN_DOCUMENT_NOT_RECOGNIZED", failure(jpeg("nothing here")))
        // The back's documentNumber 000 differs from the front's 784-1.
        assertEquals("SCAN_DOCUMENT_FRONT_BACK_MISMATCH", failure(jpeg(fields), jpeg("documentNumber=000")))
        assertEquals("SCAN_DOCUMENT_EXPIRED", failure(jpeg("documentNumber=1;dateOfBirth=1990-04-02;dateOfExpiry=2020-01-01")))
        // The same birth date passes with a minimum age of 18 above but fails with 60.
        assertEquals("SCAN_DOCUMENT_AGE_VERIFICATION_FAILED", failure(jpeg(fields), minimumAge = 60))
        // These are the same expired dates as in the SCAN_DOCUMENT_EXPIRED case, now accepted
        // because expiredAllowed is true.
        assertEquals("784-1", scan(jpeg("documentNumber=784-1;dateOfBirth=1990-04-02;dateOfExpiry=2020-01-01"), expiredAllowed = true).claims["documentNumber"])
    }

    @Test
    fun errorHandlerMapsBackendErrorsToResultCodes() {
        val results = mutableListOf<ErrorResponseCode>()
        val listener = object : ScreenResultListener {
            override fun onResult(success: Boolean, errorCode: ErrorResponseCode, message: String?) {
                results.add(errorCode)
            }
        }
        val handler = ErrorHandler(context)
        // Wraps a status and message in an ApiException and passes true as the third argument.
        fun handle(code: Int, message: String = "") = handler.handleError(listener, ApiException(code, message, ""), true)

        assertEquals(ErrorResponseCode.INVALID_SESSION, handle(400, "SESSION_EXPIRED_OR_NOT_FOUND"))
        // A null return means no ErrorResponseCode reached the listener; the final list check
        // confirms this. For some of these cases a toast is shown instead.
        assertNull(handle(400, "READ_DOCUMENT_VALIDATION_FAILED"))
        assertNull(handle(400, "SCAN_DOCUMENT_EXPIRED"))
        assertEquals(context.getString(R.string.uq_error_scan_document_expired), ShadowToast.getTextOfLatestToast())
        assertEquals(ErrorResponseCode.INVALID_SESSION, handle(401))
        assertEquals(ErrorResponseCode.FORBIDDEN, handle(403))
        assertNull(handle(408))
        assertEquals(context.getString(R.string.uq_error_network_unavailable), ShadowToast.getTextOfLatestToast())
        assertEquals(ErrorResponseCode.PAYLOAD_ERROR, handle(413))
        assertNull(handle(500))
        assertEquals(ErrorResponseCode.INTERNAL_ERROR, handle(503))
        assertEquals(ErrorResponseCode.UNEXPECTED_ERROR, handle(418))
        // A non-ApiException passed with false also yields null and adds nothing to results.
        assertNull(handler.handleError(listener, IllegalStateException(), false))
        // The listener saw exactly the non-null returns, in call order. Each null case therefore
        // skipped the listener.
        assertEquals(
            listOf(ErrorResponseCode.INVALID_SESSION, ErrorResponseCode.INVALID_SESSION, ErrorResponseCode.FORBIDDEN,
                ErrorResponseCode.PAYLOAD_ERROR, ErrorResponseCode.INTERNAL_ERROR, ErrorResponseCode.UNEXPECTED_ERROR),
            results
        )
    }
}
