/*
 * Builds the SDK's shared objects in dependency order: preferenceStore has to exist before the
 * network manager that takes it, and the repositories are built on that manager. apiProvider and
 * sslClient are the same NetworkRequestManager instance.
 */
package io.talbevo.sdk

import android.content.Context

/**
 * The SDK's shared parts, built once by TalbevoSDK.init.
 */
class AppContainer(context: Context) {
    val preferenceStore = PreferenceStore(context)
    val apiProvider = NetworkRequestManager(context, preferenceStore)
    val errorLogRepository = ErrorLogRepository(ApiClient(apiProvider))
    val errorLogger: ErrorLogger = RemoteErrorLogger(context.applicationContext)
    val sslClient = apiProvider
    val repository = ScanRepository(apiProvider)
}

/**
 * The SDK's key-value store: the same preferences file that holds the locale.
 */
class PreferenceStore(context: Context) {
    private val preferences = context.getSharedPreferences("talbevo_preferences", Context.MODE_PRIVATE)

    /**
     * Unset keys read as null here and as false from getBoolean.
     */
    fun getString(key: String): String? = preferences.getString(key, null)

    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    fun putString(key: String, value: String?) {
        // apply updates the in-memory values at once and writes to disk later; putting null
        // removes the key.
        preferences.edit().putString(key, value).apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }
}
