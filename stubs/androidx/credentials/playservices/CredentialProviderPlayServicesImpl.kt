// Stand-in for Jetpack's Play services credential provider.
package androidx.credentials.playservices

import credentials.CredentialCallback
import java.util.concurrent.Executor
import java.util.function.Consumer
import kotlin.jvm.internal.Ref

object CredentialProviderPlayServicesImpl {
    @JvmStatic
    fun `$r8$lambda$EfEsA0oxTYc7AqOZZSNy2cLCz_o`(callback: CredentialCallback, error: Ref.ObjectRef<Any?>) = callback.onError(error.element)

    @JvmStatic
    fun `$r8$lambda$_y5WH3MEXM44F4UiflADvlnUoCA`(executor: Executor, callback: CredentialCallback, error: Ref.ObjectRef<Any?>) =
        executor.execute(CredentialErrorRunnable(callback, error, 0))

    @JvmStatic
    fun `$r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc`(callback: Consumer<Any?>, value: Any?) = callback.accept(value)

    @JvmStatic
    fun `$r8$lambda$NQbSk4pvJcM237tlhW3qXRMIF0Y`(callback: Consumer<Any?>, value: Any?) = callback.accept(value)
}
