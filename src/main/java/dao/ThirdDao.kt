package dao

import androidx.room.RoomDatabase

/**
 * The tab_index table's DAO; AppDatabase_Impl fills its fields.
 */
class ThirdDao {
    @JvmField
    var database: RoomDatabase? = null

    @JvmField
    var adapter: EntityAdapter? = null
}
