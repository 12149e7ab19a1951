/*
 * Network helpers for the SDK: reading the backend's base URL, a shared Gson instance, a writer
 * for multipart POST bodies, a JSON client that maps its methods onto NetworkRequestManager's, and
 * the error-report types. MultipartWriter connects as soon as it is constructed, so its parts are
 * written after construction and the closing boundary last.
 */
package io.talbevo.sdk

import android.content.Context
import android.content.pm.PackageManager
import com.google.gson.Gson
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/**
 * The backend's base URL, from the host app's manifest meta-data io.talbevo.sdk.API_BASE_URL.
 */
fun getApiBaseUrl(context: Context): String =
    context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        .metaData?.getString("io.talbevo.sdk.API_BASE_URL")
        ?: throw IllegalStateException("io.talbevo.sdk.API_BASE_URL is not set in the app's manifest")

/**
 * One Gson instance is shared by every caller.
 */
object JsonMapperProvider {
    private val mapper = Gson()

    @JvmStatic
    fun getMapper(): Gson = mapper
}

/**
 * One file part of a multipart upload: its field name, file name, bytes and content type.
 */
class DataGroupSource(
    val identifier: String,
    val documentId: String,
    val bytes: ByteArray,
    val mimeType: String
)

/**
 * Opens a multipart/form-data POST and writes its parts; the caller writes the closing boundary.
 */
class MultipartWriter(url: String, headers: MutableMap<String, String>) {
    /**
     * A random UUID boundary makes it unlikely that the boundary string appears inside a part's
     * content.
     */
    val boundary = "===" + UUID.randomUUID() + "==="
    val hyphens = "--"
    val newLine = "\r\n"
    val con = (URL(url).openConnection() as HttpURLConnection).apply {
        requestMethod = "POST"
        doOutput = true
        useCaches = false
        connectTimeout = 15000
        readTimeout = 40000
        setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        // Caller headers are set after Content-Type, so a caller Content-Type replaces the
        // multipart one.
        headers.forEach { (name, value) -> setRequestProperty(name, value) }
    }
    /**
     * Getting the output stream connects, which is why every request property is set above;
     * because of this, construction does network I/O.
     */
    val out = DataOutputStream(con.outputStream)

    fun writeFormField(name: String, value: String) {
        out.writeBytes(hyphens + boundary + newLine)
        // writeBytes writes only the low byte of each char, so field names must be ASCII; values
        // go through UTF-8 instead.
        out.writeBytes("Content-Disposition: form-data; name=\"$name\"$newLine")
        out.writeBytes("Content-Type: text/plain; charset=UTF-8$newLine$newLine")
        out.write(value.toByteArray(Charsets.UTF_8))
        out.writeBytes(newLine)
    }

    fun writeFile(fieldName: String, fileName: String, contentType: String, content: ByteArray) {
        out.writeBytes(hyphens + boundary + newLine)
        out.writeBytes("Content-Disposition: form-data; name=\"$fieldName\"; filename=\"$fileName\"$newLine")
        out.writeBytes("Content-Type: $contentType$newLine$newLine")
        out.write(content)
        out.writeBytes(newLine)
    }
}

/**
 * JSON requests to the backend through the network manager.
 */
class ApiClient(private val networkRequestManager: NetworkRequestManager) {
    enum class Method { GET, POST, PUT }

    /**
     * Each Method is looked up by name in HttpMethod, and valueOf throws IllegalArgumentException
     * for a name it lacks.
     */
    suspend fun <T> request(path: String, method: Method, headers: Map<String, String>, body: Any?, responseClass: Class<T>): T? =
        networkRequestManager.makeRequest(path, NetworkRequestManager.HttpMethod.valueOf(method.name), headers, body, responseClass)
}

class ErrorLogRepository(val apiClient: ApiClient)

/**
 * The body of an error report.
 */
data class ErrorEvent(
    val sessionId: String,
    val deviceModel: String,
    val devicePlatform: String,
    val deviceVersion: String,
    val deviceManufacturer: String,
    val sdkVersion: String,
    val errorMessage: String,
    val stacktrace: String
)

interface ErrorLogger {
    fun logError(token: String, stacktrace: String, message: String)
}
