package dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import database.AppOpenHelperDelegate

/**
 * Inserts one row of the table of this kind (0 user_actions, 1 content_index, 2 tab_index); a row
 * holds the column values in table order.
 */
class EntityAdapter(database: RoomDatabase, private val kind: Int) : EntityInsertionAdapter<Array<Any?>>(database) {
    override fun createQuery(): String {
        val (table, columns) = AppOpenHelperDelegate.TABLES.entries.elementAt(kind)
        return "INSERT OR ABORT INTO `$table` (${columns.joinToString { "`$it`" }}) VALUES (${columns.joinToString { "?" }})"
    }

    override fun bind(statement: SupportSQLiteStatement, entity: Array<Any?>) {
        SimpleSQLiteQuery.bind(statement, entity)
    }
}
