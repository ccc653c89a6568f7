package com.ixvivo.memeinstants.persistence;

import database.AppOpenHelperDelegate;

import dao.EntityAdapter;
import dao.FirstDao;
import dao.DatabaseStatement;
import dao.SecondDao;
import dao.ThirdDao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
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
    public volatile FirstDao firstDaoInstance;
    public volatile SecondDao secondDaoInstance;

    @Override
    public final InvalidationTracker d() {
        // Observers are notified when these three tables change. The empty maps mean there are no
        // shadow tables and no views.
        return new InvalidationTracker(this,
                new HashMap<String, String>(0),
                new HashMap<String, Set<String>>(0),
                "user_actions",
                "content_index",
                "tab_index");
    }

    @Override
    public final SupportSQLiteOpenHelper e(final DatabaseConfiguration databaseConfiguration) {
        // Room compares these hashes with the ones stored in the database when it opens. They must
        // change whenever the schema changes.
        final RoomOpenHelper openHelper = new RoomOpenHelper(
                databaseConfiguration,
                new AppOpenHelperDelegate(this),
                "ef5e587ae3e288ec8bdf4eeec93e4ad4",
                "47d4f5453b9d520b16f9bfc04496f041");
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.Companion.a(
                databaseConfiguration.a);
        builder.b = databaseConfiguration.b;
        builder.c = openHelper;
        SupportSQLiteOpenHelper.Configuration config = builder.a();
        return databaseConfiguration.c.a(config);
    }

    @Override
    public final List f(final LinkedHashMap linkedHashMap) {
        return new ArrayList();
    }

    @Override
    public final Set h() {
        return new HashSet();
    }

    @Override
    public final Map i() {
        // Each DAO class is listed here with an empty list.
        HashMap _listResult = new HashMap();
        _listResult.put(ThirdDao.class, Collections.emptyList());
        _listResult.put(FirstDao.class, Collections.emptyList());
        _listResult.put(SecondDao.class, Collections.emptyList());
        return _listResult;
    }

    @Override
    public final FirstDao firstDao() {
        // The first read of the volatile field skips the lock. The lock and second check make sure
        // racing threads still create only one DAO per database.
        if (firstDaoInstance != null) {
            return firstDaoInstance;
        }

        synchronized (this) {
            if (firstDaoInstance == null) {
                firstDaoInstance = new FirstDao(this);
            }
            return firstDaoInstance;
        }
    }

    @Override
    public final SecondDao secondDao() {
        // This uses the same double-checked creation as firstDao.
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
                ThirdDao instance = new ThirdDao();
                // The fields are filled in before the instance is stored in the volatile field.
                // Other threads therefore never see a partly set up DAO.
                instance.database = this;
                instance.adapter = new EntityAdapter(this, 2);
                new DatabaseStatement(this, 1);
                thirdDaoInstance = instance;
            }
            return thirdDaoInstance;
        }
    }
}
