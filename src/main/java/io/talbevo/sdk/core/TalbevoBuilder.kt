/*
 * Turns host settings into Intents for the SDK's enrollment, account recovery and face session
 * activities. Each nested builder collects values through chained setters that return the builder
 * itself. Its build(context) then runs its checks in a fixed order (SDK initialized, required
 * inputs, root detection) and throws on the first failure. Only after the checks pass does it
 * prefix the token with "Bearer " and put a data object under the "data" extra. AccountRecovery
 * and FaceSession also put the token and secure window flag as separate extras, while Enrollment
 * carries the token inside its data object.
 */
package io.talbevo.sdk.core

import android.content.Context
import android.content.Intent
import io.talbevo.sdk.AccountRecoveryData
import io.talbevo.sdk.BackgroundCheckConfiguration
import io.talbevo.sdk.BackgroundCheckConfiguration2
import io.talbevo.sdk.DefaultLookupProvider
import io.talbevo.sdk.EnrollmentData
import io.talbevo.sdk.FaceInputData
import io.talbevo.sdk.FacialRecognitionConfiguration
import io.talbevo.sdk.FacialRecognitionLegacyConfiguration
import io.talbevo.sdk.LookupSpecification
import io.talbevo.sdk.R
import io.talbevo.sdk.RootDetector
import io.talbevo.sdk.core.builder.BackgroundCheckConfigurationBuilder
import io.talbevo.sdk.core.builder.FacialRecognitionConfigurationBuilder
import io.talbevo.sdk.core.domain.model.Document
import io.talbevo.sdk.core.domain.model.DocumentType
import io.talbevo.sdk.core.domain.model.ObfuscationType
import io.talbevo.sdk.core.exceptions.UnsupportedDeviceException
import java.util.UUID

/**
 * Builders that check their inputs and turn them into an Intent for the matching SDK activity.
 * Each build() needs TalbevoSDK.init to have run first.
 */
class TalbevoBuilder {

    /**
     * Documents accumulate across add calls and are never cleared, and build reads the current
     * fields each time, so one builder can be built more than once.
     */
    class Enrollment {

        /**
         * Stays null unless an enableFacialRecognition overload runs; null means build skips the
         * all-unsupported check and the match level query.
         */
        private var facialRecognitionConfig: FacialRecognitionConfiguration? = null
        /**
         * The older enableBackgroundCheck forms are converted to this type, so build only ever
         * passes BackgroundCheckConfiguration2.
         */
        private var backgroundCheckConfig: BackgroundCheckConfiguration2? = null
        private var lookupSpecification: LookupSpecification? = null

        /**
         * Reused by every build call rather than created per call, so extras put by an earlier
         * build stay on it and "data" is overwritten.
         */
        private var intent = Intent()

        private var returnIncompleteSession = false
        /**
         * build rejects an empty list; duplicates are kept as added.
         */
        private val documents = ArrayList<Document>()

        private var token = ""
        private var nonce = ""
        /**
         * If still blank at build time, a random UUID is stored here, so later builds from the
         * same builder reuse that id.
         */
        private var sessionId = ""
        /**
         * Stays empty unless setUserIdentifier is called, and is passed to EnrollmentData as is.
         */
        private var userIdentifier = ""
        private var rootedDeviceUsageEnabled = false
        private var secureWindowDisabled = false

        fun setToken(token: String): Enrollment {
            this.token = token
            return this
        }

        fun setNonce(nonce: String): Enrollment {
            this.nonce = nonce
            return this
        }

        fun setSessionId(sessionId: String): Enrollment {
            this.sessionId = sessionId
            return this
        }

        fun setUserIdentifier(userIdentifier: UUID): Enrollment {
            // Stored as the UUID's standard string form.
            this.userIdentifier = userIdentifier.toString()
            return this
        }

        fun enableRootedDeviceUsage(): Enrollment {
            rootedDeviceUsageEnabled = true
            return this
        }

        fun returnDataForIncompleteSession(): Enrollment {
            returnIncompleteSession = true
            return this
        }

        fun disableSecureWindow(): Enrollment {
            secureWindowDisabled = true
            return this
        }

        fun add(document: Document): Enrollment {
            documents.add(document)
            return this
        }

        fun enableFacialRecognition(): Enrollment {
            // Uses whatever the configuration builder sets by default.
            facialRecognitionConfig = FacialRecognitionConfigurationBuilder().build()
            return this
        }

        fun enableFacialRecognition(specification: FacialRecognitionConfiguration): Enrollment {
            facialRecognitionConfig = specification
            return this
        }

        @Deprecated("")
        fun enableFacialRecognition(configuration: FacialRecognitionLegacyConfiguration): Enrollment {
            // Only enrollFace carries over from the legacy configuration; every other field comes
            // from the FacialRecognitionConfiguration constructor.
            facialRecognitionConfig =
                FacialRecognitionConfiguration(configuration.enrollFace)
            return this
        }

        @Deprecated("")
        fun enableBackgroundCheck(): Enrollment {
            backgroundCheckConfig = BackgroundCheckConfigurationBuilder().build()
            return this
        }

        fun enableBackgroundCheck(backgroundCheckSpecification: BackgroundCheckConfiguration2): Enrollment {
            backgroundCheckConfig = backgroundCheckSpecification
            return this
        }

        @Deprecated("")
        fun enableBackgroundCheck(backgroundCheckConfiguration: BackgroundCheckConfiguration): Enrollment {
            // Only knownTermsConditions carries over from the older configuration.
            backgroundCheckConfig =
                BackgroundCheckConfiguration2(backgroundCheckConfiguration.knownTermsConditions)
            return this
        }

        fun enableLookup(): Enrollment {
            lookupSpecification = LookupSpecification(DefaultLookupProvider.defaultDocumentTypes())
            return this
        }

        fun enableLookup(vararg documents: DocumentType): Enrollment {
            // Called with no arguments this gives an empty list, unlike enableLookup(), which uses
            // the provider's default types.
            lookupSpecification = LookupSpecification(documents.toList())
            return this
        }

        @Throws(UnsupportedDeviceException::class)
        fun build(context: Context): Intent {

            // The first failing check throws, so an uninitialized SDK is reported before any
            // missing document or token.
            if (!TalbevoSDK.isSDKInitialized()) {
                throw IllegalStateException(context.getString(R.string.uq_error_sdk_init))
            }

            if (documents.size == 0) {
                throw IllegalStateException(context.getString(R.string.uq_error_document_missing))
            }

            if (token.isEmpty()) {
                throw IllegalStateException(context.getString(R.string.uq_error_auth_token_missing))
            }

            // Check if Rooted device is allowed to be used
            if (!rootedDeviceUsageEnabled) {
                // Skipped entirely once enableRootedDeviceUsage has been called.
                if (RootDetector(context).isRooted()) {
                    throw UnsupportedDeviceException(context.getString(R.string.uq_error_rooted_device_found))
                }
            }

            // Collect documents that don't support facial recognition
            val supportedDocuments = ArrayList<Document>()
            for (document in documents) {
                // A document with a null type is not counted, because null == false is false.
                if (document.documentType?.facialRecognitionSupported == false) {
                    supportedDocuments.add(document)
                }
            }

            // Example: two documents both flagged unsupported with facial recognition enabled
            // gives 2 == 2 and throws; if either has support or a null type, the counts differ and
            // build goes on. documents is non-empty here, so 0 == 0 cannot occur.
            if (supportedDocuments.size == documents.size && facialRecognitionConfig != null) {
                throw IllegalStateException(context.getString(R.string.uq_error_enrollment_facial_recognition_not_supported))
            }

            // Reject negative match levels and build the match level query
            facialRecognitionConfig?.let { facialRecognitionConfig ->
                if (facialRecognitionConfig.scanMinimumMatchLevel < 0 || facialRecognitionConfig.readMinimumMatchLevel < 0) {
                    throw IllegalStateException(
                        "Face Match level Value must be greater than 0"
                    )
                }
                // Example: one document of type T with scan level 70, defaults scan 60 and read 0,
                // gives "scanMinimumMatchLevel=T;70&scanDefaultMinimumMatchLevel=60". Per-document
                // scan entries come first, then per-document read entries, then the defaults.
                val sb = StringBuffer()
                for (document in documents) {
                    // Zero means the document sets no level of its own, so it adds no entry.
                    if (document.faceScanMinimumMatchLevel > 0) {
                        sb.append("&")
                        sb.append("scanMinimumMatchLevel=").append(document.documentType)
                            .append(";").append(document.faceScanMinimumMatchLevel)
                    }
                }

                for (document in documents) {
                    if (document.faceReadMinimumMatchLevel > 0) {
                        sb.append("&")
                        sb.append("readMinimumMatchLevel=").append(document.documentType)
                            .append(";")
                            .append(document.faceReadMinimumMatchLevel)
                    }
                }

                if (facialRecognitionConfig.scanMinimumMatchLevel > 0) {
                    sb.append("&")
                    sb.append("scanDefaultMinimumMatchLevel=" + facialRecognitionConfig.scanMinimumMatchLevel)
                }

                if (facialRecognitionConfig.readMinimumMatchLevel > 0) {
                    sb.append("&")
                    sb.append("readDefaultMinimumMatchLevel=" + facialRecognitionConfig.readMinimumMatchLevel)
                }
                // Every entry starts with "&", so substring(1) drops only the first one. The query
                // is written into the configuration object itself, so a configuration passed to
                // enableFacialRecognition is changed in place and recomputed on each build.
                facialRecognitionConfig.minimumMatchLevelQuery =
                    if (sb.toString().isEmpty()) "" else sb.toString().substring(1)
            }

            if (sessionId.isBlank()) {
                sessionId = UUID.randomUUID().toString()
            }

            // Kept apart from the token set by the host, so a second build() does not prefix it
            // twice.
            val bearerToken = "Bearer $token"
            // The bearer token travels only inside this object; Enrollment puts no KEY_TOKEN extra
            // on the Intent.
            val data = EnrollmentData(
                documents,
                bearerToken,
                nonce,
                rootedDeviceUsageEnabled,
                secureWindowDisabled,
                facialRecognitionConfig,
                backgroundCheckConfig,
                lookupSpecification,
                sessionId,
                userIdentifier,
                returnIncompleteSession
            )

            return intent.apply {
                putExtra("data", data)
                // Sets the target on the reused Intent, so each build returns that same object.
                setClass(context, EnrollmentActivity::class.java)
            }
        }

        /**
         * Replaces the Intent that build fills; being internal, only code in this module can call
         * it.
         */
        internal fun setIntent(intentMock: Intent) {
            intent = intentMock
        }
    }

    /**
     * Each build makes a new Intent and a new session id, and requires a token and an enrollment
     * identifier.
     */
    class AccountRecovery {
        private var token = ""
        private var enrollmentIdentifier = ""
        private var nonce = ""
        private var rootedDeviceUsageEnabled = false
        private var secureWindowDisabled = false
        private var returnIncompleteSession = false
        /**
         * Each builder owns its own configuration instance, which the setters below change in
         * place.
         */
        private var facialRecognitionConfig = FacialRecognitionConfiguration()

        fun setToken(token: String): AccountRecovery {
            this.token = token
            return this
        }

        fun setNonce(nonce: String): AccountRecovery {
            this.nonce = nonce
            return this
        }

        fun enableRootedDeviceUsage(): AccountRecovery {
            rootedDeviceUsageEnabled = true
            return this
        }

        fun disableSecureWindow(): AccountRecovery {
            secureWindowDisabled = true
            return this
        }

        fun returnDataForIncompleteSession(): AccountRecovery {
            returnIncompleteSession = true
            return this
        }

        fun setEnrollmentIdentifier(identifier: String): AccountRecovery {
            enrollmentIdentifier = identifier
            return this
        }

        fun setMinimumMatchLevel(value: Int): AccountRecovery {
            // Zero or below throws here in the setter, not later in build.
            if (value <= 0) {
                throw IllegalStateException("Match value must be greater than 0")
            }
            facialRecognitionConfig.minimumMatchLevel = value
            return this
        }

        @Deprecated("")
        fun disableHelpPage(): AccountRecovery {
            // Changes nothing and only returns the builder.
            return this
        }

        fun setMaxAttempts(maxAttempts: Int): AccountRecovery {
            // Values outside 1..3 are ignored without error, keeping the value set earlier.
            if (maxAttempts in 1..3) {
                facialRecognitionConfig.maxAttempts = maxAttempts
            }
            return this
        }

        fun enableAuditTrailImageObfuscation(obfuscationType: ObfuscationType): AccountRecovery {
            facialRecognitionConfig.obfuscationType = obfuscationType
            return this
        }

        @Throws(UnsupportedDeviceException::class)
        fun build(context: Context): Intent {
            if (!TalbevoSDK.isSDKInitialized()) {
                throw IllegalStateException(context.getString(R.string.uq_error_sdk_init))
            }

            if (token.isEmpty()) {
                throw IllegalStateException(context.getString(R.string.uq_error_auth_token_missing))
            }

            // Check if Rooted device is allowed to be used
            if (!rootedDeviceUsageEnabled) {
                if (RootDetector(context).isRooted()) {
                    throw UnsupportedDeviceException(context.getString(R.string.uq_error_rooted_device_found))
                }
            }

            // Check if enrollment identifier came from the client
            if (enrollmentIdentifier.isEmpty()) {
                // Checked after the root check, so a rooted device without enableRootedDeviceUsage
                // is reported before a missing identifier.
                throw IllegalStateException(context.getString(R.string.uq_error_enrollment_identifier_missing))
            }

            val bearerToken = "Bearer $token"
            // A new random session id is generated on every build; there is no setter for it.
            val accountRecoveryData = AccountRecoveryData(
                nonce,
                UUID.randomUUID().toString(),
                rootedDeviceUsageEnabled,
                secureWindowDisabled,
                facialRecognitionConfig,
                enrollmentIdentifier,
                returnIncompleteSession
            )
            return Intent().apply {
                setClass(context, AccountRecoveryActivity::class.java)
                putExtra("data", accountRecoveryData)
                putExtra(KEY_TOKEN, bearerToken)
                // The activity receives the inverse of the flag: true unless disableSecureWindow
                // was called.
                putExtra(KEY_SECURE_WINDOW_ENABLED, !secureWindowDisabled)
            }
        }
    }

    /**
     * Unlike Enrollment, the session id must come from the host and is never generated.
     */
    class FaceSession {

        private var token = ""
        private var sessionId = ""
        private var nonce = ""
        private var returnIncompleteSession = false
        private var rootedDeviceUsageEnabled = false
        private var secureWindowDisabled = false
        private var facialRecognitionConfig = FacialRecognitionConfiguration()

        fun setToken(authorizationToken: String): FaceSession {
            token = authorizationToken
            return this
        }

        fun setSessionId(sessionId: String): FaceSession {
            this.sessionId = sessionId
            return this
        }

        fun setNonce(nonce: String): FaceSession {
            this.nonce = nonce
            return this
        }

        fun enableRootedDeviceUsage(): FaceSession {
            rootedDeviceUsageEnabled = true
            return this
        }

        fun disableSecureWindow(): FaceSession {
            secureWindowDisabled = true
            return this
        }

        fun returnDataForIncompleteSession(): FaceSession {
            returnIncompleteSession = true
            return this
        }

        fun setMinimumMatchLevel(value: Int): FaceSession {
            if (value <= 0) {
                throw IllegalStateException("Match value must be greater than 0")
            }
            facialRecognitionConfig.minimumMatchLevel = value
            return this
        }

        fun setMaxAttempts(maxAttempts: Int): FaceSession {
            if (maxAttempts in 1..3) {
                facialRecognitionConfig.maxAttempts = maxAttempts
            }
            return this
        }

        fun enableAuditTrailImageObfuscation(obfuscationType: ObfuscationType): FaceSession {
            facialRecognitionConfig.obfuscationType = obfuscationType
            return this
        }

        @Throws(UnsupportedDeviceException::class)
        fun build(context: Context): Intent {
            if (!TalbevoSDK.isSDKInitialized()) {
                throw IllegalStateException(context.getString(R.string.uq_error_sdk_init))
            }

            // isBlank rejects a whitespace-only token as well as an empty one.
            if (token.isBlank()) {
                throw IllegalStateException(context.getString(R.string.uq_error_auth_token_missing))
            }

            if (sessionId.isBlank()) {
                throw IllegalStateException(context.getString(R.string.uq_error_enrollment_session_id_missing))
            }

            // Check if Rooted device is allowed to be used
            if (!rootedDeviceUsageEnabled) {
                if (RootDetector(context).isRooted()) {
                    throw UnsupportedDeviceException(context.getString(R.string.uq_error_rooted_device_found))
                }
            }
            // The root decision is made only in build; FaceInputData carries no rooted-device
            // flag.
            val data = FaceInputData(
                nonce,
                sessionId,
                secureWindowDisabled,
                facialRecognitionConfig,
                returnIncompleteSession
            )
            return Intent().apply {
                setClass(context, FaceSessionActivity::class.java)
                putExtra("data", data)
                // The prefix is added here each time, so the stored token never grows across
                // repeated builds.
                putExtra(KEY_TOKEN, "Bearer $token")
                putExtra(KEY_SECURE_WINDOW_ENABLED, !secureWindowDisabled)
            }
        }
    }
}
