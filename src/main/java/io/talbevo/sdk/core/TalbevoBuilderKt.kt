@file:JvmName("TalbevoBuilderKt")

package io.talbevo.sdk.core

/**
 * Keys for Intent extras shared by the builders and activities. KEY_LOCALE is also the preference
 * key that TalbevoSDK reads and clears.
 */
internal const val KEY_DOCUMENT = "key_document"
internal const val KEY_TOKEN = "key_token"
internal const val KEY_NONCE = "key_nonce"
internal const val KEY_FACIAL_RECOGNITION = "key_facial_recognition"
internal const val KEY_BACKGROUND_CHECK = "key_background_check"
internal const val KEY_SESSION_ID = "key_session_id"
/**
 * This key's value is upper case, unlike the others.
 */
internal const val KEY_USER_IDENTIFIER = "KEY_USER_ID"
internal const val KEY_ERROR = "key_error"
internal const val KEY_SECURE_WINDOW_ENABLED = "key_secure_window_enabled"
internal const val KEY_SESSION_STATUS = "key_session_status"
internal const val KEY_SESSION_STATUS_DATA = "key_session_status_data"
internal const val KEY_LOCALE = "key_locale"
internal const val KEY_DEVICE_NFC_AVAILABLE = "key_device_nfc_available"
internal const val KEY_SKIP_HELP = "key_skip_help"
