package cct

import java.net.URL
import requests.BatchRequest

/** An upload to the CCT backend: its [url], [body] and [apiKey]. */
class HttpRequest(@JvmField val url: URL, @JvmField val body: BatchRequest, @JvmField val apiKey: String?)
