/*
 * Concrete Room database behind AppDatabase, over three tables: user_actions, content_index and
 * tab_index. createOpenHelper wraps AppOpenHelperDelegate in a RoomOpenHelper, and the delegate
 * calls back onOpened so the invalidation tracker attaches to the live connection. Each DAO getter
 * creates its DAO once under the instance lock and caches it in a volatile field. clearAllTables
 * empties all three tables in one transaction.
 */
package com.ixvivo.memeinstants.persistence;

import database.AppOpenHelperDelegate;

import dao.EntityAdapter;
import dao.UserActionDao;
import dao.DatabaseStatement;
import dao.SecondDao;
import dao.ThirdDao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    public volatile ThirdDao thirdDaoInstance;
    public volatile UserActionDao userActionDaoInstance;
    public volatile SecondDao secondDaoInstance;

    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        // No views or shadow tables are mapped, so observers are notified only about changes to
        // these three tables.
        return new InvalidationTracker(this,
                new HashMap<String, String>(0),
                new HashMap<String, Set<String>>(0),
                "user_actions",
                "content_index",
                "tab_index");
    }

    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration databaseConfiguration) {
        // The two strings are passed to RoomOpenHelper as the identity hash and the legacy hash,
        // which it compares with the hash stored in an existing database file.
        final RoomOpenHelper openHelper = new RoomOpenHelper(
                databaseConfiguration,
                new AppOpenHelperDelegate(this),
                "ef5e587ae3e288ec8bdf4eeec93e4ad4",
                "47d4f5453b9d520b16f9bfc04496f041");
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(
                databaseConfiguration.context);
        builder.name(databaseConfiguration.name);
        builder.callback(openHelper);
        SupportSQLiteOpenHelper.Configuration config = builder.build();
        // The helper is named after the configured database name and uses the RoomOpenHelper as
        // its callback, so create, upgrade and open events go through the delegate.
        return databaseConfiguration.sqliteOpenHelperFactory.create(config);
    }

    @Override
    public final List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<>();
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    protected final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Every DAO is registered with an empty list, meaning none of them needs a type converter
        // supplied at build time.
        HashMap _listResult = new HashMap();
        _listResult.put(ThirdDao.class, Collections.emptyList());
        _listResult.put(UserActionDao.class, Collections.emptyList());
        _listResult.put(SecondDao.class, Collections.emptyList());
        return _listResult;
    }

    /**
     * Called by AppOpenHelperDelegate each time the database opens.
     */
    public final void onOpened(final SupportSQLiteDatabase db) {
        // The connection is stored before the tracker is initialised, because the tracker works on
        // this same database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
    }

    @Override
    public final void clearAllTables() {
        // Calling this from the main thread fails at this point, before any table is touched.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // Every delete runs in one transaction. If any of them throws, the finally block ends
            // the transaction without it being marked successful, so none of the deletes is kept.
            super.beginTransaction();
            db.execSQL("DELETE FROM `user_actions`");
            db.execSQL("DELETE FROM `content_index`");
            db.execSQL("DELETE FROM `tab_index`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public final UserActionDao userActionDao() {
        // Fast path without locking: the field is volatile, so a DAO published by another thread
        // is seen here fully built.
        if (userActionDaoInstance != null) {
            return userActionDaoInstance;
        }

        // The second check under the lock stops two threads that both missed the fast path from
        // each creating a DAO.
        synchronized (this) {
            if (userActionDaoInstance == null) {
                userActionDaoInstance = new UserActionDao(this);
            }
            return userActionDaoInstance;
        }
    }

    @Override
    public final SecondDao secondDao() {
        // This uses the same double-checked creation as userActionDao.
        if (secondDaoInstance != null) {
            return secondDaoInstance;
        }

        synchronized (this) {
            if (secondDaoInstance == null) {
                secondDaoInstance = new SecondDao(this);
            }
            return secondDaoInstance;
        }
    }

    @Override
    public final ThirdDao thirdDao() {
        if (thirdDaoInstance != null) {
            return thirdDaoInstance;
        }

        synchronized (this) {
            if (thirdDaoInstance == null) {
                // This DAO is built by setting its fields directly rather than through a
                // constructor. The field is assigned only after the instance is complete, so the
                // unlocked fast path never returns a half-built DAO.
                ThirdDao instance = new ThirdDao();
                instance.database = this;
                instance.adapter = new EntityAdapter(this, 2);
                new DatabaseStatement(this, 1);
                thirdDaoInstance = instance;
            }
            return thirdDaoInstance;
        }
    }
}
