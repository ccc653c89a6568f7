package dao

import androidx.room.RoomDatabase

/**
 * The content_index table's DAO; the app calls none of its queries.
 */
class SecondDao(private val database: RoomDatabase)
