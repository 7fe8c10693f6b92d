// Stand-in for the in-app update plug-in: it hands Play's update results to the lambdas that it is given.
package de.ffuf.in_app_update

import androidx.credentials.playservices.controllers.identityauth.beginsignin.a_2

object InAppUpdatePlugin {
    @JvmStatic
    fun j(callback: a_2, value: Any?) = callback.invoke(value)

    @JvmStatic
    fun g(callback: a_2, value: Any?) = callback.invoke(value)
}
