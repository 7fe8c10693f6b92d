/*
 * Tracks unfinished completion sources in a synchronized set, so duplicates collapse to one entry.
 */
package pending

import java.util.Collections
import tasks.CompletionSource

/** Keeps the completion sources whose tasks have not finished yet. */
class PendingRegistry {
    @JvmField
    val sources: MutableSet<CompletionSource> = Collections.synchronizedSet(HashSet())
}
