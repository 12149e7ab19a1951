/*
 * Serves every path from one handler. Trace events are stored before any header check. Every other
 * call must carry a Base64 JSON UQ-Device-Info that names Android and an SDK version. Any Failure
 * thrown along the way becomes a JSON error reply with its status code. Tests read what arrived
 * through errorEvents, traces and faceAttempts. This stub decides from the input alone. Passport
 * data passes when DG1 and DG2 hash to the SOD's entries. A face passes liveness when its
 * luminance variance reaches 1000, and it matches when its JPEG comment equals the enrollment
 * identifier. Both status paths always answer INCOMPLETE.
 */
package io.talbevo.backend

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.LocalDate
import java.time.Period
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import org.jmrtd.lds.SODFile
import org.jmrtd.lds.icao.DG1File

/**
 * Stand-in for the identity-verification backend (a real one would outgrow all its callers): a
 * plain HTTP server on 127.0.0.1 that checks what the SDK sends and answers from it. The
 * document's fields come from the input itself: the comment segment of a JPEG, the code printed on
 * a scanned card, or the text of a PDF, as `key=value` pairs (documentNumber, dateOfBirth, dateOfExpiry as yyyy-MM-dd, ...); a
 * face image's comment may carry `face=<enrollment identifier>`.
 */
class StandInBackend(private val token: String, sessions: Set<String>) {
    private val sessions = java.util.concurrent.ConcurrentHashMap.newKeySet<String>().apply { addAll(sessions) }
    private val gson = Gson()
    private lateinit var server: HttpServer
    val errorEvents = CopyOnWriteArrayList<Map<String, Any?>>()
    val traces = CopyOnWriteArrayList<Map<String, Any?>>()
    val faceAttempts = CopyOnWriteArrayList<String>()

    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    fun start(port: Int = 0): StandInBackend {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private class Failure(val code: Int, override val message: String) : Exception(message)

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path.removePrefix("/")
            val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }
                .associate { it.substringBefore("=") to it.substringAfter("=") }
            val body = exchange.requestBody.readBytes()
            if (path == "api/v2/event/trace") {
                traces.add(json(body))
                return reply(exchange, 204, "")
            }
            // An account recovery's face verification opens the session that the SDK made for it.
            if (path.startsWith("api/v2/face/verify/")) session(exchange)?.let(sessions::add)
            checkHeaders(exchange, needsToken = path != "api/v2/read/passport")
            when {
                path == "api/v2/event/error" -> errorEvents.add(json(body)).also { reply(exchange, 204, "") }
                path == "api/v2/scan/validate" -> reply(exchange, 200, gson.toJson(validateScan(multipart(exchange, body))))
                path == "api/v2/read/passport" -> reply(exchange, 200, gson.toJson(readPassport(multipart(exchange, body))))
                path == "api/v2/face/validate" -> reply(exchange, 200, gson.toJson(checkFace(exchange, image(body), null, query)))
                path.startsWith("api/v2/face/verify/") ->
                    reply(exchange, 200, gson.toJson(checkFace(exchange, image(body), path.substringAfterLast("/"), query)))
                path == "api/v2/session/status" ->
                    reply(exchange, 200, gson.toJson(mapOf("sessionId" to session(exchange), "status" to "INCOMPLETE", "faceAttempts" to faceAttempts.size)))
                path.startsWith("api/v2/account-recovery/") && path.endsWith("/status") ->
                    reply(exchange, 200, gson.toJson(mapOf("enrollmentIdentifier" to path.split("/")[3], "status" to "INCOMPLETE", "faceAttempts" to faceAttempts.size)))
                else -> throw Failure(404, "NOT_FOUND")
            }
        } catch (e: Failure) {
            reply(exchange, e.code, gson.toJson(mapOf("error" to e.message, "message" to "Stand-in backend: ${e.message}")))
        }
    }

    private fun reply(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, if (code == 204) -1 else bytes.size.toLong())
        if (code != 204) exchange.responseBody.write(bytes)
    }

    private fun session(exchange: HttpExchange) = exchange.requestHeaders.getFirst("UQ-Session-ID")

    /**
     * Calls carry the bearer token, except the passport data upload, which the reading session
     * authorizes.
     */
    private fun checkHeaders(exchange: HttpExchange, needsToken: Boolean) {
        if (needsToken && exchange.requestHeaders.getFirst("Authorization") != "Bearer $token") throw Failure(401, "UNAUTHORIZED")
        if (!needsToken && session(exchange) == null) throw Failure(401, "UNAUTHORIZED")
        val deviceInfo = exchange.requestHeaders.getFirst("UQ-Device-Info") ?: throw Failure(400, "INVALID_INPUT")
        val device = JsonParser.parseString(String(Base64.getDecoder().decode(deviceInfo))).asJsonObject
        if (!device.has("sdkVersion") || device["devicePlatform"].asString != "Android") throw Failure(400, "INVALID_INPUT")
        session(exchange)?.let { if (it !in sessions) throw Failure(404, "SESSION_EXPIRED_OR_NOT_FOUND") }
    }

    @Suppress("UNCHECKED_CAST")
    private fun json(body: ByteArray) = gson.fromJson(String(body), Map::class.java) as Map<String, Any?>

    private class Part(val fileName: String?, val contentType: String?, val content: ByteArray)

    private fun multipart(exchange: HttpExchange, body: ByteArray): Map<String, Part> {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
        if (boundary.isNullOrEmpty()) throw Failure(400, "INVALID_INPUT")
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).dropLast(1).associate { raw ->
            val headers = raw.substringBefore("\r\n\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(headers)!!.groupValues[1]
            val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            val contentType = Regex("Content-Type: (\\S+)").find(headers)?.groupValues?.get(1)
            name to Part(fileName, contentType, raw.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }
    }

    private fun field(parts: Map<String, Part>, name: String) = parts[name]?.let { String(it.content) }

    /**
     * The `key=value` pairs written into a JPEG's comment segment or a PDF's text.
     */
    private fun documentFields(part: Part): Map<String, String> {
        val text = if (part.contentType == "application/pdf") String(part.content, Charsets.ISO_8859_1)
        else jpegComment(part.content).ifEmpty { cardCode(part.content) }
        return Regex("([A-Za-z]+)=([^;\\n\\r)]+)").findAll(text).associate { it.groupValues[1] to it.groupValues[2].trim() }
    }

    private fun jpegComment(jpeg: ByteArray): String {
        var i = 2
        while (i + 4 <= jpeg.size && jpeg[i] == 0xFF.toByte()) {
            val length = ((jpeg[i + 2].toInt() and 0xFF) shl 8) or (jpeg[i + 3].toInt() and 0xFF)
            if (jpeg[i + 1] == 0xFE.toByte()) return String(jpeg, i + 4, length - 2)
            i += 2 + length
        }
        return ""
    }

    /**
     * The text a scanned card carries in its code: a grid of 32 x 24 cells (dark = 1, row by row,
     * most significant bit first, ended by a zero byte) over x 1/3..29/30 and y 8/38..36/38 of the
     * card.
     */
    private fun cardCode(jpeg: ByteArray): String {
        val card = ImageIO.read(ByteArrayInputStream(jpeg)) ?: return ""
        val bits = (0 until 24 * 32).map { cell ->
            val x = ((200 + (cell % 32 + 0.5) * 380 / 32) / 600 * card.width).toInt()
            val y = ((80 + (cell / 32 + 0.5) * 280 / 24) / 380 * card.height).toInt()
            (card.getRGB(x, y) and 0xFF) < 128
        }
        val bytes = bits.chunked(8).map { byte -> byte.fold(0) { value, bit -> (value shl 1) or if (bit) 1 else 0 }.toByte() }
        return String(bytes.takeWhile { it != 0.toByte() }.toByteArray(), Charsets.ISO_8859_1)
    }

    private fun validateScan(parts: Map<String, Part>): Map<String, Any?> {
        val front = parts["front"] ?: throw Failure(400, "INVALID_INPUT")
        val fields = documentFields(front)
        val expiry = fields["dateOfExpiry"]?.let(LocalDate::parse)
        val birth = fields["dateOfBirth"]?.let(LocalDate::parse)
        if (fields["documentNumber"] == null || expiry == null || birth == null) throw Failure(400, "SCAN_DOCUMENT_NOT_RECOGNIZED")
        val back = parts["back"]?.let(::documentFields).orEmpty()
        if (back["documentNumber"] != null && back["documentNumber"] != fields["documentNumber"]) {
            throw Failure(400, "SCAN_DOCUMENT_FRONT_BACK_MISMATCH")
        }
        if (expiry.isBefore(LocalDate.now()) && field(parts, "expiredDocumentAllowed") != "true") throw Failure(400, "SCAN_DOCUMENT_EXPIRED")
        val minimumAge = field(parts, "minimumAge")?.toIntOrNull() ?: -1
        if (minimumAge > 0 && Period.between(birth, LocalDate.now()).years < minimumAge) {
            throw Failure(400, "SCAN_DOCUMENT_AGE_VERIFICATION_FAILED")
        }
        val claims = fields + mapOf("documentType" to field(parts, "documentType"), "faceImage" to Base64.getEncoder().encodeToString(front.content))
        return mapOf("claims" to claims, "additionalClaims" to back - fields.keys)
    }

    private fun readPassport(parts: Map<String, Part>): Map<String, Any?> {
        val dg1 = parts["dg1"]?.content ?: throw Failure(400, "INVALID_INPUT")
        val dg2 = parts["dg2"]?.content ?: throw Failure(400, "INVALID_INPUT")
        val sod = SODFile(ByteArrayInputStream(parts["sod"]?.content ?: throw Failure(400, "INVALID_INPUT")))
        val digest = MessageDigest.getInstance(sod.digestAlgorithm)
        val hashes = sod.dataGroupHashes
        if (!digest.digest(dg1).contentEquals(hashes[1]) || !digest.digest(dg2).contentEquals(hashes[2])) {
            throw Failure(400, "READ_DOCUMENT_VALIDATION_FAILED")
        }
        val mrz = DG1File(ByteArrayInputStream(dg1)).mrzInfo
        return mapOf(
            "documentNumber" to mrz.documentNumber, "dateOfBirth" to mrz.dateOfBirth, "dateOfExpiry" to mrz.dateOfExpiry,
            "surname" to mrz.primaryIdentifier, "givenNames" to mrz.secondaryIdentifier, "nationality" to mrz.nationality,
            "sessionId" to field(parts, "sessionId")
        )
    }

    private fun image(body: ByteArray): ByteArray =
        (json(body)["image"] as? List<*>)?.map { (it as Number).toByte() }?.toByteArray() ?: throw Failure(400, "INVALID_INPUT")

    /**
     * A face image must decode and show detail (a flat image is no live face); a verification
     * needs the image's face to be the enrolled one.
     */
    private fun checkFace(exchange: HttpExchange, image: ByteArray, enrollmentIdentifier: String?, query: Map<String, String>): Map<String, Any?> {
        val picture = ImageIO.read(ByteArrayInputStream(image)) ?: throw Failure(400, "INVALID_INPUT")
        faceAttempts.add(session(exchange) ?: "")
        val luminance = (0 until picture.width * picture.height).map {
            val rgb = picture.getRGB(it % picture.width, it / picture.width)
            ((rgb shr 16 and 0xFF) * 299 + (rgb shr 8 and 0xFF) * 587 + (rgb and 0xFF) * 114) / 1000.0
        }
        val mean = luminance.average()
        if (luminance.sumOf { (it - mean) * (it - mean) } / luminance.size < 1000) throw Failure(400, "FACE_LIVENESS_FAILED")
        val face = Regex("face=([^;]+)").find(jpegComment(image))?.groupValues?.get(1)
        if (enrollmentIdentifier != null && face != enrollmentIdentifier) throw Failure(400, "FACE_NO_MATCH")
        return mapOf(
            "sessionId" to session(exchange), "face" to face, "matchLevel" to query["matchLevel"],
            "fullValidation" to query["fullValidation"], "imageSha256" to MessageDigest.getInstance("SHA-256").digest(image).joinToString("") { "%02x".format(it) }
        )
    }

    companion object {
        /**
         * Starts the stand-in: `[port] [token] [session ids...]`; port 0 picks a free one.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val backend = StandInBackend(args.getOrElse(1) { "demo-token" }, args.drop(2).toSet()).start(args.getOrElse(0) { "8080" }.toInt())
            println("Stand-in backend listening on ${backend.baseUrl}")
        }
    }
}
