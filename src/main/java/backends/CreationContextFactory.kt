/*
 * Bundles an Android context with one shared TaggedObject, and exposes both as fields.
 */
package backends

import android.content.Context
import common.TaggedObject

class CreationContextFactory(@JvmField val context: Context, @JvmField val shared: TaggedObject)
