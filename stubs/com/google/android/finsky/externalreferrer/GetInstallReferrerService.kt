// Stand-in for the Play Store's install-referrer service: its binder answers the details that it is given, for one package.
package com.google.android.finsky.externalreferrer

import android.os.Binder
import android.os.Bundle
import android.os.Parcel

class GetInstallReferrerService(private val packageName: String, private val details: Bundle) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags)
        }
        data.enforceInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService")
        val request = data.readBundle(javaClass.classLoader)
        if (request?.getString("package_name") == packageName) {
            reply?.writeNoException()
            reply?.writeBundle(details)
        } else {
            reply?.writeException(SecurityException("No referrer for this package"))
        }
        return true
    }
}
