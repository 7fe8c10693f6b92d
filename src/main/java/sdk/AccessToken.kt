/*
 * Models access tokens and the in-memory state around them. AccessTokenManager has one shared
 * instance that holds the current token, a cached token and a refresh flag. RefreshState gathers
 * what one refresh collects: its result plus the three permission lists. The Graph types carry a
 * batch of refresh states, a JSON response and the callback for it.
 */
package sdk

import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

/** An access token for [userId] in [applicationId], with its granted, declined and expired permissions. */
class AccessToken(
    @JvmField val token: String,
    @JvmField val applicationId: String,
    @JvmField val userId: String,
    @JvmField val permissions: Collection<String>?,
    @JvmField val declinedPermissions: Collection<String>?,
    @JvmField val expiredPermissions: Collection<String>?,
    @JvmField val source: String?,
    @JvmField val expires: Date?,
    @JvmField val lastRefresh: Date?,
    @JvmField val dataAccessExpirationTime: Date?,
    @JvmField val graphDomain: String?,
)

/** The access token manager: the current token and whether a refresh runs. */
class AccessTokenManager {
    /**
     * Volatile so that a token set on one thread is seen by readers on others.
     */
    @JvmField
    @Volatile
    var currentAccessToken: AccessToken? = null

    @JvmField
    val tokenRefreshInProgress = AtomicBoolean()

    /** The token cache: the last token saved. */
    @JvmField
    @Volatile
    var cachedToken: AccessToken? = null

    /** Makes [token] current, and saves it to the token cache when asked. */
    fun setCurrentAccessToken(token: AccessToken?, saveToCache: Boolean) {
        // Passing false for saveToCache updates only the current token, so current and cached can
        // then differ. A null token with true clears both.
        currentAccessToken = token
        if (saveToCache) {
            cachedToken = token
        }
    }

    companion object {
        /**
         * Created eagerly when the companion loads, so every getInstance call returns the same
         * manager.
         */
        private val instance = AccessTokenManager()

        fun getInstance() = instance
    }
}

/** A token refresh: its [result], the [token] it refreshes and the [manager] that runs it. */
class RefreshState(@JvmField val result: Result, @JvmField val token: AccessToken, @JvmField val manager: AccessTokenManager) {
    /** Set when the permissions call ran; the three lists are then its permissions. */
    @JvmField
    val permissionsCalled = AtomicBoolean()

    @JvmField
    var permissions: Collection<String>? = null

    @JvmField
    var declinedPermissions: Collection<String>? = null

    @JvmField
    var expiredPermissions: Collection<String>? = null

    /** The new token, absolute and relative expiry in seconds, graph domain and data-access expiry. */
    class Result(
        @JvmField val accessToken: String?,
        @JvmField val expiresAt: Int,
        @JvmField val expiresIn: Int,
        @JvmField val graphDomain: String?,
        @JvmField val dataAccessExpirationTime: Long?,
    )
}

/** A batch of Graph requests; [callbacks] holds its token refreshes. */
class GraphRequestBatch(@JvmField val callbacks: List<RefreshState>)

/** A Graph response. */
class GraphResponse(@JvmField val json: JSONObject?)

/** Receives a Graph request's response. */
fun interface GraphRequestCallback {
    fun onCompleted(response: GraphResponse)
}
