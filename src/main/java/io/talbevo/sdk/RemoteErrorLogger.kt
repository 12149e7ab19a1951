/*
 * Reports an error to the backend. It gathers device details, the stored session id, the message,
 * the stacktrace and the token, then posts them as an ErrorEvent from a background coroutine.
 * logError returns at once. Any exception from the request goes only to the debug log, so the
 * caller never learns whether the report arrived.
 */
package io.talbevo.sdk

import android.content.Context
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import io.talbevo.sdk.core.TalbevoSDK
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class RemoteErrorLogger(
    private val context: Context
) : ErrorLogger {

    override fun logError(token: String, stacktrace: String, message: String) {
        val hasNfc = NfcAdapter.getDefaultAdapter(context) != null
        val deviceManufacturer = Build.MANUFACTURER
        val deviceModel = Build.MODEL
        val deviceVersion = Build.VERSION.RELEASE
        val preferenceStore = TalbevoSDK.appContainer.preferenceStore

        // The values go into a Bundle first and are read back inside the coroutine, where a
        // missing string becomes an empty string.
        val data = Bundle().apply {
            putString("key_device_manufacturer", deviceManufacturer)
            putString("key_device_model", deviceModel)
            putString("key_device_platform", "Android")
            putString("key_device_version", deviceVersion)
            putString("key_sdk_version", "2.2.0.PATCH2")
            putString("key_session_id", preferenceStore.getString("key_session_id"))
            putString("key_stacktrace", stacktrace)
            putString("key_error_message", message)
            putString("key_token", token)
        }

        // A new scope on the IO dispatcher keeps the request off the calling thread, and nothing
        // here waits on it.
        CoroutineScope(Dispatchers.IO).launch {
            val errorEvent = ErrorEvent(
                data.getString("key_session_id") ?: "",
                data.getString("key_device_model") ?: "",
                data.getString("key_device_platform") ?: "",
                data.getString("key_device_version") ?: "",
                data.getString("key_device_manufacturer") ?: "",
                data.getString("key_sdk_version") ?: "",
                data.getString("key_error_message") ?: "",
                data.getString("key_stacktrace") ?: ""
            )
            try {
                val errorLogRepository = TalbevoSDK.appContainer.errorLogRepository
                val authToken = data.getString("key_token") ?: ""
                // The token is sent unchanged as the Authorization header, and the response is
                // typed as Unit.
                errorLogRepository.apiClient.request(
                    "api/v2/event/error",
                    ApiClient.Method.POST,
                    mapOf("Authorization" to authToken),
                    errorEvent,
                    Unit::class.java
                )
            } catch (e: Exception) {
                // Failures are caught and only logged, so reporting an error does not throw a new
                // one.
                Logger.debug(javaClass.name, e)
            }
        }
    }
}
