/*
 * Declares a single-method contract that takes input bytes and a requested output length and
 * returns bytes.
 */
package crypto

interface PseudoRandomFunction {
    fun compute(input: ByteArray, outputLength: Int): ByteArray
}
