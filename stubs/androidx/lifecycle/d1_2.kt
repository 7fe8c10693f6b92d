// Stand-in for the CCT backend's upload request, merged into Jetpack's lifecycle package: its URL, body and API key.
package androidx.lifecycle

import java.net.URL
import requests.BatchRequest

class d1_2(@JvmField val m: URL, @JvmField val n: BatchRequest, @JvmField val o: String?)
