package dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import database.AppOpenHelperDelegate

/**
 * Clears the table of this kind (0 user_actions, 1 content_index, 2 tab_index).
 */
class DatabaseStatement(database: RoomDatabase, private val kind: Int) : SharedSQLiteStatement(database) {
    override fun createQuery(): String = "DELETE FROM `${AppOpenHelperDelegate.TABLES.keys.elementAt(kind)}`"
}
