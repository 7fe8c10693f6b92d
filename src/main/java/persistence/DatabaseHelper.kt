/*
 * Creates the event store's schema at version 1: three tables, with the global state table seeded
 * with one row.
 */
package persistence

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The event store's database: its transport contexts, dropped-event counts and metrics upload time. */
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "event_store.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, " +
                "priority INTEGER NOT NULL, extras BLOB)"
        )
        // The composite key allows one count row for each pair of log source and reason.
        db.execSQL(
            "CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, " +
                "events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))"
        )
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER NOT NULL)")
        // Seeds the single row with the creation time in milliseconds, because the NOT NULL column
        // requires a value.
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)", arrayOf<Any>(System.currentTimeMillis()))
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
