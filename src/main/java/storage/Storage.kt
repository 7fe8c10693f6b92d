/*
 * Defines the callbacks for an authentication attempt and a factory that builds the storage cipher
 * object. StorageState pairs that factory with its options and keeps the built object once it is
 * set.
 */
package storage

import javax.crypto.Cipher

interface AuthCallback {
    fun onSuccess(result: Any?)

    fun onError(error: Exception)
}

/** Builds the storage cipher from a cipher that biometric authentication has unlocked; the plug-in hands it in. */
fun interface CipherFactory {
    fun create(options: Map<String, Any?>, cipher: Cipher?): Any
}

class StorageState(@JvmField val cipherFactory: CipherFactory, @JvmField val options: Map<String, Any?>) {
    @JvmField
    @Volatile
    var storageCipher: Any? = null
}
