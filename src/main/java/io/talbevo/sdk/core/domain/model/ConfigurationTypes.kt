package io.talbevo.sdk.core.domain.model

/**
 * How the audit-trail images of the face step are obscured.
 */
enum class ObfuscationType { FILLED, MATTE }

/**
 * The depth of the background check.
 */
enum class BackgroundCheckType { SIMPLIFIED, EXTENDED }
