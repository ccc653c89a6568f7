package database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Step kind of the chain 1→2→3→4: creates the table of that kind if it is missing.
 */
class AppMigration(startVersion: Int, endVersion: Int, private val kind: Int) : Migration(startVersion, endVersion) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(AppOpenHelperDelegate.CREATE[kind])
    }
}
