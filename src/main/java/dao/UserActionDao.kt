package dao

import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery

/**
 * The user_actions table: one row per action that the app published.
 */
class UserActionDao(private val database: RoomDatabase) {
    private val insertAdapter = EntityAdapter(database, 0)

    fun insert(contentId: String, action: String) {
        insertAdapter.insert(arrayOf(null, contentId, action))
    }

    fun getLatestEvents(limit: Int): List<UserActionEntity> {
        val query = SimpleSQLiteQuery("SELECT `id`, `contentId`, `action` FROM `user_actions` ORDER BY `id` DESC LIMIT ?", arrayOf(limit))
        return database.query(query).use { cursor ->
            List(cursor.count) {
                cursor.moveToNext()
                UserActionEntity(cursor.getLong(0), cursor.getString(1), cursor.getString(2))
            }
        }
    }

    /** Deletes the rows with these row ids, so rows of the same content id that were not loaded stay. */
    fun deleteByIds(ids: List<Long>) {
        val statement = database.compileStatement(
            "DELETE FROM `user_actions` WHERE `id` IN (${ids.joinToString { "?" }})"
        )
        SimpleSQLiteQuery.bind(statement, ids.toTypedArray())
        statement.executeUpdateDelete()
    }

    data class UserActionEntity(val id: Long, val contentId: String, val action: String)
}
