/*
 * Sends JSON and multipart HTTP requests to a base URL taken from the Android context, and turns
 * each reply into a typed result or an ApiException. Both request methods run on Dispatchers.IO
 * and read the device-info, session, nonce and user headers from the PreferenceStore at call time.
 * Both also map a host that cannot be resolved to an ApiException with code 408. makeRequest
 * serializes an optional body with the shared JSON mapper and converts the reply through
 * parseResponse, while makeMultipartRequest streams form fields and files through MultipartWriter
 * and parses the reply itself. A 204 yields null, any other 2xx a parsed value, and every other
 * code an ApiException built from the error body.
 */
package io.talbevo.sdk

import android.content.Context
import android.os.Build
import android.util.Base64
import io.talbevo.sdk.core.exceptions.ApiException
import io.talbevo.sdk.core.network.ErrorResponse
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NetworkRequestManager(
        context: Context,
        private val preferences: PreferenceStore
        ) {

    /**
     * Resolved once when the manager is built, and each request path is joined to it by plain
     * string concatenation, so the path must supply any separator the base lacks.
     */
    private val baseUrl = getApiBaseUrl(context)

    /**
     * Only the name of each constant is used, as the connection's request method in makeRequest.
     */
    enum class HttpMethod { GET, POST, PUT }

    /**
     * Returns the raw text when the caller asks for String::class.java, and otherwise the JSON
     * mapper's object of outputClass. An IOException from the mapper is rethrown unchecked as
     * IllegalStateException with the cause kept. The result is typed Any? so makeRequest casts it
     * back to T.
     */
    private fun <T> parseResponse(response: String, outputClass: Class<T>): Any? {
        try {
            return when (outputClass) {
                String::class.java ->
                    response
                else ->
                    JsonMapperProvider.getMapper().fromJson(response, outputClass)
            }
        } catch (e: IOException) {
            throw IllegalStateException(e.message, e)
        }
    }

    /**
     * Performs one JSON request and returns the parsed reply, or null on 204. Headers are set in
     * layers: defaults for non-GET, then caller headers, then device and preference headers. Since
     * setRequestProperty replaces a value, a later layer overwrites an earlier header of the same
     * name.
     */
    suspend fun <T> makeRequest(
        requestPath: String,
        httpMethod: HttpMethod,
        httpHeaders: Map<String, String>?,
        body: Any?,
        outputClass: Class<T>
    ) : T? {
        return withContext(Dispatchers.IO) {  // Move code to the IO Dispatcher

            val requestUrl = "$baseUrl$requestPath"
            val url = URL(requestUrl)
            Logger.debug("----http url", requestUrl)
            val connection = url.openConnection() as? HttpURLConnection
                ?: throw Exception("Cannot open HttpURLConnection")

            connection.requestMethod = httpMethod.name
            // Connecting gives up after 15 seconds and each read after 40 seconds.
            connection.connectTimeout = 15000
            connection.readTimeout = 40000
            connection.useCaches = false
            connection.instanceFollowRedirects = false

            // Only non-GET requests enable output and advertise JSON, so a GET carries no
            // Content-Type or Accept header unless the caller passes one.
            if (httpMethod != HttpMethod.GET) {
                connection.doOutput = true
                if (body != null) {
                    // A chunk length of 0 selects the default chunk size, so the body is streamed
                    // without knowing its length in advance.
                    connection.setChunkedStreamingMode(0)
                    connection.setRequestProperty("Transfer-Encoding", "chunked")
                }
                connection.setRequestProperty("Content-Type", "application/json; utf-8")
                connection.setRequestProperty("Cache-Control", "no-cache")
                connection.setRequestProperty("Accept", "application/json")
            }

            // Headers
            httpHeaders?.forEach { (name, value) ->
                connection.setRequestProperty(name, value)
            }

            // Device info is rebuilt on every request, so a change to the stored NFC flag shows up
            // on the next call.
            val nfcAvailable = preferences.getBoolean("key_device_nfc_available")
            val deviceInfo = DeviceInfo().apply {
                deviceManufacturer = Build.MANUFACTURER
                deviceModel = Build.MODEL
                deviceVersion = Build.VERSION.RELEASE
                sdkVersion = "2.2.0.PATCH2"
                deviceNfcAvailable = nfcAvailable.toString()
            }
            val deviceInfoJSON = JsonMapperProvider.getMapper().toJson(deviceInfo)
            // NO_WRAP keeps the Base64 text on one line, since a line break cannot appear inside a
            // header value.
            val deviceInfoEncoded = Base64.encodeToString(deviceInfoJSON.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
            connection.setRequestProperty("UQ-Device-Info", deviceInfoEncoded)

            // Each stored value becomes a header only when it is non-null and non-empty; an empty
            // string sends no header at all.
            preferences.getString("key_session_id")?.let {
                if (!it.isNullOrEmpty()) {
                    connection.setRequestProperty("UQ-Session-ID", it)
                }
            }
            preferences.getString("key_nonce")?.let {
                if (!it.isNullOrEmpty()) {
                    connection.setRequestProperty("UQ-Nonce", it)
                }
            }
            preferences.getString("KEY_USER_ID")?.let {
                if (!it.isNullOrEmpty()) {
                    connection.setRequestProperty("UQ-User-ID", it)
                }
            }

            // Only header names are logged, values may hold session tokens
            connection.requestProperties.forEach { (key, _) ->
                Logger.debug("http headers", "$key")
            }

            try {
                // The body is written inside the try, so a host that cannot be reached while
                // sending it is mapped and disconnected like a failure on the response.
                if (body != null) {
                    // Opening the output stream starts the request, so every request property must
                    // already be set; use closes the stream once the JSON is written.
                    connection.outputStream.use {
                        val writerData = JsonMapperProvider.getMapper().toJson(body)
                        val data = writerData.toByteArray(StandardCharsets.UTF_8)
                        it.write(data, 0, data.size)
                    }
                }

                val responseCode = connection.responseCode
                // Any code outside 200..299, including a 3xx since redirects are not followed,
                // ends in an ApiException. A missing (as on a 3xx) or blank error body leaves the
                // log and message as empty strings instead of being parsed.
                if (responseCode !in 200..299) {
                    val errResponseString = BufferedReader(InputStreamReader(connection.errorStream ?: ByteArrayInputStream(ByteArray(0)))).use {
                        it.readText()
                    }
                    Logger.debug("----http result", "$responseCode $errResponseString")
                    var errorLog = ""
                    var errorMessage = ""
                    if (!errResponseString.isBlank()) {
                        // A non-blank error body is read as an ErrorResponse, and whatever the
                        // mapper throws on text of another shape propagates in place of the
                        // ApiException.
                        val error = JsonMapperProvider.getMapper().fromJson(errResponseString, ErrorResponse::class.java)
                        errorLog = error.error
                        errorMessage = error.message
                    }
                    throw ApiException(responseCode, errorLog, errorMessage)  // Throw on IO thread
                }
                // A 204 returns null without opening the input stream, whatever outputClass was
                // requested.
                if (responseCode == 204) {
                    null
                } else {
                    val responseString = BufferedReader(InputStreamReader(connection.inputStream)).use {
                        it.readText()
                    }
                    Logger.debug("----http result", responseString)
                    // The cast is unchecked because of type erasure, so a type mismatch surfaces
                    // only where the caller uses the value.
                    parseResponse(responseString, outputClass) as T?  // Return value from IO thread
                }
            } catch (e: Exception) {
                // Because Exception is caught, an ApiException thrown above for a non-2xx code is
                // also logged here and rethrown unchanged; only UnknownHostException is replaced.
                Logger.error("----http request", e)

                if (e is UnknownHostException) {
                    // HTTP_CLIENT_TIMEOUT is 408, so a failed host lookup reaches callers with the
                    // same code as a 408 sent by the server.
                    throw ApiException(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "", "")
                } else {
                    throw e
                }
            } finally {
                // Runs on success and on failure alike, and on success only after the reply has
                // been fully read.
                connection.disconnect()
            }
        }
    }

    /**
     * Sends form fields and files as one multipart request and parses the reply as outputClass
     * with the mapper directly, without the String shortcut of parseResponse.
     */
    suspend fun <T> makeMultipartRequest(
        requestPath: String,
        httpHeaders: Map<String, String>?,
        formData: Map<String, String>?,
        fileData: List<DataGroupSource>?,
        outputClass: Class<T>
    ): T? {
        return withContext(Dispatchers.IO) {  // Move code to the IO Dispatcher

            // Headers are collected into a map first because MultipartWriter receives them when it
            // is constructed. Caller headers go in first, so the device and preference entries
            // replace any caller entry with the same name.
            var additionalHeaders = mutableMapOf<String, String>()
            httpHeaders?.let {
                additionalHeaders.putAll(httpHeaders)
            }
            val nfcAvailable = preferences.getBoolean("key_device_nfc_available")
            val deviceInfo = DeviceInfo().apply {
                deviceManufacturer = Build.MANUFACTURER
                deviceModel = Build.MODEL
                deviceVersion = Build.VERSION.RELEASE
                sdkVersion = "2.2.0.PATCH2"
                deviceNfcAvailable = nfcAvailable.toString()
            }
            val deviceInfoJSON = JsonMapperProvider.getMapper().toJson(deviceInfo)
            val deviceInfoEncoded = Base64.encodeToString(deviceInfoJSON.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
            additionalHeaders["UQ-Device-Info"] = deviceInfoEncoded

            preferences.getString("key_session_id")?.let {
                if (!it.isNullOrEmpty()) {
                    additionalHeaders["UQ-Session-ID"] = it
                }
            }
            preferences.getString("key_nonce")?.let {
                if (!it.isNullOrEmpty()) {
                    additionalHeaders["UQ-Nonce"] = it
                }
            }
            preferences.getString("KEY_USER_ID")?.let {
                if (!it.isNullOrEmpty()) {
                    additionalHeaders["UQ-User-ID"] = it
                }
            }

            val requestUrl = "$baseUrl$requestPath"

            // Stays null until assigned inside try, so the finally block checks for null before
            // disconnecting. The try also covers opening and writing the request, so a host that
            // cannot be resolved is mapped as it is in makeRequest.
            var connection: HttpURLConnection? = null

            try {
                val multipart = MultipartWriter(requestUrl, additionalHeaders)
                connection = multipart.con

                formData?.forEach { (key, value) ->
                    Logger.debug("http request", "$key: $value")
                    multipart.writeFormField(key, value)
                    // Flushing after each part pushes it onto the connection before the next part
                    // is written; all form fields precede all files.
                    multipart.out.flush()
                }
                fileData?.forEach { file ->

                    Logger.debug("http request", "${file.identifier}: ${file.bytes}")
                    multipart.writeFile(file.identifier, file.documentId, file.mimeType, file.bytes)
                    multipart.out.flush()
                }

                // Finish request
                multipart.out.writeBytes(multipart.hyphens + multipart.boundary + multipart.hyphens + multipart.newLine)
                // Flushes the closing delimiter (hyphens, boundary, hyphens, newline), which ends
                // the body after the last part.
                multipart.out.flush()
                multipart.out.close()  // Flush and close output stream

                // The response code is read only after the output stream is closed, because
                // reading it completes the request.
                val responseCode = connection.responseCode
                Logger.debug("http request", responseCode.toString())

                // Non-2xx handling matches makeRequest: an absent or blank error body leaves empty
                // strings in the ApiException.
                if (responseCode !in 200..299) {
                    val errResponseString = BufferedReader(InputStreamReader(connection.errorStream ?: ByteArrayInputStream(ByteArray(0)))).use {
                        it.readText()
                    }
                    Logger.debug("http request", errResponseString)

                    var errorLog = ""
                    var errorMessage = ""
                    if (!errResponseString.isBlank()) {
                        val error = JsonMapperProvider.getMapper().fromJson(errResponseString, ErrorResponse::class.java)
                        errorLog = error.error
                        errorMessage = error.message
                    }
                    throw ApiException(responseCode, errorLog, errorMessage)  // Throw on IO thread
                }

                if (responseCode == 204) {
                    null
                } else {
                    val responseString = BufferedReader(InputStreamReader(BufferedInputStream(connection.inputStream))).use {
                        it.readText()
                    }
                    Logger.debug("http request", responseString)
                    try {
                        JsonMapperProvider.getMapper().fromJson(responseString, outputClass)  // Return value from IO thread
                    } catch (e: IOException) {
                        throw IllegalStateException(e.message, e)
                    }
                }
            } catch (e: IOException) {
                // Only IOException is caught here, unlike makeRequest. The IllegalStateException
                // from parsing and any other exception pass through the finally block without
                // being logged or mapped.
                Logger.error("http request", e)

                if (e is UnknownHostException) {
                    throw ApiException(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "", "")
                } else {
                    throw e
                }
            } finally {
                connection?.disconnect()
            }

        }

    }

}
