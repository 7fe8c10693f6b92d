/*
 * Bundles a status code, an optional redirect URL and a next-request delay.
 */
package responses

import java.net.URL

class HttpResult(@JvmField val code: Int, @JvmField val redirectUrl: URL?, @JvmField val nextRequestMillis: Long)
