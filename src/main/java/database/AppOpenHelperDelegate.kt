/*
 * Gives Room the schema: it creates the three tables from CREATE and drops them by the names in
 * TABLES. It forwards onOpen to AppDatabase_Impl and checks each table's column names during
 * validation.
 */
package database

import androidx.room.RoomOpenHelper
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import com.ixvivo.memeinstants.persistence.AppDatabase_Impl

/**
 * Creates, drops and validates the tables of AppDatabase (version 4).
 */
class AppOpenHelperDelegate(private val database: AppDatabase_Impl) : RoomOpenHelper.Delegate(4) {
    override fun createAllTables(db: SupportSQLiteDatabase) {
        // Each statement uses IF NOT EXISTS, so tables that already exist are left untouched.
        CREATE.forEach { db.execSQL(it) }
    }

    override fun dropAllTables(db: SupportSQLiteDatabase) {
        TABLES.keys.forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
    }

    override fun onCreate(db: SupportSQLiteDatabase) {}

    override fun onOpen(db: SupportSQLiteDatabase) {
        database.onOpened(db)
    }

    override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        for ((table, columns) in TABLES) {
            val found = TableInfo.read(db, table).columns.keys
            // Only the set of names is compared; column types, order and constraints are ignored.
            // For example, user_actions with the columns action, id, contentId in any order
            // passes. The first table that does not match fails validation with both lists in the
            // message.
            if (found != columns.toSet()) {
                return RoomOpenHelper.ValidationResult(false, "$table: expected $columns, found $found")
            }
        }
        return RoomOpenHelper.ValidationResult(true, null)
    }

    companion object {
        /**
         * A linked map keeps insertion order, so the indexes 0, 1 and 2 here match CREATE and the
         * kind numbers used by DatabaseStatement, EntityAdapter and AppMigration.
         */
        val TABLES = linkedMapOf(
            "user_actions" to listOf("id", "contentId", "action"),
            "content_index" to listOf("id", "tab", "name", "sound", "image"),
            "tab_index" to listOf("id", "name", "premium", "numberOfSounds", "unlockCost"),
        )
        val CREATE = listOf(
            "CREATE TABLE IF NOT EXISTS `user_actions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contentId` TEXT NOT NULL, `action` TEXT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `content_index` (`id` TEXT NOT NULL, `tab` TEXT NOT NULL, `name` TEXT NOT NULL, `sound` TEXT NOT NULL, `image` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `tab_index` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `premium` INTEGER NOT NULL, `numberOfSounds` INTEGER NOT NULL, `unlockCost` INTEGER NOT NULL, PRIMARY KEY(`id`))",
        )
    }
}
