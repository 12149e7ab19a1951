package io.talbevo.sdk

import android.nfc.Tag
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import io.talbevo.sdk.reader.passport.view.NFCActivity

/**
 * The data groups read from a passport chip.
 */
class PassportData(val dg1: ByteArray, val dg2: ByteArray, val sod: ByteArray)

/**
 * Reads a passport chip over IsoDep with basic access control.
 */
class NfcTagReader {
    fun read(tag: Tag, keys: Array<String>, update: (Int) -> Unit): PassportData =
        throw NotImplementedError("Passport chip reading over NFC: chip reader")
}

/**
 * Posts the chip's data groups to the backend.
 */
class NfcSessionHolder(val sslClient: NetworkRequestManager) {
    suspend fun upload(token: String, sessionId: String, sources: List<DataGroupSource>): Map<*, *>? =
        sslClient.makeMultipartRequest("api/v2/read/passport", mapOf("Authorization" to token), mapOf("sessionId" to sessionId), sources, Map::class.java)
}

class NfcPassportReader(private val nfcSessionHolder: NfcSessionHolder) {
    class SourcesWrapper(val sessionId: String, vararg val sources: DataGroupSource)

    suspend fun process(sources: SourcesWrapper): Unit =
        throw NotImplementedError("Passport chip reading over NFC: data group upload")
}

/**
 * Shows the read-error dialog for a refused chip read.
 */
class ShowErrorTask(context: NFCActivity, e: Exception) {
    init {
        throw NotImplementedError("Passport chip reading over NFC: read error dialog")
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
