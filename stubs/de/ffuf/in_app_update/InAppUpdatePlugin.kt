// Stand-in for the in-app update plug-in.
package de.ffuf.in_app_update

import java.util.function.Consumer

object InAppUpdatePlugin {
    @JvmStatic
    fun onResult(callback: Consumer<Any?>, value: Any?) = callback.accept(value)
}
