/*
 * Room database declaration at schema version 4 with three DAOs, plus the step-by-step
 * AppMigration objects that take older databases from version 1 up to 4.
 */
package com.ixvivo.memeinstants.persistence;

import database.AppMigration;

import dao.UserActionDao;
import dao.SecondDao;
import dao.ThirdDao;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(
        version = 4
)
public abstract class AppDatabase extends RoomDatabase {
    /**
     * Each migration covers one version step, and together they chain 1→2→3→4; the third argument
     * is passed through unchanged to AppMigration.
     */
    public static final AppMigration MIGRATION_1_2 = new AppMigration(1, 2, 0);
    public static final AppMigration MIGRATION_2_3 = new AppMigration(2, 3, 1);
    public static final AppMigration MIGRATION_3_4 = new AppMigration(3, 4, 2);

    public abstract UserActionDao userActionDao();

    public abstract SecondDao secondDao();

    public abstract ThirdDao thirdDao();
}
