/*
 * An unchecked error that JsonEncoderContext throws when a type has no encoder.
 */
package failures

class EncodingFailure(message: String) : RuntimeException(message)
