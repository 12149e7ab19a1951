package io.talbevo.sdk

import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import io.talbevo.sdk.core.exceptions.ApiException
import io.talbevo.sdk.core.exceptions.BACAuthenticationException
import io.talbevo.sdk.reader.passport.view.NFCActivity
import net.sf.scuba.smartcards.CardService
import net.sf.scuba.smartcards.CardServiceException
import org.jmrtd.BACKey
import org.jmrtd.PassportService

/**
 * The data groups read from a passport chip.
 */
class PassportData(val dg1: ByteArray, val dg2: ByteArray, val sod: ByteArray)

/**
 * Reads a passport chip over IsoDep: basic access control with the document number, birth date
 * and expiry date (yyMMdd), then DG1, DG2 and the SOD, reporting progress steps 1 to 4.
 */
class NfcTagReader {
    fun read(tag: Tag, keys: Array<String>, update: (Int) -> Unit): PassportData {
        val cardService = CardService.getInstance(IsoDep.get(tag))
        cardService.open()
        try {
            val service = PassportService(
                cardService, PassportService.NORMAL_MAX_TRANCEIVE_LENGTH, PassportService.DEFAULT_MAX_BLOCKSIZE, false, false
            )
            service.open()
            service.sendSelectApplet(false)
            try {
                service.doBAC(BACKey(keys[0], keys[1], keys[2]))
            } catch (e: CardServiceException) {
                // The chip answered and refused the key; a chip that did not answer is not a refusal.
                if (e.sw != CardServiceException.SW_NONE) throw BACAuthenticationException(e)
                throw e
            }
            update(1)
            val files = listOf(PassportService.EF_DG1, PassportService.EF_DG2, PassportService.EF_SOD).mapIndexed { step, file ->
                service.getInputStream(file).readBytes().also { update(step + 2) }
            }
            return PassportData(files[0], files[1], files[2])
        } finally {
            cardService.close()
        }
    }
}

/**
 * Posts the chip's data groups to the backend under the session that read them.
 */
class NfcSessionHolder(val sslClient: NetworkRequestManager) {
    suspend fun upload(sessionId: String, sources: List<DataGroupSource>): Map<*, *>? =
        sslClient.makeMultipartRequest("api/v2/read/passport", null, mapOf("sessionId" to sessionId), sources, Map::class.java)
}

class NfcPassportReader(private val nfcSessionHolder: NfcSessionHolder) {
    class SourcesWrapper(val sessionId: String, vararg val sources: DataGroupSource)

    suspend fun process(sources: SourcesWrapper) = nfcSessionHolder.upload(sources.sessionId, sources.sources.toList())
}

/**
 * Shows the read-error dialog for data the backend refused, with the message for its code.
 */
class ShowErrorTask(context: NFCActivity, e: Exception) {
    init {
        val errorHandler = ErrorHandler(context)
        val code = errorHandler.handleError(context, e, false) ?: ErrorResponseCode.UNEXPECTED_ERROR
        context.showReadError(
            context.getString(R.string.uq_read_passport_error_title),
            context.getString(errorHandler.getErrorMessageRes((e as? ApiException)?.errorMessage.orEmpty())),
            code
        )
    }
}

/**
 * Calls back once the reading timeout, in seconds, has run; pausing keeps the time left.
 */
class PassportReadTimer(defaultTime: Int, private val callback: () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private val timeout = Runnable { callback() }
    private var remainingMs = defaultTime * 1000L
    private var startedAt = 0L

    fun start() {
        startedAt = SystemClock.uptimeMillis()
        handler.postDelayed(timeout, remainingMs)
    }

    fun pause() {
        handler.removeCallbacks(timeout)
        remainingMs -= SystemClock.uptimeMillis() - startedAt
    }

    fun resume() {
        start()
    }

    fun cancel() {
        handler.removeCallbacks(timeout)
    }
}
