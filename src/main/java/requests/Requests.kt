/*
 * Holds an upload batch and reads the server's reply. parse takes the whole reader as JSON, so
 * {"nextRequestWaitMillis":5000} gives 5000, and malformed JSON throws a JSONException.
 */
package requests

import java.io.Reader
import org.json.JSONObject

/** A batch of log requests, encoded as the upload's body. */
class BatchRequest(@JvmField val logRequests: List<Any>)

class ServerResponse(@JvmField val nextRequestMillis: Long) {
    companion object {
        /** Reads the next-request delay from the server's JSON answer; it is 0 when absent. */
        @JvmStatic
        fun parse(reader: Reader) = ServerResponse(JSONObject(reader.readText()).optLong("nextRequestWaitMillis", 0L))
    }
}
