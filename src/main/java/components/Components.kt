/*
 * Holds component factory callbacks: ComponentCreator builds from a container, and IndexedFunction
 * is a function for EventStore.inTransaction that reads every transport context row.
 */
package components

import android.database.sqlite.SQLiteDatabase
import container.ComponentLookup
import java.util.function.Function
import scheduling.EventContext

fun interface ComponentCreator {
    fun create(container: ComponentLookup): Any?
}

/** Kind 1, the only one used, loads every transport context in the event store. */
class IndexedFunction(@JvmField val kind: Int) : Function<SQLiteDatabase, Any?> {
    override fun apply(database: SQLiteDatabase): Any? {
        val contexts = ArrayList<EventContext>()
        // Columns 0, 1 and 2 follow the order of the select list, and use closes the cursor even
        // when a read throws.
        database.rawQuery("SELECT backend_name, priority, extras FROM transport_contexts", null).use { cursor ->
            while (cursor.moveToNext()) {
                contexts.add(EventContext(cursor.getString(0), cursor.getInt(1), cursor.getBlob(2)))
            }
        }
        return contexts
    }
}
