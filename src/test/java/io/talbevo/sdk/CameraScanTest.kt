package io.talbevo.sdk

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import io.talbevo.backend.StandInBackend
import io.talbevo.camera.StandInCamera
import io.talbevo.sdk.core.DocumentBuilder
import io.talbevo.sdk.core.TalbevoSDK
import io.talbevo.sdk.core.domain.model.DocumentType
import io.talbevo.sdk.scanner.view.ScannerActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraScanTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var backend: StandInBackend

    @Before
    fun start() {
        backend = startBackend(context, "session-1")
        resetSdk()
        TalbevoSDK.init(context)
        awaitModels()
        PreferenceStore(context).putString("key_session_id", "session-1")
        StandInCamera.unbindAll()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun bothSidesOfAnIdAreCapturedAndTheBackendsClaimsReturned() {
        val document = DocumentBuilder(context).setDocumentType(DocumentType.UAE_ID).disableHelpPage().build()
        val intent = Intent(context, ScannerActivity::class.java).putExtra("key_document", document as android.os.Parcelable)
            .putExtra("key_token", "Bearer test-token")
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java, intent).setup().get()
        val front = cardFrame(IdDocumentType.UAE_ID_FRONT.modelIndex, "documentNumber=784-1;dateOfBirth=1990-04-02;dateOfExpiry=2031-05-01", true)
        val back = cardFrame(IdDocumentType.UAE_ID_BACK.modelIndex, "documentNumber=784-1;employer=Acme", false)

        repeat(1500) {
            if (scanner.isFinishing) return@repeat
            StandInCamera.deliver(front)
            StandInCamera.deliver(back)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }

        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        @Suppress("UNCHECKED_CAST")
        val claims = shadowOf(scanner).resultIntent.getSerializableExtra("data") as Map<String, Any?>
        assertEquals("784-1", claims["documentNumber"])
        assertEquals("Acme", claims["employer"])
        assertFalse("faceImage" in claims)
    }
}
