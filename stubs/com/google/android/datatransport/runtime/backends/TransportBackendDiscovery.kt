// Stand-in for the datatransport service whose manifest meta-data names the transport backends; it is never bound.
package com.google.android.datatransport.runtime.backends

import android.app.Service
import android.content.Intent
import android.os.IBinder

class TransportBackendDiscovery : Service() {
    override fun onBind(intent: Intent): IBinder? = null
}
