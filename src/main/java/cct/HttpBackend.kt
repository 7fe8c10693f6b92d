package cct

import encoding.RequestEncoder

/** The CCT transport backend's settings for its uploads. */
class HttpBackend(@JvmField val encoder: RequestEncoder, @JvmField val readTimeout: Int)
