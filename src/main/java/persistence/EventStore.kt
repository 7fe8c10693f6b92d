/*
 * Gives transport code access to the database: EventStore opens the writable database through
 * DatabaseHelper and runs functions such as IndexedFunction inside transactions. StoreConfig has
 * no public constructor, so DEFAULT is used.
 */
package persistence

import android.database.sqlite.SQLiteDatabase
import clock.Clock
import di.InstanceProvider
import java.util.function.Function

class StoreConfig private constructor() {
    companion object {
        @JvmField
        val DEFAULT = StoreConfig()
    }
}

/** The transport events' SQLite store. */
class EventStore(
    @JvmField val clock: Clock,
    @JvmField val monotonicClock: Clock,
    @JvmField val config: StoreConfig,
    private val helper: DatabaseHelper,
    @JvmField val packageName: InstanceProvider,
) {
    fun getDatabase(): SQLiteDatabase = helper.writableDatabase

    /** Runs [function] in one transaction, which rolls back when it throws. */
    fun inTransaction(function: Function<SQLiteDatabase, Any?>): Any? {
        val database = getDatabase()
        database.beginTransaction()
        try {
            val result = function.apply(database)
            // Marked successful only after apply returns, so endTransaction below commits the work
            // and the result is passed back.
            database.setTransactionSuccessful()
            return result
        } finally {
            database.endTransaction()
        }
    }
}
