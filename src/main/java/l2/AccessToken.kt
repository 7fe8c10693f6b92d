package l2

import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

/** An access token: [p] the token, [s] the app, [t] the user, [m], [n], [o] its granted, declined and expired permissions. */
class a_2(
    @JvmField val p: String,
    @JvmField val s: String,
    @JvmField val t: String,
    @JvmField val m: Collection<String>?,
    @JvmField val n: Collection<String>?,
    @JvmField val o: Collection<String>?,
    @JvmField val q: String?,
    @JvmField val l: Date?,
    @JvmField val r: Date?,
    @JvmField val u: Date?,
    @JvmField val v: String?,
) {
    companion object w
}

/** The access token manager: the current token [c] and whether a refresh runs ([d]). */
class e_2 {
    @JvmField
    @Volatile
    var c: a_2? = null

    @JvmField
    val d = AtomicBoolean()

    /** The token cache: the last token saved. */
    @JvmField
    @Volatile
    var cachedToken: a_2? = null

    /** Makes [token] current, and saves it to the token cache when asked. */
    fun c(token: a_2?, saveToCache: Boolean) {
        c = token
        if (saveToCache) {
            cachedToken = token
        }
    }

    companion object f {
        private val instance = e_2()

        fun n() = instance
    }
}

/** A token refresh: its result [a], the token [b] it refreshes and the manager [g] that runs it. */
class d_2(@JvmField val a: Result, @JvmField val b: a_2, @JvmField val g: e_2) {
    /** Set when the permissions call ran; [d], [e] and [f] are then its permission lists. */
    @JvmField
    val c = AtomicBoolean()

    @JvmField
    var d: Collection<String>? = null

    @JvmField
    var e: Collection<String>? = null

    @JvmField
    var f: Collection<String>? = null

    /** The new token [a], absolute expiry [b] and relative expiry [c] in seconds, graph domain [d], data-access expiry [e]. */
    class Result(
        @JvmField val a: String?,
        @JvmField val b: Int,
        @JvmField val c: Int,
        @JvmField val d: String?,
        @JvmField val e: Long?,
    )
}

/** A batch of Graph requests; [o] holds its token refreshes. */
class t_2(@JvmField val o: List<d_2>)

/** A Graph response. */
class u_2(@JvmField val json: JSONObject?)

/** Receives a Graph request's response. */
fun interface n {
    fun a(response: u_2)
}
